/*
 * Shows a two-column grid of products for the subsubcatid passed in the launch extras. It loads 32
 * rows per request and appends more as the user scrolls to the end. Every server call is made with
 * AsyncPostDataResponseNoProgress, and each reply returns to onPostRequestSucess or
 * onPostRequestFailed with a request code that picks the branch. Row taps from the adapter arrive
 * in onItemClickListener and become detail, cart or offer actions. Cart replies store the new
 * count and broadcast it, and the receiver set up in init redraws the badge. The fields skip,
 * isLoading and isLastPAge carry paging state between the scroll listener and these callbacks.
 */
package com.raltaza.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.raltaza.Models.ModelProducts;
import com.raltaza.R;
import com.raltaza.adapter.AdapterCategoryProductList;
import com.raltaza.asyntask.AsyncPostDataResponseNoProgress;
import com.raltaza.listener.ListenerPostData;
import com.raltaza.listener.OnCustomItemClicListener;
import com.raltaza.listener.PaginationScrollListener;
import com.raltaza.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts both as the adapter's click callback and as the listener for every post reply, so all
 * network results land in the two ListenerPostData methods below.
 */
public class CategoryProductListActivity extends AppCompatActivity implements OnCustomItemClicListener, ListenerPostData {

    /**
     * Set only in onCreate from the extras, and reused by every later page request and reload.
     */
    String subsubcatid;
    /**
     * Backing list shared with the adapter: rows are appended in setDataFromService and cleared on
     * reload, and positions reported by the adapter index into it.
     */
    ArrayList<ModelProducts> listProduct;
    RecyclerView rvProducts;
    GridLayoutManager mLayoutManager;
    TextView txtTitle, tvCartCount;
    ImageView imgCart;
    /**
     * Both receivers are registered in init and unregistered in onDestroy, one pair per activity
     * instance.
     */
    private BroadcastReceiver broadcastReceiver, brCartCount;
    /**
     * progressBar is hidden on a request-code-1 reply and never shown again here; progressBar1 is
     * the small spinner shown while a further page loads.
     */
    ProgressBar progressBar, progressBar1;
    Context context;
    AdapterCategoryProductList adapter;
    Bundle bundle;

