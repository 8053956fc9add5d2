/*
 * Lists saved addresses as rows with a radio button, the address text, and edit and delete links,
 * and reports each tap to the listener with the row position. The radio only mirrors isChecked and
 * is not changed on tap, so a new selection shows only after the models are updated and the
 * adapter is notified.
 */
package com.raltaza.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltaza.Models.ModelAddress;
import com.raltaza.R;
import com.raltaza.listener.OnCustomItemClicListener;

import java.util.ArrayList;

/**
 * The customer's saved addresses, the one with isChecked "1" checked. Action codes: 1 row tap
 * (select), 2 edit, 3 delete.
 */
public class AdapterAddressList extends RecyclerView.Adapter<AdapterAddressList.CustomViewHolder> {

    /**
     * Held by reference, not copied; changes to it show only after the adapter is notified.
     */
    ArrayList<ModelAddress> detail;
    Context mContext;
    OnCustomItemClicListener listener;

    public AdapterAddressList(Context mContext, OnCustomItemClicListener listener, ArrayList<ModelAddress> detail) {
        this.detail = detail;
        this.mContext = mContext;
        this.listener = listener;
    }

    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_address, parent, false);
        return new CustomViewHolder(v);
    }

    public void onBindViewHolder(CustomViewHolder customViewHolder, final int position) {
        ModelAddress address = detail.get(position);
        // Two lines: "address1, address2", then "city, state - zipcode", e.g. "12 Main St, Block
        // B" over "Pune, Maharashtra - 411001".
        customViewHolder.txtAddress.setText(address.getAddress1() + ", " + address.getAddress2() + "\n"
                + address.getCity() + ", " + address.getState() + " - " + address.getZipcode());
        // Only "1", compared without case, checks the radio; any other value unchecks it, which
        // clears a recycled row's earlier state.
        customViewHolder.rbSelected.setChecked(address.getIsChecked().equalsIgnoreCase("1"));
        customViewHolder.rlItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is captured at bind time, so the listener must look it up in the same
                // list.
                listener.onItemClickListener(position, 1);
            }
        });
        customViewHolder.txtEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClickListener(position, 2);
            }
        });
        customViewHolder.txtDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClickListener(position, 3);
            }
        });
    }

    public int getItemCount() {
        return detail.size();
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout rlItem;
        RadioButton rbSelected;
        TextView txtAddress;
        TextView txtEdit;
        TextView txtDelete;

        public CustomViewHolder(View v) {
            super(v);
            this.rlItem = (RelativeLayout) v.findViewById(R.id.rlItem);
            this.rbSelected = (RadioButton) v.findViewById(R.id.rbSelected);
            this.txtAddress = (TextView) v.findViewById(R.id.txtAddress);
            this.txtEdit = (TextView) v.findViewById(R.id.txtEdit);
            this.txtDelete = (TextView) v.findViewById(R.id.txtDelete);
        }
    }
}
