/*
 * Checks a mobile number typed by the user, posts it to the login endpoint on a background task,
 * and on a status-200 reply saves the returned login_id before opening VerifyOTPActivity with the
 * verification code. The click listener runs its checks in order: not empty, exactly ten digits,
 * then connectivity; only when all pass does a request start. LoginAsync shows a SpotsDialog in
 * onPreExecute, calls login() off the main thread, and in onPostExecute dismisses the dialog and
 * parses the JSON with Gson. A null reply parses to a null parser and shows the generic error
 * toast.
 */
package com.lanridor.yosot.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lanridor.yosot.R;
import com.lanridor.yosot.parser.LoginParser;
import com.lanridor.yosot.utils.CommonMethod;
import com.lanridor.yosot.utils.Constants;
import com.lanridor.yosot.utils.HttpUtility;
import com.google.gson.Gson;

import dmax.dialog.SpotsDialog;

import java.io.IOException;
import java.util.HashMap;

/**
 * Asks for the mobile number, sends it to the portal and moves on to VerifyOTPActivity with the
 * code that the portal sent.
 */
public class LoginActivity extends BaseActivity {

    private EditText edtMobileNo;
    private Button btnLogin;
    private AlertDialog pDialog;
    private LoginParser loginParser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        edtMobileNo = findViewById(R.id.edtMobileNo);
        btnLogin = findViewById(R.id.btnLogin);

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mobileNo = edtMobileNo.getText().toString().trim();
                // trim() runs first, so input made only of spaces counts as empty here.
                if (mobileNo.equals("")) {
                    Toast.makeText(LoginActivity.this, "Please enter mobile number.", Toast.LENGTH_SHORT).show();
                } else if (!mobileNo.matches("[0-9]{10}")) {
                    Toast.makeText(LoginActivity.this, "Please enter 10 digit mobile number.", Toast.LENGTH_SHORT).show();
                } else if (CommonMethod.isOnline(LoginActivity.this)) {
                    // A new task is built per tap because an AsyncTask instance can be executed
                    // only once.
                    new LoginAsync(mobileNo).execute();
                } else {
                    Toast.makeText(LoginActivity.this, "No internet connection.", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void showProgressDialog() {
        // Each call makes a new dialog and overwrites the reference, so hideProgressDialog
        // dismisses only the most recent one.
        pDialog = new SpotsDialog(LoginActivity.this, R.style.CustomDialog);
        pDialog.show();
    }

    private void hideProgressDialog() {
        if (pDialog != null)
            pDialog.dismiss();
    }

    // sends the mobile number to the server and returns the raw response
    private String login(String mobileNo) {
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile_no", mobileNo);
        try {
            // HttpUtility is used through static calls, so the read on the next line works on the
            // request this call just sent.
            HttpUtility.sendPostRequest(Constants.BASE_URL + Constants.LOGIN, params);
            String[] response = HttpUtility.readMultipleLinesRespone();
            if (response.length > 0) {
                System.out.println("login_response" + response[0]);
                // Only the first line of the reply is used; any later lines are ignored.
                return response[0];
            }
        } catch (IOException e) {
            e.printStackTrace();
            System.out.println("login_Exception: " + e.getMessage());
        }
        HttpUtility.disconnect();
        // The null travels to onPostExecute, where Gson yields a null parser and the "Something
        // went wrong" branch runs.
        return null;
    }

    private class LoginAsync extends AsyncTask<String, Void, String> {

        private String mobileNo;

        LoginAsync(String mobileNo) {
            this.mobileNo = mobileNo;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Uses the number captured in the constructor; execute() is called with no arguments,
            // so the varargs are empty.
            return login(mobileNo);
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            hideProgressDialog();
            Gson gson = new Gson();
            loginParser = gson.fromJson(response, LoginParser.class);
            if (loginParser != null) {
                if (loginParser.status == 200) {
                    // The stored login_id is what the dashboard, notification and registration
                    // screens later send with their requests.
                    prefManager.connectDB();
                    prefManager.setString("login_id", loginParser.data.login_id);
                    prefManager.closeDB();
                    // A participant who already gave a name is registered and goes to the main
                    // screen after the OTP; a new one goes to registration.
                    Intent intent = new Intent(LoginActivity.this, VerifyOTPActivity.class);
                    intent.putExtra("otp", loginParser.data.verification_code);
                    intent.putExtra("isRegister", !loginParser.data.name.equals(""));
                    startActivity(intent);
                    // finish() removes the login screen, so back from OTP verification does not
                    // come back here.
                    finish();
                } else {
                    Toast.makeText(LoginActivity.this, "Login failed.", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(LoginActivity.this, "Something went wrong.", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
