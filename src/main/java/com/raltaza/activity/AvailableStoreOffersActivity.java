/*
 * Adds only a row tap handler to the inherited coupon list, attached in checkout mode; in any
 * other mode the list is read-only.
 */
package com.raltaza.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

/**
 * The store's coupons. With the "ischeckout" extra "1", tapping one returns result 511 with its
 * "couponcode".
 */
public class AvailableStoreOffersActivity extends AvailableOffersActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs init first, so lvOffers and coupons are ready before the listener is
        // attached.
        super.onCreate(savedInstanceState);
        // Written as "1".equals so that a missing extra gives false instead of throwing.
        if ("1".equals(getIntent().getStringExtra("ischeckout"))) {
            lvOffers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent();
                    // A row's position is its coupon's index in coupons, because init added rows
                    // in array order.
                    intent.putExtra("couponcode", coupons.optJSONObject(position).optString("couponcode"));
                    setResult(511, intent);
                    finish();
                }
            });
        }
    }
}
