package com.raltaza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.raltaza.Models.ModelProducts;
import com.raltaza.R;
import com.raltaza.listener.OnCustomItemClicListener;

import java.util.ArrayList;

/**
 * AdapterProductList with a loading row after the last product while a page is being fetched. The
 * footer is a row of its own, not an element of the caller's list.
 */
public class AdapterCategoryProductList extends AdapterProductList {

    static final int VIEW_LOADING = 1;
    boolean isLoadingAdded = false;

    public AdapterCategoryProductList(Context mContext, OnCustomItemClicListener listener, ArrayList<ModelProducts> detail) {
        super(mContext, listener, detail);
    }

    @Override
    public int getItemViewType(int position) {
        return position == detail.size() ? VIEW_LOADING : 0;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_LOADING) {
            // The loading row has none of the product views; it is never bound.
            return new CustomViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_loading, parent, false));
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder customViewHolder, int position) {
        if (position < detail.size()) {
            super.onBindViewHolder(customViewHolder, position);
        }
    }

    @Override
    public int getItemCount() {
        return detail.size() + (isLoadingAdded ? 1 : 0);
    }

    public void addLoadingFooter() {
        isLoadingAdded = true;
        notifyItemInserted(detail.size());
    }

    public void removeLoadingFooter() {
        isLoadingAdded = false;
        notifyItemRemoved(detail.size());
    }
}
