/*
 * One callback carrying a tapped row's position and its productid.
 */
package com.raltaza.listener;

public interface OnProductClickListener {
    void onProductClickListener(int position, String productid);
}
