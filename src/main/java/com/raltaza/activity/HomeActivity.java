/*
 * Builds the home screen from the server's sections and routes taps to the next screen. onCreate
 * registers a cart-count receiver, sets up the list and toolbar, then posts the home request. Its
 * answer becomes two parallel lists, row models and their view types, which are given to
 * AdapterVendorHomeNew with this activity passed as its listeners. Menu items open other screens
 * or fetch categories into a dialog, and orders, cart and log in go to LoginActivity while no user
 * id is stored. A login result of 200, or a log out, reloads the badge, menu and sections in
 * place.
 */
package com.raltaza.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raltaza.Models.HomeRow;
import com.raltaza.Models.ItemDealOfTheDay;
import com.raltaza.Models.ModelBestOffer;
import com.raltaza.Models.ModelJustLaunched;
import com.raltaza.Models.ModelSpecialOffer;
import com.raltaza.Models.ModelSpecialOfferUpdated;
import com.raltaza.Models.ModelUnderTripleNine;
import com.raltaza.R;
import com.raltaza.adapter.AdapterVendorHomeNew;
import com.raltaza.asyntask.AsyncPostDataResponse;
import com.raltaza.listener.ListenerPostData;
import com.raltaza.listener.OnCollectionClickListener;
import com.raltaza.listener.OnProductClickListener;
import com.raltaza.listener.OnViewAllButtonClickListener;
import com.raltaza.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher: the shop's home sections from url_mobile_home, a cart badge, and an options menu
 * for search, orders, contact, discounts, categories and log in / log out. Request 1 is the home
 * data, 2 the categories; LoginActivity is started with 100.
 */
