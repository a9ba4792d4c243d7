package com.lanridor.yosot;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.provider.FirebaseInitProvider;
import com.lanridor.yosot.utils.Constants;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import portal.FtpUploadServer;
import portal.PortalServer;

/**
 * Android's and the servers' part around the app, in Robolectric, for the start and the tests.
 */
public final class Host {

    private Host() {
    }

    /** Starts the FTP and portal stand-ins and points the app's settings at them. */
    public static PortalServer startStandIns() throws Exception {
        FtpUploadServer.startOnce();
        PortalServer portal = PortalServer.start();
        // The app reads its URLs from Constants, so these must be set before any activity starts.
        Constants.BASE_URL = portal.url() + "mob_api/";
        Constants.WEB_PAGE = portal.url() + "demo/mobile/";
        Constants.POST_OFFICE_URL = portal.url() + "pincode/";
        // The loading dialog animates forever; frames then come only as the clock is advanced.
        ShadowChoreographer.setPaused(true);
        return portal;
    }

    /** Android starts Firebase's init provider before any activity. */
    public static void startFirebase() {
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.lanridor.yosot.firebaseinitprovider");
    }

    /** Starts the activity that an intent names, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) throws ClassNotFoundException {
        // The intent must name an explicit component. A null component throws NullPointerException
        // here.
        Class<T> activity = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup() brings the activity through create, start and resume to a visible state.
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    /** Lets the main thread's clock run, in real time too so that background work can finish. */
    public static void idle(long millis) {
        // Runs in 50 ms steps, rounded up. idle(120) runs 3 steps: 150 ms of looper time and about
        // 30 ms of real sleep.
        for (long done = 0; done < millis; done += 50)
            step();
    }

    public static void waitUntil(BooleanSupplier condition) {
        // Gives up after 600 steps, which is 30 s of looper time and roughly 6 s of real sleep.
        for (int i = 0; i < 600; i++) {
            if (condition.getAsBoolean())
                return;
            step();
        }
        throw new AssertionError("timed out waiting");
    }

    private static void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        try {
            // Only the main looper is advanced by hand. The real sleep gives background threads
            // time to deliver their results.
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The texts of the shown text views (buttons included), top to bottom. */
    public static void visibleTexts(View view, List<String> texts) {
        // isShown is false when any ancestor is hidden, so whole hidden subtrees are skipped.
        // Order is depth-first by child index.
        if (!view.isShown())
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                visibleTexts(((ViewGroup) view).getChildAt(i), texts);
    }

    /** Saves a PNG of what the activity's window shows. */
    public static void savePicture(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        // The window must already be laid out. A zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
