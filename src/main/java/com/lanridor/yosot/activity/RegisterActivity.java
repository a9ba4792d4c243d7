/*
 * Collects the participant's name, PRN, district, taluka and post office and posts them, with the
 * saved login_id and FCM token, to the register endpoint. The choices are chained: the district
 * list loads in onCreate, picking a district fetches its talukas, and typing a six-digit pincode
 * queries Constants.POST_OFFICE_URL for that pincode's post offices. The district and taluka
 * spinners hold a placeholder at position 0, so list index equals spinner position minus one, both
 * when requesting talukas and when building the register request. On success isLogin is stored as
 * true and MainActivity replaces the whole task.
 */
package com.lanridor.yosot.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.lanridor.yosot.R;
import com.lanridor.yosot.object.PostObject;
import com.lanridor.yosot.parser.DistrictParser;
import com.lanridor.yosot.parser.RegisterParser;
import com.lanridor.yosot.parser.TalukaParser;
import com.lanridor.yosot.utils.CommonMethod;
import com.lanridor.yosot.utils.Constants;
import com.lanridor.yosot.utils.HttpUtility;
import com.lanridor.yosot.utils.MyTextView;
import com.lanridor.yosot.utils.MyTextViewBold;
import com.google.gson.Gson;

import dmax.dialog.SpotsDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Registers a new participant: name, PRN, district, taluka and post office (found by pincode).
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private EditText edtName, edtPrn, edtPincode;
    private Spinner spDistrict, spTaluka, spPostOffice;
    private MyTextView txtTermsAndConditions;
    private MyTextViewBold txtJoin;
    private ImageView iv_back;
    private AlertDialog pDialog;
    private DistrictParser districtParser;
    /**
     * Replaced on every district change; register() indexes into the latest list, which matches
     * the taluka spinner because both are set in the same onPostExecute.
     */
    private TalukaParser talukaParser;
    private PostObject postObject;
    private RegisterParser registerParser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        getIds();

        // Back from this screen only finishes it; nothing is saved.
        iv_back.setOnClickListener(v -> finish());

        if (CommonMethod.isOnline(RegisterActivity.this))
            new GetDistrictListAsync().execute();
        else
            Toast.makeText(RegisterActivity.this, "No internet connection.", Toast.LENGTH_LONG).show();

        // Position 0 is the "Select District" placeholder, so the talukas load only after a real
        // choice.
        spDistrict.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Example: picking spinner position 3 fetches talukas for
                // district_list.get(2).district_id.
                if (position > 0) {
                    if (CommonMethod.isOnline(RegisterActivity.this))
                        new GetTalukaListAsync(districtParser.data.district_list.get(position - 1).district_id).execute();
                    else
                        Toast.makeText(RegisterActivity.this, "No internet connection.", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        edtPincode.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // Clearing the adapter on every edit drops the post offices of an earlier pincode,
                // so validation fails until a lookup for the current text fills the spinner again.
                spPostOffice.setAdapter(null);
                // Only an exact length of six starts a lookup; any other length just leaves the
                // list empty.
                if (s.length() == 6) {
                    if (CommonMethod.isOnline(RegisterActivity.this))
                        new GetPostOfficeAsync(s.toString()).execute();
                    else
                        Toast.makeText(RegisterActivity.this, "No internet connection.", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void getIds() {
        edtName = findViewById(R.id.edtName);
        edtPrn = findViewById(R.id.edtPrn);
        edtPincode = findViewById(R.id.edtPincode);
        spDistrict = findViewById(R.id.spDistrict);
        spTaluka = findViewById(R.id.spTaluka);
        spPostOffice = findViewById(R.id.spPostOffice);
        txtTermsAndConditions = findViewById(R.id.txtTermsAndConditions);
        txtJoin = findViewById(R.id.txtJoin);
        iv_back = findViewById(R.id.iv_back);

        txtTermsAndConditions.setOnClickListener(this);
        txtJoin.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.txtJoin:
                if (checkValidation()) {
                    if (CommonMethod.isOnline(RegisterActivity.this))
                        new RegisterAsync().execute();
                    else
                        Toast.makeText(RegisterActivity.this, "No internet connection.", Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.txtTermsAndConditions:
                Intent terms = new Intent(RegisterActivity.this, WebActivity.class);
                terms.putExtra("webUrl", Constants.WEB_PAGE + Constants.TERMS);
                terms.putExtra("activityName", "नियमावली व अटी");
                startActivity(terms);
                break;
        }
    }

    private boolean checkValidation() {
        // The checks run in order and stop at the first failure, so each tap shows at most one
        // toast.
        if (edtName.getText().toString().trim().equals("")) {
            Toast.makeText(RegisterActivity.this, "Enter your name.", Toast.LENGTH_SHORT).show();
            return false;
        } else if (edtPrn.getText().toString().trim().equals("")) {
            Toast.makeText(RegisterActivity.this, "Enter PRN.", Toast.LENGTH_SHORT).show();
            return false;
        } else if (spDistrict.getSelectedItemPosition() <= 0) {
            Toast.makeText(RegisterActivity.this, "Please select district", Toast.LENGTH_SHORT).show();
            return false;
        } else if (spTaluka.getSelectedItemPosition() <= 0) {
            Toast.makeText(RegisterActivity.this, "Please select taluka", Toast.LENGTH_SHORT).show();
            return false;
        } else if (spPostOffice.getSelectedItem() == null) {
            Toast.makeText(RegisterActivity.this, "Please select post office", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void showProgressDialog() {
        pDialog = new SpotsDialog(RegisterActivity.this, R.style.CustomDialog);
        pDialog.show();
    }

    private void hideProgressDialog() {
        if (pDialog != null)
            pDialog.dismiss();
    }

    // GETs the url and returns the first line of the reply, or null when there is none
    private String getResponse(String url) {
        try {
            HttpUtility.sendGetRequest(url);
            String[] response = HttpUtility.readMultipleLinesRespone();
            if (response.length > 0) {
                System.out.println("register_get_response" + response[0]);
                return response[0];
            }
        } catch (IOException e) {
            e.printStackTrace();
            System.out.println("register_get_Exception: " + e.getMessage());
        }
        HttpUtility.disconnect();
        return null;
    }

    private void setSpinner(Spinner spinner, ArrayList<String> items) {
        // Setting a new adapter resets the selection to the first row, so a fresh taluka list
        // falls back to its placeholder and forces a new choice.
        ArrayAdapter adapter = new ArrayAdapter(RegisterActivity.this, R.layout.spinner_text_white, R.id.txtSpinnerText, items);
        spinner.setAdapter(adapter);
    }

    private class GetDistrictListAsync extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected String doInBackground(String... strings) {
            prefManager.connectDB();
            String login_id = prefManager.getString("login_id");
            prefManager.closeDB();
            // The district list request is keyed by the login_id saved at login; the url is built
            // by plain concatenation.
            return getResponse(Constants.BASE_URL + Constants.GET_DISTRICT_LIST + "login_id=" + login_id);
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            hideProgressDialog();
            // Kept in a field because the taluka fetch and register() map spinner positions back
            // to its district ids.
            districtParser = new Gson().fromJson(response, DistrictParser.class);
            if (districtParser != null && districtParser.status == 200) {
                ArrayList<String> names = new ArrayList<>();
                names.add("Select District");
                for (int i = 0; i < districtParser.data.district_list.size(); i++)
                    names.add(districtParser.data.district_list.get(i).district_name);
                setSpinner(spDistrict, names);
            } else {
                Toast.makeText(RegisterActivity.this, "Something went wrong.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private class GetTalukaListAsync extends AsyncTask<String, Void, String> {

        private String district_id;

        GetTalukaListAsync(String district_id) {
            this.district_id = district_id;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected String doInBackground(String... strings) {
            return getResponse(Constants.BASE_URL + Constants.GET_TALUKA_LIST + "district_id=" + district_id);
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            hideProgressDialog();
            talukaParser = new Gson().fromJson(response, TalukaParser.class);
            // The placeholder is added even on failure, so the taluka spinner is reset to just
            // "Select Taluka" and validation then blocks submission.
            ArrayList<String> names = new ArrayList<>();
            names.add("Select Taluka");
            if (talukaParser != null && talukaParser.status == 200) {
                for (int i = 0; i < talukaParser.data.taluka_list.size(); i++)
                    names.add(talukaParser.data.taluka_list.get(i).taluka_name);
            } else {
                Toast.makeText(RegisterActivity.this, "Something went wrong.", Toast.LENGTH_SHORT).show();
            }
            setSpinner(spTaluka, names);
        }
    }

    private class GetPostOfficeAsync extends AsyncTask<String, Void, String> {

        private String pincode;

        GetPostOfficeAsync(String pincode) {
            this.pincode = pincode;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected String doInBackground(String... strings) {
            // This lookup goes to Constants.POST_OFFICE_URL instead of BASE_URL, and its reply
            // uses other field names: Status, Message and PostOffice.
            return getResponse(Constants.POST_OFFICE_URL + pincode);
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            hideProgressDialog();
            postObject = new Gson().fromJson(response, PostObject.class);
            if (postObject != null) {
                // Putting the constant first keeps a missing Status from throwing; any value other
                // than "Success" shows the service's own Message.
                if ("Success".equals(postObject.Status)) {
                    ArrayList<String> names = new ArrayList<>();
                    for (int i = 0; i < postObject.PostOffice.size(); i++)
                        names.add(postObject.PostOffice.get(i).Name);
                    // With no placeholder, the first post office is already selected as soon as
                    // this list loads.
                    setSpinner(spPostOffice, names);
                } else {
                    Toast.makeText(RegisterActivity.this, postObject.Message, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(RegisterActivity.this, "Something went wrong.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private class RegisterAsync extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected String doInBackground(String... strings) {
            return register();
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            hideProgressDialog();
            registerParser = new Gson().fromJson(response, RegisterParser.class);
            if (registerParser != null) {
                if (registerParser.status == 200) {
                    prefManager.connectDB();
                    // isLogin is set only after a successful registration, not at login.
                    prefManager.setBoolean("isLogin", true);
                    prefManager.closeDB();
                    Intent mainIntent = new Intent(RegisterActivity.this, MainActivity.class);
                    // Clearing the task removes every earlier screen, so back from the dashboard
                    // does not lead into the sign-up flow.
                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(mainIntent);
                    finish();
                } else {
                    Toast.makeText(RegisterActivity.this, "Error in registration.", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(RegisterActivity.this, "Error while submitting report.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    // sends the participant's details to the server and returns the raw response
    private String register() {
        HashMap<String, String> params = new HashMap<>();
        prefManager.connectDB();
        params.put("login_id", prefManager.getString("login_id"));
        // FCM_TOKEN is read from the same store and sent under the key fcm_id.
        params.put("fcm_id", prefManager.getString("FCM_TOKEN"));
        prefManager.closeDB();
        params.put("name", edtName.getText().toString().trim());
        params.put("prn", edtPrn.getText().toString().trim());
        // Positions are shifted by one for the placeholder: taluka position 2 sends
        // taluka_list.get(1).taluka_id; checkValidation has ruled out position 0, so the index is
        // never -1.
        params.put("district_id", districtParser.data.district_list.get(spDistrict.getSelectedItemPosition() - 1).district_id);
        params.put("taluka_id", talukaParser.data.taluka_list.get(spTaluka.getSelectedItemPosition() - 1).taluka_id);
        // The pincode is sent as typed, without trimming, and post_office is the selected office
        // name rather than an id.
        params.put("pincode", edtPincode.getText().toString());
        params.put("post_office", spPostOffice.getSelectedItem().toString());
        try {
            HttpUtility.sendPostRequest(Constants.BASE_URL + Constants.REGISTER, params);
            String[] response = HttpUtility.readMultipleLinesRespone();
            if (response.length > 0) {
                System.out.println("register_response" + response[0]);
                return response[0];
            }
        } catch (IOException e) {
            e.printStackTrace();
            System.out.println("register_Exception: " + e.getMessage());
        }
        HttpUtility.disconnect();
        return null;
    }
}
