/*
 * Lists the logged-in user's tree progress entries from the server and lets each entry be deleted
 * after a confirmation dialog. onCreate sets up the views and, when online, starts
 * GetTreeProgressListAsync. That task's background step stores the raw reply in mResponse, and its
 * UI-thread step parses the reply with Gson to fill the RecyclerView or show the empty layout. The
 * adapter's delete callback opens deleteDialog, whose positive button runs
 * DeleteTreeProgressAsync, and a 200 status from that task reloads the whole list by running the
 * fetch task again. Both tasks pass results through the mResponse and deleteTreeResponse fields
 * rather than their return values, and both share the single pDialog field.
 */
package com.lanridor.yosot.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanridor.yosot.R;
import com.lanridor.yosot.adapter.TreeProgressAdapter;
import com.lanridor.yosot.interfaces.OnDeleteButtonClicked;
import com.lanridor.yosot.parser.DeleteTreeProgressParser;
import com.lanridor.yosot.parser.TreeProgressParser;
import com.lanridor.yosot.utils.CommonMethod;
import com.lanridor.yosot.utils.Constants;
import com.lanridor.yosot.utils.HttpUtility;
import com.google.gson.Gson;

import dmax.dialog.SpotsDialog;

import java.io.IOException;

public class TreeProgressListActivity extends BaseActivity {

