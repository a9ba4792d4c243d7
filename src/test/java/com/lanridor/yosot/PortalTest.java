/*
 * Base for the screen tests: a Robolectric runner with an FTP client shadow, and a portal server
 * started and stopped around each test. It also provides helpers that play the user and the
 * device. call posts straight to the portal with the app's HttpUtility, participant and prefs seed
 * a logged-in user, and location grants permissions and sets a GPS fix. next, takePhoto and
 * uploaded step through the intents the screens start. The helpers use the same Robolectric
 * application and prefs store as the screens, so what they write is what the screens read.
 */
package com.lanridor.yosot;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.NetworkOnMainThreadException;
import android.os.Environment;
import android.provider.MediaStore;

import com.lanridor.yosot.utils.Constants;
import com.lanridor.yosot.utils.HttpUtility;
import com.lanridor.yosot.utils.PrefManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;

import it.sauronsoftware.ftp4j.FTPClient;
import portal.PortalServer;

/** Tests against the stand-ins, with the app pointed at them as the start does. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "it.sauronsoftware.ftp4j", shadows = PortalTest.DeviceFtpClient.class)
public abstract class PortalTest {

    /** Android refuses network calls on the main thread; so does the FTP client here. */
    @Implements(FTPClient.class)
    public static class DeviceFtpClient {
        /**
         * The real FTPClient behind this shadow, needed to forward to its original connect.
         */
        @RealObject
        private FTPClient client;

        @Implementation
        protected void connect(String host) throws IOException {
            // A connect on the main looper fails the way Android fails sockets there, so a screen
            // that uploads on the UI thread breaks the test.
            if (Looper.myLooper() == Looper.getMainLooper())
                throw new NetworkOnMainThreadException();
            // Runs the unshadowed connect through the reflector.
            reflector(Connect.class, client).connect(host);
        }

        @ForType(FTPClient.class)
        interface Connect {
            @Direct
            void connect(String host) throws IOException;
        }
    }

    protected PortalServer portal;

    @Before
    public void startPortal() throws Exception {
        // A new portal for every test; stopPortal stops it afterwards, and some tests stop it
        // earlier to make it unreachable.
        portal = Host.startStandIns();
        // One storage folder for all tests: FileProvider keeps the first one it saw.
        ShadowEnvironment.setExternalStorageDirectory(Files.createDirectories(Paths.get("target", "sdcard").toAbsolutePath()));
    }

    @After
    public void stopPortal() {
        portal.stop();
    }

    /** A portal call, posted as the app posts; the reply's JSON. */
    protected static JsonObject call(String path, String... keysAndValues) throws Exception {
        // Arguments pair up as key, value; for example ("mobile_no", "9200000001") gives one
        // entry, and an odd count throws ArrayIndexOutOfBoundsException on the last key.
        HashMap<String, String> params = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2)
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        // Posts to BASE_URL plus the path; only the first response line is parsed as the JSON
        // reply.
        HttpUtility.sendPostRequest(Constants.BASE_URL + path, params);
        return JsonParser.parseString(HttpUtility.readMultipleLinesRespone()[0]).getAsJsonObject();
    }

    /** Logs a number in and registers it with the portal; the app's prefs hold the login. */
    protected static String participant(String mobile, boolean withTree) throws Exception {
        // The login reply's data.login_id identifies the user in every later call.
        String loginId = call(Constants.LOGIN, "mobile_no", mobile).getAsJsonObject("data").get("login_id").getAsString();
        // A fixed name and PRN, so tests can expect PRN-7.
        call(Constants.REGISTER, "login_id", loginId, "name", "Asha", "prn", "PRN-7");
        // With a tree, tree 1 is registered at 18.52, 73.85 with planting.jpg as its planting
        // photo; tests rely on these values.
        if (withTree)
            call(Constants.register_update, "login_id", loginId, "tree_id", "1", "reg_latitude", "18.52",
                    "reg_longitude", "73.85", "photo_tree_planting", "planting.jpg", "is_edit", "No");
        // Stored last, so the screens start already logged in as this participant.
        prefs("login_id", loginId);
        return loginId;
    }

    protected static void prefs(String key, String value) {
        // A PrefManager on the app context, so the helper reads and writes the same store the
        // screens use.
        PrefManager prefManager = new PrefManager(RuntimeEnvironment.getApplication());
        prefManager.connectDB();
        prefManager.setString(key, value);
        prefManager.closeDB();
    }

    protected static String pref(String key) {
        PrefManager prefManager = new PrefManager(RuntimeEnvironment.getApplication());
        prefManager.connectDB();
        String value = prefManager.getString(key);
        prefManager.closeDB();
        return value;
    }

    /** The device's location, as GPS and the permissions give it. */
    protected static void location(double latitude, double longitude) {
        // Location and storage permissions are granted, so screens that check them go on to read
        // the fix and write photos.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LocationManager manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        // GPS is enabled and given this last known fix, so a screen asking for the last GPS
        // location gets these coordinates.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    protected static Intent next(Activity activity) {
        // Returns the oldest started intent not yet taken, or null when there is none; each call
        // consumes one.
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static Intent waitForNext(Activity activity) {
        // A one-slot array lets the lambda hand back the intent it consumed.
        Intent[] next = new Intent[1];
        Host.waitUntil(() -> (next[0] = next(activity)) != null);
        return next[0];
    }

    protected static void waitForToast(String text) {
        // Only the latest toast is compared, so an older match does not count once another toast
        // has been shown.
        Host.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Plays the camera for a photo screen (a picture where EXTRA_OUTPUT points) and runs the crop
     * screen it asks for; returns the cropped picture's file.
     */
    protected static File takePhoto(Activity photoScreen, int width, int height) throws Exception {
        // The photo screen's first started intent must be the camera.
        Intent camera = next(photoScreen);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xFF33AA55);
        // Fake camera output: a solid-colour JPEG at quality 90, saved in the storage folder set
        // in startPortal.
        try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), ".jpg"))) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // RESULT_OK with no data intent, which is how a camera that wrote to EXTRA_OUTPUT answers.
        shadowOf(photoScreen).receiveResult(camera, Activity.RESULT_OK, null);
        // The photo screen then asks for a crop, and the crop screen is actually launched.
        Intent cropIntent = next(photoScreen);
        Activity crop = Host.launch(cropIntent);
        // The crop screen's own result code and intent go back to the photo screen.
        shadowOf(photoScreen).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        // The cropped file's path comes from the CROP_IMAGE_EXTRA_RESULT Uri.
        return new File(((Uri) shadowOf(crop).getResultIntent().getParcelableExtra("CROP_IMAGE_EXTRA_RESULT")).getPath());
    }

    /** Waits for a photo screen to stamp and upload its picture, and hands its result back. */
    protected static Intent uploaded(Activity photoScreen) {
        // The photo screen finishing is the sign that stamping and uploading are done.
        Host.waitUntil(photoScreen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(photoScreen).getResultCode());
        Intent result = shadowOf(photoScreen).getResultIntent();
        // The filename in the result must exist in the portal's uploads folder, which shows the
        // upload arrived.
        assertEquals(true, new File(PortalServer.UPLOADS.toFile(), result.getStringExtra("filename")).isFile());
        return result;
    }
}
