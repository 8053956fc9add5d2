/*
 * One callback carrying a position with collectiondetailid, type and categoryName strings.
 */
package com.raltaza.listener;

public interface OnViewAllButtonClickListener {
    void onViewAllButtonClickListener(int position, String collectiondetailid, String type, String categoryName);
}
