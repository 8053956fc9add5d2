/*
 * Shows the addresses saved for the customer id that AppUtils.getUserId returns, in a vertical
 * list. From this list the user can pick an address for checkout, edit it, add a new one or delete
 * it. onCreate sets up the views and two broadcast receivers in init, then starts the address
 * fetch. Its JSON reply arrives in onPostRequestSucess, and setAddressDataFromServer turns it into
 * ModelAddress rows. Requests are tagged with a result id (1 fetch, 3 delete) that the callbacks
 * switch on. A successful delete, or a 201 result from the add/edit screen, runs the same fetch
 * again, so the list is rebuilt from the server rather than edited in place.
 */
package com.raltaza.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.raltaza.Models.ModelAddress;
import com.raltaza.R;
import com.raltaza.adapter.AdapterAddressList;
import com.raltaza.asyntask.AsyncPostDataResponse;
import com.raltaza.listener.ListenerPostData;
import com.raltaza.listener.OnCustomItemClicListener;
import com.raltaza.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectAddressActivity extends AppCompatActivity implements OnCustomItemClicListener, ListenerPostData {
    ProgressBar progressbar;
    Context context;
    FloatingActionButton floatingActionButton;
    RecyclerView rvAddList;
    LinearLayoutManager linearLayoutManager;
    /**
     * Replaced with a new list on every successful fetch, and the adapter is built on that same
     * instance, so check flags changed here appear after notifyDataSetChanged; null until the
     * first fetch succeeds.
     */
    ArrayList<ModelAddress> listAddress;
    AdapterAddressList adapterAddressList;
    /**
     * Both are registered in init and unregistered in onDestroy; each one only closes this screen
     * when its broadcast arrives.
     */
    private BroadcastReceiver broadcastReceiver,broadcastReceiver1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_address);
        context = this;
        // init must run before setListner and before any reply arrives, since it finds
        // floatingActionButton, progressbar and rvAddList, which those steps use.
        init();
        getCustomerAddress();
        setListner();
        setToolbar();
    }

    private void setToolbar(){
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because setSupportActionBar was just given a
        // toolbar; the empty title leaves only the up arrow, whose click finishes the activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }



    private void init() {
        //broadcast to get logout notification
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.package.ACTION_LOGOUT");
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d("onReceive", "Logout in progress");
                finish();
            }
        };
        // Registered against this activity, so it must be unregistered in onDestroy or Android
        // reports a leaked receiver.
        registerReceiver(broadcastReceiver, intentFilter);

        //broadcast to get order completed notification
        IntentFilter intentFilter1 = new IntentFilter();
        intentFilter1.addAction("com.package.ORDER_COMPLETED");
        broadcastReceiver1 = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d("onReceive", "Logout in progress");
                finish();
            }
        };
        registerReceiver(broadcastReceiver1, intentFilter1);
        floatingActionButton = findViewById(R.id.floatingActionButton);
        progressbar = findViewById(R.id.progressbar);

        rvAddList = findViewById(R.id.rvAddList);
        rvAddList.setNestedScrollingEnabled(false);
        linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvAddList.setLayoutManager(linearLayoutManager);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Must stay paired with the two registerReceiver calls in init; unregistering a receiver
        // that was never registered throws IllegalArgumentException.
        unregisterReceiver(broadcastReceiver);
        unregisterReceiver(broadcastReceiver1);
    }

    private void setListner() {
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intAddAdd=new Intent(context,AddAddressActivity.class);
                // Request code 101 is what onActivityResult checks; the list reloads only if the
                // add screen returns result code 201.
                startActivityForResult(intAddAdd,101);
            }
        });
    }

    /**
     * pos indexes listAddress, and value picks the action: 1 marks the row as chosen and opens
     * checkout, 2 opens the edit screen with that row, and 3 deletes it on the server; any other
     * value does nothing.
     */
    @Override
    public void onItemClickListener(int pos, int value) {
        if (value == 1) {
            // Only one row can be checked, because all rows are reset to "0" before the tapped one
            // is set to "1"; tapping pos 2 in a list of four leaves the flags 0, 0, 1, 0.
            for (int i = 0; i < listAddress.size(); i++) {
                listAddress.get(i).setIsChecked("0");
            }
            listAddress.get(pos).setIsChecked("1");
            adapterAddressList.notifyDataSetChanged();

            Intent intAdd = new Intent(context, CheckOutActivity.class);
            // Checkout receives the zip code and the raw JSON the row was built from, which
            // setAddressDataFromServer stored with setData.
            intAdd.putExtra("pincode", listAddress.get(pos).getZipcode());
            intAdd.putExtra("add_data", listAddress.get(pos).getData());
            startActivity(intAdd);
        } else if (value == 2) {
            Intent intAdd = new Intent(context, AddAddressActivity.class);
            // The whole ModelAddress goes as the "data" extra with the same request code 101 as
            // adding, so an edit that returns 201 also refreshes the list.
            intAdd.putExtra("data", listAddress.get(pos));
            startActivityForResult(intAdd, 101);
        } else if (value == 3) {
            //delete
            deleteCustomeraddress(listAddress.get(pos).getId());
        }
    }


    // 1 For get address from server
    // 3 For delete Address
    private void deleteCustomeraddress(String addressId) {
        // With no network, nothing is sent and no message is shown.
        if (AppUtils.isNetworkAvailable(context)) {
            try {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("customerid", AppUtils.getUserId(context)));
                params.add(new BasicNameValuePair("customeraddressid", addressId));

                String url = getString(R.string.url_base) + getString(R.string.url_remove_customer_address);
                // Result id 3 routes the reply to the delete branch of onPostRequestSucess, which
                // shows the server message and fetches the list again on success.
                new AsyncPostDataResponse(context, 3, params, url);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Used for the first load and as the refresh path after a delete or a 201 from the add/edit
     * screen; result id 1 sends the reply to setAddressDataFromServer.
     */
    private void getCustomerAddress() {
        if (AppUtils.isNetworkAvailable(context)) {
            try {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("customerid", AppUtils.getUserId(context)));
                params.add(new BasicNameValuePair("customeraddressid", ""));
                String url = getString(R.string.url_base) + getString(R.string.url_get_customer_address);
                new AsyncPostDataResponse(context, 1, params, url);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onPostRequestSucess(int resultId, String response) {
        try {
            if (resultId == 1) {
                // Hidden before parsing, so the bar ends up hidden both for a success value other
                // than 1, which keeps the current list, and for malformed JSON, which the catch
                // below handles.
                progressbar.setVisibility(View.GONE);
                JSONObject mObject = new JSONObject(response);
                JSONObject commandObj = mObject.getJSONObject("commandResult");
                int success = commandObj.getInt("success");
                if (success == 1) {
                    JSONObject dataObject = commandObj.getJSONObject("data");
                    JSONArray addressArry = dataObject.getJSONArray("address");
                    // An empty address array rebuilds an empty list, so a deleted last address goes too.
                    setAddressDataFromServer(addressArry);
                } else {
                    progressbar.setVisibility(View.GONE);
                }
            } else if (resultId == 2) {
                progressbar.setVisibility(View.GONE);
                JSONObject mObject = new JSONObject(response);
                JSONObject commandObj = mObject.getJSONObject("commandResult");
                int success = commandObj.getInt("success");
                if (success == 1) {
                    Toast.makeText(context, commandObj.getString("message"), Toast.LENGTH_SHORT).show();
                    getCustomerAddress();
                } else {
                    progressbar.setVisibility(View.GONE);
                }
            } else if (resultId == 3) {
                progressbar.setVisibility(View.GONE);
                JSONObject mObject = new JSONObject(response);
                JSONObject commandObj = mObject.getJSONObject("commandResult");
                int success = commandObj.getInt("success");
                if (success == 1) {
                    Toast.makeText(context, commandObj.getString("message"), Toast.LENGTH_SHORT).show();
                    getCustomerAddress();
                } else {
                    progressbar.setVisibility(View.GONE);
                }
            }
        } catch (JSONException e) {
            progressbar.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }

    @Override
    public void onPostRequestFailed(int resultId, String response) {
        // The failure text is shown as-is, whatever the result id.
        Toast.makeText(context, response, Toast.LENGTH_SHORT).show();
        progressbar.setVisibility(View.GONE);
    }


    private void setAddressDataFromServer(JSONArray addressArry) {
        try {
            // A fresh list and a fresh adapter are built on every fetch, so all check flags go
            // back to "0" after each reload.
            listAddress = new ArrayList<ModelAddress>(addressArry.length());
            listAddress.clear();
            for (int i = 0; i < addressArry.length(); i++) {
                JSONObject dataObject = addressArry.getJSONObject(i);
                ModelAddress modelAddress = new ModelAddress();
                // Each entry must hold all seven keys in a form getString can read; a missing key
                // throws, the generic catch below swallows it, and the adapter is not replaced.
                modelAddress.setId(dataObject.getString("Id"));
                modelAddress.setAddress1(dataObject.getString("address1"));
                modelAddress.setAddress2(dataObject.getString("address2"));
                modelAddress.setCity(dataObject.getString("city"));
                modelAddress.setState(dataObject.getString("state"));
                modelAddress.setZipcode(dataObject.getString("zipcode"));
                modelAddress.setIsdefault(dataObject.getString("isdefault"));
                modelAddress.setIsChecked("0");
                // The entry's full JSON is kept so it can be passed whole to checkout as
                // "add_data".
                modelAddress.setData(dataObject.toString());
                listAddress.add(modelAddress);
            }
            adapterAddressList = new AdapterAddressList(context, this, listAddress);
            rvAddList.setAdapter(adapterAddressList);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result 201 for request 101 reloads the list; backing out of the add or edit screen
        // returns another code and leaves the list as it is.
        if(requestCode==101 && resultCode==201){
            getCustomerAddress();
        }
    }
}
