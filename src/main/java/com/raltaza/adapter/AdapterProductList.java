/*
 * Binds products to tiles with name, sale price, struck-out MRP, offer icon, thumbnail and a cart
 * control. That control is an add button, a plus/minus stepper or an out-of-stock label. Cart taps
 * update the row's views and the product's cartqty and iscartadded at once, then report a code to
 * the listener with the position; nothing here waits on what the listener does. max_qty, taken
 * from maxorderqty at bind time, caps the stepper.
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

/**
 * Binds products to row_product tiles with a cart stepper. Action codes: 1 row tap, 2 add, 3
 * quantity changed (cartqty already stored), 4 removed, 5 add while logged out, 6 offer icon.
 */
public class AdapterProductList extends RecyclerView.Adapter<AdapterProductList.CustomViewHolder> {

    /**
     * The caller's list by reference; the click handlers write cartqty and iscartadded into its
     * elements, so the caller sees the new cart state in the same objects.
     */
    ArrayList<ModelProducts> detail;
    Context mContext;
    OnCustomItemClicListener listener;

    public AdapterProductList(Context mContext, OnCustomItemClicListener listener, ArrayList<ModelProducts> detail) {
        this.detail = detail;
        this.mContext = mContext;
        this.listener = listener;
    }

    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_product, parent, false);
        return new CustomViewHolder(v);
    }

    public void onBindViewHolder(final CustomViewHolder customViewHolder, final int position) {
        final ModelProducts product = detail.get(position);
        customViewHolder.tvProductName.setText(product.getName());
        // The sale price string is shown as received after the rupee sign, e.g. "₹ 450".
        customViewHolder.txtSalePrice.setText("₹ " + product.getProductsaleprice());

        String strike = "₹ " + product.getModelmrp();
        // BufferType.SPANNABLE lets getText be cast to Spannable, so the strikethrough can span
        // the whole text, e.g. "₹ 500" from 0 to 5.
        customViewHolder.txtPrice.setText(strike, TextView.BufferType.SPANNABLE);
        Spannable spans = (Spannable) customViewHolder.txtPrice.getText();
        spans.setSpan(new StrikethroughSpan(), 0, strike.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The struck-out MRP shows only when it differs from the sale price.
        if (product.getModelmrp().equals(product.getProductsaleprice())) {
            // The prices are compared as strings, so "500" and "500.00" differ and the MRP stays
            // visible.
            customViewHolder.txtPrice.setVisibility(View.GONE);
        } else {
            customViewHolder.txtPrice.setVisibility(View.VISIBLE);
        }

        // An empty coupondata hides the offer icon, so only rows with coupon data can send code 6.
        if (product.getCoupondata().equalsIgnoreCase("")) {
            customViewHolder.imgOffer.setVisibility(View.GONE);
        } else {
            customViewHolder.imgOffer.setVisibility(View.VISIBLE);
        }
        Picasso.with(mContext).load(mContext.getResources().getString(R.string.url_image_prod_thumbs) + product.getImage()).into(customViewHolder.imgProduct);

        // maxorderqty must be an integer string, or parseInt throws at bind time. The value is
        // fixed for this bind and used by the handlers below.
        final int max_qty = Integer.parseInt(product.getMaxorderqty());
        // Alpha and the out-of-stock label are reset on every bind because a recycled row may
        // carry another product's dimmed plus button or label.
        customViewHolder.rlAdd.setAlpha(1.0f);
        customViewHolder.txtOutOfStock.setVisibility(View.GONE);
        // A non-empty iscartadded shows the stepper with cartqty; otherwise the add button, or
        // the out-of-stock label when the max order quantity is below 1.
        if (!product.getIscartadded().equalsIgnoreCase("")) {
            customViewHolder.llAddToCart.setVisibility(View.VISIBLE);
            customViewHolder.rlAddToCart.setVisibility(View.GONE);
            // Parsing and reprinting normalises the count, e.g. "03" shows as "3"; a non-numeric
            // cartqty throws here.
            customViewHolder.txtCartCount.setText("" + Integer.parseInt(product.getCartqty()));
        } else if (max_qty < 1) {
            customViewHolder.txtOutOfStock.setVisibility(View.VISIBLE);
            customViewHolder.llAddToCart.setVisibility(View.GONE);
            customViewHolder.rlAddToCart.setVisibility(View.GONE);
        } else {
            customViewHolder.rlAddToCart.setVisibility(View.VISIBLE);
            customViewHolder.llAddToCart.setVisibility(View.GONE);
        }

        customViewHolder.rlItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is captured at bind time, so the listener must look it up in the same
                // list.
                listener.onItemClickListener(position, 1);
            }
        });

        customViewHolder.rlAddToCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged out: code 5 and the row stays as it is.
                if (!AppUtils.getUserId(mContext).equalsIgnoreCase("")) {
                    // The stepper shows 1 and the model is marked as added before the listener
                    // hears code 2.
                    customViewHolder.llAddToCart.setVisibility(View.VISIBLE);
                    customViewHolder.rlAddToCart.setVisibility(View.GONE);
                    product.setCartqty("1");
                    product.setIscartadded("1");
                    customViewHolder.txtCartCount.setText("1");
                    listener.onItemClickListener(position, 2);
                } else {
                    listener.onItemClickListener(position, 5);
                }
            }
        });

        customViewHolder.rlRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count comes from the displayed text, not the model. Showing 1, a minus tap
                // gives 0: the add button returns and code 4 is sent. Showing 3, it gives 2 and
                // code 3.
                int count = Integer.parseInt(customViewHolder.txtCartCount.getText().toString()) - 1;
                // Any minus tap restores the plus button, because the count drops below the cap.
                customViewHolder.rlAdd.setAlpha(1.0f);
                if (count < 1) {
                    customViewHolder.rlAddToCart.setVisibility(View.VISIBLE);
                    customViewHolder.llAddToCart.setVisibility(View.GONE);
                    // Only iscartadded is cleared; cartqty keeps its last value until the next add
                    // sets it to "1".
                    product.setIscartadded("");
                    listener.onItemClickListener(position, 4);
                } else {
                    customViewHolder.txtCartCount.setText("" + count);
                    product.setCartqty("" + count);
                    listener.onItemClickListener(position, 3);
                }
            }
        });

        customViewHolder.rlAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At the max order quantity the plus button dims and nothing is sent.
                int count = Integer.parseInt(customViewHolder.txtCartCount.getText().toString());
                // E.g. with max_qty 5: at 4 a tap shows 5 and sends code 3; at 5 the tap only dims
                // the button.
                if (count < max_qty) {
                    customViewHolder.txtCartCount.setText("" + (count + 1));
                    product.setCartqty("" + (count + 1));
                    listener.onItemClickListener(position, 3);
                } else {
                    customViewHolder.rlAdd.setAlpha(0.3f);
                }
            }
        });

        customViewHolder.imgOffer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Code 6 comes only from the offer icon, which shows only on rows with coupon
                // data.
                listener.onItemClickListener(position, 6);
            }
        });
    }

    public int getItemCount() {
        return detail.size();
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {

        TextView txtPrice;
        TextView txtSalePrice;
        TextView tvProductName;
        RelativeLayout rlItem;
        ImageView imgProduct;
        ImageView imgOffer;
        LinearLayout llAddToCart;
        RelativeLayout rlRemove;
        RelativeLayout rlAddToCart;
        RelativeLayout rlAdd;
        TextView txtCartCount;
        TextView txtOutOfStock;

        public CustomViewHolder(View v) {
            super(v);
            this.txtPrice = (TextView) v.findViewById(R.id.txtPrice);
            this.txtSalePrice = (TextView) v.findViewById(R.id.txtSalePrice);
            this.tvProductName = (TextView) v.findViewById(R.id.tvProductName);
            this.rlItem = (RelativeLayout) v.findViewById(R.id.rlItem);
            this.imgProduct = (ImageView) v.findViewById(R.id.imgProduct);
            this.imgOffer = (ImageView) v.findViewById(R.id.imgOffer);
            this.llAddToCart = (LinearLayout) v.findViewById(R.id.llAddToCart);
            this.rlRemove = (RelativeLayout) v.findViewById(R.id.rlRemove);
            this.rlAddToCart = (RelativeLayout) v.findViewById(R.id.rlAddToCart);
            this.rlAdd = (RelativeLayout) v.findViewById(R.id.rlAdd);
            this.txtCartCount = (TextView) v.findViewById(R.id.txtCartCount);
            this.txtOutOfStock = (TextView) v.findViewById(R.id.txtOutOfStock);
        }
    }
}