public class HomeActivity extends AppCompatActivity implements OnViewAllButtonClickListener, OnProductClickListener, OnCollectionClickListener, ListenerPostData {
    Context context;
    RecyclerView rvHome;
    RelativeLayout rlCart;
    TextView tvCartCount;
    /**
     * detail and itemType are parallel: index i holds a row model and its view type. Both stay
     * null until the first home response arrives, and each response replaces them.
     */
    ArrayList<Object> detail;
    ArrayList<Integer> itemType;
    private BroadcastReceiver brCartCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        context = this;
        // init assigns rvHome and the badge views, which the home response and showCartCount use,
        // so it runs before getHomeData.
        init();
        setListener();
        getHomeData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A login or log out elsewhere changes the log in / log out item.
        invalidateOptionsMenu();
    }

    private void init() {
        // No logout receiver: the home screen stays and reloads instead (see logout()).
        IntentFilter ifCount = new IntentFilter();
        // Any broadcast of this action refreshes the badge from the stored count.
        ifCount.addAction("com.package.ACTION_CART_COUNT");
        brCartCount = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                showCartCount();
            }
        };
        // Paired with unregisterReceiver in onDestroy; because it is registered here, the badge
        // also updates while another screen is in front.
        registerReceiver(brCartCount, ifCount);

        rlCart = (RelativeLayout) findViewById(R.id.rlCart);
        tvCartCount = (TextView) findViewById(R.id.tvCartCount);
        rvHome = (RecyclerView) findViewById(R.id.rvHome);
        rvHome.setLayoutManager(new LinearLayoutManager(context));
        // Shows the stored count now, since the receiver only reacts to later broadcasts.
        showCartCount();
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(brCartCount);
    }

    /** The badge hides at zero, as in ProductActivity. */
    private void showCartCount() {
        int count = AppUtils.getCartCount(context);
        // For example, a count of 3 shows "3"; a count of 0 hides the view, though its text is
        // still set.
        tvCartCount.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
        tvCartCount.setText(count + "");
    }

    private void setListener() {
        rlCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty user id means no session; the login's result comes back to
                // onActivityResult with code 100.
                if (!AppUtils.getUserId(context).equalsIgnoreCase("")) {
                    startActivity(new Intent(context, MyCartActivity.class));
                } else {
                    startActivityForResult(new Intent(context, LoginActivity.class), 100);
                }
            }
        });
    }

    private void getHomeData() {
        if (AppUtils.isNetworkAvailable(context)) {
            List<NameValuePair> nameValuePair = new ArrayList<>();
            nameValuePair.add(new BasicNameValuePair("merchantid", AppUtils.getMerchantId(context)));
            // Sent even when empty, so a logged-out user still asks for the home sections.
            nameValuePair.add(new BasicNameValuePair("customerid", AppUtils.getUserId(context)));
            String url = getString(R.string.url_base) + getString(R.string.url_mobile_home);
            new AsyncPostDataResponse(context, 1, nameValuePair, url);
        } else {
            Toast.makeText(context, R.string.message_network_problem, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPostRequestSucess(int requesttype, String result) {
        try {
            JSONObject commandResult = new JSONObject(result).getJSONObject("commandResult");
            // getString returns a numeric 1 as "1" too. Request 1 is checked first, and any other
            // successful response is read as categories, which holds only while 2 is the only
            // other code sent.
            if (commandResult.getString("success").equalsIgnoreCase("1") && requesttype == 1) {
                setDataFromService(commandResult.getJSONObject("data").getJSONArray("sections"));
            } else if (commandResult.getString("success").equalsIgnoreCase("1")) {
                showCategories(commandResult.getJSONObject("data").getJSONArray("category"));
            } else {
                // A failed answer from either request shows the server's message.
                Toast.makeText(context, commandResult.getString("message"), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            // Malformed or incomplete JSON is only logged; the list keeps whatever adapter it had.
            e.printStackTrace();
        }
    }

    @Override
    public void onPostRequestFailed(int requesttype, String result) {
        Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
    }

    /**
     * Pairs each section's viewtype with the model class AdapterVendorHomeNew binds for it:
     * 1 ItemDealOfTheDay, 2 ModelSpecialOffer, 3 ModelBestOffer, 4 ModelJustLaunched,
     * 5 ModelUnderTripleNine, 6 ModelSpecialOfferUpdated. Other view types are skipped.
     */
    private void setDataFromService(JSONArray sections) throws JSONException {
        // Fresh lists on each call, so a reload replaces the rows instead of appending to them.
        detail = new ArrayList<>();
        itemType = new ArrayList<>();
        for (int i = 0; i < sections.length(); i++) {
            JSONObject section = sections.getJSONObject(i);
            int viewtype = section.getInt("viewtype");
            HomeRow row = newRow(viewtype);
            // Unknown types are skipped before either list grows, which keeps the lists aligned:
            // viewtypes [1, 9, 4] give itemType [1, 4], so adapter position 1 is type 4.
            if (row == null) {
                continue;
            }
            // A missing key throws JSONException out of this loop; onPostRequestSucess catches it,
            // so no adapter is set from that response.
            row.setCategoryName(section.getString("categoryname"));
            row.setCollectiondetailid(section.getString("collectiondetailid"));
            row.setType(section.getString("type"));
            row.setColitems(section.getJSONArray("colitems").toString());
            row.setImagepath(section.getString("imagepath"));
            detail.add(row);
            itemType.add(viewtype);
        }
        // A new adapter each time discards the previous rows and their scroll position.
        rvHome.setAdapter(new AdapterVendorHomeNew(context, this, detail, itemType, this, this));
    }

    private void getCategories() {
        if (AppUtils.isNetworkAvailable(context)) {
            List<NameValuePair> nameValuePair = new ArrayList<>();
            nameValuePair.add(new BasicNameValuePair("merchantid", AppUtils.getMerchantId(context)));
            String url = getString(R.string.url_base) + getString(R.string.url_mobile_categories);
            // Request 2; its answer reaches showCategories through onPostRequestSucess.
            new AsyncPostDataResponse(context, 2, nameValuePair, url);
        } else {
            Toast.makeText(context, R.string.message_network_problem, Toast.LENGTH_SHORT).show();
        }
    }

    /** Lists the sub-sub-categories by name; a tap opens that one's products. */
    private void showCategories(JSONArray categories) throws JSONException {
        // ids and names are parallel, so the dialog's which index picks both: tapping the second
        // name (which = 1) opens ids[1].
        final String[] ids = new String[categories.length()];
        final String[] names = new String[categories.length()];
        for (int i = 0; i < categories.length(); i++) {
            ids[i] = categories.getJSONObject(i).getString("subsubcatid");
            names[i] = categories.getJSONObject(i).getString("name");
        }
        // An empty array still shows the dialog, with a title and no items.
        new AlertDialog.Builder(context).setTitle("Categories").setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(context, CategoryProductListActivity.class);
                intent.putExtra("subsubcatid", ids[which]);
                intent.putExtra("title", names[which]);
                startActivity(intent);
            }
        }).show();
    }

    private HomeRow newRow(int viewtype) {
        switch (viewtype) {
            case 1:
                return new ItemDealOfTheDay();
            case 2:
                return new ModelSpecialOffer();
            case 3:
                return new ModelBestOffer();
            case 4:
                return new ModelJustLaunched();
            case 5:
                return new ModelUnderTripleNine();
            case 6:
                return new ModelSpecialOfferUpdated();
        }
        // null tells setDataFromService to skip the section.
        return null;
    }

    @Override
    public void onProductClickListener(int position, String productid) {
        Intent intent = new Intent(context, ProductDetailActivityNew.class);
        intent.putExtra("productid", productid);
        startActivity(intent);
    }

    @Override
    public void onCollectionClickListener(int position, String productgroupid, String adname) {
        Intent intent = new Intent(context, ProductActivity.class);
        intent.putExtra("productgroupid", productgroupid);
        // The product group alone identifies the list here, so collectiondetailid is sent empty;
        // the see-all path does the reverse for normal rows.
        intent.putExtra("collectiondetailid", "");
        intent.putExtra("title", adname);
        startActivity(intent);
    }

    /**
     * A "normal" row lists its products; an ad row lists its ads. Of the rows with a see-all
     * button, view types 2 (ModelSpecialOffer) and 4 (ModelJustLaunched) show a single banner and
     * open Collection2ndActivity; the multi-tile ad rows open CollectionActivity.
     */
    @Override
    public void onViewAllButtonClickListener(int position, String collectiondetailid, String type, String categoryName) {
        Intent intent;
        // The type is checked first, so a "normal" row opens ProductActivity whatever its view
        // type.
        if (type.equalsIgnoreCase("normal")) {
            intent = new Intent(context, ProductActivity.class);
            intent.putExtra("productgroupid", "");
        } else if (itemType.get(position) == 2 || itemType.get(position) == 4) {
            intent = new Intent(context, Collection2ndActivity.class);
            // Only this branch passes the row's type on.
            intent.putExtra("type", type);
        } else {
            intent = new Intent(context, CollectionActivity.class);
        }
        // Every branch sends the row's collectiondetailid and its category name as the title.
        intent.putExtra("collectiondetailid", collectiondetailid);
        intent.putExtra("title", categoryName);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Recomputed each time the menu is prepared; invalidateOptionsMenu in onResume and reload
        // triggers this.
        menu.findItem(R.id.action_login).setTitle(AppUtils.getUserId(context).equalsIgnoreCase("") ? "Log in" : "Log out");
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_search) {
            startActivity(new Intent(context, SearchActivity.class));
        } else if ((id == R.id.action_my_orders || id == R.id.action_login) && AppUtils.getUserId(context).equalsIgnoreCase("")) {
            startActivityForResult(new Intent(context, LoginActivity.class), 100);
        } else if (id == R.id.action_my_orders) {
            startActivity(new Intent(context, MyOrdersActivity.class));
        } else if (id == R.id.action_contact_us) {
            startActivity(new Intent(context, ContactUsActivity.class));
        } else if (id == R.id.action_discounts) {
            startActivity(new Intent(context, ProductDiscountActivity.class));
        } else if (id == R.id.action_categories) {
            getCategories();
        } else if (id == R.id.action_login) {
            logout();
        } else {
            // Unhandled items go to the base class and return its answer; handled ones return
            // true.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /** Clears the session and tells every other screen to close; this one stays and reloads. */
    private void logout() {
        // The session is cleared before the broadcast and reload, so the reload sends an empty
        // customerid and the menu item turns back to "Log in".
        AppUtils.clearSession(context);
        Intent intent = new Intent();
        intent.setAction("com.package.ACTION_LOGOUT");
        sendBroadcast(intent);
        reload();
    }

    private void reload() {
        // Refreshes the badge, menu title and sections together, since the stored session feeds
        // all three.
        showCartCount();
        invalidateOptionsMenu();
        getHomeData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result 200 from LoginActivity reloads; a cancelled login leaves the screen as it
        // was.
        if (requestCode == 100 && resultCode == 200) {
            reload();
        }
    }
}
