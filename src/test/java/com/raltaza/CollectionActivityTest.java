/*
 * Drives the two collection screens through Robolectric with intent extras and checks what their
 * list shows and which screen a row tap starts. open builds the screen, waits until either the
 * list gets an adapter or a toast appears, and lays the list out at a fixed 1080x1920 size so that
 * row view holders exist. tap and text read holders by adapter position, so they only work after
 * open has done that layout.
 */
package com.raltaza;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.raltaza.activity.Collection2ndActivity;
import com.raltaza.activity.CollectionActivity;
import com.raltaza.activity.ProductActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class CollectionActivityTest extends ShopTestBase {

    /**
     * The wait ends on either outcome because an unknown collection sets no adapter and shows a
     * toast instead; waiting on the adapter alone would never end for that case.
     */
    private Activity open(Class<? extends Activity> screen, Intent extras) throws Exception {
        Intent intent = new Intent(context, screen).putExtras(extras);
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        RecyclerView rv = activity.findViewById(R.id.rvCollections);
        waitFor(() -> rv.getAdapter() != null || ShadowToast.getLatestToast() != null);
        // Layout runs only when there is an adapter; without layout,
        // findViewHolderForAdapterPosition returns null for every row and the helpers below would
        // fail.
        if (rv.getAdapter() != null) {
            rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            rv.layout(0, 0, 1080, 1920);
        }
        return activity;
    }

    private Intent tap(Activity activity, int row) {
        RecyclerView rv = activity.findViewById(R.id.rvCollections);
        // The click goes to the llItem child rather than itemView; the result is the next intent
        // the screen started, or null if the click started nothing.
        rv.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.llItem).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    private String text(Activity activity, int row, int id) {
        RecyclerView rv = activity.findViewById(R.id.rvCollections);
        return ((TextView) rv.findViewHolderForAdapterPosition(row).itemView.findViewById(id)).getText().toString();
    }

    /** The ad collection lists its ads; a tap opens the ad's product group. */
    @Test
    public void adCollectionOpensTheTappedAdsGroup() throws Exception {
        Activity activity = open(CollectionActivity.class,
                new Intent().putExtra("collectiondetailid", "31").putExtra("title", "Top offers"));

        assertEquals("Top offers", ((TextView) activity.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.rvCollections)).getAdapter().getItemCount());
        assertEquals("Party snacks", text(activity, 1, R.id.txtAdname));
        assertEquals("Buy more, save more", text(activity, 1, R.id.txtAdoffer));
        Intent next = tap(activity, 1);
        assertEquals(ProductActivity.class.getName(), next.getComponent().getClassName());
        // An ad tap sends the group id with an empty collection id, which is the product-group
        // path of ProductActivity.
        assertEquals("2", next.getStringExtra("productgroupid"));
        assertEquals("", next.getStringExtra("collectiondetailid"));
    }

    /** A single-banner collection shows its banner; a tap opens the banner's product group. */
    @Test
    public void bannerCollectionOpensItsGroup() throws Exception {
        Activity activity = open(Collection2ndActivity.class, new Intent().putExtra("collectiondetailid", "34")
                .putExtra("title", "Clean home").putExtra("type", "banner"));

        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.rvCollections)).getAdapter().getItemCount());
        assertEquals("Cleaners from Rs 99", text(activity, 0, R.id.txtAdoffer));
        Intent next = tap(activity, 0);
        assertEquals(ProductActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("3", next.getStringExtra("productgroupid"));
        assertEquals("", next.getStringExtra("collectiondetailid"));
    }

    /** An unknown collection shows the server's message in both screens and lists nothing. */
    @Test
    public void unknownCollectionShowsTheMessage() throws Exception {
        for (Class<? extends Activity> screen : java.util.List.of(CollectionActivity.class, Collection2ndActivity.class)) {
            // Clears the toast left by the previous screen; without it, open on the second screen
            // would stop waiting at once on the first screen's toast.
            ShadowToast.reset();
            Activity activity = open(screen, new Intent().putExtra("collectiondetailid", "99").putExtra("type", "banner"));
            assertEquals("No such collection", ShadowToast.getTextOfLatestToast());
            assertEquals(null, ((RecyclerView) activity.findViewById(R.id.rvCollections)).getAdapter());
        }
    }
}
