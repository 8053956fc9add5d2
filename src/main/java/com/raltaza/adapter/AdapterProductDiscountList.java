/*
 * Binds discounts to rows and loads more as the user scrolls. The scroll listener added in the
 * constructor calls onLoadMore when the last row is visible, then sets loading so it fires only
 * once until setLoaded clears it. A null element gets the loading layout, and binding skips it, so
 * nulls serve only as placeholders.
 */
package com.raltaza.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltaza.Models.ModelProductDiscount;
import com.raltaza.R;
import com.raltaza.listener.OnCustomItemClicListener;
import com.raltaza.listener.OnLoadMoreListener;

import java.util.ArrayList;

/**
 * Discount tiles (name and discount); a null element shows as a loading row. When the list is
 * scrolled to its last row, onLoadMore is called once, and again only after setLoaded(). A tap
 * sends code 1.
 */
public class AdapterProductDiscountList extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View types: 0 for a discount, 1 for a null element.
     */
    static final int VIEW_ITEM = 0, VIEW_LOADING = 1;
    ArrayList<ModelProductDiscount> detail;
    Context mContext;
    OnCustomItemClicListener listener;
    OnLoadMoreListener onLoadMoreListener;
    /**
     * True from a load-more call until setLoaded(); it keeps later scroll events from calling
     * onLoadMore again.
     */
    boolean loading;

    /** recyclerView must already have its LinearLayoutManager (or GridLayoutManager). */
    public AdapterProductDiscountList(Context mContext, OnCustomItemClicListener listener, ArrayList<ModelProductDiscount> detail, RecyclerView recyclerView) {
        this.detail = detail;
        this.mContext = mContext;
        this.listener = listener;
        // GridLayoutManager extends LinearLayoutManager, so either passes this cast. The manager
        // is captured once, so replacing it later leaves the listener reading the old one.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (!loading && onLoadMoreListener != null
                        && layoutManager.findLastVisibleItemPosition() == layoutManager.getItemCount() - 1) {
                    // Set before the call, so scroll events caused while onLoadMore runs do not
                    // call it again.
                    loading = true;
                    onLoadMoreListener.onLoadMore();
                }
            }
        });
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public void setLoaded() {
        loading = false;
    }

    @Override
    public int getItemViewType(int position) {
        return detail.get(position) == null ? VIEW_LOADING : VIEW_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_LOADING) {
            // An anonymous holder, since the loading row has no views to bind.
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_loading, parent, false)) {
            };
        }
        return new CustomViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_product_discount, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Loading holders are skipped, so nothing reads from their null element.
        if (holder instanceof CustomViewHolder) {
            CustomViewHolder customViewHolder = (CustomViewHolder) holder;
            customViewHolder.txtItemName.setText(detail.get(position).getItemName());
            customViewHolder.txtItemDiscount.setText(detail.get(position).getItemDiscount());
            customViewHolder.llItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClickListener(position, 1);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return detail.size();
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {

        LinearLayout llItem;
        TextView txtItemName;
        TextView txtItemDiscount;

        public CustomViewHolder(View v) {
            super(v);
            this.llItem = (LinearLayout) v.findViewById(R.id.llItem);
            this.txtItemName = (TextView) v.findViewById(R.id.txtItemName);
            this.txtItemDiscount = (TextView) v.findViewById(R.id.txtItemDiscount);
        }
    }
}
