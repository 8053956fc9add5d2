/*
 * Lists the products of one collection or product group in a two-column grid and lets the user
 * add, change or remove them in the cart. onCreate reads the launching extras and posts one of two
 * list requests. Each server reply comes back through onPostRequestSucess, which branches on the
 * type number, 1 to 4, that the sending method passed to AsyncPostDataResponseNoProgress. Type 1
 * rebuilds listProduct and the adapter, and adapter clicks arrive in onItemClickListener as a
 * position in listProduct plus a click type. The cart badge follows the count stored by AppUtils
 * and the ACTION_CART_COUNT broadcast, which this activity both sends and receives.
 */
package com.raltaza.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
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

public class ProductActivity extends AppCompatActivity implements OnCustomItemClicListener, ListenerPostData {
    AdapterProductList adapter;
    Context context;
    RecyclerView rvProducts;

    GridLayoutManager mLayoutManager;
    Bundle bundle;
    /**
     * Filled only by setDataFromService, so it is null until the first product reply;
     * onItemClickListener indexes it by adapter position.
     */
    ArrayList<ModelProducts> listProduct;
    /**
     * Both receivers are registered in init and unregistered in onDestroy, so they keep working
     * while the screen is stopped, not only while it is visible.
     */
    private BroadcastReceiver broadcastReceiver;
    ImageView imgCart;
    TextView tvCartCount;
    private BroadcastReceiver brCartCount;
    RelativeLayout rlCart;
    ProgressBar progressBar1;
    int categoryId;
    ProgressBar progressBar;
    TextView txtNoData;
    TextView txtTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.productlistactivity);
        context = this;
        // init must run before setListener, which uses rlCart, and before the extras are read,
        // which write into txtTitle.
        init();
        setListener();
        // The extras are kept in a field because onActivityResult reads the same ids again to
        // reload the list.
        bundle = getIntent().getExtras();
        if (bundle != null) {
            Log.e("collection detail id", "***" + bundle.getString("collectiondetailid"));
            txtTitle.setText(bundle.getString("title"));
            // collectiondetailid takes priority: a non-empty value loads that collection, and only
            // an empty one falls back to productgroupid; if both are empty no request is sent.
            if (!bundle.getString("collectiondetailid").equalsIgnoreCase("")) {
                getProductListData(bundle.getString("collectiondetailid"));
            } else if (!bundle.getString("productgroupid").equalsIgnoreCase("")) {
                getCollectionProductListData(bundle.getString("productgroupid"));
            }

        }


    }


    @Override
    protected void onResume() {
        super.onResume();

    }

    private void init() {
        //Logout Broadcast receiver
        IntentFilter ifi = new IntentFilter();
        ifi.addAction("com.package.ACTION_LOGOUT");
        // Any logout broadcast closes this screen, even when it is not the visible one, since the
        // receiver stays registered until onDestroy.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context paramContext, Intent paramIntent) {
                Log.d("onReceive", "Logout in progress");
                finish();
            }
        };
        registerReceiver(broadcastReceiver, ifi);

        IntentFilter ifCount = new IntentFilter();
        ifCount.addAction("com.package.ACTION_CART_COUNT");
        brCartCount = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                Log.e("landing onReceive", "cart update");
                // Re-reads the stored count instead of using the intent, so any screen can
                // announce a change with an empty broadcast; a count of 0 hides the badge rather
                // than showing 0.
                int count = AppUtils.getCartCount(c);
                if (count == 0) {
                    tvCartCount.setVisibility(View.GONE);
                } else {
                    tvCartCount.setVisibility(View.VISIBLE);
                }
                tvCartCount.setText(count + "");

            }
        };
        registerReceiver(brCartCount, ifCount);


        txtTitle = (TextView) findViewById(R.id.txtTitle);
        imgCart = (ImageView) findViewById(R.id.imgCart);
        txtNoData = (TextView) findViewById(R.id.txtNoData);

        tvCartCount = (TextView) findViewById(R.id.tvCartCount);
        rlCart = (RelativeLayout) findViewById(R.id.rlCart);
        progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        rvProducts = (RecyclerView) findViewById(R.id.rvProducts);
        mLayoutManager = new GridLayoutManager(context, 2);
        rvProducts.setLayoutManager(mLayoutManager);
        // Sets the badge from the stored count at start, by the same rule as the receiver: hidden
        // at 0, otherwise the number.
        int count = AppUtils.getCartCount(context);
        if (count == 0) {
            tvCartCount.setVisibility(View.GONE);
        } else {
            tvCartCount.setVisibility(View.VISIBLE);
        }
        tvCartCount.setText(count + "");
        setToolbar();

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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(brCartCount);
        unregisterReceiver(broadcastReceiver);
    }


    private void setListener() {
        rlCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty user id means no one is logged in, so the cart icon opens login
                // instead; the cart itself opens with request code 512, which onActivityResult
                // checks for a reload.
                if (!AppUtils.getUserId(context).equalsIgnoreCase("")) {
                    Intent intent = new Intent(context, MyCartActivity.class);
                    startActivityForResult(intent, 512);
                } else {
                    Intent intent = new Intent(context, LoginActivity.class);
                    startActivityForResult(intent, 100);
                }
            }
        });
    }


    private void getProductListData(String collectiondetailid) {
        // Without a network the method does nothing, leaving the current list and progress state
        // as they are.
        if (AppUtils.isNetworkAvailable(context)) {
            try {
                List<NameValuePair> nameValuePair = new ArrayList<>();
                nameValuePair.add(new BasicNameValuePair("collectiondetailid", collectiondetailid));
                nameValuePair.add(new BasicNameValuePair("customerid", AppUtils.getUserId(context)));
                String url = getString(R.string.url_base) + getString(R.string.url_mobileviewallproducts);
                // Both list requests use type 1 and differ only in endpoint and id key, so
                // onPostRequestSucess parses their replies the same way.
                new AsyncPostDataResponseNoProgress(context, 1, nameValuePair, url);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }

    private void getCollectionProductListData(String productgroupid) {
        if (AppUtils.isNetworkAvailable(context)) {
            try {
                List<NameValuePair> nameValuePair = new ArrayList<>();
                nameValuePair.add(new BasicNameValuePair("productgroupid", productgroupid));
                nameValuePair.add(new BasicNameValuePair("customerid", AppUtils.getUserId(context)));
                String url = getString(R.string.url_base) + getString(R.string.url_mobileviewadd);
                new AsyncPostDataResponseNoProgress(context, 1, nameValuePair, url);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }

    @Override
    public void onPostRequestSucess(int requesttype, String result) {
        try {
            if (requesttype == 1) {
                // Every reply is read as an object holding commandResult; a success field equal to
                // "1", ignoring case, means success, and any other value shows that object's
                // message field as a toast.
                JSONObject commandResult = new JSONObject(result).getJSONObject("commandResult");

                if (commandResult.getString("success").equalsIgnoreCase("1")) {

                    // data holds the product array and an imagepath prefix that setDataFromService
                    // joins to each product's image name.
                    JSONObject jsonObject = commandResult.getJSONObject("data");

                    // An empty product array shows the no-data text and hides the progress bar.
                    // The existing adapter, if any, is left in place. Products hide the text again.
                    if (jsonObject.getJSONArray("product").length() > 0) {
                        txtNoData.setVisibility(View.GONE);
                        setDataFromService(jsonObject.getJSONArray("product"), jsonObject.getString("imagepath"));
                    } else {
                        txtNoData.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    }
                } else {
                    Toast.makeText(context, commandResult.getString("message"), Toast.LENGTH_SHORT).show();
                }
            } else if (requesttype == 2) {
                JSONObject commandResult = new JSONObject(result).getJSONObject("commandResult");

                if (commandResult.getString("success").equalsIgnoreCase("1")) {
                    // The stored count is raised before the text is set, so 2 becomes 3 in storage
                    // and on the badge; the broadcast below also reaches brCartCount here, which
                    // makes the badge visible if it was hidden at 0.
                    int count = AppUtils.getCartCount(context);
                    AppUtils.setCartCount(context, ++count);
                    tvCartCount.setText(count + "");

                    Intent intentx = new Intent();
                    intentx.setAction("com.package.ACTION_CART_COUNT");
                    sendBroadcast(intentx);
                } else {
                    Toast.makeText(context, commandResult.getString("message"), Toast.LENGTH_SHORT).show();
                }

            } else if (requesttype == 3) {
                JSONObject commandResult = new JSONObject(result).getJSONObject("commandResult");

                if (commandResult.getString("success").equalsIgnoreCase("1")) {

                    // Mirrors type 2 with a decrement, so 3 becomes 2; when it reaches 0 the
                    // receiver hides the badge.
                    int count = AppUtils.getCartCount(context);
                    AppUtils.setCartCount(context, --count);
                    tvCartCount.setText(count + "");

                    Intent intentx = new Intent();
                    intentx.setAction("com.package.ACTION_CART_COUNT");
                    sendBroadcast(intentx);

                } else {
                    Toast.makeText(context, commandResult.getString("message"), Toast.LENGTH_SHORT).show();
                }
            } else if (requesttype == 4) {
                JSONObject commandResult = new JSONObject(result).getJSONObject("commandResult");

                // A quantity update changes neither the stored count nor the badge; only a failure
                // is shown.
                if (!commandResult.getString("success").equalsIgnoreCase("1")) {
                    Toast.makeText(context, commandResult.getString("message"), Toast.LENGTH_SHORT).show();
                }
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPostRequestFailed(int requesttype, String result) {
        // The failure text passed in by the caller is shown as is.
        Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onItemClickListener(int position, int clickType) {
        // The click types are tested with separate ifs, but one call carries one type, so at most
        // one branch runs; every branch except login reads listProduct at position.
        if (clickType == 1) {
            Intent intent = new Intent(context, ProductDetailActivityNew.class);
            intent.putExtra("productid", listProduct.get(position).getId());
            // Request code 512 lets a detail screen that returns result 511 with reload true
            // refresh this list.
            startActivityForResult(intent, 512);
        }
        if (clickType == 2) {
            // Adds one unit, quantity "1", of the item's model id.
            addProductToCart(listProduct.get(position).getModeilid());
        }
        if (clickType == 3) {
            // Sends the item's current cartqty as the new quantity; this method does not change
            // that value itself.
            updateCartData(listProduct.get(position).getModeilid(), listProduct.get(position).getCartqty());
        }
        if (clickType == 4) {
            removeCartData(listProduct.get(position).getModeilid());
        }
        if (clickType == 5) {
            Intent intent = new Intent(context, LoginActivity.class);
            // Login from here uses 101, and a result of 200 fetches the list again so the request
            // carries the new customer id.
            startActivityForResult(intent, 101);
        }
        if (clickType == 6) {
            Intent intent = new Intent(context, AvailableOffersActivity.class);
            // Passes the coupon_info array as JSON text, or an empty string when the product had
            // none.
            intent.putExtra("coupondata", listProduct.get(position).getCoupondata());
            startActivity(intent);
        }
    }

    private void removeCartData(String productidmodelid) {
        if (AppUtils.isNetworkAvailable(context)) {
            try {
                List<NameValuePair> nameValuePair = new ArrayList<>();
                nameValuePair.add(new BasicNameValuePair("customerid", AppUtils.getUserId(context)));
                nameValuePair.add(new BasicNameValuePair("merchantid", AppUtils.getMerchantId(context)));
                nameValuePair.add(new BasicNameValuePair("productidmodelid", productidmodelid));
                String url = context.getString(R.string.url_base) + context.getString(R.string.url_mobileremovecart);
                // Type 3 is the branch that lowers the stored cart count on success.
                new AsyncPostDataResponseNoProgress(context, 3, nameValuePair, url);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the item's new quantity. Unlike add and remove, this method shows a message when
     * there is no network.
     */
    private void updateCartData(String productidmodelid, String quantity) {
        if (AppUtils.isNetworkAvailable(context)) {
            try {
                List<NameValuePair> nameValuePair = new ArrayList<>();
                nameValuePair.add(new BasicNameValuePair("customerid", AppUtils.getUserId(context)));
                nameValuePair.add(new BasicNameValuePair("merchantid", AppUtils.getMerchantId(context)));
                nameValuePair.add(new BasicNameValuePair("productmodelid", productidmodelid));
                nameValuePair.add(new BasicNameValuePair("quantity", quantity));
                String url = context.getString(R.string.url_base) + context.getString(R.string.url_mobileupdatecart);
                new AsyncPostDataResponseNoProgress(context, 4, nameValuePair, url);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(context, R.string.message_network_problem, Toast.LENGTH_SHORT).show();
        }
    }

    private void addProductToCart(String productidmodelid) {
        if (AppUtils.isNetworkAvailable(context)) {
            try {
                List<NameValuePair> nameValuePair = new ArrayList<>();
                nameValuePair.add(new BasicNameValuePair("productmodelid", productidmodelid));
                nameValuePair.add(new BasicNameValuePair("merchantid", AppUtils.getMerchantId(context)));
                nameValuePair.add(new BasicNameValuePair("customerid", AppUtils.getUserId(context)));
                nameValuePair.add(new BasicNameValuePair("quantity", "1"));

                String url = context.getString(R.string.url_base) + context.getString(R.string.url_mobileaddtocart);
                // Type 2 is the branch that raises the stored cart count on success.
                new AsyncPostDataResponseNoProgress(context, 2, nameValuePair, url);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void setDataFromService(JSONArray jsonArray, String imagepath) {
        try {
            // Each load replaces both the list and the adapter, so positions from an earlier list
            // no longer apply.
            listProduct = new ArrayList<>(jsonArray.length());
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonProduct = jsonArray.getJSONObject(i);
                ModelProducts modelProducts = new ModelProducts();
                modelProducts.setId(jsonProduct.getString("id"));
                modelProducts.setName(jsonProduct.getString("name"));
                // The image URL is imagepath followed by the image name, so a prefix "img/" and
                // name "a.jpg" give "img/a.jpg".
                modelProducts.setImage(imagepath + jsonProduct.getString("image"));
                modelProducts.setModelmrp(jsonProduct.getString("modelmrp"));
                modelProducts.setProductsaleprice(jsonProduct.getString("productsaleprice"));
                modelProducts.setModeilid(jsonProduct.getString("model_id"));
                // org.json's getString returns the text "null" for a JSON null, so this field and
                // the two below store an empty string in that case.
                if (!jsonProduct.getString("iscartadded").equalsIgnoreCase("null")) {
                    modelProducts.setIscartadded(jsonProduct.getString("iscartadded"));
                } else {
                    modelProducts.setIscartadded("");
                }
                if (!jsonProduct.getString("cartqty").equalsIgnoreCase("null")) {
                    modelProducts.setCartqty(jsonProduct.getString("cartqty"));
                } else {
                    modelProducts.setCartqty("");
                }
                if (!jsonProduct.getString("max_order_qty").equalsIgnoreCase("null")) {
                    modelProducts.setMaxorderqty(jsonProduct.getString("max_order_qty"));
                } else {
                    modelProducts.setMaxorderqty("");
                }
                if (jsonProduct.getJSONArray("coupon_info").length() > 0) {
                    modelProducts.setCoupondata(jsonProduct.getJSONArray("coupon_info").toString());
                } else {
                    modelProducts.setCoupondata("");
                }
                listProduct.add(modelProducts);

            }

            // Any exception during parsing skips these steps, so the progress bar stays visible
            // and the previous adapter stays set.
            progressBar.setVisibility(View.GONE);

            adapter = new AdapterProductList(context, this, listProduct);
            rvProducts.setAdapter(adapter);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result 511 from a 512 request with reload true, or result 200 from the 101 login,
        // fetch the list again, using the same id priority as onCreate.
        if (requestCode == 512 && resultCode == 511) {
            boolean loadData = data.getBooleanExtra("reload", false);
            if (loadData) {
                Log.e("onActivityResult: ", "loading............");
                if (!bundle.getString("collectiondetailid").equalsIgnoreCase("")) {
                    getProductListData(bundle.getString("collectiondetailid"));
                } else if (!bundle.getString("productgroupid").equalsIgnoreCase("")) {
                    getCollectionProductListData(bundle.getString("productgroupid"));
                }
            }
        } else if (requestCode == 101 && resultCode == 200) {
            Log.e("onActivityResult: ", "Loading123");
            if (!bundle.getString("collectiondetailid").equalsIgnoreCase("")) {
                getProductListData(bundle.getString("collectiondetailid"));
            } else if (!bundle.getString("productgroupid").equalsIgnoreCase("")) {
                getCollectionProductListData(bundle.getString("productgroupid"));
            }
        }
    }
}
