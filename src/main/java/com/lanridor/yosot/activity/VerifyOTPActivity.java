/*
 * Compares the code the user types with the OTP passed in the launching Intent, then routes onward
 * based on the Intent's isRegister flag. When the code matches and isRegister is true, the user is
 * marked as logged in and MainActivity opens as a fresh task. When the code matches and isRegister
 * is false, RegisterActivity opens instead. A TextWatcher only recolours the Done button as a
 * length hint, while the click handler requires exactly six characters before it compares.
 */
package com.lanridor.yosot.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.lanridor.yosot.R;
import com.lanridor.yosot.utils.MyTextView;

public class VerifyOTPActivity extends BaseActivity {

    private MyTextView txtdisplay;
    private ImageView imgBack;
    private Button btnDone;
    private EditText edtVerifyCode;
    private String OTP;
    private boolean isRegister;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_o_t_p);
        txtdisplay = findViewById(R.id.txtdisplay);
        btnDone = findViewById(R.id.btnDone);
        edtVerifyCode = findViewById(R.id.edtverifyCode);
        imgBack = findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Intent intent = getIntent();
        OTP = intent.getStringExtra("otp");
        // Defaults to false when the extra is absent, which sends a correct code to
        // RegisterActivity.
        isRegister = intent.getBooleanExtra("isRegister",false);
        txtdisplay.setText("तुमच्या मोबाईलवर आम्ही SMS द्वारे पाठविलेला तपासणी क्रमांक इथे लिहा. (Enter OTP here)");

        edtVerifyCode.addTextChangedListener(mTextEditorWatcher);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String verificationCode = edtVerifyCode.getText().toString();
                // The length must be exactly 6, so "12345" and "1234567" both get the length toast
                // rather than a comparison.
                if (verificationCode.length() == 6){
                    // The comparison ignores case, so "a1b2c3" matches an OTP of "A1B2C3".
                    if (OTP.equalsIgnoreCase(verificationCode)) {
                        if (isRegister) {
                            prefManager.connectDB();
                            // The isLogin flag is written to the preference store, which is opened
                            // and closed around the write, before navigating away.
                            prefManager.setBoolean("isLogin", true);
                            prefManager.closeDB();
                            Intent mainIntent = new Intent(VerifyOTPActivity.this, MainActivity.class);
                            mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            // setFlags replaces the flag added just above, leaving NEW_TASK and
                            // CLEAR_TASK, which clear the back stack so Back cannot return to this
                            // screen.
                            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(mainIntent);
                            finish();
                        } else {
                            Intent intent = new Intent(VerifyOTPActivity.this, RegisterActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    } else {
                        Toast.makeText(VerifyOTPActivity.this, "It seems you have entered an incorrect verification code.", Toast.LENGTH_LONG).show();
                    }
                } else{
                    Toast.makeText(VerifyOTPActivity.this, "Please enter 6 digit verification pin.", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Fewer than 6 characters turns the button gray, and 6 or more, including too many, turns it
     * the primary colour; the button stays clickable either way.
     */
    private final TextWatcher mTextEditorWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
        public void afterTextChanged(Editable s) {
            if (s.length() < 6) {
                btnDone.setBackgroundColor(getResources().getColor(R.color.DarkGray));
            } else {
                btnDone.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            }
        }
    };
}
