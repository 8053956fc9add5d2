/*
 * Places orders from the checkout screen with cash on delivery, with card, and with a stale login
 * token. The setup logs in, fills the server cart, fetches address 601 and starts checkout with
 * its pincode and that address as JSON. It then waits for the progress bar to hide before picking
 * a slot and agreeing to the terms. placeOrder clicks continue, waits for the latest dialog to
 * close and returns the next started intent, so each assertion runs after the order request.
 */
package com.raltaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.raltaza.activity.CheckOutActivity;
import com.raltaza.activity.LoginActivity;
import com.raltaza.activity.MyOrdersActivity;
import com.raltaza.activity.SelectAddressActivity;
import com.raltaza.activity.WebActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PlaceOrderTest extends ShopTestBase {
    /**
     * Built anew by openCheckout before each test.
     */
    private CheckOutActivity checkout;

    /** Checkout for address 601 with 2 x 1301 and 2 x 1201 (payable 384), a slot picked, terms agreed. */
    @Before
    public void openCheckout() throws Exception {
        logIn();
        post(R.string.url_mobileaddtocart, "customerid", "501", "merchantid", "1", "productmodelid", "1301", "quantity", "2");
        post(R.string.url_mobileaddtocart, "customerid", "501", "merchantid", "1", "productmodelid", "1201", "quantity", "2");
        // The address object sent as add_data is the first entry of the server's address list for
        // id 601.
        JSONObject address = post(R.string.url_get_customer_address, "customerid", "501", "customeraddressid", "601")
                .getJSONObject("data").getJSONArray("address").getJSONObject(0);
        Intent intent = new Intent(context, CheckOutActivity.class)
                .putExtra("pincode", "411001").putExtra("add_data", address.toString());
        checkout = Robolectric.buildActivity(CheckOutActivity.class, intent).setup().get();
        // The slot and the terms are only set once loading has ended.
        waitFor(() -> checkout.findViewById(R.id.progressbar).getVisibility() == View.GONE);
        ((RadioGroup) checkout.findViewById(R.id.rgSlots)).check(R.id.rbSlot1);
        checkout.findViewById(R.id.rlTermsAndConditions).performClick();
    }

    private Intent placeOrder() throws InterruptedException {
        checkout.findViewById(R.id.rlContinue).performClick();
        // The latest dialog closing is taken as the end of the order request.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return shadowOf(checkout).getNextStartedActivity();
    }

    // Cash on delivery: the order is placed, the cart emptied, the address list closed and the orders screen shows it.
    @Test
    public void cashOnDeliveryPlacesTheOrder() throws Exception {
        // The address list is opened first so the test can check that placing the order also
        // closes it.
        SelectAddressActivity select = Robolectric.buildActivity(SelectAddressActivity.class).setup().get();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        Intent next = placeOrder();
        // The latest toast is the failure message, so a failed check shows why no orders screen
        // opened.
        assertEquals(ShadowToast.getTextOfLatestToast(), MyOrdersActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(checkout.isFinishing());
        waitFor(select::isFinishing);
        assertEquals("", cart());

        MyOrdersActivity orders = Robolectric.buildActivity(MyOrdersActivity.class, next).setup().get();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        ListView list = orders.findViewById(R.id.lvOrders);
        assertEquals(1, list.getAdapter().getCount());
        // Each order row is "Order", the code, four spaces, the rupee amount, a newline and the
        // status.
        assertEquals("Order ORD1001    ₹ 384\nPlaced", list.getAdapter().getItem(0));
    }

    // Card: the order awaits payment and the payment page opens for it with the payable amount.
    @Test
    public void cardPaymentOpensThePaymentPage() throws Exception {
        checkout.findViewById(R.id.rbCardPayment).performClick();
        // Choosing card payment starts another load, so the progress bar is awaited again before
        // placing the order.
        waitFor(() -> checkout.findViewById(R.id.progressbar).getVisibility() == View.GONE);
        Intent next = placeOrder();
        assertEquals(ShadowToast.getTextOfLatestToast(), WebActivity.class.getName(), next.getComponent().getClassName());
        String url = next.getStringExtra("url");
        // Only the start of the URL, with customer 501 and order ORD1001, and its ending with
        // amount 384 are checked; the middle is not.
        assertTrue(url, url.startsWith(context.getString(R.string.url_base_local)
                + "mobilepayment?page=merchant_input&id=501&ordercode=ORD1001&"));
        assertTrue(url, url.endsWith("&amount=384"));
        JSONObject order = post(R.string.url_my_orders, "customerid", "501").getJSONObject("data").getJSONArray("orders").getJSONObject(0);
        assertEquals("Awaiting payment", order.getString("status"));
        // The cart is emptied even while the payment is still awaited.
        assertEquals("", cart());
    }

    // A login token the server no longer accepts: the "expired" message, the login screen, and no order.
    @Test
    public void staleLoginTokenOpensLogin() throws Exception {
        // A second login straight to the server makes the token stored by logIn stale.
        post(R.string.url_login, "phone", PHONE, "password", PASSWORD);
        Intent next = placeOrder();
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("expired"));
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The cart keeps both lines and no order is created.
        assertEquals("1301x2 1201x2", cart());
        assertEquals(0, post(R.string.url_my_orders, "customerid", "501").getJSONObject("data").getJSONArray("orders").length());
    }
}
