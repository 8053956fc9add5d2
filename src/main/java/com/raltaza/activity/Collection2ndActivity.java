/*
 * Shows a single-column list of collection ads for the collection detail id passed in the launch
 * extras. onCreate runs init to find the views and register a logout receiver and a cart-count
 * receiver, then wires the cart icon, and then posts the detail id to the server. The reply is
 * handled in onPostRequestSucess under request code 1: the commandResult payload is turned into
 * ModelCollection items and handed to Adapter2ndCollections. Tapping an item of type 1 opens
 * ProductActivity for that item's product group. Both receivers are unregistered in onDestroy.
 */
package com.raltaza.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.raltaza.Models.ModelCollection;
import com.raltaza.R;
import com.raltaza.adapter.Adapter2ndCollections;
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

public class Collection2ndActivity extends AppCompatActivity implements OnCustomItemClicListener, ListenerPostData {

    Context context;
    Bundle bundle;
    RecyclerView rvCollections;
    GridLayoutManager mLayoutManager;
    Adapter2ndCollections adapter;
    /**
     * Rebuilt on each successful parse; the adapter's click positions index into this list, so it
     * must be the same list the adapter was given.
     */
    ArrayList<ModelCollection> listCollection;
    ImageView imgCart;
    TextView txtTitle,tvCartCount;
    /**
     * Both receivers are kept in fields so that onDestroy can unregister the exact instances that
     * init registered.
     */
    private BroadcastReceiver broadcastReceiver;
    private BroadcastReceiver brCartCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection);

        context = this;
        // init must run before setListener and before the extras are read, because imgCart and
        // txtTitle are only found inside init.
        init();
        setListener();
        bundle = getIntent().getExtras();
        if (bundle != null) {
            Log.e("collection detail id", "***" + bundle.getString("collectiondetailid"));
            // The request is started before the title is set; its reply arrives later through the
            // listener callbacks.
            getProductListData(bundle.getString("collectiondetailid"));
            txtTitle.setText(bundle.getString("title"));
        }

    }

    @Override
    protected void onResume() {

        super.onResume();
    }

    private void init() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.package.ACTION_LOGOUT");
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d("onReceive", "Logout in progress");
                // A logout broadcast closes this screen whatever state it is in.
                finish();
            }
        };
        registerReceiver(broadcastReceiver, filter);

        IntentFilter filter1 = new IntentFilter();
        filter1.addAction("com.package.ACTION_CART_COUNT");
        brCartCount = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.e("landing onReceive", "cart update");
                // The count is read from AppUtils, not from the intent, so the broadcast only
                // signals that the stored count has changed.
                int count = AppUtils.getCartCount(context);
                // A count of 0 hides the badge; for example, a count of 3 shows the badge with the
                // text "3".
                if (count == 0) {
                    tvCartCount.setVisibility(View.GONE);
                } else {
                    tvCartCount.setVisibility(View.VISIBLE);
                }
                // The int is concatenated to a string because TextView.setText(int) would treat
                // the number as a resource id.
                tvCartCount.setText("" + count);
            }
        };
        registerReceiver(brCartCount, filter1);

        imgCart = (ImageView) findViewById(R.id.imgCart);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        tvCartCount = (TextView) findViewById(R.id.tvCartCount);
        rvCollections = (RecyclerView) findViewById(R.id.rvCollections);
        // A span count of 1 gives one item per row.
        mLayoutManager = new GridLayoutManager(context, 1);
        rvCollections.setLayoutManager(mLayoutManager);
        // The badge is set once here because the receiver only updates it on later broadcasts.
        int count = AppUtils.getCartCount(context);
        if (count == 0) {
            tvCartCount.setVisibility(View.GONE);
        } else {
            tvCartCount.setVisibility(View.VISIBLE);
        }
        tvCartCount.setText("" + count);
        setToolbar();
    }

    private void setToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The toolbar title is blank because the screen title is shown in txtTitle.
        getSupportActionBar().setTitle("");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The up arrow just finishes the activity and returns to whatever screen launched
                // it.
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
        imgCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty user id means no one is logged in, so the login screen opens with
                // request code 100 instead of the cart.
                if (!AppUtils.getUserId(context).equalsIgnoreCase("")) {
                    Intent in = new Intent(context, MyCartActivity.class);
                    startActivity(in);
                } else {
                    Intent in = new Intent(context, LoginActivity.class);
                    startActivityForResult(in, 100);
                }
            }
        });
    }

    private void getProductListData(String detailid) {

        // With no network nothing is sent, and the list stays empty with no message.
        if (AppUtils.isNetworkAvailable(context)) {
            try {
                List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
                postParameters.add(new BasicNameValuePair("collectiondetailid", detailid));
                String url = context.getString(R.string.url_base)
                        + context.getString(R.string.url_mobileviewallproducts);
                // Request code 1 is the value that onPostRequestSucess checks for.
                new AsyncPostDataResponse(context, 1, postParameters, url);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onPostRequestSucess(int reqcode, String result) {

        // Replies with any other request code are ignored.
        if (reqcode == 1) {

            try {
                JSONObject responses = new JSONObject(result);
                JSONObject object = responses.getJSONObject("commandResult");

                // The success flag is compared as the string "1", ignoring case.
                if (object.getString("success").equalsIgnoreCase("1")) {
                    JSONObject dataObject = object.getJSONObject("data");
                    JSONArray dataArray = dataObject.getJSONArray("ads");
                    String path = dataObject.getString("imagepath");
                    setDataFromService(dataArray, path);

                } else {

                    // The failure message is read from the top-level object, not from
                    // commandResult.
                    Toast.makeText(context, responses.getString("message"), Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {

                // A reply that is not valid JSON, or lacks one of these keys, is only printed to
                // the log.
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onPostRequestFailed(int reqcode, String result) {

        Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onItemClickListener(int position, int type) {

        // Only type 1 clicks are handled; the product screen is keyed by the tapped item's
        // productgroupid.
        if (type == 1) {
            Intent i = new Intent(context, ProductActivity.class);
            i.putExtra("productgroupid", listCollection.get(position).getProductgroupid());
            i.putExtra("collectiondetailid", "");   //when collection detail id is not there then send blank
            startActivity(i);

        }

    }

    private void setDataFromService(JSONArray array, String path) {

        try {
            // A fresh list is sized to the array, so earlier results are dropped.
            listCollection = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);

                ModelCollection model = new ModelCollection();
                model.setId(object.getString("id"));
                // The image URL is the shared path plus the item's file name, for example "imgs/"
                // + "a.jpg" gives "imgs/a.jpg".
                model.setImage(path+object.getString("image"));
                model.setAdname(object.getString("adname"));
                model.setAdoffer(object.getString("adoffer"));
                model.setColid(object.getString("colid"));
                model.setCollectiondetailid(object.getString("collectiondetailid"));
                model.setCollectionmasterid(object.getString("collectionmasterid"));
                model.setColproductid(object.getString("colproductid"));
                model.setProductgroupid(object.getString("productgroupid"));
                // Every item gets the same type, copied from the launch extras.
                model.setType(bundle.getString("type"));

                listCollection.add(model);
            }


            // The activity is passed in as the click listener, so taps come back to
            // onItemClickListener.
            adapter = new Adapter2ndCollections(context, Collection2ndActivity.this, listCollection);
            rvCollections.setAdapter(adapter);


        } catch (Exception e) {


            // Any missing key aborts the whole batch, and no adapter is attached by this call.
            e.printStackTrace();
        }


    }
}
