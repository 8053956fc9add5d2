/*
 * Opens the contact screen and checks the merchant details and the list of other addresses that it
 * fills from the server. The test waits for the other-address header to become visible and takes
 * that as the sign that the response has been shown. It then lays the list out at 1080x1920 so
 * that its single row has a holder.
 */
package com.raltaza;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.raltaza.activity.ContactUsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ContactUsActivityTest extends ShopTestBase {

    /**
     * Works for both the screen root and a list row, since it only searches below the given
     * parent.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Contact us: the shop's address, name, email, phone and its other addresses. */
    @Test
    public void showsTheMerchantsAddresses() throws Exception {
        ContactUsActivity activity = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
        View header = activity.findViewById(R.id.txtOtherAddress);
        waitFor(() -> header.getVisibility() == View.VISIBLE);
        View screen = activity.findViewById(android.R.id.content);
        // Each address is formatted as comma-joined parts, a space and a newline, then the pincode
        // line; the row at the end repeats this format.
        assertEquals("Address: Green Basket Market, 12 Market Road, Pune, Maharashtra \nPincode: 411001",
                text(screen, R.id.txtAddress));
        assertEquals("Support Phone : 020 4000 1234", text(screen, R.id.txtPhone));
        assertEquals("For any query : \ncare@greenbasket.example", text(screen, R.id.txtQuery));

        RecyclerView rv = activity.findViewById(R.id.rvOtherAddress);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        assertEquals(1, rv.getAdapter().getItemCount());
        View row = rv.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Address: 4 Station Lane, Pune, Maharashtra \nPincode: 411014", text(row, R.id.txtAddress));
        assertEquals("Support Phone : 020 4000 1234", text(row, R.id.txtPhone));
    }
}
