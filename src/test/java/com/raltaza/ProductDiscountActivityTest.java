/*
 * Checks the discount list's paging and what a tap on an item opens. The list needs no waitFor:
 * ten items are there right after setup, and the next ten come when the main looper's clock is
 * moved on two seconds. Only ProductActivity, opened by the tap, is waited for.
 */
package com.raltaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raltaza.activity.ProductActivity;
import com.raltaza.activity.ProductDiscountActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class ProductDiscountActivityTest extends ShopTestBase {

    private RecyclerView rv;

    /**
     * The viewport is 400 pixels high, so only rows that fit, or were scrolled to, get view
     * holders, and every lookup by position must follow a layout.
     */
    private void layout() {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 400);
    }

    /**
     * scrollToPosition only takes effect at the next layout, hence the layout after it.
     */
    private void scrollTo(int position) {
        rv.scrollToPosition(position);
        layout();
    }

    private String text(int position, int id) {
        return ((TextView) rv.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    /** Scrolling to the end loads ten more items once, with a loading row meanwhile, then re-arms. */
    @Test
    public void scrollingToTheEndLoadsMore() {
        ProductDiscountActivity activity = Robolectric.buildActivity(ProductDiscountActivity.class).setup().get();
        rv = activity.findViewById(R.id.recycler_view_landing);
        layout();
        assertEquals(10, rv.getAdapter().getItemCount());
        assertEquals("Kids Essential0", text(0, R.id.txtItemName));
        assertEquals("40-70%", text(0, R.id.txtItemDiscount));

        // Showing the last item, 9, appends a loading row, so the count goes from 10 to 11.
        scrollTo(9);
        assertEquals(11, rv.getAdapter().getItemCount());
        // Showing the loading row itself starts no second load, and the count stays 11.
        scrollTo(10);
        assertEquals(11, rv.getAdapter().getItemCount());
        assertTrue(rv.findViewHolderForAdapterPosition(10).itemView instanceof ProgressBar);

        // Two seconds of delayed main-looper work replace the loading row with ten items: 11 - 1 +
        // 10 = 20.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        layout();
        assertEquals(20, rv.getAdapter().getItemCount());
        assertEquals("Kids Essential11", text(10, R.id.txtItemName));
        // Loading is armed again: reaching the new last item, 19, appends another loading row,
        // giving 21.
        scrollTo(19);
        assertEquals(21, rv.getAdapter().getItemCount());
    }

    /** A tap opens the item's product group, which ProductActivity then lists. */
    @Test
    public void tapOpensTheItemsProductGroup() throws Exception {
        ProductDiscountActivity activity = Robolectric.buildActivity(ProductDiscountActivity.class).setup().get();
        rv = activity.findViewById(R.id.recycler_view_landing);
        layout();
        rv.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.llItem).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProductActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("", next.getStringExtra("collectiondetailid"));
        assertEquals("2", next.getStringExtra("productgroupid"));

        ProductActivity products = Robolectric.buildActivity(ProductActivity.class, next).setup().get();
        RecyclerView list = products.findViewById(R.id.rvProducts);
        // The test waits for the adapter, which appears after the server answers for group 2 with
        // its six products.
        waitFor(() -> list.getAdapter() != null);
        assertEquals(6, list.getAdapter().getItemCount());
    }
}
