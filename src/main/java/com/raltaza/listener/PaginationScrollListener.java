/*
 * Subclasses keep the paging state behind isLoading and isLastPage and do the fetch in
 * loadMoreItems. onScrolled decides only when to call loadMoreItems, and it runs on every scroll
 * event. isLoading must turn true inside loadMoreItems, or the same page is requested again.
 */
package com.raltaza.listener;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Calls loadMoreItems() when the last row comes on screen, unless a load is running or the last
 * page was reached.
 */
public abstract class PaginationScrollListener extends RecyclerView.OnScrollListener {

    LinearLayoutManager layoutManager;

    public PaginationScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        int visibleItemCount = layoutManager.getChildCount();
        int totalItemCount = layoutManager.getItemCount();
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

        if (!isLoading() && !isLastPage()) {
            // Example: 10 rows visible from position 30 of 40 gives 10 + 30 >= 40, so the next
            // page loads. A position of -1 means no row is visible, so an empty list never
            // triggers a load.
            if (visibleItemCount + firstVisibleItemPosition >= totalItemCount && firstVisibleItemPosition >= 0) {
                loadMoreItems();
            }
        }
    }

    protected abstract void loadMoreItems();

    public abstract int getTotalPageCount();

    public abstract boolean isLastPage();

    public abstract boolean isLoading();
}
