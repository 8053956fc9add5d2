/*
 * Binds each collection ad to a tile inflated from rowLayout and loads its image with Picasso. A
 * tile tap is reported with its row position. Subclasses swap rowLayout in their constructor to
 * use another tile layout with the same view ids.
 */
package com.raltaza.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltaza.Models.ModelCollection;
import com.raltaza.R;
import com.raltaza.listener.OnCustomItemClicListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Binds the ads of a collection to row_collection tiles: image, name and offer. A tap sends code
 * 1. The image is under url_base_image, as on the home screen.
 */
public class AdapterCollections extends RecyclerView.Adapter<AdapterCollections.CustomViewHolder> {

    ArrayList<ModelCollection> detail;
    Context mContext;
    OnCustomItemClicListener listener;
    /**
     * Read in onCreateViewHolder, so a subclass constructor can change it before any rows are
     * created. A layout without the llItem, imgCollection, txtAdname and txtAdoffer ids leaves
     * those holder fields null.
     */
    int rowLayout = R.layout.row_collection;

    public AdapterCollections(Context mContext, OnCustomItemClicListener listener, ArrayList<ModelCollection> detail) {
        this.detail = detail;
        this.mContext = mContext;
        this.listener = listener;
    }

    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(rowLayout, parent, false);
        return new CustomViewHolder(v);
    }

    public void onBindViewHolder(CustomViewHolder customViewHolder, final int position) {
        customViewHolder.txtAdname.setText(detail.get(position).getAdname());
        customViewHolder.txtAdoffer.setText(detail.get(position).getAdoffer());
        // The URL is url_base_image with the ad's image name appended and no separator added, e.g.
        // a base ending in "/" plus "sale.jpg" gives base + "sale.jpg".
        Picasso.with(mContext).load(mContext.getResources().getString(R.string.url_base_image) + detail.get(position).getImage()).into(customViewHolder.imgCollection);
        customViewHolder.llItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Code 1 is the only code this adapter sends.
                listener.onItemClickListener(position, 1);
            }
        });
    }

    public int getItemCount() {
        return detail.size();
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {

        LinearLayout llItem;
        ImageView imgCollection;
        TextView txtAdname;
        TextView txtAdoffer;

        public CustomViewHolder(View v) {
            super(v);
            this.llItem = (LinearLayout) v.findViewById(R.id.llItem);
            this.imgCollection = (ImageView) v.findViewById(R.id.imgCollection);
            this.txtAdname = (TextView) v.findViewById(R.id.txtAdname);
            this.txtAdoffer = (TextView) v.findViewById(R.id.txtAdoffer);
        }
    }
}
