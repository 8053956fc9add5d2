/*
 * Shows a two-column grid of collection ads for the collection detail id passed in the launch
 * extras. init finds the views, registers receivers for logout and cart-count broadcasts, and sets
 * the toolbar. onCreate then wires the cart icon and posts the detail id. The reply handled in
 * onPostRequestSucess under request code 1 becomes a list of ModelCollection items for
 * AdapterCollections. Tapping an item of type 1 opens ProductActivity for that item's product
 * group. The receivers live in fields and are unregistered in onDestroy.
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
import com.raltaza.adapter.AdapterCollections;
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

public class CollectionActivity extends AppCompatActivity implements OnCustomItemClicListener, ListenerPostData {

    Context context;
    Bundle bundle;
    RecyclerView rvCollections;
    GridLayoutManager mLayoutManager;
    AdapterCollections adapter;
    /**
     * Filled from the last successful reply; the positions reported by adapter clicks index into
     * this list.
     */
    ArrayList<ModelCollection> listCollection;
    ImageView imgCart;
    TextView txtTitle,tvCartCount;
    /**
     * Kept as fields so the same receiver objects can be unregistered in onDestroy.
     */
    private BroadcastReceiver broadcastReceiver;
    private BroadcastReceiver brCartCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection);

        context = this;
        // Views are only found inside init, so it must run before setListener uses imgCart and
        // before txtTitle gets the title.
        init();
        setListener();
        bundle = getIntent().getExtras();
        if (bundle != null) {
            Log.e("collection detail id", "***" + bundle.getString("collectiondetailid"));
            // The detail id is sent as the only POST parameter; the grid fills in once the reply
            // is parsed.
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
                // Logout broadcasts close this screen.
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
                // The broadcast carries no count; the current value is read back from AppUtils.
                int count = AppUtils.getCartCount(context);
                // Zero hides the badge, and any other value shows it with that number, for example
                // 5 shows "5".
                if (count == 0) {
                    tvCartCount.setVisibility(View.GONE);
                } else {
                    tvCartCount.setVisibility(View.VISIBLE);
                }
                // The number is concatenated to a string, because passing a bare int to setText
                // would look it up as a string resource id.
                tvCartCount.setText("" + count);
            }
        };
        registerReceiver(brCartCount, filter1);

        imgCart = (ImageView) findViewById(R.id.imgCart);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        tvCartCount = (TextView) findViewById(R.id.tvCartCount);
        rvCollections = (RecyclerView) findViewById(R.id.rvCollections);
        // A span count of 2 lays the items out two per row.
        mLayoutManager = new GridLayoutManager(context, 2);
        rvCollections.setLayoutManager(mLayoutManager);
        // The initial badge state uses the same rule as the receiver, since no broadcast may
        // arrive while the screen is open.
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
        // The action bar title is cleared so that only txtTitle shows the screen name.
        getSupportActionBar().setTitle("");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back navigation here simply finishes the activity.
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
                // A non-empty user id opens the cart; otherwise login is started with request code
                // 100.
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

        // When offline nothing is requested and no message is shown.
        if (AppUtils.isNetworkAvailable(context)) {
            try {
                List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
                postParameters.add(new BasicNameValuePair("collectiondetailid", detailid));
                String url = context.getString(R.string.url_base)
                        + context.getString(R.string.url_mobileviewallproducts);
                // Request code 1 ties this call to the branch in onPostRequestSucess.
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

                // success must be the string "1", case-insensitive; any other value shows the
                // server's message.
                if (object.getString("success").equalsIgnoreCase("1")) {
                    JSONObject dataObject = object.getJSONObject("data");
                    JSONArray dataArray = dataObject.getJSONArray("ads");
                    String path = dataObject.getString("imagepath");
                    setDataFromService(dataArray, path);

                } else {

                    // The message is taken from the root object, not from commandResult.
                    Toast.makeText(context, responses.getString("message"), Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {

                // Parse errors are only logged; the grid keeps whatever it showed before.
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

        // Only type 1 is acted on; the product group comes from the item at that position.
        if (type == 1) {
            Intent i = new Intent(context, ProductActivity.class);
            i.putExtra("productgroupid", listCollection.get(position).getProductgroupid());
            i.putExtra("collectiondetailid", "");   //when collection detail id is not there then send blank
            startActivity(i);

        }

    }

    private void setDataFromService(JSONArray array, String path) {

        try {
            // A new list replaces the old one, presized to the array length.
            listCollection = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);

                ModelCollection model = new ModelCollection();
                model.setId(object.getString("id"));
                // The image URL is the shared imagepath followed by the item's image name, for
                // example "imgs/" + "b.png" gives "imgs/b.png".
                model.setImage(path+object.getString("image"));
                model.setAdname(object.getString("adname"));
                model.setAdoffer(object.getString("adoffer"));
                model.setColid(object.getString("colid"));
                model.setCollectiondetailid(object.getString("collectiondetailid"));
                model.setCollectionmasterid(object.getString("collectionmasterid"));
                model.setColproductid(object.getString("colproductid"));
                model.setProductgroupid(object.getString("productgroupid"));

                listCollection.add(model);
            }


            // The activity is passed as the click listener, so grid taps reach
            // onItemClickListener.
            adapter = new AdapterCollections(context, CollectionActivity.this, listCollection);
            rvCollections.setAdapter(adapter);


        } catch (Exception e) {


            // One bad entry stops the loop before the adapter is set, so no partial list is shown.
            e.printStackTrace();
        }


    }
}
