/*
 * Second step of sign-up: the user enters a mobile number, a password and the OTP sent to that
 * number, and the form is posted to the register endpoint. The mobile number arrives prefilled
 * from the "phone" extra. A tap on the resend area posts the number to the OTP endpoint again.
 * Both requests reply through onPostRequestSucess, told apart by result id 1 (register) and 2
 * (resend). A successful registration saves the returned user id with AppUtils.setUserId and
 * closes the screen. The app's package name decides which registerfrom and vendorid values are
 * sent and whether the referral code field is shown.
 */
package com.raltaza.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.raltaza.R;
import com.raltaza.asyntask.AsyncPostDataResponse;
import com.raltaza.listener.ListenerPostData;
import com.raltaza.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SignUpActivity extends AppCompatActivity implements ListenerPostData{
    Context context;
    ProgressBar progressbar;
    EditText etUserName,etEmail,etMobile,etPassword,etConfPass,etOtp,etReferalCode;
    Bundle bundle;
    LinearLayout resendLayout;
    /**
     * These are set once in onCreate and sent with every registration; onCreate overwrites the
     * defaults "7" and "" before any request can be made.
     */
    String packageName="";
    String registerfrom="7";
    String vendorid="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        this.context = this;
        packageName = getApplicationContext().getPackageName();

        // For one specific package name the request sends registerfrom "3" with vendorid "0";
        // every other package sends "7" and the id that AppUtils.getMerchantId returns.
        if(packageName.equalsIgnoreCase("com.localmafiya")){
            registerfrom="3";
            vendorid="0";
        }else{
            registerfrom="7";
            vendorid = AppUtils.getMerchantId(context);
        }

        init();
        setListner();

        // The package name is read again, and the same test shows the referral field only for that
        // package; in other builds the field keeps the visibility set by the layout.
        packageName = getApplicationContext().getPackageName();
        if(packageName.equalsIgnoreCase("com.localmafiya")) {
            etReferalCode.setVisibility(View.VISIBLE);
        }

        // The "phone" extra, set by SignUpFirstActivity after its OTP request succeeds, prefills
        // the mobile field; without extras the field starts empty.
        bundle = getIntent().getExtras();
        if (bundle != null) {
            String mobNo = bundle.getString("phone");
            etMobile.setText(mobNo);
        }
    }

    private void init() {
        etUserName = findViewById(R.id.etUserName);
        etEmail = findViewById(R.id.etEmail);
        etMobile = findViewById(R.id.etMobile);
        etPassword = findViewById(R.id.etPassword);
        etConfPass = findViewById(R.id.etConfPass);
        etOtp = findViewById(R.id.etOtp);
        etReferalCode = findViewById(R.id.etReferalCode);
        progressbar = findViewById(R.id.progressbar);
        resendLayout = findViewById(R.id.resendLayout);
    }


    private void setListner() {
        Button btnSignUp = findViewById(R.id.btnSignUp);
        btnSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation uses isValidDetailsNew, which reads only mobile, password and OTP;
                // registerUser does not send the name, email or confirm fields.
                if (isValidDetailsNew()) {
                    registerUser();
                }
            }
        });

        resendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Resend does no validation and posts whatever the mobile field holds after
                // trimming, even an empty string.
                resendOTP();
            }
        });
    }

    /**
     * Checks name, email, mobile and both password fields. If all five are filled, it fails with
     * one toast at the first broken rule, in this order: email format, mobile shorter than 10,
     * password shorter than 4, passwords differing. For example, mobile "98765" fails on
     * invalid_mobile even if the passwords also differ. If any field is empty, only the first
     * empty one, in the order name, email, mobile, password, confirm, gets a toast.
     */
    private boolean isValidDetails() {
        boolean isValid  = false;
        String email = etEmail.getText().toString();
        String username = etUserName.getText().toString();
        String mobNo = etMobile.getText().toString();
        String pass = etPassword.getText().toString();
        String confpass = etConfPass.getText().toString();

        if (!email.equalsIgnoreCase("") && !username.equalsIgnoreCase("") && !mobNo.equalsIgnoreCase("") && !pass.equalsIgnoreCase("") && !confpass.equalsIgnoreCase("")) {
            if (!AppUtils.isEmailValid(email)) {
                Toast.makeText(getApplicationContext(), R.string.invalid_email, Toast.LENGTH_SHORT).show();
                return false;
            }
            if (mobNo.length() < 10) {
                Toast.makeText(getApplicationContext(), R.string.invalid_mobile, Toast.LENGTH_SHORT).show();
                return false;
            }
            if (pass.length() < 4) {
                Toast.makeText(getApplicationContext(), R.string.pass_length, Toast.LENGTH_SHORT).show();
                return false;
            }
            if (!pass.equals(confpass)) {
                Toast.makeText(getApplicationContext(), R.string.pass_mismatch, Toast.LENGTH_SHORT).show();
                return false;
            }
            isValid = true;
        } else {
            Log.e("isValidDetails", "false");
            if (username.equalsIgnoreCase("")) {
                Toast.makeText(getApplicationContext(), R.string.enter_name, Toast.LENGTH_SHORT).show();
                return false;
            } else if (email.equalsIgnoreCase("")) {
                Toast.makeText(getApplicationContext(), R.string.enter_email, Toast.LENGTH_SHORT).show();
                return false;
            } else if (mobNo.equalsIgnoreCase("")) {
                Toast.makeText(getApplicationContext(), R.string.enter_mobile, Toast.LENGTH_SHORT).show();
                return false;
            } else if (pass.equalsIgnoreCase("")) {
                Toast.makeText(getApplicationContext(), R.string.enter_pass, Toast.LENGTH_SHORT).show();
                return false;
            } else if (confpass.equalsIgnoreCase("")) {
                Toast.makeText(getApplicationContext(), R.string.enter_conf_pass, Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return isValid;
    }

    /**
     * Returns true only when the trimmed mobile, password and OTP are all non-empty and have at
     * least 10, 4 and 4 characters; each failure shows a single toast for the first rule broken.
     */
    private boolean isValidDetailsNew() {
        boolean isValid  = false;
        String mobNo = etMobile.getText().toString().trim();
        String pass = etPassword.getText().toString().trim();
        String otp = etOtp.getText().toString().trim();

        if (!mobNo.equalsIgnoreCase("") && !pass.equalsIgnoreCase("") && !otp.equalsIgnoreCase("")) {

            // Lengths are measured on the trimmed values that registerUser sends, so "
            // 123456789" counts as 9 characters and fails.
            if (mobNo.length() < 10) {
                Toast.makeText(getApplicationContext(), R.string.invalid_mobile, Toast.LENGTH_SHORT).show();
                return false;
            }
            if (pass.length() < 4) {
                Toast.makeText(getApplicationContext(), R.string.pass_length, Toast.LENGTH_SHORT).show();
                return false;
            }
            // Only a minimum length is checked, so "12345" passes and "123" fails; non-digit
            // characters are not rejected.
            if (otp.length()<4) {
                Toast.makeText(getApplicationContext(), "Otp must be 4 digit long", Toast.LENGTH_SHORT).show();
                return false;
            }
            isValid = true;
        } else {
            Log.e("isValidDetails", "false");
            // Reached when at least one field is empty; only the first empty one, in the order
            // mobile, password, OTP, gets a toast.
            if (mobNo.equalsIgnoreCase("")) {
                Toast.makeText(getApplicationContext(), R.string.enter_mobile, Toast.LENGTH_SHORT).show();
                return false;
            } else if (pass.equalsIgnoreCase("")) {
                Toast.makeText(getApplicationContext(), R.string.enter_pass, Toast.LENGTH_SHORT).show();
                return false;
            } else if (otp.equalsIgnoreCase("")) {
                Toast.makeText(getApplicationContext(), "Please enter otp", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return isValid;
    }

    private void registerUser() {
        // With no network, nothing is sent, the progress bar stays hidden and no message appears.
        boolean isNetworkAvailable = AppUtils.isNetworkAvailable(context);
        if (isNetworkAvailable) {
            try {
                // Shown before the request and hidden again by either callback or by the catch
                // below.
                progressbar.setVisibility(View.VISIBLE);
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("phone", etMobile.getText().toString().trim()));
                params.add(new BasicNameValuePair("password", etPassword.getText().toString().trim()));
                params.add(new BasicNameValuePair("otp", etOtp.getText().toString().trim()));
                // Sent whether or not the referral field was made visible in onCreate.
                params.add(new BasicNameValuePair("referalcode", etReferalCode.getText().toString().trim()));
                params.add(new BasicNameValuePair("registerfrom", registerfrom));
                params.add(new BasicNameValuePair("vendorid", vendorid));

                String url = getString(R.string.url_base) + getString(R.string.url_register_customer);

                // Result id 1 selects the registration branch of onPostRequestSucess.
                new AsyncPostDataResponse(context, 1, params, url);
            } catch (Exception e) {
                progressbar.setVisibility(View.GONE);
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPostRequestSucess(int resultId, String response) {
        try {
            // Hidden first for both result ids, so a JSON error later in the method also leaves it
            // hidden.
            progressbar.setVisibility(View.GONE);
            if(resultId==1) {
                JSONObject mObject = new JSONObject(response);
                JSONObject commandObj = mObject.getJSONObject("commandResult");
                int success = commandObj.getInt("success");
                if (success == 1) {
                    JSONObject dataObject = commandObj.getJSONObject("data");
                    JSONObject userObject = dataObject.getJSONObject("user");
                    // The id is read from data.user.Id and saved before the screen closes; if the
                    // path is missing, getJSONObject or getString throws, the catch below handles
                    // it, nothing is saved and the form stays open.
                    AppUtils.setUserId(context, userObject.getString("Id"));
                    Toast.makeText(context, "Registered successfully.", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    // Any success value other than 1 shows the server's message and keeps the form
                    // open for correction.
                    Toast.makeText(context, commandObj.getString("message"), Toast.LENGTH_SHORT).show();
                }
            }else if(resultId==2){
                JSONObject mObject = new JSONObject(response);
                JSONObject commandObj = mObject.getJSONObject("commandResult");
                int success = commandObj.getInt("success");
                if (success == 1) {
                    // A resend reply only produces a toast, and the form keeps its values.
                    Toast.makeText(context, "OTP has been sent. Please wait.", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, commandObj.getString("message"), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            progressbar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPostRequestFailed(int resultId, String response) {
        progressbar.setVisibility(View.GONE);
        Toast.makeText(context, response, Toast.LENGTH_SHORT).show();
    }

    private void resendOTP() {
        boolean isNetworkAvailable = AppUtils.isNetworkAvailable(context);
        if (isNetworkAvailable) {
            try {
                progressbar.setVisibility(View.VISIBLE);
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("phone", etMobile.getText().toString().trim()));

                String url = getString(R.string.url_base) + getString(R.string.url_customerOtp);

                // Result id 2 selects the resend branch of onPostRequestSucess;
                // SignUpFirstActivity posts to this same OTP endpoint.
                new AsyncPostDataResponse(context, 2, params, url);
            } catch (Exception e) {
                progressbar.setVisibility(View.GONE);
                e.printStackTrace();
            }
        }
    }

}
