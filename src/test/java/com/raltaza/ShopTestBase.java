package com.raltaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.raltaza.utils.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.function.BooleanSupplier;

import shopserver.ShopServer;

/**
 * Starts the server stand-in (stubs/) on the port that url_base names for each test, and gives the
 * tests a way to wait for the app's replies and to ask the server what it holds.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTestBase {
    protected static final String PHONE = "9876543210";
    protected static final String PASSWORD = "asha1234";

    protected ShopServer server;
    protected Context context;

    @Before
    public void startServer() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = ShopServer.start(new URL(context.getString(R.string.url_base)).getPort());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper, where the app's requests answer, until the condition holds. */
    protected void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for the app");
            }
            Thread.sleep(20);
        }
    }

    /** Posts to the server as the app does and returns the reply's commandResult. */
    protected JSONObject post(int urlName, String... keysAndValues) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=')
                    .append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
        }
        URL url = new URL(context.getString(R.string.url_base) + context.getString(urlName));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            in.transferTo(reply);
        }
        return new JSONObject(reply.toString("UTF-8")).getJSONObject("commandResult");
    }

    /** The seeded customer's cart at the server as "model x quantity" lines. */
    protected String cart() {
        try {
            JSONArray lines = post(R.string.url_mobile_view_cart, "customerid", "501", "merchantid", "1")
                    .getJSONObject("data").getJSONArray("product");
            String out = "";
            for (int i = 0; i < lines.length(); i++) {
                out += " " + lines.getJSONObject(i).getString("model_id") + "x" + lines.getJSONObject(i).getString("cartqty");
            }
            return out.trim();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Logs the seeded customer in at the server and keeps the session as LoginActivity does. */
    protected void logIn() throws Exception {
        JSONObject user = post(R.string.url_login, "phone", PHONE, "password", PASSWORD)
                .getJSONObject("data").getJSONObject("user");
        AppUtils.setUserId(context, user.getString("Id"));
        AppUtils.setLoginToken(context, user.getString("logintoken"));
        AppUtils.setUsermobile(context, PHONE);
    }

    /** Binds an out-of-stock row and then an in-stock one to the same holder, as a recycled row is; the label must go. */
    protected void assertRecycledRowDropsTheOutOfStockLabel(RecyclerView list, int outOfStock, int inStock) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, outOfStock);
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.txtOutOfStock).getVisibility());
        adapter.bindViewHolder(holder, inStock);
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.txtOutOfStock).getVisibility());
    }
}