    /**
     * isLoading is true only between a scroll-triggered request and its reply or failure.
     * isLastPAge turns true once a page comes back empty. The scroll listener reads both to hold
     * back further loads.
     */
    Boolean isLoading = false;
    Boolean isLastPAge = false;
    /**
     * skip is the row offset sent with each request and moves in steps of 32 to match the fixed
     * page size: 0 on the first load, then 32, 64 and so on.
     */
    int currentPage = 1, skip = 0, totalPages = 30;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.productlistactivity);
        context = this;
        // init must run before setListener, because the scroll and click listeners attach to views
        // and to the layout manager that init creates.
        init();
        setListener();
        bundle = getIntent().getExtras();
        if (bundle != null) {
            Log.e("subsubcatid ", "***" + bundle.getString("subsubcatid"));
            // The first page is requested only when the extras carry a non-empty subsubcatid;
            // otherwise the grid stays empty and the title is not set.
            if (!bundle.getString("subsubcatid").equalsIgnoreCase("")) {
                subsubcatid = bundle.getString("subsubcatid");
                // This first fetch goes out with skip 0 and isLoading false, so its reply leaves
                // the loading footer alone.
                getProductListData(subsubcatid);
                txtTitle.setText(bundle.getString("title"));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    private void init() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.package.ACTION_LOGOUT");
        // Finishes this screen whenever the logout action is broadcast.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d("onReceive", "Logout in progress");
                finish();
            }
        };
        registerReceiver(broadcastReceiver, filter);
        IntentFilter filter1 = new IntentFilter();
        filter1.addAction("com.package.ACTION_CART_COUNT");
        // Re-reads the stored count on every cart broadcast, including the ones this activity
        // sends after an add or remove, and hides the badge when the count is zero.
        brCartCount = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.e("landing onReceive", "cart update");
                int cartCount = AppUtils.getCartCount(context);
                if (cartCount == 0) {
                    tvCartCount.setVisibility(View.GONE);
                } else {
                    tvCartCount.setVisibility(View.VISIBLE);
                }
                tvCartCount.setText("" + cartCount);

            }
        };
        registerReceiver(brCartCount, filter1);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
        imgCart = (ImageView) findViewById(R.id.imgCart);
        tvCartCount = (TextView) findViewById(R.id.tvCartCount);
        rvProducts = (RecyclerView) findViewById(R.id.rvProducts);
        // Two columns. The pagination listener below is given this same manager to tell when the
        // end of the list is reached.
        mLayoutManager = new GridLayoutManager(context, 2);
        rvProducts.setLayoutManager(mLayoutManager);
        rvProducts.setItemAnimator(new DefaultItemAnimator());
        // Sets the badge's starting state with the same rule the receiver uses, so it is right
        // before any broadcast arrives.
        if (AppUtils.getCartCount(context) == 0) {
            tvCartCount.setVisibility(View.GONE);
        } else {
            tvCartCount.setVisibility(View.VISIBLE);
        }
        tvCartCount.setText("" + AppUtils.getCartCount(context));
        listProduct = new ArrayList<>();
        // The adapter holds the same list instance and gets this activity as its click callback,
        // so a notifyDataSetChanged call after appending is enough to show new rows.
        adapter = new AdapterCategoryProductList(context, this, listProduct);
        rvProducts.setAdapter(adapter);
        setToolbar();
    }

    private void setToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The up arrow only finishes this activity; it does not start a parent screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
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
        unregisterReceiver(brCartCount);
    }

    private void setListener() {
        rvProducts.addOnScrollListener(new PaginationScrollListener(mLayoutManager) {
            @Override
            protected void loadMoreItems() {
                // The counters move before the last-page check, so the next request asks for the
                // rows after those already shown. After the first page, for example, skip goes
                // from 0 to 32.
                isLoading = true;
                currentPage += 1;
                skip += 32;
                if (!isLastPAge) {
                    // The footer and small spinner stay visible until the request-code-1 reply,
                    // or its failure, removes them.
                    adapter.addLoadingFooter();
                    progressBar1.setVisibility(View.VISIBLE);
                    getProductListData(subsubcatid);
                } else {
                    isLastPAge = true;
                }
            }

            @Override
            public int getTotalPageCount() {
                return 0;
            }

            @Override
            public boolean isLastPage() {
                return isLastPAge;
            }

            @Override
            public boolean isLoading() {
                return isLoading;
            }
        });

        imgCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty stored user id means no one is signed in, so the cart icon opens login
                // (request 100) instead of the cart (request 512, handled in onActivityResult).
                if (!AppUtils.getUserId(context).equalsIgnoreCase("")) {
                    Intent intentMyCart = new Intent(context, MyCartActivity.class);
                    startActivityForResult(intentMyCart, 512);
                } else {
                    Intent i = new Intent(context, LoginActivity.class);
                    startActivityForResult(i,100);
                }
            }
        });
    }

    /**
     * *********** Get product list data *********
     */
    private void getProductListData(String subsubcatid) {
        // When offline, the failure callback runs at once with request code 1, so a pending scroll
        // load is rolled back just as after a server failure.
        if (AppUtils.isNetworkAvailable(context)) {
            try {
                List<NameValuePair> param = new ArrayList<NameValuePair>();
                param.add(new BasicNameValuePair("subsubcatid", subsubcatid));
                param.add(new BasicNameValuePair("customerid", AppUtils.getUserId(context)));
                // skip is read from the field at call time, so callers must set it before calling.
                // offset is the fixed page size of 32 rows.
                param.add(new BasicNameValuePair("skip", skip + ""));
                param.add(new BasicNameValuePair("offset", "32"));
                String url = getString(R.string.url_base) + getString(R.string.url_mobilecategoryproducts);
                // The task object is created and not kept; its reply arrives through this
                // activity's ListenerPostData methods with request code 1.
                new AsyncPostDataResponseNoProgress(context, 1, param, url);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            onPostRequestFailed(1, getString(R.string.message_network_problem));
        }
    }

    // Request codes: 1 product list, 2 add to cart, 3 remove from cart, 4 update cart
    @Override
    public void onPostRequestSucess(int requestCode, String response) {
        try {
            if (requestCode == 1) {
                JSONObject jsonObjectReal = new JSONObject(response);
                JSONObject jsonObject = jsonObjectReal.getJSONObject("commandResult");
                progressBar.setVisibility(View.GONE);
                // The footer and small spinner are removed only for scroll loads; the first page
                // and reloads never added a footer.
                if (isLoading) {
                    isLoading = false;
                    progressBar1.setVisibility(View.GONE);
                    adapter.removeLoadingFooter();
                }
                if (jsonObject.getString("success").equalsIgnoreCase("1")) {
                    JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                    JSONArray jsonArray = jsonObjectData.getJSONArray("product");
                    // An empty product array marks the end of the data, so the scroll listener
                    // stops asking for more.
                    if (jsonArray.length() > 0) {
                        setDataFromService(jsonArray);
                    } else {
                        isLastPAge = true;
                        progressBar1.setVisibility(View.GONE);
                    }
                } else {
                    // The error text here is read from the top-level object, not from
                    // commandResult as in the cart branches.
                    Toast.makeText(context, jsonObjectReal.getString("message"), Toast.LENGTH_SHORT).show();
                }
            } else if (requestCode == 2) {
                JSONObject jsonObjectReal = new JSONObject(response);
                JSONObject jsonObject = jsonObjectReal.getJSONObject("commandResult");
                if (jsonObject.getString("success").equalsIgnoreCase("1")) {
                    // The new cart size is the length of the returned data array. After it is
                    // stored, the broadcast lets every registered receiver, this activity's own
                    // included, refresh its badge text and visibility.
                    int count = jsonObject.getJSONArray("data").length();
                    AppUtils.setCartCount(context, count);
                    tvCartCount.setText("" + count);
                    Intent intent = new Intent();
                    intent.setAction("com.package.ACTION_CART_COUNT");
                    sendBroadcast(intent);
                } else {
                    Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                }
            } else if (requestCode == 3) {
                JSONObject jsonObjectReal = new JSONObject(response);
                JSONObject jsonObject = jsonObjectReal.getJSONObject("commandResult");
                if (jsonObject.getString("success").equalsIgnoreCase("1")) {
                    // Same handling as an add: the returned array length is stored as the count
                    // and broadcast.
                    int count = jsonObject.getJSONArray("data").length();
                    AppUtils.setCartCount(context, count);
                    tvCartCount.setText("" + count);
                    Intent intent = new Intent();
                    intent.setAction("com.package.ACTION_CART_COUNT");
                    sendBroadcast(intent);
                } else {
                    Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                }
            } else if (requestCode == 4) {
                JSONObject jsonObjectReal = new JSONObject(response);
                JSONObject jsonObject = jsonObjectReal.getJSONObject("commandResult");
                // An update only reports errors; the count and the list are left as they are.
                if (!jsonObject.getString("success").equalsIgnoreCase("1")) {
                    Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPostRequestFailed(int requestCode, String responseFailed) {
        Toast.makeText(context, responseFailed, Toast.LENGTH_SHORT).show();
        // A scroll load that failed takes its footer and spinner away and steps back a page, so
        // the next scroll to the end asks for the same rows again.
        if (requestCode == 1 && isLoading) {
            isLoading = false;
            skip -= 32;
            progressBar1.setVisibility(View.GONE);
            adapter.removeLoadingFooter();
        }
    }

    @Override
    public void onItemClickListener(int click_position, int actionType) {
        // Adapter action types: 1 opens details, 2 adds one unit, 3 sends the row's stored cartqty
        // as the new quantity, 4 removes the row's model from the cart, 5 asks for login, and 6
        // shows the row's coupon JSON.
        if (actionType == 1) {
            Intent i = new Intent(context, ProductDetailActivityNew.class);
            i.putExtra("productid", listProduct.get(click_position).getId());
            startActivity(i);
        }
        if (actionType == 2) {
            addProductToCart(listProduct.get(click_position).getModeilid());
        }
        if (actionType == 3) {
            updateCartData(listProduct.get(click_position).getModeilid(), listProduct.get(click_position).getCartqty());
        }
        if (actionType == 4) {
            removeCartData(listProduct.get(click_position).getModeilid());
        }
        if (actionType == 5) {
            Intent i = new Intent(context, LoginActivity.class);
            // A login result of 200 for this request code triggers a refetch in onActivityResult.
            startActivityForResult(i,101);
        }
        if (actionType == 6) {
            Intent intent = new Intent(context, AvailableOffersActivity.class);
            intent.putExtra("coupondata", listProduct.get(click_position).getCoupondata());
            startActivity(intent);
        }
    }

    /**
     * Removes the product model from the cart. When offline, nothing is sent and no message is
     * shown, unlike updateCartData.
     */
    private void removeCartData(String modelid) {
        if (AppUtils.isNetworkAvailable(context)) {
            try {
                List<NameValuePair> param = new ArrayList<NameValuePair>();
                param.add(new BasicNameValuePair("customerid", AppUtils.getUserId(context)));
                param.add(new BasicNameValuePair("merchantid", AppUtils.getMerchantId(context)));
                param.add(new BasicNameValuePair("productidmodelid", modelid));
                String url = getString(R.string.url_base) + getString(R.string.url_mobileremovecart);
                new AsyncPostDataResponseNoProgress(context, 3, param, url);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the quantity exactly as given, and shows the network message instead of sending when
     * offline.
     */
    private void updateCartData(String modelid, String qty) {
        if (AppUtils.isNetworkAvailable(context)) {
            try {
                List<NameValuePair> param = new ArrayList<NameValuePair>();
                param.add(new BasicNameValuePair("customerid", AppUtils.getUserId(context)));
                param.add(new BasicNameValuePair("merchantid", AppUtils.getMerchantId(context)));
                param.add(new BasicNameValuePair("productmodelid", modelid));
                param.add(new BasicNameValuePair("quantity", qty));
                String url = getString(R.string.url_base) + getString(R.string.url_mobileupdatecart);
                new AsyncPostDataResponseNoProgress(context, 4, param, url);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else
            Toast.makeText(context, R.string.message_network_problem, Toast.LENGTH_SHORT).show();
    }

    /**
     * Always asks for a quantity of 1; the reply is handled under request code 2. When offline,
     * nothing is sent and no message is shown.
     */
    private void addProductToCart(String modelId) {
        if (AppUtils.isNetworkAvailable(context)) {
            try {
                List<NameValuePair> param = new ArrayList<NameValuePair>();
                param.add(new BasicNameValuePair("productmodelid", modelId));
                param.add(new BasicNameValuePair("merchantid", AppUtils.getMerchantId(context)));
                param.add(new BasicNameValuePair("customerid", AppUtils.getUserId(context)));
                param.add(new BasicNameValuePair("quantity", "1"));
                String url = getString(R.string.url_base) + getString(R.string.url_mobileaddtocart);
                new AsyncPostDataResponseNoProgress(context, 2, param, url);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void setDataFromService(JSONArray jsonArray) {
        try {
            // Each product becomes one ModelProducts appended to the shared list. A missing key or
            // a bad entry throws, which stops the loop and skips the refresh, while rows already
            // added stay in the list.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                ModelProducts modelProducts = new ModelProducts();
                modelProducts.setId(jsonObject.getString("id"));
                modelProducts.setName(jsonObject.getString("name"));
                modelProducts.setImage(jsonObject.getString("image"));
                modelProducts.setModelmrp(jsonObject.getString("modelmrp"));
                modelProducts.setProductsaleprice(jsonObject.getString("productsaleprice"));
                modelProducts.setModeilid(jsonObject.getString("model_id"));
                // A JSON null comes back from getString as the text null, so those fields are
                // stored as empty strings instead.
                if (!jsonObject.getString("iscartadded").equalsIgnoreCase("null"))
                    modelProducts.setIscartadded(jsonObject.getString("iscartadded"));
                else
                    modelProducts.setIscartadded("");
                if (!jsonObject.getString("cartqty").equalsIgnoreCase("null"))
                    modelProducts.setCartqty(jsonObject.getString("cartqty"));
                else
                    modelProducts.setCartqty("");
                if (!jsonObject.getString("max_order_qty").equalsIgnoreCase("null"))
                    modelProducts.setMaxorderqty(jsonObject.getString("max_order_qty"));
                else
                    modelProducts.setMaxorderqty("");
                // The coupon array is kept as its JSON text, which action 6 passes on to the
                // offers screen.
                if (jsonObject.getJSONArray("coupon_info").length() > 0)
                    modelProducts.setCoupondata(jsonObject.getJSONArray("coupon_info").toString());
                else
                    modelProducts.setCoupondata("");
                progressBar1.setVisibility(View.GONE);
                listProduct.add(modelProducts);
            }
            // A single refresh after the loop covers the whole page.
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The cart screen returns 511 with "reload" set when the list must be refreshed. The list
        // is then cleared and refetched from skip 0, with paging open again.
        if (requestCode == 512) {
            if (resultCode == 511) {
                // Only a 511 result with reload set to true triggers the refetch; any other cart
                // result leaves the list as it is.
                boolean reload = data.getBooleanExtra("reload", false);
                if (reload) {
                    skip = 0;
                    isLastPAge = false;
                    // The list is cleared before the fetch so the new first page is not appended
                    // after stale rows; the grid redraws once the reply is parsed.
                    listProduct.clear();
                    getProductListData(subsubcatid);
                }
            }
        } else if (requestCode == 101 && resultCode == 200) {
            Log.e( "onActivityResult: ","Loading123" );
            // After a login started from a row (request 101), a 200 result refetches from skip 0,
            // so the request carries the newly stored customer id and the rows reflect that
            // customer's cart.
            skip = 0;
            isLastPAge = false;
            listProduct.clear();
            getProductListData(subsubcatid);
            txtTitle.setText(bundle.getString("title"));
        }

    }
}
