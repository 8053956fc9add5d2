/*
 * Lets the user set a new password for the phone number passed in the launch extras, using an OTP
 * sent to that phone. The change button validates the form locally and only then posts phone, new
 * password and OTP with request code 1. Tapping the resend area posts the phone alone with request
 * code 2. AsyncPostDataResponse delivers both replies to onPostRequestSucess or
 * onPostRequestFailed, which hide the shared progress bar and show the server's message or a
 * success text. A successful change closes the screen.
 */
package com.raltaza.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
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

public class ChangePassword extends AppCompatActivity implements ListenerPostData {
    /**
     * etMobile is filled from the phone extra and supplies the number that both requests send.
     */
    EditText etPassword, etConfPass, etOtp, etMobile;
    Context context;
    ProgressBar progressbar;
    LinearLayout resendLayout;
    Bundle bundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        context = this;
        init();
        setListner();
        bundle = getIntent().getExtras();
        // Without extras, the mobile field starts empty and both requests send whatever that field
        // holds.
        if (bundle != null) {
            etMobile.setText(bundle.getString("phone"));
        }
    }

    private void init() {
        etPassword = (EditText) findViewById(R.id.etPassword);
        etConfPass = (EditText) findViewById(R.id.etConfPass);
        etOtp = (EditText) findViewById(R.id.etOtp);
        etMobile = (EditText) findViewById(R.id.etMobile);
        progressbar = (ProgressBar) findViewById(R.id.progressbar);
        resendLayout = (LinearLayout) findViewById(R.id.resendLayout);
    }

    private void setListner() {
        Button btnLogin = (Button) findViewById(R.id.btnChangePwd);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isValidDetails()) {
                    changePassword();
                }
            }
        });
        resendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resendOTP();
            }
        });
    }

    /**
     * Checks run in order and only the first failing rule is shown: empty password, fewer than 4
     * characters, mismatch with the confirmation, then empty OTP. For example, the password abc
     * gets the length message even if the confirmation differs.
     */
    private boolean isValidDetails() {
        boolean answer = false;

        String strPass = etPassword.getText().toString();
        String strConfPAss = etConfPass.getText().toString();
        String strOtp = etOtp.getText().toString();

        if (strPass.equalsIgnoreCase("")) {
            Toast.makeText(getApplicationContext(), R.string.enter_pass, Toast.LENGTH_SHORT).show();
        } else if (strPass.length() < 4) {
            Toast.makeText(getApplicationContext(), R.string.pass_length, Toast.LENGTH_SHORT).show();
        } else if (!strPass.equals(strConfPAss)) {
            Toast.makeText(getApplicationContext(), R.string.pass_match, Toast.LENGTH_SHORT).show();
        } else if (strOtp.equalsIgnoreCase("")) {
            Toast.makeText(getApplicationContext(), R.string.enter_otp, Toast.LENGTH_SHORT).show();
        } else {
            answer = true;
        }
        return answer;
    }

    private void resendOTP() {
        // When offline, nothing is sent and no message is shown; the spinner appears only once a
        // request is being built.
        if (AppUtils.isNetworkAvailable(context)) {
            try {
                progressbar.setVisibility(View.VISIBLE);
                List<NameValuePair> param = new ArrayList<NameValuePair>();
                param.add(new BasicNameValuePair("phone", etMobile.getText().toString().trim()));
                String url = getString(R.string.url_base) + getString(R.string.url_passwordReset);
                // The reply is matched by request code 2 in onPostRequestSucess.
                new AsyncPostDataResponse(context, 2, param, url);
            } catch (Exception e) {
                progressbar.setVisibility(View.GONE);
                e.printStackTrace();
            }
        }
    }

    private void changePassword() {
        if (AppUtils.isNetworkAvailable(context)) {
            try {
                progressbar.setVisibility(View.VISIBLE);
                List<NameValuePair> param = new ArrayList<NameValuePair>();
                // All three values are trimmed before sending; the reply is matched by request
                // code 1.
                param.add(new BasicNameValuePair("phone", etMobile.getText().toString().trim()));
                param.add(new BasicNameValuePair("newpassword", etPassword.getText().toString().trim()));
                param.add(new BasicNameValuePair("otp", etOtp.getText().toString().trim()));
                String url = getString(R.string.url_base) + getString(R.string.url_changePassword);
                new AsyncPostDataResponse(context, 1, param, url);
            } catch (Exception e) {
                progressbar.setVisibility(View.GONE);
                e.printStackTrace();
            }
        }
    }

    // Request codes: 1 change password, 2 resend OTP
    @Override
    public void onPostRequestSucess(int requestCode, String response) {
        try {
            // The spinner is hidden first so that it clears for both request codes, and the catch
            // below hides it again if parsing fails.
            progressbar.setVisibility(View.GONE);
            if (requestCode == 1) {
                JSONObject jsonObject = new JSONObject(response);
                JSONObject jsonObjectResult = jsonObject.getJSONObject("commandResult");
                // success is read with getInt, so a numeric string such as "1" also counts as
                // success; a non-numeric value throws and only the stack trace is printed.
                if (jsonObjectResult.getInt("success") == 1) {
                    Toast.makeText(context, R.string.pwd_changed, Toast.LENGTH_SHORT).show();
                    // Finishing on success returns the user to the screen that opened this one.
                    finish();
                } else {
                    Toast.makeText(context, jsonObjectResult.getString("message"), Toast.LENGTH_SHORT).show();
                }
            }
            if (requestCode == 2) {
                JSONObject jsonObject = new JSONObject(response);
                JSONObject jsonObjectResult = jsonObject.getJSONObject("commandResult");
                if (jsonObjectResult.getInt("success") == 1) {
                    Toast.makeText(context, R.string.otp_sent, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, jsonObjectResult.getString("message"), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            progressbar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPostRequestFailed(int requestCode, String responseFailed) {
        // A failure from either request hides the spinner and shows the text it was given.
        progressbar.setVisibility(View.GONE);
        Toast.makeText(context, responseFailed, Toast.LENGTH_SHORT).show();
    }
}
