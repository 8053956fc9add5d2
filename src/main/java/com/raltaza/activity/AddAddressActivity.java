/*
 * Shows five address fields, prefilled when an address arrives as the "data" extra, and posts them
 * on Save. onCreate runs init, which registers a logout receiver and binds the fields, before it
 * prefills them. The Save handler checks the fields, builds the request and hands it to
 * AsyncPostDataResponse, whose answer comes back through onPostRequestSucess or
 * onPostRequestFailed. On success the screen closes with its result; otherwise it stays open, and
 * a logout broadcast closes it while it is alive.
 */
package com.raltaza.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.raltaza.Models.ModelAddress;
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
 * Adds an address, or edits the one passed as the "data" extra, and returns result 201 once the
 * server saved it.
 */
public class AddAddressActivity extends AppCompatActivity implements ListenerPostData {
    Context context;
    EditText etAddress1, etAddress2, etCity, etState, etZipcode;
    // The edited address's id; empty for a new address.
    String addressId = "";
    /**
     * Registered in init and unregistered in onDestroy; these calls must stay paired, because
     * unregistering a receiver that was never registered throws.
     */
    private BroadcastReceiver broadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_address);
        context = this;
        // init must run before the prefill below, because it assigns the EditTexts that setText is
        // called on.
        init();
        setListner();
        setToolbar();
        // A null extra means a new address, so addressId stays empty; a non-null extra must be a
        // ModelAddress or the cast throws.
        ModelAddress address = (ModelAddress) getIntent().getSerializableExtra("data");
        if (address != null) {
            addressId = address.getId();
            etAddress1.setText(address.getAddress1());
            etAddress2.setText(address.getAddress2());
            etCity.setText(address.getCity());
            etState.setText(address.getState());
            etZipcode.setText(address.getZipcode());
        }
    }

    private void init() {
        IntentFilter ifi = new IntentFilter();
        // HomeActivity.logout sends this action after clearing the session, so an open address
        // form closes along with the session.
        ifi.addAction("com.package.ACTION_LOGOUT");
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context paramContext, Intent paramIntent) {
                Log.d("onReceive", "Logout in progress");
                finish();
            }
        };
        registerReceiver(broadcastReceiver, ifi);

        etAddress1 = findViewById(R.id.etAddress1);
        etAddress2 = findViewById(R.id.etAddress2);
        etCity = findViewById(R.id.etCity);
        etState = findViewById(R.id.etState);
        etZipcode = findViewById(R.id.etZipcode);
    }

    private void setToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Address");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing without setResult leaves the caller with RESULT_CANCELED rather than
                // 201.
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcastReceiver);
    }

    private void setListner() {
        Button btnSave = findViewById(R.id.btnSave);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // names and fields are parallel: field i is sent under names[i]. For example, i =
                // 3 sends etState's text as "state", so reordering one array needs the other
                // reordered too.
                String[] names = {"address1", "address2", "city", "state", "zipcode"};
                EditText[] fields = {etAddress1, etAddress2, etCity, etState, etZipcode};
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("customerid", AppUtils.getUserId(context)));
                params.add(new BasicNameValuePair("customeraddressid", addressId));
                for (int i = 0; i < fields.length; i++) {
                    String value = fields[i].getText().toString().trim();
                    // Address line 2 is optional; every other field is required.
                    if (value.equals("") && fields[i] != etAddress2) {
                        Toast.makeText(context, "Please fill in every required field", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    params.add(new BasicNameValuePair(names[i], value));
                }
                // The network check comes after validation, so a blank form is reported before a
                // missing connection.
                if (AppUtils.isNetworkAvailable(context)) {
                    String url = getString(R.string.url_base) + getString(R.string.url_add_customer_address);
                    // Request code 1 is the only one this screen sends, so the callbacks below do
                    // not look at it.
                    new AsyncPostDataResponse(context, 1, params, url);
                } else {
                    Toast.makeText(context, R.string.message_network_problem, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onPostRequestSucess(int requestCode, String response) {
        try {
            // Expects {"commandResult": {message, success}}. A missing key throws JSONException,
            // which is only logged and leaves the screen open; if message itself is missing, no
            // toast is shown.
            JSONObject commandResult = new JSONObject(response).getJSONObject("commandResult");
            Toast.makeText(context, commandResult.getString("message"), Toast.LENGTH_SHORT).show();
            // getInt also accepts "1" as text; any other value keeps the form open for another
            // try.
            if (commandResult.getInt("success") == 1) {
                setResult(201);
                finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPostRequestFailed(int requestCode, String response) {
        Toast.makeText(context, response, Toast.LENGTH_SHORT).show();
    }
}
