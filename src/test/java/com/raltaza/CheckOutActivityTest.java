/*
 * Robolectric tests of checkout against the shop test server. Before each test, customer 501 is
 * logged in with two products in the cart. Each test opens checkout for a saved address the way
 * the address list does, then taps options and reads back the five amount fields, which the server
 * recomputes after each change. settle waits for the progress bar to hide after every request. The
 * tests cover delivery versus pickup by pincode, fast delivery, card payment, coupons typed or
 * picked from offers, and the checks Continue makes before sending an order.
 */
package com.raltaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.raltaza.activity.AvailableStoreOffersActivity;
import com.raltaza.activity.CheckOutActivity;
import com.raltaza.activity.MyOrdersActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CheckOutActivityTest extends ShopTestBase {
    private CheckOutActivity checkout;

    @Before
    public void fillTheCart() throws Exception {
        logIn();
        post(R.string.url_mobileaddtocart, "customerid", "501", "merchantid", "1", "productmodelid", "1301", "quantity", "2");
        post(R.string.url_mobileaddtocart, "customerid", "501", "merchantid", "1", "productmodelid", "1201", "quantity", "2");
    }

    /** Opens checkout for a saved address as the address list does; the cart holds 2 x 1301, 2 x 1201 (394). */
    private void open(String addressId) throws Exception {
        // add_data carries the whole address object as JSON, and pincode repeats its zipcode
        // separately.
        JSONObject address = post(R.string.url_get_customer_address, "customerid", "501", "customeraddressid", addressId)
                .getJSONObject("data").getJSONArray("address").getJSONObject(0);
        Intent intent = new Intent(context, CheckOutActivity.class)
                .putExtra("pincode", address.getString("zipcode")).putExtra("add_data", address.toString());
        checkout = Robolectric.buildActivity(CheckOutActivity.class, intent).setup().get();
        settle();
    }

    private void settle() throws InterruptedException {
        // Called after each action that sends a request; the bar turning GONE is how the tests
        // know the reply has been applied.
        waitFor(() -> checkout.findViewById(R.id.progressbar).getVisibility() == View.GONE);
    }

    private void tap(int id) throws InterruptedException {
        View view = checkout.findViewById(id);
        // checkedPerformClick fails the test when the view is hidden or disabled, which plain
        // performClick would not.
        shadowOf(view).checkedPerformClick();
        settle();
    }

    private String text(int id) {
        return ((TextView) checkout.findViewById(id)).getText().toString();
    }

    /** Subtotal, discount, shipping, wallet and payable as shown. */
    private String amounts() {
        return text(R.id.tvTotalPrice) + " | " + text(R.id.tvDiscount) + " | " + text(R.id.tvShippingCharge)
                + " | " + text(R.id.tvPaidfromWallet) + " | " + text(R.id.tvAmountPayable);
    }

    private void applyCoupon(String code) throws InterruptedException {
        ((EditText) checkout.findViewById(R.id.edtCouponCode)).setText(code);
        tap(R.id.btnApply);
    }

    /** Picks a slot, agrees to the terms and continues; returns the screen the order opened. */
    private Intent placeOrder() throws InterruptedException {
        ((RadioGroup) checkout.findViewById(R.id.rgSlots)).check(R.id.rbSlot1);
        tap(R.id.rlTermsAndConditions);
        tap(R.id.rlContinue);
        // Continue shows a dialog while the order is sent, and its closing marks the end of that
        // request.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        Intent next = shadowOf(checkout).getNextStartedActivity();
        // If no screen opened, the latest toast becomes the assertion message, showing why.
        assertNotNull(ShadowToast.getTextOfLatestToast(), next);
        return next;
    }

    // The amounts the server computes for the address's pincode, with delivery and fast delivery offered.
    @Test
    public void showsTheAmountsForThePincode() throws Exception {
        open("601");
        assertEquals("Flat 3, Lotus Court", text(R.id.tvAddLine1));
        // 394 subtotal, no coupon, 40 shipping and 50 from the wallet give 394 + 40 - 50 = 384.
        assertEquals("₹ 394 | -₹ 0 | ₹ 40 | -₹ 50 | ₹ 384", amounts());
        assertEquals("₹ 384", text(R.id.tvBtnTotal));
        assertEquals("COD", text(R.id.rbCOD));
        assertEquals(View.VISIBLE, checkout.findViewById(R.id.rlSuperFastDelivery).getVisibility());
        assertEquals(View.VISIBLE, checkout.findViewById(R.id.cvSlotsDelivery).getVisibility());
    }

    // A pincode without delivery forces pickup, says why and hides fast delivery.
    @Test
    public void pincodeWithoutDeliveryForcesPickup() throws Exception {
        post(R.string.url_add_customer_address, "customerid", "501", "customeraddressid", "", "address1", "Flat 1",
                "address2", "Fort", "city", "Mumbai", "state", "Maharashtra", "zipcode", "400001");
        open("1001");
        // Pincode 400001 has no delivery in the server data, so the shipping option is disabled
        // and pickup is forced.
        assertEquals("(Delivery is not available on pincode 400001, please pick up from the shop)", text(R.id.txtShippingMsg));
        assertFalse(checkout.findViewById(R.id.rlShippingOption).isEnabled());
        assertEquals("Cash on Pick Up", text(R.id.rbCOD));
        // Pickup makes shipping free: 394 - 0 - 50 = 344.
        assertEquals("₹ 394 | -₹ 0 | Free | -₹ 50 | ₹ 344", amounts());
        assertEquals(View.GONE, checkout.findViewById(R.id.rlSuperFastDelivery).getVisibility());
    }

    // Pickup, shipping, fast delivery and card payment each reload the amounts from the server.
    @Test
    public void optionsReloadTheAmounts() throws Exception {
        open("601");
        tap(R.id.rlPickup);
        assertEquals("Cash on Pick Up", text(R.id.rbCOD));
        assertEquals("₹ 394 | -₹ 0 | Free | -₹ 50 | ₹ 344", amounts());
        tap(R.id.rlShippingOption);
        assertEquals("₹ 394 | -₹ 0 | ₹ 40 | -₹ 50 | ₹ 384", amounts());
        tap(R.id.rlSuperFastDelivery);
        // Fast delivery raises shipping from 40 to 70: 394 + 70 - 50 = 414.
        assertEquals("₹ 394 | -₹ 0 | ₹ 70 | -₹ 50 | ₹ 414", amounts());
        // This adds to the existing quantity: the next reload shows 456 = 394 + 62, the price of
        // one more 1201.
        post(R.string.url_mobileaddtocart, "customerid", "501", "merchantid", "1", "productmodelid", "1201", "quantity", "1");
        tap(R.id.rbCardPayment);
        // 456 + 70 - 50 = 476; fast delivery stays chosen across the reload.
        assertEquals("₹ 456 | -₹ 0 | ₹ 70 | -₹ 50 | ₹ 476", amounts());
        assertEquals("₹ 476", text(R.id.tvBtnTotal));
    }

    // A code is required; an invalid one gives the server's reason; a valid one applies and can be removed.
    @Test
    public void appliesAndRemovesACoupon() throws Exception {
        open("601");
        // An empty code is refused on the screen before any request.
        tap(R.id.btnApply);
        assertEquals("Please enter coupon code", ShadowToast.getTextOfLatestToast());
        applyCoupon("BIG100");
        // BIG100 needs an order of 800, more than the 394 subtotal. The reason text comes from the
        // server.
        assertEquals("Coupon BIG100 needs an order of at least 800", ShadowToast.getTextOfLatestToast());
        assertEquals("Apply", text(R.id.btnApply));
        assertEquals(View.GONE, checkout.findViewById(R.id.txtCouponDiscount).getVisibility());
        assertEquals("₹ 384", text(R.id.tvAmountPayable));

        applyCoupon("SAVE50");
        assertEquals("Coupon SAVE50 applied", ShadowToast.getTextOfLatestToast());
        assertEquals("(coupon applied saved 50)", text(R.id.txtCouponDiscount));
        // 394 - 50 + 40 - 50 = 334.
        assertEquals("₹ 394 | -₹ 50 | ₹ 40 | -₹ 50 | ₹ 334", amounts());
        assertEquals("Remove", text(R.id.btnApply));
        assertFalse(checkout.findViewById(R.id.edtCouponCode).isEnabled());

        // The same button now removes the coupon, clears the field and enables it again.
        tap(R.id.btnApply);
        assertEquals("Apply", text(R.id.btnApply));
        assertEquals("", text(R.id.edtCouponCode));
        assertTrue(checkout.findViewById(R.id.edtCouponCode).isEnabled());
        assertEquals(View.GONE, checkout.findViewById(R.id.txtCouponDiscount).getVisibility());
        assertEquals("₹ 394 | -₹ 0 | ₹ 40 | -₹ 50 | ₹ 384", amounts());

        // A code typed after the removal but not applied is not sent with the order.
        ((EditText) checkout.findViewById(R.id.edtCouponCode)).setText("SAVE50");
        assertEquals(MyOrdersActivity.class.getName(), placeOrder().getComponent().getClassName());
    }

    // A coupon picked from the store's offers comes back to checkout and is applied.
    @Test
    public void appliesACouponPickedFromTheOffers() throws Exception {
        open("601");
        tap(R.id.tvCoupons);
        ShadowActivity.IntentForResult started = shadowOf(checkout).getNextStartedActivityForResult();
        // The offers screen is started for a result and then built from that same intent, so it
        // sees ischeckout.
        assertEquals("1", started.intent.getStringExtra("ischeckout"));
        AvailableStoreOffersActivity offers = Robolectric.buildActivity(AvailableStoreOffersActivity.class, started.intent).setup().get();
        ListView list = offers.findViewById(R.id.lvOffers);
        // Row 2 of the offers list holds TEA20 in the server data.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        // The offers screen answers with result code 511, and that same code is fed back to
        // checkout below.
        assertEquals(511, shadowOf(offers).getResultCode());
        assertEquals("TEA20", shadowOf(offers).getResultIntent().getStringExtra("couponcode"));

        // Hands the offers result to checkout as the platform would, and checkout applies the code
        // itself.
        shadowOf(checkout).receiveResult(started.intent, 511, shadowOf(offers).getResultIntent());
        settle();
        assertEquals("TEA20", text(R.id.edtCouponCode));
        assertEquals("(coupon applied saved 20)", text(R.id.txtCouponDiscount));
        // TEA20 saves 20: 394 - 20 + 40 - 50 = 364.
        assertEquals("₹ 394 | -₹ 20 | ₹ 40 | -₹ 50 | ₹ 364", amounts());
    }

    // Pickup chosen before a coupon is applied stays pickup, and the order goes through at that total.
    @Test
    public void pickupStaysWhenACouponIsApplied() throws Exception {
        open("601");
        tap(R.id.rlPickup);
        applyCoupon("SAVE50");
        assertEquals("Cash on Pick Up", text(R.id.rbCOD));
        // Pickup survives the coupon reload: 394 - 50 + 0 - 50 = 294.
        assertEquals("₹ 394 | -₹ 50 | Free | -₹ 50 | ₹ 294", amounts());
        assertEquals(MyOrdersActivity.class.getName(), placeOrder().getComponent().getClassName());
        // The order stored on the server carries the same 294 that was shown.
        JSONObject order = post(R.string.url_my_orders, "customerid", "501").getJSONObject("data").getJSONArray("orders").getJSONObject(0);
        assertEquals("294", order.getString("amount"));
    }

    // Continue checks the delivery slot, then the payment method, then the terms, before sending.
    @Test
    public void continueChecksSlotThenPaymentThenTerms() throws Exception {
        open("601");
        RadioGroup payment = checkout.findViewById(R.id.rgPaymentMethod);
        // Clears the payment choice so the second check has something to refuse.
        payment.clearCheck();
        tap(R.id.rlContinue);
        assertEquals("Please select delivery slot", ShadowToast.getTextOfLatestToast());
        ((RadioGroup) checkout.findViewById(R.id.rgSlots)).check(R.id.rbSlot2);
        tap(R.id.rlContinue);
        assertEquals("Please select payment method", ShadowToast.getTextOfLatestToast());
        payment.check(R.id.rbCOD);
        tap(R.id.rlContinue);
        assertEquals("Please check terms and condtions", ShadowToast.getTextOfLatestToast());
        // No screen started and both cart lines still on the server show that no order was sent.
        assertNull(shadowOf(checkout).peekNextStartedActivity());
        assertEquals(2, post(R.string.url_mobile_view_cart, "customerid", "501", "merchantid", "1")
                .getJSONObject("data").getJSONArray("product").length());
    }
}
