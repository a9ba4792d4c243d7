/*
 * Lets the logged-in user register a tree, or edit one passed in through the intent, by choosing a
 * species from a server-supplied list and attaching up to three photos taken before, during and
 * after planting. On creation it binds the views, reads the device location and reverse-geocodes
 * it into a city and state, then loads the tree list in GetTreeListAsync; in edit mode it also
 * shows the existing photo URLs. Each photo tile opens RegisterImageActivity with location and
 * date extras, and onActivityResult stores the filename it returns. The join button validates the
 * spinner choice, then RegisterAsync posts everything. The tree list parsed by the first request
 * is needed later to turn the selected spinner position into a tree id.
 */
package com.lanridor.yosot.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lanridor.yosot.R;
import com.lanridor.yosot.object.PostOfficeObject;
import com.lanridor.yosot.object.RegisterlatLongObject;
import com.lanridor.yosot.parser.RegisterParser;
import com.lanridor.yosot.parser.TreeParser;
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class RegisterTreeActivity extends BaseActivity implements View.OnClickListener {

    private MyTextViewBold txtJoin;
    private ImageView imgBeforePhoto,imgPlantingPhoto,imgAfterPhoto;
    private ImageView iv_back;
    /**
     * Each of these three values is used both as the startActivityForResult request code and as
     * the "ImgCode" extra, and onActivityResult compares against them to decide which of the three
     * photo slots a result belongs to.
     */
    private int BEFORE_IMAGE = 1;
    private int CURRENT_IMAGE = 2;
    private int AFTER_IMAGE = 3;
    /**
     * Filenames returned by RegisterImageActivity, one per slot. Each stays an empty string until
     * a photo result arrives for it and is sent unchanged in the registration request.
     */
    private String strImageBefore = "",strImageCurrent = "",strImageAfter = "";
    private AlertDialog pDialog,pDialog2,pDialog3;
    /**
     * The first line of the tree-list and registration responses. They are written on background
     * threads and parsed with Gson later in onPostExecute, because the tasks pass nothing through
     * their return values.
     */
    private String custResponse, registerResponse;
    private TreeParser treeParser;
    private RegisterParser registerParser;
    private RegisterlatLongObject treeObject;
    private Spinner spTree;
    private ArrayList<String> treeName;
    private ArrayList<PostOfficeObject> postList;
    private String login_id;
    private Calendar dateCalendar;
    private boolean isupload = false;
    /**
     * cityName and state are filled by reverse geocoding in getIds. edit becomes "Yes" or "No" and
     * is sent as the is_edit parameter.
     */
    private String cityName = "", state = "",edit = "";
    private boolean isEdit;
    private GPSTracker gps;
    private double latitude;
    private double longitude;
    private List<Address> addresses;
    private String mResponce3, message;
    private String Status;
    private Uri imageUrlBefore, imageUrlCurrent, imageUrlAfter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_tree);

        // Must run before the listeners below are attached, because it assigns iv_back, spTree and
        // the other views. It also handles permissions and the location lookup first.
        getIds();

        dateCalendar = Calendar.getInstance();

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The preference store is opened and closed around each read here and elsewhere in the
        // file.
        prefManager.connectDB();
        login_id = prefManager.getString("login_id");
        prefManager.closeDB();

        // Without a connection the spinner never gets an adapter, so every later spinner access
        // sees no items.
        if (CommonMethod.isOnline(RegisterTreeActivity.this))
            new GetTreeListAsync().execute();
        else
            Toast.makeText(RegisterTreeActivity.this, "No internet connection.", Toast.LENGTH_LONG).show();

        // In edit mode the record comes from the "treeDetailObj" extra. Only non-empty photo URLs
        // are loaded, and GetTreeListAsync later preselects and locks this record's tree.
        isEdit = getIntent().getBooleanExtra("isEdit", false);
        if(isEdit){
            edit = "Yes";
            treeObject = (RegisterlatLongObject) getIntent().getSerializableExtra("treeDetailObj");

            if(!treeObject.photo_before_tree_planted.equals(""))
                Picasso.with(RegisterTreeActivity.this)
                        .load(treeObject.photo_before_tree_planted)
                        .placeholder(R.drawable.loading)
                        .error(R.drawable.unavailable)
                        .into(imgBeforePhoto);
            if(!treeObject.photo_tree_planting.equals(""))
                Picasso.with(RegisterTreeActivity.this)
                        .load(treeObject.photo_tree_planting)
                        .placeholder(R.drawable.loading)
                        .error(R.drawable.unavailable)
                        .into(imgPlantingPhoto);
            if(!treeObject.photo_after_tree_planted.equals(""))
                Picasso.with(RegisterTreeActivity.this)
                        .load(treeObject.photo_after_tree_planted)
                        .placeholder(R.drawable.loading)
                        .error(R.drawable.unavailable)
                        .into(imgAfterPhoto);

        }else {
            edit = "No";
        }


        // The free-text field is shown only for the literal item "Other -  ", with two trailing
        // spaces and compared ignoring case. checkValidation uses the same literal to require text
        // in it.
        spTree.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (spTree.getSelectedItem().toString().equalsIgnoreCase("Other -  ")) {
                    txtOtherTree.setVisibility(View.VISIBLE);
                    edtOtherTree.setVisibility(View.VISIBLE);
                } else {
                    txtOtherTree.setVisibility(View.GONE);
                    edtOtherTree.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Assigned in getIds together with the other views.
     */
    private MyTextView txtOtherTree;
    private EditText edtOtherTree;

    private void getIds() {  // match ids to fields when activity is initialized
        // If any of the four permissions is missing, it only asks for them here and the location
        // is read in onRequestPermissionsResult instead, so cityName and state stay empty on that
        // path.
        if (!checkPermission()) {
            requestPermission();
        } else {
            gps = new GPSTracker(RegisterTreeActivity.this);
            // check if GPS enabled
            if(gps.canGetLocation()){
                // The coordinates are kept in fields. They are passed to each photo screen and
                // sent as reg_latitude and reg_longitude.
                latitude = gps.getLatitude();
                longitude = gps.getLongitude();

                try{
                    Geocoder geocoder = new Geocoder(getBaseContext(), Locale.getDefault());

                    try {
                        // Asks for at most one address. On a network or IO failure the inner catch
                        // prints the trace and cityName and state keep their current values.
                        addresses = geocoder.getFromLocation(latitude, longitude, 1);
                        if(addresses.size() >0)
                        {
                            // The first address line is split on commas. All parts except the last
                            // two, joined with a trailing space, make cityName; the second-to-last
                            // part becomes state. For example "A, B, C, D" splits into "A", " B",
                            // " C", " D", which gives cityName "A  B " and state " C".
                            String[] city_list = addresses.get(0).getAddressLine(0).split(",");

                            for(int i = 0;i < city_list.length-2; i++)
                            {
                                cityName = cityName + city_list[i] + " ";
                            }

                            // With a line that has no comma the index is -1. The resulting
                            // exception is caught by the outer catch, so state stays empty and
                            // nothing is stored.
                            state = city_list[city_list.length-2];

                            if(cityName == null)
                            {
                                Toast.makeText(RegisterTreeActivity.this, "We are unable get address, please turn on your GPS.", Toast.LENGTH_LONG).show();
                                finish();
                            }

                                // Stores the derived values under the keys "State" and "cityName"
                                // in the preference store.
                                prefManager.connectDB();
                                prefManager.setString("State", state);
                                prefManager.setString("cityName", cityName);
                                prefManager.closeDB();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    System.out.println("latitude: "+latitude+",longitude: "+longitude);
                }
                catch (Exception e)
                {
                    e.getMessage();
                }
            }else{
                // can't get location
                // GPS or Network is not enabled
                // Ask user to enable GPS/network in settings
                gps.showSettingsAlert();
            }
        }

        // Views are bound after the location step on both permission paths, so the click listeners
        // below are always attached.
        spTree = findViewById(R.id.spTree);
        txtJoin = findViewById(R.id.txtJoin);
        imgBeforePhoto = findViewById(R.id.imgBeforePhoto);
        imgPlantingPhoto = findViewById(R.id.imgPlantingPhoto);
        imgAfterPhoto = findViewById(R.id.imgAfterPhoto);
        edtOtherTree = findViewById(R.id.edtOtherTree);
        txtOtherTree = findViewById(R.id.txtOtherTree);
        iv_back = findViewById(R.id.iv_back);

        // Submit and the three photo tiles are all handled by this activity's onClick, switched on
        // the view id.
        txtJoin.setOnClickListener(this);

        imgBeforePhoto.setOnClickListener(this);
        imgPlantingPhoto.setOnClickListener(this);
        imgAfterPhoto.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {// implement onClick interface for handling various click events

        switch (view.getId()) {
            case R.id.txtJoin:
                // Registration starts only after validation passes and only when the device is
                // online; otherwise a toast is shown and nothing is sent.
                if (checkValidation()) {
                    if (CommonMethod.isOnline(RegisterTreeActivity.this))
                        new RegisterAsync().execute();
                    else
                        Toast.makeText(RegisterTreeActivity.this, "No internet connection.", Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.imgBeforePhoto:
                // All three photo cases send the same extras and differ only in the slot code,
                // which is also the request code. The coordinates go as strings, and the date is
                // formatted from dateCalendar, which is captured once in onCreate, so every photo
                // gets the same date.
                Intent reg_photo = new Intent(RegisterTreeActivity.this, RegisterImageActivity.class);
                reg_photo.putExtra("State", state);
                reg_photo.putExtra("ImgCode", BEFORE_IMAGE);
                reg_photo.putExtra("cityName", cityName);
                reg_photo.putExtra("currentlat", String.valueOf(latitude));
                reg_photo.putExtra("currentlong", String.valueOf(longitude));
                // CommonMethod.getDate receives the calendar's epoch milliseconds as a string.
                reg_photo.putExtra("Dates", CommonMethod.getDate(String.valueOf(dateCalendar.getTimeInMillis())));
                startActivityForResult(reg_photo, BEFORE_IMAGE);
                break;

            case R.id.imgPlantingPhoto:
               Intent planting_photo = new Intent(RegisterTreeActivity.this, RegisterImageActivity.class);
                planting_photo.putExtra("State", state);
                planting_photo.putExtra("ImgCode", CURRENT_IMAGE);
                planting_photo.putExtra("cityName", cityName);
                planting_photo.putExtra("currentlat", String.valueOf(latitude));
                planting_photo.putExtra("currentlong", String.valueOf(longitude));
                planting_photo.putExtra("Dates", CommonMethod.getDate(String.valueOf(dateCalendar.getTimeInMillis())));
                startActivityForResult(planting_photo, CURRENT_IMAGE);
                break;

            case R.id.imgAfterPhoto:
                Intent afterPlantation = new Intent(RegisterTreeActivity.this, RegisterImageActivity.class);
                afterPlantation.putExtra("State", state);
                afterPlantation.putExtra("ImgCode", AFTER_IMAGE);
                afterPlantation.putExtra("cityName", cityName);
                afterPlantation.putExtra("currentlat", String.valueOf(latitude));
                afterPlantation.putExtra("currentlong", String.valueOf(longitude));
                afterPlantation.putExtra("Dates", CommonMethod.getDate(String.valueOf(dateCalendar.getTimeInMillis())));
                startActivityForResult(afterPlantation, AFTER_IMAGE);
                break;

            case R.id.txtTermsAndConditions:
                Intent terms = new Intent(RegisterTreeActivity.this, WebActivity.class);
                terms.putExtra("webUrl", Constants.WEB_PAGE + Constants.TERMS);
                terms.putExtra("activityName", "नियमावली व अटी");
                startActivity(terms);
                break;
        }
    }

    /**
     * Rejects an empty selection or the "Select Tree" placeholder. For the "Other -  " item it
     * also requires non-empty free text, and any other item passes. Photos are not checked, so a
     * registration can be sent with empty photo filenames.
     */
    private boolean checkValidation() {
        if (spTree.getSelectedItem().toString().equals("")) {
            Toast.makeText(RegisterTreeActivity.this, "Please select tree", Toast.LENGTH_LONG).show();
            return false;
        } else if (spTree.getSelectedItem().toString().equals("Select Tree")) {
            Toast.makeText(RegisterTreeActivity.this, "Please select tree", Toast.LENGTH_SHORT).show();
            return false;
        } else if (spTree.getSelectedItem().toString().equalsIgnoreCase("Other -  ")) {
            // Compares exactly with the empty string, so text made only of spaces passes.
            if (edtOtherTree.getText().toString().equals("")) {
                Toast.makeText(RegisterTreeActivity.this, "Enter tree name.", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }

    // fetches the tree list from the server and keeps the raw response in custResponse
    private String getTreeList() {

        try {
            prefManager.connectDB();
            String mLoginId = prefManager.getString("login_id");
            prefManager.closeDB();
            // The login id is read from preferences again instead of using the login_id field set
            // in onCreate.
            HttpUtility.sendGetRequest(Constants.BASE_URL + Constants.GETTREELIST + "?login_id=" + mLoginId);
            // Only the first response line is kept. If no line is read or an IOException occurs,
            // custResponse keeps its earlier value (null on the first call), and onPostExecute
            // then shows "NO data found."
            String[] responseStrings = HttpUtility.readMultipleLinesRespone();
            if (responseStrings.length > 0) {
                custResponse = responseStrings[0];
                System.out.println("list_response" + custResponse);
                return custResponse;
            }
        } catch (IOException e) {
            e.printStackTrace();
            System.out.println("list_Exception: " + e.getMessage());
        }
        // Reached only when no line was read or an IOException was caught; a successful read
        // returns above.
        HttpUtility.disconnect();

        return custResponse;
    }


    /**
     * Calls getTreeList off the UI thread and builds the spinner on the UI thread in
     * onPostExecute.
     */
    private class GetTreeListAsync extends AsyncTask<String, Void, String> { // get the data from the server in the background thread

        @Override
        protected void onPreExecute() {// display loader when executed
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected String doInBackground(String... strings) {
            // The return value is ignored; onPostExecute reads the custResponse field instead.
            getTreeList();
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            hideProgressDialog();

            Gson gson = new Gson();
            // Gson returns null for a null response string, and that case leads to the "NO data
            // found." branch.
            treeParser = gson.fromJson(custResponse, TreeParser.class);
            if (treeParser != null) {
                if (treeParser.status == 200) {
                    treeName = new ArrayList<>();
                    // Puts the placeholder at index 0, so spinner position p matches tree_list
                    // index p - 1. Register relies on this offset.
                    treeName.add("Select Tree");
                    for (int i = 0; i < treeParser.data.tree_list.size(); i++)
                        treeName.add(treeParser.data.tree_list.get(i).tree_name);

                    ArrayAdapter adapter = new ArrayAdapter(RegisterTreeActivity.this, R.layout.spinner_text_white, R.id.txtSpinnerText, treeName);
                    spTree.setAdapter(adapter);

                    if(isEdit){
                        for(int i=0; i<treeName.size(); i++){
                            System.out.println("tree name " + treeObject.tree_name);
                            // Matches by substring and keeps checking to the end, so the last name
                            // that contains the stored name is selected. For example, with "Mango"
                            // at index 2 and "Wild Mango" at index 5, a stored name "Mango"
                            // selects 5.
                            if(treeName.get(i).contains(treeObject.tree_name)){
                                spTree.setSelection(i);
                            }
                        }
                        // Locks the species while editing, so the tree_id sent comes from the
                        // preselected item.
                        spTree.setEnabled(false);
                    }

                } else
                    Toast.makeText(RegisterTreeActivity.this, "Something went wrong.", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(RegisterTreeActivity.this, "NO data found.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Creates a new dialog on each call and overwrites pDialog, so hideProgressDialog dismisses
     * only the most recent one.
     */
    private void showProgressDialog() {// display loader
        pDialog = new SpotsDialog(RegisterTreeActivity.this,R.style.CustomDialog);
        pDialog.show();
    }

    private void hideProgressDialog() {// hides loader
        if (pDialog != null)
            pDialog.dismiss();
    }

    /**
     * A separate loader for registration, so finishing the list request cannot dismiss the
     * registration loader, and the other way round.
     */
    private void showProgressDialog2() {// display loader
        pDialog2 = new SpotsDialog(RegisterTreeActivity.this,R.style.CustomDialog);
        pDialog2.show();
    }

    private void hideProgressDialog2() {// hides loader
        if (pDialog2 != null)
            pDialog2.dismiss();
    }

    //getting the permissions
    private static final int PERMISSION_REQUEST_CODE = 2000;

    /**
     * Asks for storage and location together. The answer arrives in onRequestPermissionsResult
     * under PERMISSION_REQUEST_CODE.
     */
    private void requestPermission() {  // get the permission from user if application needs to access the specified filed
        ActivityCompat.requestPermissions(this, new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSION_REQUEST_CODE);
    }

    /**
     * True only when all four permissions are granted. A single denial sends getIds down the
     * request path.
     */
    public boolean checkPermission() {  // check whether permission for accessing the fields is given or not
        int result = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int result1 = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
        int result2 = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION);
        int result3 = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION);
        return result == PackageManager.PERMISSION_GRANTED && result1 == PackageManager.PERMISSION_GRANTED &&
                result2 == PackageManager.PERMISSION_GRANTED && result3 == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) { // verifies whether permission is granted by the user or not
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // Only grantResults[0], the WRITE_EXTERNAL_STORAGE answer because it is first in
                // the request, decides this branch. The location permissions are not checked here.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.e("value", "Permission Granted, Now you can use local drive .");
                    // Reads the coordinates only. There is no geocoding on this path, so cityName
                    // and state stay empty and the photo screens receive empty strings.
                    gps = new GPSTracker(RegisterTreeActivity.this);
                    // check if GPS enabled
                    if(gps.canGetLocation()){
                        latitude = gps.getLatitude();
                        longitude = gps.getLongitude();

                        try {
                            System.out.println("latitude: "+latitude+",longitude: "+longitude);
                        }
                        catch (Exception e)
                        {
                            e.getMessage();
                        }

                    }else{
                        // can't get location
                        // GPS or Network is not enabled
                        // Ask user to enable GPS/network in settings
                        gps.showSettingsAlert();
                    }
                }
                else {
                    Log.e("value", "Permission Denied, You cannot use local drive .");
                }
                break;
        }
    }

    /**
     * A result that is not RESULT_OK leaves the slot's filename and image unchanged. The three
     * branches differ only in the slot and view they update.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == BEFORE_IMAGE) { // check for request code
            if (resultCode == RESULT_OK) { // check for result code
                // Replaces any earlier filename for this slot, so retaking a photo sends only the
                // newest one.
                strImageBefore = data.getStringExtra("filename");
                String filePath = data.getStringExtra("filePath");
                // isupload is shared by all slots, so it holds the flag from whichever photo
                // result arrived last.
                isupload = data.getBooleanExtra("isupload", false);
                // BitmapFactory.decodeFile returns null when the file cannot be decoded, and
                // setting null clears the view. The bitmap is set at once and again through the
                // view's message queue.
                final Bitmap bmp = BitmapFactory.decodeFile(filePath);
                imgBeforePhoto.setImageBitmap(bmp);
                imgBeforePhoto.post(new Runnable() {
                    @Override
                    public void run() {
                        imgBeforePhoto.setImageBitmap(bmp);
                    }
                });
            }
        } else if (requestCode == AFTER_IMAGE) { // check for request code
            if (resultCode == RESULT_OK) {// check for result code
                strImageAfter = data.getStringExtra("filename");
                String filePath = data.getStringExtra("filePath");
                isupload = data.getBooleanExtra("isupload", false);
                final Bitmap bmp = BitmapFactory.decodeFile(filePath);
                imgAfterPhoto.setImageBitmap(bmp);
                imgAfterPhoto.post(new Runnable() {
                    @Override
                    public void run() {
                        imgAfterPhoto.setImageBitmap(bmp);
                    }
                });
            }
        } else if(requestCode == CURRENT_IMAGE){ // check for request code

            if (resultCode == RESULT_OK) { // check for result code
                strImageCurrent = data.getStringExtra("filename");
                String filePath = data.getStringExtra("filePath");
                isupload = data.getBooleanExtra("isupload", false);
                final Bitmap bmp = BitmapFactory.decodeFile(filePath);
                imgPlantingPhoto.setImageBitmap(bmp);
                imgPlantingPhoto.post(new Runnable() {
                    @Override
                    public void run() {
                        imgPlantingPhoto.setImageBitmap(bmp);
                    }
                });
            }
        }
    }

    /**
     * Runs Register off the UI thread. The outcome is read from the registerResponse field, not
     * from the return value.
     */
    private class RegisterAsync extends AsyncTask<String, Void, String> { // get the data from the server in the background thread

        @Override
        protected void onPreExecute() { // display loader when executed
            super.onPreExecute();
            showProgressDialog2();
        }

        @Override
        protected String doInBackground(String... strings) {
            Register();
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            hideProgressDialog2();
            Gson gson = new Gson();
            // Status 200 shows success and closes the screen, and any other status shows a
            // registration error. A null parse, meaning no response line, shows the submit error
            // and keeps the screen open so the user can retry.
            registerParser = gson.fromJson(registerResponse, RegisterParser.class);
            if (registerParser != null) {
                if (registerParser.status == 200) {
                    Toast.makeText(RegisterTreeActivity.this, "Tree Registered successfully.", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(RegisterTreeActivity.this, "Error in registration.", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(RegisterTreeActivity.this, "Error while submitting report.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    // sends the tree registration to the server and keeps the raw response in registerResponse
    private String Register() {
        // Builds the POST parameters from preferences, the photo filenames, the coordinates and
        // the form. Edit and new registrations go to the same register_update endpoint, told apart
        // only by is_edit.
        HashMap<String, String> params = new HashMap<>();
        prefManager.connectDB();
        String mLoginId = prefManager.getString("login_id");
        String mFcmToken = prefManager.getString("FCM_TOKEN");
        prefManager.closeDB();

        try {
            params.put("login_id", mLoginId);
            // Subtracts 1 for the "Select Tree" placeholder. For example, spinner position 3 sends
            // tree_list.get(2).tree_id. This needs treeParser from a successful list load.
            params.put("tree_id", treeParser.data.tree_list.get(spTree.getSelectedItemPosition()-1).tree_id);
            params.put("photo_before_tree_planted", strImageBefore);
            params.put("photo_tree_planting", strImageCurrent);
            params.put("photo_after_tree_planted", strImageAfter);
            params.put("reg_latitude", String.valueOf(latitude));
            params.put("reg_longitude", String.valueOf(longitude));
            // Sent on every request. It is empty unless the user typed something, even when a
            // listed tree is chosen.
            params.put("other_tree", edtOtherTree.getText().toString());
            params.put("fcm_id", mFcmToken);
            // Carries "Yes" or "No", as set in onCreate from the isEdit extra.
            params.put("is_edit", edit);
            System.out.println("registerparams" + params);

            HttpUtility.sendPostRequest(Constants.BASE_URL + Constants.register_update, params);

            // Same pattern as getTreeList: only the first line is kept, and a failed request
            // leaves registerResponse at its earlier value.
            String[] responseStrings = HttpUtility.readMultipleLinesRespone();
            if (responseStrings.length > 0) {
                registerResponse = responseStrings[0];
                System.out.println("update_response" + registerResponse);
                return registerResponse;
            }

        } catch (IOException e) {
            e.printStackTrace();
            System.out.println("update_Exception: " + e.getMessage());
        }
        // Reached only when no line was read or an IOException was caught.
        HttpUtility.disconnect();

        return registerResponse;
    }
}
