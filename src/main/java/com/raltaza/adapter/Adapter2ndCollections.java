package com.raltaza.adapter;

import android.content.Context;

import com.raltaza.Models.ModelCollection;
import com.raltaza.R;
import com.raltaza.listener.OnCustomItemClicListener;

import java.util.ArrayList;

/** AdapterCollections for the one-column collection screen: each ad as a wide banner row. */
public class Adapter2ndCollections extends AdapterCollections {

    public Adapter2ndCollections(Context mContext, OnCustomItemClicListener listener, ArrayList<ModelCollection> detail) {
        super(mContext, listener, detail);
        rowLayout = R.layout.row_2nd_collection;
    }
}
