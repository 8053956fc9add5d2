/*
 * Runs a keyword product search and lists the results, whose rows can open the product detail,
 * open login, change the cart or show coupon offers. A button tap calls search(), which posts the
 * keyword and user id as request type 1. onPostRequestSucess turns that reply into listProduct and
 * a new adapter, and hands every other request type to ProductCart.onReply. Row taps come back
 * through onItemClickListener, which reads listProduct, so it relies on a search having filled
 * that list. A logout broadcast finishes the screen; the receiver registered in init is
 * unregistered in onDestroy.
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
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.raltaza.Models.ModelSearchedProducts;
import com.raltaza.R;
import com.raltaza.adapter.AdapterSearchedProductList;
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

/**
 * Searches products by keyword. Request 1 is the search; 2, 3 and 4 are ProductCart's add, remove
 * and quantity update. Row codes are handled as in ProductActivity.
 */
public class SearchActivity extends AppCompatActivity implements OnCustomItemClicListener, ListenerPostData {
    /**
     * The activity itself, assigned in onCreate before init, so views, requests and toasts can all
     * use it.
     */
    Context context;
    EditText edtKeyword;
    Button btSearch;
    RecyclerView rvProducts;
    TextView txtNoData;
    /**
     * Replaced by each successful search; row positions reported by the adapter index into it.
     */
    ArrayList<ModelSearchedProducts> listProduct;
    /**
     * Kept in a field so onDestroy can unregister the same instance that init registered.
     */
    private BroadcastReceiver broadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        context = this;
        // init must follow setContentView because it looks up views in that layout, and
        // setListener must follow init, which assigns btSearch.
        init();
        setListener();
    }

    private void init() {
        // Any broadcast with the logout action closes this screen, so it does not stay open after
        // the user logs out.
        IntentFilter ifi = new IntentFilter();
        ifi.addAction("com.package.ACTION_LOGOUT");
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context paramContext, Intent paramIntent) {
                finish();
            }
        };
        registerReceiver(broadcastReceiver, ifi);

        edtKeyword = (EditText) findViewById(R.id.edtKeyword);
        btSearch = (Button) findViewById(R.id.btSearch);
        txtNoData = (TextView) findViewById(R.id.txtNoData);
        rvProducts = (RecyclerView) findViewById(R.id.rvProducts);
        rvProducts.setLayoutManager(new LinearLayoutManager(context));
        setToolbar();
    }

    private void setToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Search");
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
    }

    private void setListener() {
        btSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
    }

    /** Searches for the keyword in the box; also reruns the search after a login or cart change. */
    private void search() {
        // Surrounding spaces are trimmed; an empty or all-space keyword sends nothing and leaves
        // the current results as they are.
        String keyword = edtKeyword.getText().toString().trim();
        if (keyword.equals("")) {
            return;
        }
        // With no network only a toast is shown; listProduct and the list keep their previous
        // contents.
        if (AppUtils.isNetworkAvailable(context)) {
            List<NameValuePair> nameValuePair = new ArrayList<>();
            nameValuePair.add(new BasicNameValuePair("keyword", keyword));
            // This is the same id that the add tap compares with "" to detect a logged-out user,
            // so a logged-out search sends it empty.
            nameValuePair.add(new BasicNameValuePair("customerid", AppUtils.getUserId(context)));
            String url = getString(R.string.url_base) + getString(R.string.url_mobile_search);
            new AsyncPostDataResponse(context, 1, nameValuePair, url);
        } else {
            Toast.makeText(context, R.string.message_network_problem, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPostRequestSucess(int requesttype, String result) {
        try {
            if (requesttype == 1) {
                JSONObject commandResult = new JSONObject(result).getJSONObject("commandResult");
                if (commandResult.getString("success").equalsIgnoreCase("1")) {
                    setDataFromService(commandResult.getJSONObject("data").getJSONArray("product"));
                } else {
                    Toast.makeText(context, commandResult.getString("message"), Toast.LENGTH_SHORT).show();
                }
            } else {
                ProductCart.onReply(context, requesttype, result);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPostRequestFailed(int requesttype, String result) {
        // The failure text is shown as received, for any request type.
        Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
    }

    private void setDataFromService(JSONArray jsonArray) throws JSONException {
        // A fresh list on each search, so earlier results are dropped rather than appended to.
        listProduct = new ArrayList<>(jsonArray.length());
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject json = jsonArray.getJSONObject(i);
            // Search results carry bare image names and no imagepath, so none is prefixed.
            ModelSearchedProducts product = ProductCart.parse(new ModelSearchedProducts(), json, "");
            // Each product needs shop_name and a boolean hidecartbutton; a missing key throws
            // JSONException out of this method before the adapter is replaced.
            product.setShop_name(json.getString("shop_name"));
            product.setHidecartbutton(json.getBoolean("hidecartbutton"));
            listProduct.add(product);
        }
        // An empty result array shows the no-data text and still sets an adapter with no rows.
        txtNoData.setVisibility(listProduct.isEmpty() ? View.VISIBLE : View.GONE);
        // A new adapter per search, with this activity as the row listener.
        rvProducts.setAdapter(new AdapterSearchedProductList(context, this, listProduct));
    }

    /**
     * Row codes: 1 opens the detail, 2 adds one unit (or opens login when logged out), 3 sends the
     * row's new cart quantity, 4 removes it, and 6 shows the coupon offers.
     */
    @Override
    public void onItemClickListener(int position, int clickType) {
        // position indexes listProduct, the same list handed to the current adapter.
        ModelSearchedProducts product = listProduct.get(position);
        if (clickType == 1) {
            Intent intent = new Intent(context, ProductDetailActivityNew.class);
            intent.putExtra("productid", product.getId());
            startActivityForResult(intent, 512);
        } else if (clickType == 2 && AppUtils.getUserId(context).equalsIgnoreCase("")) {
            startActivityForResult(new Intent(context, LoginActivity.class), 101);
        } else if (clickType == 2) {
            // Cart calls are keyed by the product's model id, not by its product id.
            ProductCart.add(context, product.getModeilid());
        } else if (clickType == 3) {
            // Sends whatever quantity is currently stored on the product.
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
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The rows' cart state is stale after a login or a cart change in the detail screen.
        if ((requestCode == 512 && resultCode == 511 && data.getBooleanExtra("reload", false))
                || (requestCode == 101 && resultCode == 200)) {
            // search() reads the keyword box again, so a box edited since the last search changes
            // the rerun, and an empty box skips it.
            search();
        }
    }
}
