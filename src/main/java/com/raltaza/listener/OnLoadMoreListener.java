/*
 * Declares a single no-argument callback, onLoadMore, for implementers to handle.
 */
package com.raltaza.listener;

public interface OnLoadMoreListener {
    void onLoadMore();
}
