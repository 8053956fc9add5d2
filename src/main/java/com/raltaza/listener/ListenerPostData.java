package com.raltaza.listener;

/** Receives the reply of an AsyncPostDataResponse, tagged with the caller's request code. */
public interface ListenerPostData {
    void onPostRequestSucess(int requestCode, String response);

    void onPostRequestFailed(int requestCode, String message);
}
