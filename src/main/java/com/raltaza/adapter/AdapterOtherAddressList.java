/*
 * Binds each ModelOtherAddress's address and phone strings to a row_other_address row. The
 * constructor takes no listener, and nothing sets click handlers.
 */
package com.raltaza.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltaza.Models.ModelOtherAddress;
import com.raltaza.R;

import java.util.ArrayList;

/** The shop's other addresses on the contact screen: address and phone, no taps. */
public class AdapterOtherAddressList extends RecyclerView.Adapter<AdapterOtherAddressList.CustomViewHolder> {

    /**
     * The caller's list, held by reference; getItemCount reads its current size.
     */
    ArrayList<ModelOtherAddress> detail;
    Context mContext;

    public AdapterOtherAddressList(Context mContext, ArrayList<ModelOtherAddress> detail) {
        this.detail = detail;
        this.mContext = mContext;
    }

    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_other_address, parent, false);
        return new CustomViewHolder(v);
    }

    public void onBindViewHolder(CustomViewHolder customViewHolder, int position) {
        // Both texts are set on every bind, so a recycled row never keeps an earlier address.
        customViewHolder.txtAddress.setText(detail.get(position).getAddress());
        customViewHolder.txtPhone.setText(detail.get(position).getPhone());
    }

    public int getItemCount() {
        return detail.size();
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {

        TextView txtAddress;
        TextView txtPhone;

        public CustomViewHolder(View v) {
            super(v);
            this.txtAddress = (TextView) v.findViewById(R.id.txtAddress);
            this.txtPhone = (TextView) v.findViewById(R.id.txtPhone);
        }
    }
}
