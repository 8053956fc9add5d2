/*
 * Each instance sends one form-encoded POST and reports the result to the Context that created it,
 * which must implement ListenerPostData. The constructor calls execute() itself. onPreExecute may
 * put up a dialog, doInBackground encodes the pairs, sends them and reads the reply, and
 * onPostExecute closes the dialog and picks a callback. The field responseCode carries the outcome
 * from the worker thread to the main thread: only 200 counts as success, and 0 marks an exception.
 */
package com.raltaza.asyntask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.raltaza.listener.ListenerPostData;

import org.apache.http.NameValuePair;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Posts the pairs form-encoded to url as soon as it is constructed, showing a progress dialog
 * meanwhile. The reply goes to ((ListenerPostData) context) on the main thread:
 * onPostRequestSucess(requestCode, body) on HTTP 200, else onPostRequestFailed(requestCode, message).
 */
public class AsyncPostDataResponse extends AsyncTask<Void, Void, String> {

    Context context;
    int requestCode;
    List<NameValuePair> params;
    String url;
    boolean showProgress;
    /**
     * Set by doInBackground and read by onPostExecute to choose between the success and failure
     * callbacks.
     */
    int responseCode;
    /**
     * Created only when showProgress is true, and onPostExecute dismisses it under the same check,
     * so a null dialog is never touched.
     */
    ProgressDialog progressDialog;

    public AsyncPostDataResponse(Context context, int requestCode, List<NameValuePair> params, String url) {
        this(context, requestCode, params, url, true);
    }

    /**
     * execute() runs before this constructor returns, so a subclass's own constructor body has not
     * run yet when the task starts.
     */
    protected AsyncPostDataResponse(Context context, int requestCode, List<NameValuePair> params, String url, boolean showProgress) {
        this.context = context;
        this.requestCode = requestCode;
        this.params = params;
        this.url = url;
        this.showProgress = showProgress;
        // AsyncTask requires execute() on the main thread, so these objects must be constructed
        // there, and each instance runs exactly once.
        execute();
    }

    @Override
    protected void onPreExecute() {
        if (showProgress) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    @Override
    protected String doInBackground(Void... voids) {
        try {
            StringBuilder body = new StringBuilder();
            // Example: pairs (a, 1) and (b, x y) give the body a=1&b=x+y, and an empty list sends
            // an empty body.
            for (NameValuePair pair : params) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(pair.getValue(), "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // A stall of 15 s while connecting or 30 s while reading throws into the catch below.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();

            // For any status other than 200 the body is not read, and the message below goes to
            // the failure callback.
            responseCode = connection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                connection.disconnect();
                // Example: a 404 reply calls onPostRequestFailed with "Server error 404", while
                // responseCode keeps 404.
                return "Server error " + responseCode;
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder result = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // Each line gets a trailing newline, so a non-empty reply always ends with '\n'.
                result.append(line).append('\n');
            }
            reader.close();
            connection.disconnect();
            return result.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // Reset to 0 so that an exception raised after a 200 status, while the body is being
            // read, still takes the failure path.
            responseCode = 0;
            return "Could not reach the server";
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (showProgress) {
            progressDialog.dismiss();
        }
        // The cast happens here on the main thread, so a Context that does not implement
        // ListenerPostData throws ClassCastException only at callback time.
        if (responseCode == HttpURLConnection.HTTP_OK) {
            ((ListenerPostData) context).onPostRequestSucess(requestCode, result);
        } else {
            ((ListenerPostData) context).onPostRequestFailed(requestCode, result);
        }
    }
}
