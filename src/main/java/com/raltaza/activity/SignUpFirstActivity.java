/*
 * First sign-up step: takes a mobile number and asks the server to send an OTP to it. On success
 * it passes the number to SignUpActivity as the "phone" extra and closes itself. The request
 * carries result id 1, the only id onPostRequestSucess handles. A failure callback, or a server
 * success value other than 1, shows a message and keeps this screen open. The existing-user link
 * closes this screen.
 */
package com.raltaza.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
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

public class SignUpFirstActivity extends AppCompatActivity implements ListenerPostData {
    Context context;
    ProgressBar progressbar;
    EditText etMobEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_first);
        this.context = this;
        init();
        setListner();


    }

    private void init() {
        etMobEmail = findViewById(R.id.etMobEmail);
        progressbar = findViewById(R.id.progressbar);
    }

    private void setListner() {
        Button btnSignUp = findViewById(R.id.btnContinue);
        btnSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isValidDetails()) {
                    sendMobileNumberToServer();
                }
            }
        });

        TextView txtExistingUser = findViewById(R.id.txtExistingUser);
        txtExistingUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes this screen and returns to the one below it, for users who already have
                // an account.
                finish();
            }
        });
    }

    /**
     * The trimmed input is sent as "phone" and only its length is checked, so any 10 or more
     * characters pass. A toast explains each failure.
     */
    private boolean isValidDetails() {
        boolean isValid = false;
        String mobemail = etMobEmail.getText().toString().trim();
        if (!mobemail.equalsIgnoreCase("")) {
             // Input of 1 to 9 characters gets the invalid_mobile toast and the method returns
             // false; for example "98765" fails and "9876543210" passes.
             if (mobemail.length() < 10) {
                Toast.makeText(getApplicationContext(), R.string.invalid_mobile, Toast.LENGTH_SHORT).show();
            }else{
                 isValid  = true;
            }
        }else{
            Log.e("isValidDetails", "false");
            // This test is always true in this branch, so enter_detail shows whenever the trimmed
            // input is empty.
            if (mobemail.equalsIgnoreCase("")) {
                Toast.makeText(getApplicationContext(), R.string.enter_detail, Toast.LENGTH_SHORT).show();

            }
        }
        return isValid;
    }

    private void sendMobileNumberToServer() {
        boolean isNetworkAvailable = AppUtils.isNetworkAvailable(context);
        if (isNetworkAvailable) {
            try {
                // Shown while the OTP request runs and hidden by either callback; with no network
                // nothing is sent and no message appears.
                progressbar.setVisibility(View.VISIBLE);
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("phone", etMobEmail.getText().toString().trim()));

                String url = getString(R.string.url_base) + getString(R.string.url_customerOtp);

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
            progressbar.setVisibility(View.GONE);
            if(resultId==1) {
                JSONObject mObject = new JSONObject(response);
                JSONObject commandObj = mObject.getJSONObject("commandResult");
                int success = commandObj.getInt("success");
                if (success == 1) {
                    Intent regIntent = new Intent(context, SignUpActivity.class);
                    // Trimmed the same way as the request value, so the prefilled number matches
                    // the one the OTP was sent for.
                    regIntent.putExtra("phone", etMobEmail.getText().toString().trim());
                    startActivity(regIntent);
                    // Finished so that Back from the registration screen does not return to this
                    // form.
                    finish();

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

}
