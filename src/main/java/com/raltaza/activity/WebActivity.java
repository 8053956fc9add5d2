/*
 * A WebView screen that closes on the up arrow or the logout broadcast. init registers the
 * receiver and finds the view, so it must run before loadUrl; onDestroy unregisters that same
 * receiver.
 */
package com.raltaza.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.raltaza.R;

/** Shows the page at the "url" extra under the "title" extra. */
public class WebActivity extends AppCompatActivity {
    WebView webView;
    private BroadcastReceiver broadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        init();
        setToolbar();
        // The page is loaded once, on creation; nothing in this class reloads it.
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    private void init() {
        IntentFilter ifi = new IntentFilter();
        ifi.addAction("com.package.ACTION_LOGOUT");
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context paramContext, Intent paramIntent) {
                Log.d("onReceive", "Logout in progress");
                finish();
            }
        };
        // Registered on the activity, so onDestroy must unregister this instance to release it.
        registerReceiver(broadcastReceiver, ifi);
        webView = findViewById(R.id.webView);
        // Links open in this view rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
    }

    private void setToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The title is taken from the launching intent each time the toolbar is set up, not from a
        // fixed string.
        getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcastReceiver);
    }
}
