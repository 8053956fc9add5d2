/*
 * Turns the "coupondata" extra into a list with one row per coupon, code above description, and
 * shows it under a toolbar whose back arrow closes the screen. The parsed array stays in coupons
 * so AvailableStoreOffersActivity can map a tapped row back to its coupon.
 */
package com.raltaza.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.raltaza.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Lists the coupons of the "coupondata" extra, a JSON array of {couponcode, description}. */
public class AvailableOffersActivity extends AppCompatActivity {
    ListView lvOffers;
    /**
     * Starts as an empty array so it is never null, even when parsing the extra fails.
     */
    JSONArray coupons = new JSONArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_available_offers);
        init();
        setToolbar();
    }

    private void init() {
        lvOffers = findViewById(R.id.lvOffers);
        ArrayList<String> lines = new ArrayList<>();
        try {
            coupons = new JSONArray(getIntent().getStringExtra("coupondata"));
            for (int i = 0; i < coupons.length(); i++) {
                JSONObject coupon = coupons.getJSONObject(i);
                // Row i is built from coupons[i], so row positions match array indexes for the
                // subclass.
                lines.add(coupon.getString("couponcode") + "\n" + coupon.getString("description"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        lvOffers.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, lines));
    }

    private void setToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Available Offers");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
