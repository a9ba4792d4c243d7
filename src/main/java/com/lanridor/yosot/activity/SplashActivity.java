/*
 * Shows the splash layout and, separately, fetches the Firebase instance-ID token and stores it
 * under "FCM_TOKEN", where RegisterTreeActivity reads it as fcm_id. After SPLASH_TIMEOUT
 * milliseconds it opens MainActivity or LoginActivity according to the stored "isLogin" flag.
 * onDestroy clears the handler so the delayed navigation cannot run after the activity is gone.
 */
package com.lanridor.yosot.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.lanridor.yosot.R;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

public class SplashActivity extends BaseActivity {
    /**
     * Delay in milliseconds before navigation: 3000, so three seconds.
     */
    private int SPLASH_TIMEOUT = 3000;
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // The token request is independent of the timer. Because the listener is registered
        // against this activity, it is dropped when the activity stops, so a token that arrives
        // after navigation is not stored.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener( SplashActivity.this,  new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        String mToken = instanceIdResult.getToken();
                        Log.i("FCM Token", mToken);
                        prefManager.connectDB();
                        prefManager.setString("FCM_TOKEN", mToken);
                        prefManager.closeDB();
                    }
                });

        // setting delay time to display splash screen
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {

                prefManager.connectDB();
                boolean isLoggedIn = prefManager.getBoolean("isLogin");
                prefManager.closeDB();
                 if (isLoggedIn) { // if user already logged in move directly to the main screen, otherwise move to the login page
                    Intent mainIntent = new Intent(SplashActivity.this, MainActivity.class);
                    mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // setFlags replaces the CLEAR_TOP added just above, so the final flags are
                    // NEW_TASK and CLEAR_TASK, which leave MainActivity alone in a fresh task.
                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(mainIntent);
                    finish();
                }
                else {
                    Intent intent = new Intent(SplashActivity.this, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
            }

        }, SPLASH_TIMEOUT);

    }

    @Override
    protected void onDestroy() {
        // A null token removes every pending callback, including the navigation runnable if it has
        // not run yet.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
