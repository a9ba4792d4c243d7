/*
 * Checks where the splash screen leads once its delay passes: to login when no login flag is
 * stored, to the dashboard when isLogin is true, and nowhere if the user leaves first. It needs no
 * portal, only Firebase started before each test and cleared after it.
 */
package com.lanridor.yosot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.lanridor.yosot.activity.LoginActivity;
import com.lanridor.yosot.activity.MainActivity;
import com.lanridor.yosot.activity.SplashActivity;
import com.lanridor.yosot.utils.PrefManager;
import com.google.firebase.FirebaseApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The start job: the splash leads to login, or to the dashboard once logged in. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Before
    public void setUp() {
        // Starts Firebase for the splash screen; tearDown clears its instances so each test starts
        // it again.
        Host.startFirebase();
    }

    @After
    public void tearDown() {
        FirebaseApp.clearInstancesForTest();
    }

    private String afterSplash() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advances the clock 3000 ms so the delayed navigation runs.
        Host.idle(3000);
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void notLoggedInReachesLogin() {
        assertEquals(LoginActivity.class.getName(), afterSplash());
    }

    @Test
    public void loggedInReachesMain() {
        PrefManager prefs = new PrefManager(RuntimeEnvironment.getApplication());
        prefs.connectDB();
        // The isLogin flag in prefs decides where the splash leads.
        prefs.setBoolean("isLogin", true);
        prefs.closeDB();
        assertEquals(MainActivity.class.getName(), afterSplash());
    }

    @Test
    public void leavingBeforeTheDelayOpensNothing() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        // Back is pressed and the screen is fully torn down before the delay ends; the idle that
        // follows must find nothing started.
        controller.get().onBackPressed();
        controller.pause().stop().destroy();
        Host.idle(3000);
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }
}
