/*
 * Validates the entered phone and password, posts them, and on a good reply saves the user's id,
 * token, name, phone and email through AppUtils before asking for that user's cart. Only the cart
 * reply ends the screen: it stores the line count, broadcasts the cart-count action and finishes
 * with result 200, so a caller waiting for 200 gets a stored session and a fresh badge count
 * together. Each request carries a code that onPostRequestSucess uses to pick its branch, and
 * every request goes through post, which checks the network first.
 */
package com.raltaza.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

/**
 * Logs in with phone and password, stores the session and returns result 200. Forgot password
 * sends a reset code to the entered phone, then opens ChangePassword with it.
 */
public class LoginActivity extends AppCompatActivity implements ListenerPostData {
    /**
     * The activity itself, kept so the anonymous click listeners can use it for toasts, intents
     * and the AppUtils calls.
     */
    Context context;
    EditText etMobile, etPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        context = this;
        init();
        setListner();
        setToolbar();
    }

    private void init() {
        etMobile = findViewById(R.id.etMobile);
        etPassword = findViewById(R.id.etPassword);
    }

    private void setToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Login");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void setListner() {
        Button btnLogin = findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are trimmed before the empty check and before sending, so a value of
                // only spaces counts as empty, and spaces around the password are not sent.
                if (etMobile.getText().toString().trim().equals("")) {
                    Toast.makeText(context, R.string.enter_mobile, Toast.LENGTH_SHORT).show();
                } else if (etPassword.getText().toString().trim().equals("")) {
                    Toast.makeText(context, R.string.enter_pass, Toast.LENGTH_SHORT).show();
                } else {
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("phone", etMobile.getText().toString().trim()));
                    params.add(new BasicNameValuePair("password", etPassword.getText().toString().trim()));
                    // Code 1 marks the reply as a login, which onPostRequestSucess follows with
                    // the cart request under code 3.
                    post(1, params, getString(R.string.url_login));
                }
            }
        });
        TextView txtNewUser = findViewById(R.id.txtNewUser);
        txtNewUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, SignUpFirstActivity.class));
            }
        });
        TextView txtForgotPassword = findViewById(R.id.txtForgotPassword);
        txtForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reset needs only the phone; the password field is not checked or sent here.
                if (etMobile.getText().toString().trim().equals("")) {
                    Toast.makeText(context, R.string.enter_mobile, Toast.LENGTH_SHORT).show();
                } else {
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("phone", etMobile.getText().toString().trim()));
                    post(2, params, getString(R.string.url_passwordReset));
                }
            }
        });
    }

    // Request codes: 1 login, 2 password reset code, 3 the cart after login
    private void post(int requestCode, List<NameValuePair> params, String path) {
        // With no network nothing is sent and only a toast shows; for the cart request this leaves
        // the screen open although the login data are already stored.
        if (AppUtils.isNetworkAvailable(context)) {
            // The reply comes back to this activity's onPostRequestSucess or onPostRequestFailed
            // with the same request code.
            new AsyncPostDataResponse(context, requestCode, params, getString(R.string.url_base) + path);
        } else {
            Toast.makeText(context, R.string.message_network_problem, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPostRequestSucess(int requestCode, String response) {
        try {
            // Every reply, whatever its code, must carry a commandResult object; a success other
            // than 1 shows the server's message and takes no branch, and a malformed reply is only
            // printed to the log.
            JSONObject commandResult = new JSONObject(response).getJSONObject("commandResult");
            if (commandResult.getInt("success") != 1) {
                Toast.makeText(context, commandResult.getString("message"), Toast.LENGTH_SHORT).show();
            } else if (requestCode == 1) {
                JSONObject user = commandResult.getJSONObject("data").getJSONObject("user");
                AppUtils.setUserId(context, user.getString("Id"));
                AppUtils.setLoginToken(context, user.getString("logintoken"));
                // Sign-up asks for neither name nor email, so either may be a JSON null.
                AppUtils.setUsername(context, user.isNull("name") ? "" : user.getString("name"));
                AppUtils.setUsermobile(context, user.getString("phone"));
                AppUtils.setUseremail(context, user.isNull("email") ? "" : user.getString("email"));
                // The badge counts the lines already in this customer's cart.
                List<NameValuePair> params = new ArrayList<>();
                // Reads back the id stored just above, so setUserId must run before this request
                // is built.
                params.add(new BasicNameValuePair("customerid", AppUtils.getUserId(context)));
                params.add(new BasicNameValuePair("merchantid", AppUtils.getMerchantId(context)));
                post(3, params, getString(R.string.url_mobile_view_cart));
            } else if (requestCode == 3) {
                // The count is the number of cart lines, not the sum of their quantities: two
                // lines holding 3 and 1 units give 2.
                AppUtils.setCartCount(context, commandResult.getJSONObject("data").getJSONArray("product").length());
                Intent intent = new Intent();
                intent.setAction("com.package.ACTION_CART_COUNT");
                sendBroadcast(intent);
                // Result 200 is what callers such as the product detail screen test for before
                // reloading after a login.
                setResult(200);
                finish();
            } else if (requestCode == 2) {
                Toast.makeText(context, R.string.otp_sent, Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(context, ChangePassword.class);
                // The phone is read from the field again when the reply arrives, so an edit made
                // while the request was running is what ChangePassword receives.
                intent.putExtra("phone", etMobile.getText().toString().trim());
                startActivity(intent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPostRequestFailed(int requestCode, String response) {
        // Any failed request, the cart request after a good login included, only shows the text,
        // and the screen stays open.
        Toast.makeText(context, response, Toast.LENGTH_SHORT).show();
    }
}
