/*
 * Shows the merchant's contact details. init registers a logout receiver, finds the views and
 * posts the merchant id to the contact-us endpoint, then onCreate sets up the toolbar. A
 * successful reply under request code 1 fills the main address, support phone and query email from
 * vendorAdd and the first vendorinfo entry. Any vendorOtherAdd entries become a vertical list
 * whose header appears only when there are entries. The receiver is unregistered in onDestroy.
 */
package com.raltaza.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.raltaza.Models.ModelOtherAddress;
import com.raltaza.R;
import com.raltaza.adapter.AdapterOtherAddressList;
import com.raltaza.asyntask.AsyncPostDataResponse;
import com.raltaza.listener.ListenerPostData;
import com.raltaza.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactUsActivity extends AppCompatActivity implements ListenerPostData {

    TextView txtAddress, txtPhone, txtQuery, txtOtherAddress;
    RecyclerView rvOtherAddress;
    Context context;
    Bundle bundle;
    ArrayList<ModelOtherAddress> listAddress;
    LinearLayoutManager linearLayoutManager;
    Toolbar toolbar;
    /**
     * Kept in a field so onDestroy can unregister the same instance.
     */
    private BroadcastReceiver broadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contactus);

        context = this;
        // init also starts the network request, so the fetch begins before the toolbar is set up.
        init();
        setToolbar();
    }

    private void init() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.package.ACTION_LOGOUT");
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d("onReceive", "Logout in progress");
                // A logout broadcast closes this screen.
                finish();
            }
        };
        registerReceiver(broadcastReceiver, filter);

        txtAddress = (TextView) findViewById(R.id.txtAddress);
        txtPhone = (TextView) findViewById(R.id.txtPhone);
        txtQuery = (TextView) findViewById(R.id.txtQuery);
        rvOtherAddress = (RecyclerView) findViewById(R.id.rvOtherAddress);
        txtOtherAddress = (TextView)findViewById(R.id.txtOtherAddress);
        // The header for other addresses starts hidden and is shown only once the reply has at
        // least one of them.
        txtOtherAddress.setVisibility(View.GONE);
        // Nested scrolling is turned off so the address list does not scroll on its own inside the
        // surrounding layout.
        rvOtherAddress.setNestedScrollingEnabled(false);
        linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvOtherAddress.setLayoutManager(linearLayoutManager);
        bundle = getIntent().getExtras();
        getContactusData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcastReceiver);
    }

    private void setToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void getContactusData() {

        // Offline, no request is sent, and the text views keep their layout contents.
        if (AppUtils.isNetworkAvailable(context)) {
            try {
                List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
                // The merchant id from AppUtils is sent under the key "vendordid".
                postParameters.add(new BasicNameValuePair("vendordid", AppUtils.getMerchantId(context)));

                String url = context.getString(R.string.url_base)
                        + context.getString(R.string.url_contactus);

                // Request code 1 matches the check in onPostRequestSucess.
                new AsyncPostDataResponse(context, 1, postParameters,
                        url);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onPostRequestSucess(int reqcode, String result) {

        if (reqcode == 1) {

            try {
                JSONObject response = new JSONObject(result);
                JSONObject command_result = response
                        .getJSONObject("commandResult");
                // getInt accepts either a JSON number or a numeric string for success.
                int success = command_result.getInt("success");
                // Any value other than 1 is ignored silently, with no message.
                if (success == 1) {
                    JSONObject dataObject = command_result.getJSONObject("data");
                    setContactusDataFromServer(dataObject);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onPostRequestFailed(int reqcode, String result) {

        // Request failures show the result text as a short toast.
        Toast.makeText(context, result, Toast.LENGTH_SHORT).show();

    }

    private void setContactusDataFromServer(JSONObject object) {

        try {
            //main address of client
            JSONObject addressObject = object.getJSONObject("vendorAdd");
            JSONArray vendorArray = object.getJSONArray("vendorinfo");
            // The address is built from the shop name plus vendorAdd fields; for example "S", "1
            // Rd", "C", "St" and "100" give "Address: S, 1 Rd, C, St" with "Pincode: 100" on a new
            // line.
            String mainAddress = "Address: " + vendorArray.getJSONObject(0).getString("shopname") +", "+
                    addressObject.getString("address") + ", " +
                    addressObject.getString("cityname") +", "+addressObject.getString("statename")+" \nPincode: "+addressObject.getString("pincode");

            // Email and phone come from the merchantid object nested inside the first vendorinfo
            // entry.
            String query = "For any query : \n" + vendorArray.getJSONObject(0).getJSONObject("merchantid").getString("email");
            String phone = "Support Phone : " + vendorArray.getJSONObject(0).getJSONObject("merchantid").getString("phone");
            txtAddress.setText(mainAddress);
            txtPhone.setText(phone);
            txtQuery.setText(query);

            //all other address of client
            JSONArray vendorOtherAddArray = object.getJSONArray("vendorOtherAdd");
            // An empty array skips the list and keeps the header hidden.
            if (vendorOtherAddArray.length() > 0) {
                listAddress = new ArrayList<>(vendorOtherAddArray.length());
                listAddress.clear();
                for (int i = 0; i < vendorOtherAddArray.length(); i++) {
                    JSONObject object1 = vendorOtherAddArray.getJSONObject(i);
                    ModelOtherAddress model = new ModelOtherAddress();
                    String address = "Address: " + object1.getString("address") + ", " +
                            object1.getString("cityname") +", "+object1.getString("statename")+" \nPincode: "+object1.getString("pincode");
                    // Every other address shows the same support phone as the main address.
                    String phone1 = "Support Phone : " + vendorArray.getJSONObject(0).getJSONObject("merchantid").getString("phone");

                    model.setAddress(address);
                    model.setPhone(phone1);
                    listAddress.add(model);
                }

                AdapterOtherAddressList adapter = new AdapterOtherAddressList(context,listAddress);
                // A new adapter replaces any earlier one, with the freshly built list.
                rvOtherAddress.setAdapter(adapter);
                txtOtherAddress.setVisibility(View.VISIBLE);

            } else {
                txtOtherAddress.setVisibility(View.GONE);
            }

        } catch (JSONException e) {

            // A missing key stops the fill at that point; fields already set keep their new text.
            e.printStackTrace();
        }

    }

}
