/*
 * Reads the product id from the launching intent, posts it with the customer id, and fills the
 * image, name, prices, cart button and a horizontal row of similar products from one reply. Cart
 * actions from the main button and from the similar row all go through ProductCart and come back
 * here under codes 2, 3 and 4, where ProductCart.onReply adjusts the stored count; a good reply
 * sets result 511 with "reload", and a refused one reloads the detail. Logins are started with 101
 * and nested detail screens with 512, and either one returning a change reloads this screen and
 * passes the reload result up, so a chain of detail screens reports a change back to the first
 * caller. The result, once set, stays set.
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.raltaza.Models.ModelProducts;
import com.raltaza.R;
import com.raltaza.adapter.AdapterSimilarProducts;
import com.raltaza.asyntask.AsyncPostDataResponse;
import com.raltaza.listener.ListenerPostData;
import com.raltaza.listener.OnCustomItemClicListener;
import com.raltaza.utils.AppUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One product (extra "productid") with an add-to-cart button and its similar products. Request 1
 * is the detail; 2, 3 and 4 are ProductCart's add, remove and quantity update. Returns result 511
 * with "reload" once the cart changed.
 */
public class ProductDetailActivityNew extends AppCompatActivity implements OnCustomItemClicListener, ListenerPostData {
    Context context;
    String productid;
    /**
     * Filled by setDataFromService; showCartButton and the add button read from it.
     */
    ModelProducts product;
    ArrayList<ModelProducts> listSimilar;
    ImageView imgProduct;
    TextView txtName, txtSalePrice, txtPrice;
    Button btAddToCart;
    RecyclerView rvSimilar;
    private BroadcastReceiver broadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail);
        context = this;
        init();
        setListener();
        // The id must be read before getProductDetail, which posts it.
        productid = getIntent().getStringExtra("productid");
        getProductDetail();
    }

    private void init() {
        IntentFilter ifi = new IntentFilter();
        ifi.addAction("com.package.ACTION_LOGOUT");
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context paramContext, Intent paramIntent) {
                finish();
            }
        };
        registerReceiver(broadcastReceiver, ifi);

        imgProduct = (ImageView) findViewById(R.id.imgProduct);
        txtName = (TextView) findViewById(R.id.txtName);
        txtSalePrice = (TextView) findViewById(R.id.txtSalePrice);
        txtPrice = (TextView) findViewById(R.id.txtPrice);
        btAddToCart = (Button) findViewById(R.id.btAddToCart);
        rvSimilar = (RecyclerView) findViewById(R.id.rvSimilar);
        rvSimilar.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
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
        unregisterReceiver(broadcastReceiver);
    }

    private void setListener() {
        btAddToCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty stored user id means no one is logged in; login starts with 101, and a
                // 200 result reloads this product with the customer's cart state.
                if (AppUtils.getUserId(context).equalsIgnoreCase("")) {
                    startActivityForResult(new Intent(context, LoginActivity.class), 101);
                } else {
                    // The button switches to "In cart" before the request goes out; if the server
                    // refuses, the reply handler reloads the detail, which sets the button again
                    // from the server's data.
                    product.setIscartadded("1");
                    showCartButton();
                    ProductCart.add(context, product.getModeilid());
                }
            }
        });
    }

    private void getProductDetail() {
        if (AppUtils.isNetworkAvailable(context)) {
            List<NameValuePair> nameValuePair = new ArrayList<>();
            nameValuePair.add(new BasicNameValuePair("productid", productid));
            nameValuePair.add(new BasicNameValuePair("customerid", AppUtils.getUserId(context)));
            String url = getString(R.string.url_base) + getString(R.string.url_mobile_product_detail);
            new AsyncPostDataResponse(context, 1, nameValuePair, url);
        } else {
            Toast.makeText(context, R.string.message_network_problem, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPostRequestSucess(int requesttype, String result) {
        try {
            // Only code 1 is treated as a detail reply; every other code goes to
            // ProductCart.onReply, so any new request code for something else must be checked
            // before that branch.
            if (requesttype == 1) {
                JSONObject commandResult = new JSONObject(result).getJSONObject("commandResult");
                if (commandResult.getString("success").equalsIgnoreCase("1")) {
                    setDataFromService(commandResult.getJSONObject("data"));
                } else {
                    Toast.makeText(context, commandResult.getString("message"), Toast.LENGTH_SHORT).show();
                }
            } else if (ProductCart.onReply(context, requesttype, result)) {
                setReloadResult();
            } else {
                // The button or row already shows the change the server refused: reload the truth.
                getProductDetail();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPostRequestFailed(int requesttype, String result) {
        Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
    }

    private void setDataFromService(JSONObject data) throws JSONException {
        // ProductCart.parse joins imagepath in front of each image name, and the thumbs base URL
        // is joined in front of that for Picasso, giving base URL, then imagepath, then image
        // name.
        String imagepath = data.getString("imagepath");
        JSONObject json = data.getJSONObject("product");
        product = ProductCart.parse(new ModelProducts(), json, imagepath);
        Picasso.with(context).load(getString(R.string.url_image_prod_thumbs) + product.getImage()).into(imgProduct);
        txtName.setText(product.getName());
        txtSalePrice.setText("\u20b9 " + product.getProductsaleprice());
        txtPrice.setText("MRP \u20b9 " + product.getModelmrp());
        showCartButton();

        JSONArray similar = data.getJSONArray("similar");
        // The similar list and its adapter are rebuilt on every detail reply, so positions from
        // the row index the current list.
        listSimilar = new ArrayList<>(similar.length());
        for (int i = 0; i < similar.length(); i++) {
            listSimilar.add(ProductCart.parse(new ModelProducts(), similar.getJSONObject(i), imagepath));
        }
        rvSimilar.setAdapter(new AdapterSimilarProducts(context, this, listSimilar));
    }

    private void showCartButton() {
        // The checks run in order: a product already in the cart shows "In cart" even when out of
        // stock; otherwise a max order quantity below 1 shows "Out of stock". Example: iscartadded
        // "" and max_order_qty "0" give a disabled "Out of stock". Because parse turns a JSON null
        // iscartadded into "", an empty value means not in the cart.
        if (!product.getIscartadded().equalsIgnoreCase("")) {
            btAddToCart.setText("In cart");
            btAddToCart.setEnabled(false);
        } else if (Integer.parseInt(product.getMaxorderqty()) < 1) {
            btAddToCart.setText("Out of stock");
            btAddToCart.setEnabled(false);
        } else {
            btAddToCart.setText("Add to cart");
            btAddToCart.setEnabled(true);
        }
    }

    /** Tells the caller (which starts this screen with 512) to reload its list. */
    private void setReloadResult() {
        Intent intent = new Intent();
        intent.putExtra("reload", true);
        setResult(511, intent);
    }

    /**
     * Similar-product codes: 2 opens its detail, 5 opens login, 6 adds one unit, 7 sends the new
     * cart quantity, 8 removes it, and 9 shows the coupon offers.
     */
    @Override
    public void onItemClickListener(int position, int clickType) {
        ModelProducts similar = listSimilar.get(position);
        if (clickType == 2) {
            Intent intent = new Intent(context, ProductDetailActivityNew.class);
            intent.putExtra("productid", similar.getId());
            // Opens another instance of this screen with 512, so its reload result comes back
            // through onActivityResult here.
            startActivityForResult(intent, 512);
        } else if (clickType == 5) {
            // Uses the same code 101 as the main button, so a login from either place ends in the
            // same reload.
            startActivityForResult(new Intent(context, LoginActivity.class), 101);
        } else if (clickType == 6) {
            ProductCart.add(context, similar.getModeilid());
        } else if (clickType == 7) {
            // Sends the quantity currently held on that similar product's model.
            ProductCart.update(context, similar.getModeilid(), similar.getCartqty());
        } else if (clickType == 8) {
            ProductCart.remove(context, similar.getModeilid());
        } else if (clickType == 9) {
            Intent intent = new Intent(context, AvailableOffersActivity.class);
            intent.putExtra("coupondata", similar.getCoupondata());
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A login or a cart change in a similar product's detail changes what this screen and the
        // caller show.
        if ((requestCode == 512 && resultCode == 511 && data.getBooleanExtra("reload", false))
                || (requestCode == 101 && resultCode == 200)) {
            // The detail is reloaded because a login changes the customer id that is sent, and a
            // change in a nested screen can alter the cart state of this product or of its similar
            // products.
            getProductDetail();
            // Passing the result up lets this screen's caller reload in turn; after a login this
            // happens even if nothing was added to the cart.
            setReloadResult();
        }
    }
}
