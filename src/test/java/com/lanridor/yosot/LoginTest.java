package com.lanridor.yosot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanridor.yosot.activity.LoginActivity;
import com.lanridor.yosot.activity.MainActivity;
import com.lanridor.yosot.activity.RegisterActivity;
import com.lanridor.yosot.activity.VerifyOTPActivity;
import com.lanridor.yosot.activity.WebActivity;
import com.lanridor.yosot.utils.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Login by mobile number and OTP, participant registration and the terms page. */
public class LoginTest extends PortalTest {

    /** Logs the number in through LoginActivity and returns the OTP screen it opens. */
    private static VerifyOTPActivity logIn(String mobile) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edtMobileNo)).setText(mobile);
        // The click starts the login request; Host.launch then builds the screen named by the
        // intent that LoginActivity started.
        login.findViewById(R.id.btnLogin).performClick();
        return Host.launch(waitForNext(login));
    }

    private static Intent enterOtp(VerifyOTPActivity verify, String code) {
        ((EditText) verify.findViewById(R.id.edtverifyCode)).setText(code);
        verify.findViewById(R.id.btnDone).performClick();
        // The intent is read right after the click, so a null result means the code was refused
        // and no screen was started.
        return next(verify);
    }

    private static void select(Activity screen, int spinner, int count, int position) {
        Spinner view = screen.findViewById(spinner);
        // count is the number of entries the spinner must hold before a choice is made, because
        // its items load after the screen opens.
        Host.waitUntil(() -> view.getCount() == count);
        view.setSelection(position);
        // The short idle lets the main thread handle the selection before the next step.
        Host.idle(100);
    }

    /** A register screen with its district, taluka and post office chosen. */
    private static RegisterActivity filledRegister(Intent intent) throws Exception {
        RegisterActivity register = Host.launch(intent);
        ((EditText) register.findViewById(R.id.edtName)).setText("Ravi");
        ((EditText) register.findViewById(R.id.edtPrn)).setText("PRN-42");
        // Position 0 counts as no choice, as the "Please select district" check further down
        // shows, so the picks start at 1 or later.
        select(register, R.id.spDistrict, 3, 1);
        select(register, R.id.spTaluka, 3, 2);
        ((EditText) register.findViewById(R.id.edtPincode)).setText("411001");
        // The post office list follows the pincode typed just above, so it is selected only after
        // that.
        select(register, R.id.spPostOffice, 2, 1);
        return register;
    }

    @Test
    public void newNumberLogsInAndRegisters() throws Exception {
        VerifyOTPActivity verify = logIn("9123456780");
        // With a default of true, the check also fails when the extra is missing.
        assertFalse(verify.getIntent().getBooleanExtra("isRegister", true));
        // The OTP is carried in the intent's extras, which lets the test type the right code.
        Intent registerIntent = enterOtp(verify, verify.getIntent().getStringExtra("otp"));
        assertEquals(RegisterActivity.class.getName(), registerIntent.getComponent().getClassName());

        RegisterActivity register = filledRegister(registerIntent);
        register.findViewById(R.id.txtJoin).performClick();
        assertEquals(MainActivity.class.getName(), waitForNext(register).getComponent().getClassName());
        assertEquals("true", pref("isLogin"));
        // The portal is asked again for the same number, showing that the name was stored on the
        // server.
        assertEquals("Ravi", call(Constants.LOGIN, "mobile_no", "9123456780").getAsJsonObject("data").get("name").getAsString());
    }

    @Test
    public void registeredNumberGoesToMain() throws Exception {
        participant("9123456781", false);
        VerifyOTPActivity verify = logIn("9123456781");
        Intent main = enterOtp(verify, verify.getIntent().getStringExtra("otp"));
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("true", pref("isLogin"));
    }

    @Test
    public void termsOpenTheTermsPage() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Waiting for the three districts makes sure loading has finished before the click.
        Host.waitUntil(() -> ((Spinner) register.findViewById(R.id.spDistrict)).getCount() == 3);
        register.findViewById(R.id.txtTermsAndConditions).performClick();
        WebActivity web = Host.launch(next(register));
        assertEquals("नियमावली व अटी", ((TextView) web.findViewById(R.id.txtTitle)).getText().toString());
        // getLastLoadedUrl is Robolectric's record of the last loadUrl call, since no page is
        // really fetched.
        assertEquals(Constants.WEB_PAGE + "terms_and_conditions", shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void refusesBadNumbersAndCodes() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btnLogin).performClick();
        // An empty number is refused first; the 5-digit number below then gets the length message.
        assertEquals("Please enter mobile number.", ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.edtMobileNo)).setText("98765");
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals("Please enter 10 digit mobile number.", ShadowToast.getTextOfLatestToast());
        // Idling 500 ms gives any request time to start an activity, so the null that follows
        // means none was started.
        Host.idle(500);
        assertNull(next(login));

        VerifyOTPActivity verify = logIn("9123456782");
        String otp = verify.getIntent().getStringExtra("otp");
        // Dropping the first digit leaves 5 digits, which is refused by length before any
        // comparison.
        assertNull(enterOtp(verify, otp.substring(1)));
        assertEquals("Please enter 6 digit verification pin.", ShadowToast.getTextOfLatestToast());
        // A 6-digit code sure to differ from the real one: 000000, or 111111 if the real code
        // happens to be 000000.
        assertNull(enterOtp(verify, otp.equals("000000") ? "111111" : "000000"));
        assertEquals("It seems you have entered an incorrect verification code.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registerRefusesMissingFieldsUnknownPincodesAndFailedReplies() throws Exception {
        participant("9123456783", false);
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        Host.waitUntil(() -> ((Spinner) register.findViewById(R.id.spDistrict)).getCount() == 3);
        register.findViewById(R.id.txtJoin).performClick();
        assertEquals("Enter your name.", ShadowToast.getTextOfLatestToast());
        ((EditText) register.findViewById(R.id.edtName)).setText("Ravi");
        ((EditText) register.findViewById(R.id.edtPrn)).setText("PRN-42");
        register.findViewById(R.id.txtJoin).performClick();
        assertEquals("Please select district", ShadowToast.getTextOfLatestToast());
        ((EditText) register.findViewById(R.id.edtPincode)).setText("999999");
        // Typing the pincode alone starts the lookup; the portal has no post offices for 999999.
        waitForToast("No records found");

        // A login_id the portal has no participant for lets the form pass every local check while
        // the server refuses the join.
        prefs("login_id", "999");
        // A fresh screen, filled in full, leaves the server reply as the only reason the join can
        // fail.
        RegisterActivity unknown = filledRegister(new Intent(register, RegisterActivity.class));
        unknown.findViewById(R.id.txtJoin).performClick();
        waitForToast("Error in registration.");
        // No screen may be started after the registration error.
        assertNull(next(unknown));
    }
}
