/*
 * One callback carrying a tapped row's position, productgroupid and adname.
 */
package com.raltaza.listener;

public interface OnCollectionClickListener {
    void onCollectionClickListener(int position, String productgroupid, String adname);
}
