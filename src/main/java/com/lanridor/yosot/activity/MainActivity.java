/*
 * Shows the signed-in participant's tree registration and routes to the screens that register,
 * edit and track it. Each onResume refetches the registration through GetRegisterDetailsAsync,
 * which stores it in the registration field, saves its PRN to PrefManager and fills the views;
 * until that succeeds, onClick ignores every tap. Uploading progress stores a GPS fix in
 * PrefManager, starts ImageActivity for a result, and on RESULT_OK AddProgressAsync posts the
 * returned file name with that fix and then reloads the registration. Each listed options-menu
 * item opens WebActivity on one page under Constants.WEB_PAGE, titled with the item's title.
 */
package com.lanridor.yosot.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.lanridor.yosot.R;
import com.lanridor.yosot.object.RegisterlatLongObject;
import com.lanridor.yosot.parser.GetRegisterResponseParser;
import com.lanridor.yosot.parser.RegisterParser;
import com.lanridor.yosot.utils.CommonMethod;
import com.lanridor.yosot.utils.Constants;
import com.lanridor.yosot.utils.GPSTracker;
import com.lanridor.yosot.utils.HttpUtility;
import com.lanridor.yosot.utils.MyTextView;
import com.lanridor.yosot.utils.MyTextViewBold;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import dmax.dialog.SpotsDialog;

import java.io.IOException;
import java.util.HashMap;

