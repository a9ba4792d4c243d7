package com.lanridor.yosot;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.lanridor.yosot.activity.SplashActivity;
import com.lanridor.yosot.utils.Constants;
import com.lanridor.yosot.utils.HttpUtility;
import com.lanridor.yosot.utils.PrefManager;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import portal.PortalServer;

/**
 * Starts the app in Robolectric, its host here: the stand-ins, Firebase's init provider, then the
 * launcher activity and the screen it leads to after the splash. Prints each screen with its
 * texts and saves its picture under target/screens. -Dyosot.loggedIn=true starts as a registered
 * participant.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        PortalServer portal = Host.startStandIns();
        try {
            Host.startFirebase();
            // Boolean.getBoolean reads the system property, so only the value true (in any letter
            // case) turns sign-up on; it runs before the splash so the saved login already exists.
            if (Boolean.getBoolean("yosot.loggedIn"))
                signUp();
            Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // A short idle lets work posted to the main thread run before the first capture.
            Host.idle(100);
            show(splash);
            // With the 100 ms above, this makes 3 seconds of clock in 50 ms steps; if the splash
            // has not started anything by then, getNextStartedActivity returns null and launch
            // throws.
            Host.idle(2900);
            // Robolectric records started activities rather than creating them, so the next one is
            // built by hand.
            Intent next = shadowOf(splash).getNextStartedActivity();
            Activity screen = Host.launch(next);
            // Two seconds gives the next screen's loading time to finish before it is captured.
            Host.idle(2000);
            show(screen);
        } finally {
            portal.stop();
        }
    }

    /** A participant as login and registration leave one. */
    private static void signUp() throws Exception {
        // The same map is reused, so the registration post also carries mobile_no.
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile_no", "9000000001");
        HttpUtility.sendPostRequest(Constants.BASE_URL + Constants.LOGIN, params);
        // Only the first line of the reply is parsed, as a JSON object holding data.login_id.
        String loginId = JsonParser.parseString(HttpUtility.readMultipleLinesRespone()[0])
                .getAsJsonObject().getAsJsonObject("data").get("login_id").getAsString();
        params.put("login_id", loginId);
        params.put("name", "Asha");
        params.put("prn", "PRN-1001");
        HttpUtility.sendPostRequest(Constants.BASE_URL + Constants.REGISTER, params);
        // The reply is read so the request completes; its content is not checked.
        HttpUtility.readMultipleLinesRespone();
        // Saving login_id and isLogin here reproduces the state that a login leaves.
        PrefManager prefs = new PrefManager(RuntimeEnvironment.getApplication());
        prefs.connectDB();
        prefs.setString("login_id", loginId);
        prefs.setBoolean("isLogin", true);
        prefs.closeDB();
    }

    private static void show(Activity activity) throws Exception {
        String name = activity.getClass().getSimpleName();
        List<String> texts = new ArrayList<>();
        Host.visibleTexts(activity.getWindow().getDecorView(), texts);
        // The picture is named after the activity class, so each run overwrites the previous one.
        File picture = new File("target/screens/" + name + ".png");
        Host.savePicture(activity, picture);
        System.out.println("Screen: " + name + " " + texts + " (picture: " + picture + ")");
    }
}
