/*
 * Shows a two-column grid of discount items built locally rather than fetched, and grows it by ten
 * items each time the adapter asks for more. init creates the handler, views and logout receiver,
 * then setData builds the first ten items and the adapter, and only then is the load-more listener
 * attached. Clicking an item opens ProductActivity for the product group whose id is that item's
 * id.
 */
package com.raltaza.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.raltaza.Models.ModelProductDiscount;
import com.raltaza.R;
import com.raltaza.adapter.AdapterProductDiscountList;
import com.raltaza.listener.OnCustomItemClicListener;
import com.raltaza.listener.OnLoadMoreListener;

import java.util.ArrayList;

public class ProductDiscountActivity extends AppCompatActivity implements OnCustomItemClicListener {
    AdapterProductDiscountList adapter;
    Context context;
    RecyclerView recycler_view;
    LinearLayoutManager linearLayoutManager;
    GridLayoutManager mLayoutManager;
    Bundle bundle;
    /**
     * Shared by the adapter and the load-more code; it holds a null entry while a load is pending.
     */
    ArrayList<ModelProductDiscount> productArray;
    private BroadcastReceiver broadcastReceiver;
    FloatingActionButton btUpward;
    TextView txtTitle;
    protected Handler handler;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.produc_discount_activity);
        context = this;
        init();
        setListener();
        bundle = getIntent().getExtras();

        if (bundle != null) {
            Log.e("collection detail id", "***" + bundle.getString("collectiondetailid"));
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    private void init() {
        // Created on the main thread, so the delayed load-more task runs there and may update the
        // adapter.
        handler = new Handler();
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        btUpward = (FloatingActionButton) findViewById(R.id.btUpward);
        //Logout Broadcast receiver
        IntentFilter ifi = new IntentFilter();
        ifi.addAction("com.package.ACTION_LOGOUT");
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context paramContext, Intent paramIntent) {
                Log.d("onReceive", "Logout in progress");
                finish();
            }
        };
        registerReceiver(broadcastReceiver, ifi);

        recycler_view = (RecyclerView) findViewById(R.id.recycler_view_landing);
        linearLayoutManager = new LinearLayoutManager(context);
        mLayoutManager = new GridLayoutManager(context, 2);
        recycler_view.setLayoutManager(mLayoutManager);
        setToolbar();
        // setData must run first because it creates the adapter the listener below is attached to.
        setData();

        adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The null entry stays in the list during the two-second delay and is the first
                // thing the delayed task removes.
                productArray.add(null);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //Remove loading item
                        productArray.remove(productArray.size() - 1);
                        adapter.notifyItemRemoved(productArray.size());

                        //Load data
                        int index = productArray.size();
                        int end = index + 10;
                        for (int i = index + 1; i <= end; i++) {
                            ModelProductDiscount obj = new ModelProductDiscount();
                            obj.setItemId(i);
                            obj.setItemName("Kids Essential" + i);
                            // The discount text is built from the id, so id 3 gives "43-73%".
                            obj.setItemDiscount("4" + i + "-7" + i + "%");
                            obj.setItemImageUrl("");
                            productArray.add(obj);
                        }
                        adapter.notifyDataSetChanged();
                        adapter.setLoaded();
                    }
                }, 2000);
            }
        });

    }

    private void setData() {
        try {
            productArray = new ArrayList<>();
            productArray.clear();
            // Ids start at 0, so the first batch is items 0 to 9.
            for (int i = 0; i < 10; i++) {
                ModelProductDiscount obj = new ModelProductDiscount();
                obj.setItemId(i);
                obj.setItemName("Kids Essential" + i);
                obj.setItemDiscount("4" + i + "-7" + i + "%");
                obj.setItemImageUrl("");
                productArray.add(obj);
            }
            adapter = new AdapterProductDiscountList(context, this, productArray, recycler_view);
            recycler_view.setAdapter(adapter);

        } catch (Exception e) {
            e.printStackTrace();
        }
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
        // The logout receiver is the only one registered here, so it is the only one removed.
        unregisterReceiver(broadcastReceiver);
    }


    private void setListener() {
        btUpward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scrolls the grid so the first item sits at the very top with no offset.
                mLayoutManager.scrollToPositionWithOffset(0, 0);
            }
        });
    }


    @Override
    public void onItemClickListener(int position, int clickType) {
        // Every click type opens the same screen: the products of the item's product group, whose
        // id is the item id.
        Intent intent = new Intent(context, ProductActivity.class);
        intent.putExtra("collectiondetailid", "");
        intent.putExtra("productgroupid", String.valueOf(productArray.get(position).getItemId()));
        startActivity(intent);

    }
}
