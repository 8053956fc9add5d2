/*
 * Binds checkout cart lines to row_delivery_cart rows: thumbnail, name, model, rupee sale price,
 * quantity and an optional discount message. A row tap reports code 1 with its position. The
 * adapter only displays lines and changes no quantity or price.
 */
package com.raltaza.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltaza.Models.ModelCheckOut;
import com.raltaza.R;
import com.raltaza.listener.OnCustomItemClicListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * The cart lines on the checkout screen: name, model, price, quantity and the coupon message when
 * one applies. A tap sends code 1.
 */
public class AdapterDeliveryCart extends RecyclerView.Adapter<AdapterDeliveryCart.CustomViewHolder> {

    ArrayList<ModelCheckOut> detail;
    Context mContext;
    OnCustomItemClicListener listener;

    public AdapterDeliveryCart(Context mContext, OnCustomItemClicListener listener, ArrayList<ModelCheckOut> detail) {
        this.detail = detail;
        this.mContext = mContext;
        this.listener = listener;
    }

    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_delivery_cart, parent, false);
        return new CustomViewHolder(v);
    }

    public void onBindViewHolder(CustomViewHolder customViewHolder, final int position) {
        ModelCheckOut line = detail.get(position);
        customViewHolder.tvProductName.setText(line.getName());
        customViewHolder.txtModelName.setText(line.getModel_name());
        // The price string is shown as received after the rupee sign, with no number formatting,
        // e.g. "499.00" shows as "₹ 499.00".
        customViewHolder.txtSalePrice.setText("₹ " + line.getProductsaleprice());
        // E.g. a quantity of "2" shows as "Qty: 2".
        customViewHolder.txtQuantity.setText("Qty: " + line.getQuantity());
        // An empty message hides the view. The else branch sets it visible again because a
        // recycled row may have been hidden for an earlier line.
        if (line.getDiscountmsg().equalsIgnoreCase("")) {
            customViewHolder.txtDiscountMsg.setVisibility(View.GONE);
        } else {
            customViewHolder.txtDiscountMsg.setVisibility(View.VISIBLE);
            customViewHolder.txtDiscountMsg.setText(line.getDiscountmsg());
        }
        // The thumbnail URL is the url_image_prod_thumbs string with the line's image name
        // appended as is.
        Picasso.with(mContext).load(mContext.getResources().getString(R.string.url_image_prod_thumbs) + line.getImage()).into(customViewHolder.imgProduct);
        customViewHolder.rlItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClickListener(position, 1);
            }
        });
    }

    public int getItemCount() {
        return detail.size();
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout rlItem;
        ImageView imgProduct;
        TextView tvProductName;
        TextView txtModelName;
        TextView txtSalePrice;
        TextView txtQuantity;
        TextView txtDiscountMsg;

        public CustomViewHolder(View v) {
            super(v);
            this.rlItem = (RelativeLayout) v.findViewById(R.id.rlItem);
            this.imgProduct = (ImageView) v.findViewById(R.id.imgProduct);
            this.tvProductName = (TextView) v.findViewById(R.id.tvProductName);
            this.txtModelName = (TextView) v.findViewById(R.id.txtModelName);
            this.txtSalePrice = (TextView) v.findViewById(R.id.txtSalePrice);
            this.txtQuantity = (TextView) v.findViewById(R.id.txtQuantity);
            this.txtDiscountMsg = (TextView) v.findViewById(R.id.txtDiscountMsg);
        }
    }
}
