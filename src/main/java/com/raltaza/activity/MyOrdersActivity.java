/*
 * Shows the logged-in customer's orders. onCreate first registers a receiver that closes the
 * screen on the logout broadcast, then sets up the toolbar, then posts the customer id to the
 * my-orders address when a network is available. Because the class is the request's
 * ListenerPostData, the reply comes back through onPostRequestSucess, which turns each entry of
 * commandResult.data.orders into a two-line list row. A failed request, or a reply with success
 * other than 1, only shows a toast. onDestroy unregisters the receiver that init registered.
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
import android.widget.ArrayAdapter;
import android.widget.ListView;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The customer's orders, newest first, one line each: code, amount and status. */
public class MyOrdersActivity extends AppCompatActivity implements ListenerPostData {
    Context context;
    ListView lvOrders;
    TextView txtNoData;
    private BroadcastReceiver broadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_orders);
        // context must be set before init and getOrders, which use it for the toasts and the
        // request.
        context = this;
        // init finds lvOrders and txtNoData before getOrders starts the request whose reply fills
        // them.
        init();
        setToolbar();
        getOrders();
    }

    private void init() {
        IntentFilter ifi = new IntentFilter();
        ifi.addAction("com.package.ACTION_LOGOUT");
        // Any broadcast with this action finishes the screen, so it closes along with the others
        // when logout is announced.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context paramContext, Intent paramIntent) {
                Log.d("onReceive", "Logout in progress");
                finish();
            }
        };
        registerReceiver(broadcastReceiver, ifi);
        lvOrders = findViewById(R.id.lvOrders);
        txtNoData = findViewById(R.id.txtNoData);
    }

    private void setToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("My Orders");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This pairs with registerReceiver in init; without it the receiver outlives the activity
        // and Android reports it as leaked.
        unregisterReceiver(broadcastReceiver);
    }

    private void getOrders() {
        if (AppUtils.isNetworkAvailable(context)) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("customerid", AppUtils.getUserId(context)));
            String url = getString(R.string.url_base) + getString(R.string.url_my_orders);
            // Request code 1 comes back in both callbacks, but this screen sends only one request,
            // so the callbacks ignore it.
            new AsyncPostDataResponse(context, 1, params, url);
        } else {
            // With no network nothing is requested, so the list stays empty.
            Toast.makeText(context, R.string.message_network_problem, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPostRequestSucess(int requestCode, String response) {
        try {
            JSONObject commandResult = new JSONObject(response).getJSONObject("commandResult");
            // success is read as an int here, while ProductCart.onReply reads it as a string and
            // compares it with "1".
            if (commandResult.getInt("success") == 1) {
                JSONArray orders = commandResult.getJSONObject("data").getJSONArray("orders");
                ArrayList<String> lines = new ArrayList<>();
                for (int i = 0; i < orders.length(); i++) {
                    JSONObject order = orders.getJSONObject(i);
                    // For example, orderCode "ORD1005", amount "450" and status "Placed" give the
                    // row "Order ORD1005    ₹ 450" with "Placed" on the line below.
                    lines.add("Order " + order.getString("orderCode") + "    ₹ " + order.getString("amount")
                            + "\n" + order.getString("status"));
                }
                // An empty orders array shows txtNoData, and the empty adapter is still set so
                // that rows from an earlier reply disappear.
                txtNoData.setVisibility(lines.isEmpty() ? View.VISIBLE : View.GONE);
                lvOrders.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, lines));
            } else {
                Toast.makeText(context, commandResult.getString("message"), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            // A malformed reply is only logged, so the user sees no rows and no message.
            e.printStackTrace();
        }
    }

    @Override
    public void onPostRequestFailed(int requestCode, String response) {
        Toast.makeText(context, response, Toast.LENGTH_SHORT).show();
    }
}