/**
 * The dashboard: the participant's tree with its photos, the ways to register it and to add and
 * see its progress, and the info pages in the options menu.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code that lets onActivityResult recognise the reply coming back from ImageActivity.
     */
    private static final int UPLOAD_PROGRESS = 10;
    private MyTextViewBold txtTreeName;
    private MyTextView txtBotanicalName, txtDescription, txtRegistrationDate;
    private ImageView imgTreePhoto, imgBeforePhoto, imgPlantingPhoto, imgAfterPhoto;
    private Button btnTree, btnUploadProgress, btnProgressList, btnSchedule, btnNotifications;
    private AlertDialog pDialog;
    private GetRegisterResponseParser registerResponseParser;
    /**
     * Null until the first successful fetch; the click handlers, showPhoto and addProgress all
     * read it, which is why onClick returns early while it is null.
     */
    private RegisterlatLongObject registration;
    /**
     * Display name of the tree, set in showRegistration and passed to TreeProgressListActivity; it
     * stays empty until a registration has loaded.
     */
    private String treeName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getIds();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here rather than in onCreate refreshes the dashboard each time the user comes
        // back from the register, edit, progress or photo screens.
        loadRegistration();
    }

    private void getIds() {
        txtTreeName = findViewById(R.id.txtTreeName);
        txtBotanicalName = findViewById(R.id.txtBotanicalName);
        txtDescription = findViewById(R.id.txtDescription);
        txtRegistrationDate = findViewById(R.id.txtRegistrationDate);
        imgTreePhoto = findViewById(R.id.imgTreePhoto);
        imgBeforePhoto = findViewById(R.id.imgBeforePhoto);
        imgPlantingPhoto = findViewById(R.id.imgPlantingPhoto);
        imgAfterPhoto = findViewById(R.id.imgAfterPhoto);
        btnTree = findViewById(R.id.btnTree);
        btnUploadProgress = findViewById(R.id.btnUploadProgress);
        btnProgressList = findViewById(R.id.btnProgressList);
        btnSchedule = findViewById(R.id.btnSchedule);
        btnNotifications = findViewById(R.id.btnNotifications);

        // The activity is the single listener for all of these; onClick tells them apart by view
        // id.
        View[] clickable = {imgTreePhoto, imgBeforePhoto, imgPlantingPhoto, imgAfterPhoto, btnTree,
                btnUploadProgress, btnProgressList, btnSchedule, btnNotifications};
        for (View view : clickable)
            view.setOnClickListener(this);
    }

    private void loadRegistration() {
        if (CommonMethod.isOnline(MainActivity.this))
            new GetRegisterDetailsAsync().execute();
        else
            Toast.makeText(MainActivity.this, "No internet connection.", Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        String page;
        // Ids not listed fall to the default branch and are handed to the superclass, which
        // returns its own result.
        switch (item.getItemId()) {
            case R.id.menuIndex: page = Constants.INDEX; break;
            case R.id.menuHome: page = Constants.HOME; break;
            case R.id.menuInformation: page = Constants.INFORMATION; break;
            case R.id.menuConcept: page = Constants.CONCEPT; break;
            case R.id.menuTreeInfo: page = Constants.TREE_INFO; break;
            case R.id.menuRegistrarMessage: page = Constants.REGISTER_MESSAGE; break;
            case R.id.menuViceMessage: page = Constants.VICE_MESSAGE; break;
            case R.id.menuParticipate: page = Constants.PARTICIPATE; break;
            case R.id.menuTerms: page = Constants.TERMS; break;
            case R.id.menuFaq: page = Constants.FAQ; break;
            case R.id.menuContact: page = Constants.CONTACT; break;
            default: return super.onOptionsItemSelected(item);
        }
        // Example: choosing menuFaq opens WebActivity with the url Constants.WEB_PAGE +
        // Constants.FAQ and the menu item's title as the screen name.
        Intent web = new Intent(MainActivity.this, WebActivity.class);
        web.putExtra("webUrl", Constants.WEB_PAGE + page);
        web.putExtra("activityName", item.getTitle().toString());
        startActivity(web);
        return true;
    }

    @Override
    public void onClick(View view) {
        // Taps made before the first registration loads do nothing, since each branch below reads
        // registration.
        if (registration == null)
            return;
        switch (view.getId()) {
            case R.id.btnTree:
                Intent tree = new Intent(MainActivity.this, RegisterTreeActivity.class);
                // Only a completed registration ("Yes") sends isEdit and the registration object;
                // otherwise RegisterTreeActivity is started with no extras.
                if (registration.registration_done.equals("Yes")) {
                    tree.putExtra("isEdit", true);
                    tree.putExtra("treeDetailObj", registration);
                }
                startActivity(tree);
                break;
            case R.id.btnUploadProgress:
                uploadProgress();
                break;
            case R.id.btnProgressList:
                Intent progress = new Intent(MainActivity.this, TreeProgressListActivity.class);
                // treeName is the display name chosen in showRegistration, so an "Other" tree
                // passes its free-text name.
                progress.putExtra("treeName", treeName);
                startActivity(progress);
                break;
            case R.id.btnSchedule:
                startActivity(new Intent(MainActivity.this, ProgressSheduleListActivity.class));
                break;
            case R.id.btnNotifications:
                startActivity(new Intent(MainActivity.this, NotificationsActivity.class));
                break;
            case R.id.imgTreePhoto:
                showPhoto(registration.tree_photo);
                break;
            case R.id.imgBeforePhoto:
                showPhoto(registration.photo_before_tree_planted);
                break;
            case R.id.imgPlantingPhoto:
                showPhoto(registration.photo_tree_planting);
                break;
            case R.id.imgAfterPhoto:
                showPhoto(registration.photo_after_tree_planted);
                break;
        }
    }

    private void showPhoto(String url) {
        // An empty url means there is no photo, so the tap does nothing; loadPhoto shows the
        // unavailable image for the same case.
        if (url.equals(""))
            return;
        Intent detail = new Intent(MainActivity.this, ImageDetail.class);
        detail.putExtra("imagePath", url);
        detail.putExtra("date", registration.registration_date);
        detail.putExtra("fromDashboard", true);
        startActivity(detail);
    }

    /**
     * ImageActivity reads the current location from prefs, and the registration's from extras.
     */
    private void uploadProgress() {
        // When canGetLocation is false the tracker's settings prompt is shown and nothing is
        // stored or started.
        GPSTracker gps = new GPSTracker(MainActivity.this);
        if (!gps.canGetLocation()) {
            gps.showSettingsAlert();
            return;
        }
        prefManager.connectDB();
        // The coordinates go in as strings under keys that addProgress reads back, so the fix
        // taken here, at capture time, is the one uploaded.
        prefManager.setString("currentlat", String.valueOf(gps.getLatitude()));
        prefManager.setString("currentlong", String.valueOf(gps.getLongitude()));
        prefManager.closeDB();

        Intent image = new Intent(MainActivity.this, ImageActivity.class);
        image.putExtra("regLatitude", registration.reg_latitude);
        image.putExtra("reglongitude", registration.reg_longitude);
        // addProgress sends the same schedule id again, taken from registration, alongside the
        // returned file name.
        image.putExtra("Id", registration.tree_progress_schedule_id);
        // The current time in milliseconds, as a string, is formatted by CommonMethod.getDate and
        // passed as the capture date.
        image.putExtra("Dates", CommonMethod.getDate(String.valueOf(System.currentTimeMillis())));
        startActivityForResult(image, UPLOAD_PROGRESS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled captures or other request codes send nothing; data is read only on an OK
        // result for UPLOAD_PROGRESS.
        if (requestCode == UPLOAD_PROGRESS && resultCode == RESULT_OK) {
            if (CommonMethod.isOnline(MainActivity.this))
                new AddProgressAsync(data.getStringExtra("filename")).execute();
            else
                Toast.makeText(MainActivity.this, "No internet connection.", Toast.LENGTH_LONG).show();
        }
    }

    private void showRegistration() {
        boolean registered = registration.registration_done.equals("Yes");
        // A tree chosen as "Other -  " (with the two trailing spaces) shows the free-text
        // other_tree instead; the match ignores case but not spacing.
        treeName = registration.tree_name.equalsIgnoreCase("Other -  ") ? registration.other_tree : registration.tree_name;
        // Unregistered participants see a registration prompt in place of a tree name, and the
        // date line stays blank.
        txtTreeName.setText(registered ? treeName : "वृक्ष नोंदणी करा (Register your tree)");
        txtBotanicalName.setText(registration.Tree_Botanical_Name);
        txtDescription.setText(registration.description);
        txtRegistrationDate.setText(registered ? "दिनांक: " + registration.registration_date : "");
        loadPhoto(registration.tree_photo, imgTreePhoto);
        loadPhoto(registration.photo_before_tree_planted, imgBeforePhoto);
        loadPhoto(registration.photo_tree_planting, imgPlantingPhoto);
        loadPhoto(registration.photo_after_tree_planted, imgAfterPhoto);

        // The progress list and schedule appear only for a completed registration, while the
        // upload button follows progress_upload_allowed on its own, independent of
        // registration_done.
        btnTree.setText(registered ? "Edit tree" : "Register tree");
        btnProgressList.setVisibility(registered ? View.VISIBLE : View.GONE);
        btnSchedule.setVisibility(registered ? View.VISIBLE : View.GONE);
        btnUploadProgress.setVisibility(registration.progress_upload_allowed.equals("Yes") ? View.VISIBLE : View.GONE);
    }

    private void loadPhoto(String url, ImageView imageView) {
        // Empty urls skip Picasso; a url that fails to load falls back to the same unavailable
        // image, with the loading image shown meanwhile.
        if (url.equals(""))
            imageView.setImageResource(R.drawable.unavailable);
        else
            Picasso.with(MainActivity.this).load(url).placeholder(R.drawable.loading).error(R.drawable.unavailable).into(imageView);
    }

    private void showProgressDialog() {
        pDialog = new SpotsDialog(MainActivity.this, R.style.CustomDialog);
        pDialog.show();
    }

    private void hideProgressDialog() {
        if (pDialog != null)
            pDialog.dismiss();
    }

    private String getRegisterDetails() {
        try {
            prefManager.connectDB();
            String login_id = prefManager.getString("login_id");
            prefManager.closeDB();
            // The url is built by plain concatenation, so GET_REGISTER_DETAILS has to supply the
            // separator that comes before "login_id=".
            HttpUtility.sendGetRequest(Constants.BASE_URL + Constants.GET_REGISTER_DETAILS + "login_id=" + login_id);
            String[] response = HttpUtility.readMultipleLinesRespone();
            if (response.length > 0) {
                System.out.println("register_detail_response" + response[0]);
                return response[0];
            }
        } catch (IOException e) {
            e.printStackTrace();
            System.out.println("register_detail_Exception: " + e.getMessage());
        }
        HttpUtility.disconnect();
        return null;
    }

    /**
     * Runs on the background thread: reads the login id and the coordinates uploadProgress stored,
     * then posts them with the schedule id and the file name.
     */
    private String addProgress(String fileName) {
        HashMap<String, String> params = new HashMap<>();
        prefManager.connectDB();
        params.put("login_id", prefManager.getString("login_id"));
        params.put("latitude", prefManager.getString("currentlat"));
        params.put("longitude", prefManager.getString("currentlong"));
        prefManager.closeDB();
        params.put("tree_progress_schedule_id", String.valueOf(registration.tree_progress_schedule_id));
        // Only the file name returned by ImageActivity is sent in this request, as a plain string
        // parameter.
        params.put("tree_photo", fileName);
        try {
            HttpUtility.sendPostRequest(Constants.BASE_URL + Constants.ADDPROGRESS, params);
            String[] response = HttpUtility.readMultipleLinesRespone();
            if (response.length > 0) {
                System.out.println("add_progress_response" + response[0]);
                return response[0];
            }
        } catch (IOException e) {
            e.printStackTrace();
            System.out.println("add_progress_Exception: " + e.getMessage());
        }
        HttpUtility.disconnect();
        return null;
    }

    private class GetRegisterDetailsAsync extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected String doInBackground(String... strings) {
            return getRegisterDetails();
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            hideProgressDialog();
            // Gson returns null for a null reply, which leads to the "NO data found" branch below.
            registerResponseParser = new Gson().fromJson(response, GetRegisterResponseParser.class);
            if (registerResponseParser != null) {
                if (registerResponseParser.status == 200) {
                    // Setting the field here is what lets onClick act on taps from now on.
                    registration = registerResponseParser.data.registration_dtl;
                    // The photo screens stamp the PRN from prefs.
                    prefManager.connectDB();
                    // The PRN is rewritten on every successful load, so the stored value tracks
                    // the server's copy.
                    prefManager.setString("PRN", registration.prn);
                    prefManager.closeDB();
                    showRegistration();
                } else {
                    Toast.makeText(MainActivity.this, "Something went wrong.", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(MainActivity.this, "NO data found.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private class AddProgressAsync extends AsyncTask<String, Void, String> {

        private String fileName;

        AddProgressAsync(String fileName) {
            this.fileName = fileName;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected String doInBackground(String... strings) {
            return addProgress(fileName);
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            hideProgressDialog();
            RegisterParser registerParser = new Gson().fromJson(response, RegisterParser.class);
            if (registerParser != null) {
                if (registerParser.status == 200)
                    Toast.makeText(MainActivity.this, "Progress uploaded successfully.", Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(MainActivity.this, "Error in progress upload.", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(MainActivity.this, "Error while submitting report.", Toast.LENGTH_SHORT).show();
            }
            // Reloads whatever the outcome, so the photos and button visibility reflect the
            // server's state after the upload attempt.
            loadRegistration();
        }
    }
}
