/*
 * Loads the customer's cart lines on start and again whenever an order completes or a detail
 * screen reports a change, rebuilding the list each time. Quantity changes and removals go out
 * through ProductCart, but their replies come back here and are handled without
 * ProductCart.onReply: a removal or a refused change triggers a full reload, and that reload
 * resets the stored cart count to the number of lines and broadcasts it. setCartChanged marks the
 * result the caller reads, and once set it stays set for the rest of the screen's life. The two
 * broadcast receivers registered in init live until onDestroy.
 */
package com.raltaza.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.raltaza.Models.ModelProducts;
import com.raltaza.R;
import com.raltaza.adapter.AdapterProductList;
import com.raltaza.asyntask.AsyncPostDataResponseNoProgress;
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

/**
 * The customer's cart: change a line's quantity, remove it, or go on to pick a delivery address.
 * Once the cart changed, the screen returns result 511 with "reload" true. Request codes: 1 the
 * cart, 3 remove, 4 quantity update (as in ProductActivity).
 */
public class MyCartActivity extends AppCompatActivity implements OnCustomItemClicListener, ListenerPostData {
    Context context;
    RecyclerView rvCart;
    TextView txtNoData;
    Button btnContinue;
    ProgressBar progressBar;
    /**
     * Replaced, not cleared, on each reload, so a click's position indexes the list the current
     * adapter was built from.
     */
    ArrayList<ModelProducts> listProduct;
    private BroadcastReceiver broadcastReceiver, brOrderCompleted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_cart);
        context = this;
        init();
        setListener();
        getCartData();
    }

    private void init() {
        IntentFilter ifi = new IntentFilter();
        ifi.addAction("com.package.ACTION_LOGOUT");
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context paramContext, Intent paramIntent) {
                Log.d("onReceive", "Logout in progress");
                finish();
            }
        };
        // Logout closes this screen; each registerReceiver here is paired with an
        // unregisterReceiver in onDestroy, and the two must stay in step.
        registerReceiver(broadcastReceiver, ifi);

        // A placed order empties the cart on the server.
        IntentFilter ifOrder = new IntentFilter();
        ifOrder.addAction("com.package.ORDER_COMPLETED");
        brOrderCompleted = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // The result is marked before the reload, so the caller learns of the change even
                // if the reload then fails.
                setCartChanged();
                getCartData();
            }
        };
        registerReceiver(brOrderCompleted, ifOrder);

        txtNoData = findViewById(R.id.txtNoData);
        btnContinue = findViewById(R.id.btnContinue);
        progressBar = findViewById(R.id.progressBar);
        rvCart = findViewById(R.id.rvCart);
        rvCart.setLayoutManager(new LinearLayoutManager(context));
        setToolbar();
    }

    private void setToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("My Cart");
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
        unregisterReceiver(broadcastReceiver);
        unregisterReceiver(brOrderCompleted);
    }

    private void setListener() {
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, SelectAddressActivity.class));
            }
        });
    }

    /** Sets the result the list screens read: 511 with "reload" true. */
    private void setCartChanged() {
        Intent intent = new Intent();
        intent.putExtra("reload", true);
        setResult(511, intent);
    }

    private void getCartData() {
        if (AppUtils.isNetworkAvailable(context)) {
            List<NameValuePair> nameValuePair = new ArrayList<>();
            nameValuePair.add(new BasicNameValuePair("customerid", AppUtils.getUserId(context)));
            nameValuePair.add(new BasicNameValuePair("merchantid", AppUtils.getMerchantId(context)));
            String url = getString(R.string.url_base) + getString(R.string.url_mobile_view_cart);
            // Request code 1; its reply is read in onPostRequestSucess, which fills the list from
            // it.
            new AsyncPostDataResponseNoProgress(context, 1, nameValuePair, url);
        } else {
            Toast.makeText(context, R.string.message_network_problem, Toast.LENGTH_SHORT).show();
        }
    }

    /** Codes a cart line can send: 1 detail, 3 quantity changed, 4 removed, 6 offers. */
    @Override
    public void onItemClickListener(int position, int clickType) {
        // listProduct is only assigned once a cart reply has arrived; click codes other than 1, 3,
        // 4 and 6 do nothing.
        ModelProducts product = listProduct.get(position);
        if (clickType == 1) {
            Intent intent = new Intent(context, ProductDetailActivityNew.class);
            intent.putExtra("productid", product.getId());
            startActivityForResult(intent, 512);
        } else if (clickType == 3) {
            // Sends the quantity currently held on the line's model; the reply returns under
            // ProductCart.UPDATE.
            ProductCart.update(context, product.getModeilid(), product.getCartqty());
        } else if (clickType == 4) {
            ProductCart.remove(context, product.getModeilid());
        } else if (clickType == 6) {
            Intent intent = new Intent(context, AvailableOffersActivity.class);
            intent.putExtra("coupondata", product.getCoupondata());
            startActivity(intent);
        }
    }

    @Override
    public void onPostRequestSucess(int requesttype, String result) {
        // Hidden on every reply, whichever request it answers.
        progressBar.setVisibility(View.GONE);
        try {
            JSONObject commandResult = new JSONObject(result).getJSONObject("commandResult");
            // Success is compared as text, so both the number 1 and the string "1" in the JSON
            // count.
            boolean success = commandResult.getString("success").equalsIgnoreCase("1");
            if (!success) {
                Toast.makeText(context, commandResult.getString("message"), Toast.LENGTH_SHORT).show();
            }
            // A failed cart load only shows the message; the list from an earlier load, if any,
            // stays on screen.
            if (requesttype == 1 && success) {
                setDataFromService(commandResult.getJSONObject("data").getJSONArray("product"));
            } else if (requesttype == ProductCart.REMOVE || requesttype == ProductCart.UPDATE) {
                // The adapter already shows the change; after a remove, or a change the server
                // refused, the cart is reloaded.
                if (success) {
                    setCartChanged();
                }
                // Example: removing one of three lines shows two at once; the good reply marks the
                // change, and the reload brings back two lines and sets the stored count to 2. A
                // good quantity update skips the reload, since the number of lines, and so the
                // count, is unchanged.
                if (requesttype == ProductCart.REMOVE || !success) {
                    getCartData();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPostRequestFailed(int requesttype, String result) {
        progressBar.setVisibility(View.GONE);
        Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
    }

    /**
     * Rebuilds the list and adapter from the cart's lines, read as ProductActivity reads products,
     * and sets the stored cart count to the number of lines.
     */
    private void setDataFromService(JSONArray jsonArray) throws JSONException {
        // A new list and a new adapter each time, so nothing from an earlier reply survives a
        // reload.
        listProduct = new ArrayList<>(jsonArray.length());
        for (int i = 0; i < jsonArray.length(); i++) {
            // The cart's lines carry bare image names.
            listProduct.add(ProductCart.parse(new ModelProducts(), jsonArray.getJSONObject(i), ""));
        }
        // An empty cart shows the no-data text and hides Continue, so the address screen cannot be
        // reached through this button with nothing in the cart.
        txtNoData.setVisibility(listProduct.isEmpty() ? View.VISIBLE : View.GONE);
        btnContinue.setVisibility(listProduct.isEmpty() ? View.GONE : View.VISIBLE);
        rvCart.setAdapter(new AdapterProductList(context, this, listProduct));

        // The stored count is the number of lines, not units; the broadcast announces the new
        // value.
        AppUtils.setCartCount(context, listProduct.size());
        Intent intentx = new Intent();
        intentx.setAction("com.package.ACTION_CART_COUNT");
        sendBroadcast(intentx);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The detail screen returns 511 with "reload" when it changed the cart.
        if (requestCode == 512 && resultCode == 511 && data.getBooleanExtra("reload", false)) {
            setCartChanged();
            getCartData();
        }
    }
}
