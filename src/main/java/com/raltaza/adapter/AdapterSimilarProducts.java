/*
 * Shows similar products in RecyclerView rows with name, thumbnail, sale price, struck-out MRP, an
 * offer icon and a cart stepper. Unlike the search list, these rows always show the cart controls.
 * Each handler updates the item's quantity and added flag before calling the listener with the
 * position and a code: 2 for a row tap, 6 for add with a non-empty user id, 5 for add with an
 * empty one, 7 for a quantity change, 8 for removal and 9 for the offer icon.
 */
package com.raltaza.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltaza.Models.ModelProducts;
import com.raltaza.R;
import com.raltaza.listener.OnCustomItemClicListener;
import com.raltaza.utils.AppUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AdapterSimilarProducts extends RecyclerView.Adapter<AdapterSimilarProducts.CustomViewHolder> {

    /**
     * Holds the caller's list reference, so quantity and flag changes made by the handlers show up
     * in the caller's data.
     */
    ArrayList<ModelProducts> detail;
    Context mContext;
    OnCustomItemClicListener listener;

    public AdapterSimilarProducts(Context mContext, OnCustomItemClicListener listener, ArrayList<ModelProducts> detail) {
        this.detail = detail;
        this.mContext = mContext;
        this.listener = listener;
    }

    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_similar_prod, parent, false);
        return new CustomViewHolder(v);
    }

    public void onBindViewHolder(final CustomViewHolder customViewHolder, final int position) {

        customViewHolder.txtSalePrice.setText("₹" + detail.get(position).getProductsaleprice());
        customViewHolder.tvProductName.setText(detail.get(position).getName());

        String strike = "₹ " + detail.get(position).getModelmrp();
        customViewHolder.txtPrice.setText("txt");
        StrikethroughSpan STRIKE_THROUGH_SPAN = new StrikethroughSpan();

        // SPANNABLE makes getText return a Spannable for the cast below. The strike covers the
        // full string from index 0 to its length.
        customViewHolder.txtPrice.setText(strike, TextView.BufferType.SPANNABLE);
        Spannable spans = (Spannable) customViewHolder.txtPrice.getText();
        spans.setSpan(STRIKE_THROUGH_SPAN, 0, strike.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Both prices must be integer strings, or parseInt throws while the row is being bound.
        int salepricint= Integer.parseInt(detail.get(position).getProductsaleprice());
        int modelmrpint= Integer.parseInt(detail.get(position).getModelmrp());

        // An empty coupon string hides the offer icon.
        if (detail.get(position).getCoupondata().equalsIgnoreCase("")){
            customViewHolder.imgOffer.setVisibility(View.GONE);
        }else {
            customViewHolder.imgOffer.setVisibility(View.VISIBLE);
        }

        // The struck-out MRP appears only when it differs from the sale price. For example, 250
        // against 199 shows it, and 199 against 199 hides it.
        if (modelmrpint==salepricint){

            customViewHolder.txtPrice.setVisibility(View.GONE);
        }else {

            customViewHolder.txtPrice.setVisibility(View.VISIBLE);
        }
        // The thumbnail URL is the base from string resources followed by the item's image name.
        Picasso.with(mContext).load(mContext.getResources().getString(R.string.url_image_prod_thumbs) + detail.get(position).getImage()).into(customViewHolder.imgProduct);
        // Tapping the row sends code 2 here, not 1 as in the search list.
        customViewHolder.rlItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                listener.onItemClickListener(position, 2);
            }
        });

        final String iscartadded = detail.get(position).getIscartadded();
        final String qty = detail.get(position).getCartqty();
        final String max_qty = detail.get(position).getMaxorderqty();

        // A recycled holder may still show another product's out-of-stock label or dimmed plus
        // button, so both start from the in-stock state.
        customViewHolder.txtOutOfStock.setVisibility(View.GONE);
        customViewHolder.rlAdd.setAlpha(1.0f);
        // A non-empty added flag shows the stepper with the stored quantity, which must be an
        // integer string.
        if (!iscartadded.equalsIgnoreCase("")) {
            customViewHolder.llAddToCart.setVisibility(View.VISIBLE);
            customViewHolder.rlAddToCart.setVisibility(View.GONE);
            customViewHolder.txtCartCount.setText("" + Integer.parseInt(qty));
        } else {
            // A maximum order quantity below 1, such as "0", shows the out-of-stock label and
            // hides both cart controls.
            int quantity = Integer.parseInt(max_qty);
            if (quantity < 1) {
                customViewHolder.txtOutOfStock.setVisibility(View.VISIBLE);
                customViewHolder.llAddToCart.setVisibility(View.GONE);
               customViewHolder.rlAddToCart.setVisibility(View.GONE);
            } else {
                customViewHolder.rlAddToCart.setVisibility(View.VISIBLE);
                customViewHolder.llAddToCart.setVisibility(View.GONE);

            }
        }
        // With a non-empty user id, the row switches to the stepper, the item is set to quantity 1
        // and code 6 is sent. With an empty id, nothing changes locally and code 5 is sent.
        customViewHolder.rlAddToCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!AppUtils.getUserId(mContext).equalsIgnoreCase("")) {
                    customViewHolder.llAddToCart.setVisibility(View.VISIBLE);
                    customViewHolder.rlAddToCart.setVisibility(View.GONE);
                    detail.get(position).setCartqty("1");
                    detail.get(position).setIscartadded("1");
                    customViewHolder.txtCartCount.setText("1");

                    listener.onItemClickListener(position, 6);
                } else {
                    listener.onItemClickListener(position, 5);

                }
            }
        });

        // Decrements the displayed count. Reaching 0 restores the add button, clears the added
        // flag and sends code 8, leaving the item's cart quantity unchanged. Any other result is
        // stored and sent as code 7.
        customViewHolder.rlRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Integer.parseInt(customViewHolder.txtCartCount.getText().toString()) > 0) {
                    // After a decrement the count is below the maximum, so the plus button is no
                    // longer dimmed.
                    customViewHolder.rlAdd.setAlpha(1.0f);
                    customViewHolder.txtCartCount.setText("" + (Integer.parseInt(customViewHolder.txtCartCount.getText().toString()) - 1));
                    if (Integer.parseInt(customViewHolder.txtCartCount.getText().toString()) < 1) {

                        customViewHolder.rlAddToCart.setVisibility(View.VISIBLE);
                        customViewHolder.llAddToCart.setVisibility(View.GONE);
                        detail.get(position).setIscartadded("");

                        listener.onItemClickListener(position, 8);
                    } else {
                        detail.get(position).setCartqty(customViewHolder.txtCartCount.getText().toString());

                        listener.onItemClickListener(position, 7);

                    }
                }
            }
        });

        // Increments only while the displayed count is below the maximum order quantity. At the
        // cap, for example 5 of 5, the plus button dims to 0.3 and no event is sent.
        customViewHolder.rlAdd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (Integer.parseInt(customViewHolder.txtCartCount.getText().toString()) < Integer.parseInt(max_qty)) {
                    customViewHolder.txtCartCount.setText("" + (Integer.parseInt(customViewHolder.txtCartCount.getText().toString()) + 1));
                    // The new count is stored before code 7, so the listener reads the updated
                    // quantity.
                    detail.get(position).setCartqty("" + Integer.parseInt(customViewHolder.txtCartCount.getText().toString()));
                    listener.onItemClickListener(position, 7);

                } else {
                    customViewHolder.rlAdd.setAlpha(0.3f);
                }


            }
        });

        // Tapping the offer icon sends code 9.
        customViewHolder.imgOffer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClickListener(position, 9);
            }
        });
    }

    public int getItemCount() {
        return detail.size();
    }

    /**
     * Finds each child view once when a row is inflated, and binding reuses the references for
     * every product shown in that row.
     */
    public class CustomViewHolder extends RecyclerView.ViewHolder {

        TextView txtPrice;
        TextView txtSalePrice;
        TextView tvProductName;
        RelativeLayout rlItem;
        ImageView imgProduct;
        ImageView imgOffer;
        TextView txtAddToCart;
        LinearLayout llAddToCart;
        RelativeLayout rlRemove;
        RelativeLayout rlAddToCart;
        RelativeLayout rlAdd;
        TextView txtCartCount;
        TextView txtOutOfStock;
        RelativeLayout llAddCart;
        public CustomViewHolder(View v) {
            super(v);

            this.txtPrice = (TextView) v.findViewById(R.id.txtPrice);
            this.txtSalePrice = (TextView) v.findViewById(R.id.txtSalePrice);
            this.tvProductName = (TextView) v.findViewById(R.id.tvProductName);
            this.rlItem = (RelativeLayout) v.findViewById(R.id.rlItem);
            this.imgProduct = (ImageView) v.findViewById(R.id.imgProduct);
            this.imgOffer = (ImageView) v.findViewById(R.id.imgOffer);
            this.txtAddToCart = (TextView) v.findViewById(R.id.txtAddToCart);
            this.llAddToCart = (LinearLayout) v.findViewById(R.id.llAddToCart);
            this.rlRemove = (RelativeLayout) v.findViewById(R.id.rlRemove);
            this.rlAddToCart = (RelativeLayout) v.findViewById(R.id.rlAddToCart);
            this.rlAdd = (RelativeLayout) v.findViewById(R.id.rlAdd);
            this.txtCartCount = (TextView) v.findViewById(R.id.txtCartCount);
            this.txtOutOfStock = (TextView) v.findViewById(R.id.txtOutOfStock);
            this.llAddCart = (RelativeLayout) v.findViewById(R.id.llAddCart);
        }
    }
}
