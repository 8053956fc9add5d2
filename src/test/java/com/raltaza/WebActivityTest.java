/*
 * Builds WebActivity with a "title" and a "url" extra and checks the action-bar title. Through
 * Robolectric's WebView shadow it also checks the last URL passed to the WebView, rather than any
 * page the view shows.
 */
package com.raltaza;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.raltaza.activity.WebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WebActivityTest extends ShopTestBase {

    @Test
    public void showsTheTitleAndLoadsTheUrl() {
        String url = context.getString(R.string.url_base_local) + "return-policy";
        Intent intent = new Intent(context, WebActivity.class)
                .putExtra("title", "Return policy").putExtra("url", url);
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();

        assertEquals("Return policy", activity.getSupportActionBar().getTitle());
        WebView web = activity.findViewById(R.id.webView);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
    }
}
