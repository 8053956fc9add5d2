package com.raltaza.asyntask;

import android.content.Context;

import org.apache.http.NameValuePair;

import java.util.List;

/** The same POST as AsyncPostDataResponse, without the progress dialog. */
public class AsyncPostDataResponseNoProgress extends AsyncPostDataResponse {

    public AsyncPostDataResponseNoProgress(Context context, int requestCode, List<NameValuePair> params, String url) {
        super(context, requestCode, params, url, false);
    }
}
