package com.raltaza;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.raltaza.activity.CategoryProductListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CategoryProductListActivityTest extends ShopTestBase {

    private RecyclerView rv;

    /** Scrolls the grid to its last row and lays it out, as a fling to the end would. */
    private void scrollToEnd() {
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
    }

    private String name(int position) {
        View row = rv.findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) row.findViewById(R.id.tvProductName)).getText().toString();
    }

    /** Pages of 32: scrolling to the end loads the next page; an empty page stops loading. */
    @Test
    public void pagesByThirtyTwoUntilAnEmptyPage() throws Exception {
        Intent intent = new Intent(context, CategoryProductListActivity.class)
                .putExtra("subsubcatid", "11").putExtra("title", "Chips");
        CategoryProductListActivity activity = Robolectric.buildActivity(CategoryProductListActivity.class, intent).setup().get();
        rv = activity.findViewById(R.id.rvProducts);
        View spinner = activity.findViewById(R.id.progressBar1);
        waitFor(() -> rv.getAdapter().getItemCount() > 0);
        assertEquals(32, rv.getAdapter().getItemCount());
        assertEquals("Chips", ((TextView) activity.findViewById(R.id.txtTitle)).getText().toString());

        scrollToEnd();
        assertEquals(33, rv.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, spinner.getVisibility());
        waitFor(() -> rv.getAdapter().getItemCount() == 40);
        scrollToEnd();
        assertEquals("Chilli Banana Chips 100 g", name(39));
        assertEquals(41, rv.getAdapter().getItemCount());
        waitFor(() -> rv.getAdapter().getItemCount() == 40 && spinner.getVisibility() == View.GONE);

        scrollToEnd();
        assertEquals(40, rv.getAdapter().getItemCount());
        assertEquals(View.GONE, spinner.getVisibility());
    }
}
