/*
 * Checks the cart screen against the server cart: the listing, a quantity change, a removal, the
 * badge count, the continue button and the result the screen sets. open only builds the screen, so
 * callers wait for the adapter and call layout before row can reach any holder.
 */
package com.raltaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.raltaza.activity.MyCartActivity;
import com.raltaza.activity.SelectAddressActivity;
import com.raltaza.utils.AppUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MyCartActivityTest extends ShopTestBase {

    private MyCartActivity activity;
    private RecyclerView rv;

    private void open() {
        activity = Robolectric.buildActivity(MyCartActivity.class).setup().get();
        rv = activity.findViewById(R.id.rvCart);
    }

    private void layout() {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
    }

    private View row(int position, int id) {
        return rv.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private void add(String model, String quantity) throws Exception {
        // Adds one line for customer 501 at merchant 1; cart() then reports the lines as model x
        // quantity, for example "1301x3 1201x1".
        post(R.string.url_mobileaddtocart, "customerid", "501", "merchantid", "1", "productmodelid", model, "quantity", quantity);
    }

    /** The server's cart is listed; quantity and remove change it; the result asks for a reload. */
    @Test
    public void changesTheCartAndReturnsReload() throws Exception {
        logIn();
        add("1301", "2");
        add("1201", "1");
        open();
        waitFor(() -> rv.getAdapter() != null);
        layout();
        assertEquals(2, rv.getAdapter().getItemCount());
        // Row 0 is model 1301 with quantity 2, from the first add.
        assertEquals("Assam Tea", ((TextView) row(0, R.id.tvProductName)).getText().toString());
        assertEquals("2", ((TextView) row(0, R.id.txtCartCount)).getText().toString());
        assertEquals(2, AppUtils.getCartCount(context));
        // The result stays RESULT_CANCELED until the cart is changed.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());

        // Add on row 0 raises 1301 from 2 to 3; the screen then sets result 511 with reload true,
        // which is the signal the wait watches for.
        row(0, R.id.rlAdd).performClick();
        waitFor(() -> shadowOf(activity).getResultCode() == 511);
        assertEquals("1301x3 1201x1", cart());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("reload", false));

        // A removal puts in a new adapter, so the wait compares adapter objects; removing row 1
        // deletes the 1201 line, whose quantity was 1.
        RecyclerView.Adapter before = rv.getAdapter();
        row(1, R.id.rlRemove).performClick();
        waitFor(() -> rv.getAdapter() != before);
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("1301x3", cart());
        assertEquals(1, AppUtils.getCartCount(context));

        activity.findViewById(R.id.btnContinue).performClick();
        assertEquals(SelectAddressActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** An empty cart says so, offers no way on and resets a stale badge count. */
    @Test
    public void emptyCartHidesContinue() throws Exception {
        logIn();
        // A stale badge value of 3 against an empty server cart; the screen must reset it to 0.
        AppUtils.setCartCount(context, 3);
        open();
        waitFor(() -> rv.getAdapter() != null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txtNoData).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btnContinue).getVisibility());
        assertEquals(0, AppUtils.getCartCount(context));
    }
}
