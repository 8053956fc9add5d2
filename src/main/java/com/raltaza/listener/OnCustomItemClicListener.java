package com.raltaza.listener;

/** A tap on a list row: its position and an action code the adapter documents. */
public interface OnCustomItemClicListener {
    void onItemClickListener(int position, int type);
}
