/*
 * Shows the current user's progress upload schedules in a vertical list. onCreate reads login_id
 * from prefManager. If CommonMethod.isOnline reports a connection, it runs
 * GetProgressSheduleListAsync; otherwise only a toast appears. The task's background step calls
 * getProgressSheduleList, which stores the first response line in mResponse. Its post step parses
 * that field with Gson into ProgressSheduleListParser and either binds ProgressSheduleListAdapter
 * or shows txtNoDataFound.
 */
package com.lanridor.yosot.activity;

import android.app.AlertDialog;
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
import com.lanridor.yosot.adapter.ProgressSheduleListAdapter;
import com.lanridor.yosot.parser.ProgressSheduleListParser;
import com.lanridor.yosot.utils.CommonMethod;
import com.lanridor.yosot.utils.Constants;
import com.lanridor.yosot.utils.HttpUtility;
import com.google.gson.Gson;

import dmax.dialog.SpotsDialog;

import java.io.IOException;

public class ProgressSheduleListActivity extends BaseActivity {
    private RecyclerView rvSheduleList;
    /**
     * Raw JSON text written by getProgressSheduleList on the background thread and read later by
     * onPostExecute; it stays null when the request threw or returned no lines.
     */
    private String mResponse;
    private String login_id;
    private ProgressSheduleListParser progressSheduleListParser;
    private TextView txtNoDataFound;
    private AlertDialog pDialog;
    private ImageView iv_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_progress_shedule_list);
        // getIds must run before the back listener is attached, because iv_back is null until
        // findViewById assigns it there.
        getIds();
        iv_back.setOnClickListener(v -> finish());

        // The preference store is opened only for the single login_id read and closed again before
        // any network call starts.
        prefManager.connectDB();
        login_id = prefManager.getString("login_id");
        prefManager.closeDB();
        if (CommonMethod.isOnline(this)) {
            new GetProgressSheduleListAsync().execute();
        } else {
            Toast.makeText(this, "No internet connection.", Toast.LENGTH_SHORT).show();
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

    /**
     * Binds the views and sets up the list once: a vertical LinearLayoutManager, nested scrolling
     * off so the list does not scroll on its own inside a scrolling parent, and a divider between
     * rows.
     */
    private void getIds() {
        txtNoDataFound = findViewById(R.id.txtNoDataFound);
        iv_back = findViewById(R.id.iv_back);
        rvSheduleList = findViewById(R.id.rvSheduleList);
        LinearLayoutManager lLayout = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        rvSheduleList.setLayoutManager(lLayout);
        rvSheduleList.setNestedScrollingEnabled(false);
        rvSheduleList.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
    }

    private class GetProgressSheduleListAsync extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            // The method's return value is discarded and null is returned, so onPostExecute
            // receives null as dataValues and reads mResponse instead.
            getProgressSheduleList();
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected void onPostExecute(String dataValues) {
            super.onPostExecute(dataValues);
            hideProgressDialog();
            Gson gson = new Gson();
            // Gson returns null for a null mResponse, which leads to the final else branch with
            // the "Something Wrong." toast.
            progressSheduleListParser = gson.fromJson(mResponse, ProgressSheduleListParser.class);
            if (progressSheduleListParser != null) {
                // Three outcomes follow. Status 200 with at least one schedule binds the adapter.
                // Status 200 with an empty schedule_list only swaps in txtNoDataFound. Any other
                // status shows txtNoDataFound plus a "List not get." toast.
                if (progressSheduleListParser.status == 200) {
                    if (progressSheduleListParser.data.schedule_list.size() > 0) {
                        txtNoDataFound.setVisibility(View.GONE);
                        rvSheduleList.setVisibility(View.VISIBLE);
                        ProgressSheduleListAdapter adapter = new ProgressSheduleListAdapter(ProgressSheduleListActivity.this, progressSheduleListParser);
                        rvSheduleList.setAdapter(adapter);
                    } else {
                        txtNoDataFound.setVisibility(View.VISIBLE);
                        rvSheduleList.setVisibility(View.GONE);
                    }
                } else {
                    txtNoDataFound.setVisibility(View.VISIBLE);
                    rvSheduleList.setVisibility(View.GONE);
                    Toast.makeText(ProgressSheduleListActivity.this, "List not get.", Toast.LENGTH_SHORT).show();
                }
            } else {
                txtNoDataFound.setVisibility(View.VISIBLE);
                rvSheduleList.setVisibility(View.GONE);
                Toast.makeText(ProgressSheduleListActivity.this, "Something Wrong.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sends a GET to Constants.BASE_URL plus the endpoint path, with login_id appended as a query
     * value, and keeps only response[0], so later lines of a multi-line body are ignored.
     * HttpUtility.disconnect is reached only when no line was read or an IOException was thrown.
     * Every path returns the current mResponse.
     */
    private String getProgressSheduleList() {
        try {
            HttpUtility.sendGetRequest(Constants.BASE_URL + Constants.get_progress_upload_schedule_list + "login_id=" + login_id);
            String[] response = HttpUtility.readMultipleLinesRespone();
            if (response.length > 0) {
                mResponse = response[0];
                System.out.println("progress_list_response" + mResponse);
                return mResponse;
            }

        } catch (IOException e) {
            e.printStackTrace();
            System.out.println("register_get_Exception: " + e.getMessage());
        }
        HttpUtility.disconnect();
        return mResponse;
    }

}
