/*
 * Fetches the signed-in participant's notification list once in onCreate and shows it in a
 * vertical RecyclerView through NotificationAdapter, or a no-data message when the fetch fails or
 * the list is empty. The login_id saved at login is read from PrefManager and sent as a query
 * parameter. When started with the isFromNotification extra set to true, back clears the task and
 * starts MainActivity instead of simply finishing this screen.
 */
package com.lanridor.yosot.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanridor.yosot.R;
import com.lanridor.yosot.adapter.NotificationAdapter;
import com.lanridor.yosot.parser.NotificationParser;
import com.lanridor.yosot.utils.CommonMethod;
import com.lanridor.yosot.utils.Constants;
import com.lanridor.yosot.utils.HttpUtility;
import com.google.gson.Gson;

import dmax.dialog.SpotsDialog;

import java.io.IOException;

/**
 * Lists the participant's notifications. Opened from a notification ("isFromNotification"), back
 * leads to the main screen.
 */
public class NotificationsActivity extends BaseActivity {

    private RecyclerView rvNotification;
    private TextView txtNoDataFound;
    private ImageView iv_back;
    private AlertDialog pDialog;
    private NotificationParser notificationParser;
    /**
     * Read once in onCreate from the starting intent (false when absent); it decides which branch
     * onBackPressed takes.
     */
    private boolean isFromNotification;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);
        getIds();
        isFromNotification = getIntent().getBooleanExtra("isFromNotification", false);
        // The toolbar arrow goes through onBackPressed, so it follows the same notification-aware
        // rule as the system back key.
        iv_back.setOnClickListener(v -> onBackPressed());

        if (CommonMethod.isOnline(this)) {
            new GetNotificationListAsync().execute();
        } else {
            // Offline, no fetch runs and the views keep their layout state; nothing retries later.
            Toast.makeText(this, "No internet connection.", Toast.LENGTH_SHORT).show();
        }
    }

    private void getIds() {
        txtNoDataFound = findViewById(R.id.txtNoDataFound);
        iv_back = findViewById(R.id.iv_back);
        rvNotification = findViewById(R.id.rvNotification);
        rvNotification.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        rvNotification.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
    }

    @Override
    public void onBackPressed() {
        if (isFromNotification) {
            Intent mainIntent = new Intent(NotificationsActivity.this, MainActivity.class);
            // NEW_TASK together with CLEAR_TASK empties the current task, so MainActivity becomes
            // its only screen.
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(mainIntent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    private void showProgressDialog() {
        pDialog = new SpotsDialog(this, R.style.CustomDialog);
        pDialog.show();
    }

    private void hideProgressDialog() {
        if (pDialog != null)
            pDialog.dismiss();
    }

    private String getNotificationList() {
        try {
            prefManager.connectDB();
            String login_id = prefManager.getString("login_id");
            prefManager.closeDB();
            // The url is built by plain concatenation, so NOTIFICATION_LIST has to supply the
            // separator that comes before "login_id=".
            HttpUtility.sendGetRequest(Constants.BASE_URL + Constants.NOTIFICATION_LIST + "login_id=" + login_id);
            String[] response = HttpUtility.readMultipleLinesRespone();
            if (response.length > 0) {
                System.out.println("notification_list_response" + response[0]);
                return response[0];
            }
        } catch (IOException e) {
            e.printStackTrace();
            System.out.println("notification_list_Exception: " + e.getMessage());
        }
        HttpUtility.disconnect();
        return null;
    }

    private class GetNotificationListAsync extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected String doInBackground(String... strings) {
            return getNotificationList();
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            hideProgressDialog();
            notificationParser = new Gson().fromJson(response, NotificationParser.class);
            // The checks short-circuit left to right, so status and data are read only when
            // parsing produced an object; an empty list is handled the same as a failed fetch.
            if (notificationParser != null && notificationParser.status == 200
                    && notificationParser.data.notification_list.size() > 0) {
                txtNoDataFound.setVisibility(View.GONE);
                rvNotification.setVisibility(View.VISIBLE);
                // The adapter gets the whole parser, not just the list, and is replaced only on
                // this single fetch.
                rvNotification.setAdapter(new NotificationAdapter(NotificationsActivity.this, notificationParser));
            } else {
                txtNoDataFound.setVisibility(View.VISIBLE);
                rvNotification.setVisibility(View.GONE);
            }
        }
    }
}