    private RecyclerView rv_DailyReport;
    private ImageView iv_back;
    private String treeName;
    private TreeProgressParser treeProgressParser;
    private DeleteTreeProgressParser deleteTreeProgressParser;
    private RelativeLayout lytText;
    private AlertDialog pDialog;
    /**
     * Raw first line of the list reply, written on the background thread and read in
     * onPostExecute; it stays null when the request throws or returns no lines, and Gson then
     * yields a null parser.
     */
    private String mResponse;
    /**
     * Raw first line of the delete reply, passed between threads the same way as mResponse.
     */
    private String deleteTreeResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_treeprogress_list);
        getIds();
        // Only handed through to TreeProgressAdapter; it is null if the launching Intent has no
        // such extra.
        treeName = getIntent().getStringExtra("treeName");

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The list is fetched only when online; otherwise the screen stays empty and nothing
        // retries until the activity is opened again.
        if (CommonMethod.isOnline(TreeProgressListActivity.this)) {
            new GetTreeProgressListAsync().execute();
        } else {
            Toast.makeText(TreeProgressListActivity.this, "No internet connection.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Must run before onCreate attaches the back listener, because iv_back is only assigned here.
     */
    private void getIds() {
        rv_DailyReport = findViewById(R.id.rv_DailyReport);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(TreeProgressListActivity.this, LinearLayoutManager.VERTICAL, false);
        rv_DailyReport.setLayoutManager(mLayoutManager);
        rv_DailyReport.setNestedScrollingEnabled(false);
        rv_DailyReport.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        iv_back = findViewById(R.id.iv_back);
        lytText = findViewById(R.id.lytText);
    }

    private void showProgressDialog() {
        // Each call builds a new SpotsDialog and keeps only the newest in pDialog, which is the
        // one hideProgressDialog dismisses.
        pDialog = new SpotsDialog(this, R.style.CustomDialog);
        pDialog.show();
    }

    private void hideProgressDialog() {
        // Guards a hide that comes before any show.
        if (pDialog != null) {
            pDialog.dismiss();
        }
    }

    /**
     * The id comes from the adapter's delete callback; setCancelable(false) means the dialog
     * closes only through one of its two buttons, and connectivity is checked when the positive
     * button is clicked.
     */
    private void deleteDialog(final String tree_progress_id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(TreeProgressListActivity.this);
        builder.setMessage("आपल्याला खात्री आहे की आपण वृक्ष प्रगती हटवू इच्छिता?")
                .setCancelable(false)
                .setPositiveButton("होय", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (CommonMethod.isOnline(TreeProgressListActivity.this)) {
                            new DeleteTreeProgressAsync(tree_progress_id).execute();
                        } else {
                            Toast.makeText(TreeProgressListActivity.this, "No internet connection.", Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNegativeButton("नाही", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Called from doInBackground, so the blocking HTTP call stays off the UI thread. It reads
     * login_id from the preference store, opening and closing the store around the read, and keeps
     * only the first response line; the result is both returned and stored in mResponse.
     */
    private String getTreeProgressList() {
        mResponse = null;
        try {
            prefManager.connectDB();
            String login_id = prefManager.getString("login_id");
            prefManager.closeDB();
            // For example, a login_id of 42 gives BASE_URL + PROGRESS_LIST + "?login_id=42".
            HttpUtility.sendGetRequest(Constants.BASE_URL + Constants.PROGRESS_LIST + "?login_id=" + login_id);
            String[] response = HttpUtility.readMultipleLinesRespone();
            if (response.length > 0) {
                mResponse = response[0];
                System.out.println("report_list_response" + mResponse);
                return mResponse;
            }
        } catch (IOException e) {
            e.printStackTrace();
            System.out.println("report_list_Exception: " + e.getMessage());
        }
        HttpUtility.disconnect();
        return mResponse;
    }

    /**
     * Same flow as getTreeProgressList but for one entry; the result goes to deleteTreeResponse,
     * which is null on IOException or an empty reply.
     */
    private String deleteTreeProgress(String tree_progress_id) {
        deleteTreeResponse = null;
        try {
            prefManager.connectDB();
            String login_id = prefManager.getString("login_id");
            prefManager.closeDB();
            System.out.println(Constants.BASE_URL + Constants.delete_progress + "login_id=" + login_id + "&tree_progress_id=" + tree_progress_id);
            // No '?' is added here, so with login_id 42 and id 7 the text
            // "login_id=42&tree_progress_id=7" follows delete_progress directly.
            HttpUtility.sendGetRequest(Constants.BASE_URL + Constants.delete_progress + "login_id=" + login_id + "&tree_progress_id=" + tree_progress_id);
            String[] response = HttpUtility.readMultipleLinesRespone();
            if (response.length > 0) {
                deleteTreeResponse = response[0];
                System.out.println("delete_tree_response" + deleteTreeResponse);
                return deleteTreeResponse;
            }
        } catch (IOException e) {
            e.printStackTrace();
            System.out.println("delete_tree_Exception: " + e.getMessage());
        }
        HttpUtility.disconnect();
        return deleteTreeResponse;
    }

    private class GetTreeProgressListAsync extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            // The return value is ignored; onPostExecute reads mResponse instead.
            getTreeProgressList();
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            hideProgressDialog();
            Gson gson = new Gson();
            // A null or empty mResponse makes fromJson return null, which leads to the "NO data
            // found." toast.
            treeProgressParser = gson.fromJson(mResponse, TreeProgressParser.class);
            if (treeProgressParser != null) {
                if (treeProgressParser.status == 200) {
                    // A successful reply with zero entries shows the lytText placeholder instead
                    // of the list.
                    if (treeProgressParser.data.progress_list.size() <= 0) {
                        lytText.setVisibility(View.VISIBLE);
                        rv_DailyReport.setVisibility(View.GONE);
                    } else {
                        lytText.setVisibility(View.GONE);
                        rv_DailyReport.setVisibility(View.VISIBLE);
                        // The adapter gets the whole parsed reply plus treeName, and its callback
                        // forwards the entry's id to the confirmation dialog.
                        TreeProgressAdapter treeProgressAdapter = new TreeProgressAdapter(TreeProgressListActivity.this, treeProgressParser, treeName, new OnDeleteButtonClicked() {
                            @Override
                            public void onButtonClicked(int position, String tree_progress_id) {
                                deleteDialog(tree_progress_id);
                            }
                        });
                        // A new adapter is set on every load, so the reload after a delete
                        // rebuilds the list from the fresh server data.
                        rv_DailyReport.setAdapter(treeProgressAdapter);
                    }
                } else {
                    Toast.makeText(TreeProgressListActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(TreeProgressListActivity.this, "NO data found.", Toast.LENGTH_SHORT).show();
            }

        }
    }

    private class DeleteTreeProgressAsync extends AsyncTask<String, Void, String> {

        /**
         * Set once in the constructor; doInBackground uses this field, not its varargs.
         */
        String tree_progress_id;

        public DeleteTreeProgressAsync(String tree_progress_id) {
            this.tree_progress_id = tree_progress_id;
        }

        @Override
        protected String doInBackground(String... strings) {
            deleteTreeProgress(tree_progress_id);
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            hideProgressDialog();
            Gson gson = new Gson();
            // A null deleteTreeResponse gives a null parser and the error toast below.
            deleteTreeProgressParser = gson.fromJson(deleteTreeResponse, DeleteTreeProgressParser.class);
            if (deleteTreeProgressParser != null) {
                if (deleteTreeProgressParser.status == 200) {
                    Toast.makeText(TreeProgressListActivity.this, "Tree deleted successfully.", Toast.LENGTH_SHORT).show();
                    //load the progress list again
                    if (CommonMethod.isOnline(TreeProgressListActivity.this)) {
                        new GetTreeProgressListAsync().execute();
                    } else {
                        Toast.makeText(TreeProgressListActivity.this, "No internet connection.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(TreeProgressListActivity.this, "Tree not deleted.", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(TreeProgressListActivity.this, "Error while tree deleting.", Toast.LENGTH_SHORT).show();
            }

        }
    }

}
