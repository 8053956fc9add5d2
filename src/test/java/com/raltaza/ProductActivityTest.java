/*
 * Checks the product list screen on its two paths, a collection id or a product group id, and how
 * add, plus and minus on a row change the server cart and the badge. open builds the screen with
 * the given ids, waits for an adapter or a toast, then lays the list out so rows can be read.
 * badge reports the badge text, or "hidden" when the badge is not visible.
 */
package com.raltaza;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.raltaza.activity.LoginActivity;
import com.raltaza.activity.ProductActivity;
import com.raltaza.utils.AppUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class ProductActivityTest extends ShopTestBase {

    private ProductActivity activity;
    private RecyclerView rv;

    private void open(String collectiondetailid, String productgroupid) throws Exception {
        Intent intent = new Intent(context, ProductActivity.class).putExtra("title", "Deal of the day")
                .putExtra("collectiondetailid", collectiondetailid).putExtra("productgroupid", productgroupid);
        activity = Robolectric.buildActivity(ProductActivity.class, intent).setup().get();
        rv = activity.findViewById(R.id.rvProducts);
        // The toast branch covers an unknown group, which sets no adapter; laying out a list with
        // no adapter just gives no holders.
        waitFor(() -> rv.getAdapter() != null || ShadowToast.getLatestToast() != null);
        layout();
    }

    private void layout() {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
    }

    private View row(int position, int id) {
        return rv.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private String badge() {
        TextView badge = activity.findViewById(R.id.tvCartCount);
        // "hidden" covers both GONE and INVISIBLE, so a single string compare checks the badge
        // state.
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "hidden";
    }

    /** Add, change the quantity and remove from a collection's products: server cart and badge follow. */
    @Test
    public void collectionProductsChangeTheCartAndTheBadge() throws Exception {
        logIn();
        open("21", "");
        assertEquals(5, rv.getAdapter().getItemCount());
        assertEquals("Full Cream Milk 1 L", ((TextView) row(0, R.id.tvProductName)).getText().toString());
        assertEquals("hidden", badge());

        // The first add on row 0 puts 1201x1 in the cart and sets the badge to 1.
        row(0, R.id.rlAddToCart).performClick();
        waitFor(() -> badge().equals("1"));
        assertEquals("1201x1", cart());
        assertEquals(1, AppUtils.getCartCount(context));

        row(0, R.id.rlAdd).performClick();
        waitFor(() -> cart().equals("1201x2"));
        assertEquals("2", ((TextView) row(0, R.id.txtCartCount)).getText().toString());
        // Plus then minus goes to 1201x2 and back to 1201x1; the badge stays 1 because it counts
        // lines, not units.
        row(0, R.id.rlRemove).performClick();
        waitFor(() -> cart().equals("1201x1"));
        assertEquals("1", badge());

        // Removing the last unit deletes the line, so the badge hides, the count becomes 0 and the
        // row shows its add button again.
        row(0, R.id.rlRemove).performClick();
        waitFor(() -> badge().equals("hidden"));
        assertEquals("", cart());
        assertEquals(0, AppUtils.getCartCount(context));
        assertEquals(View.VISIBLE, row(0, R.id.rlAddToCart).getVisibility());
    }

    /** Add while logged out opens login for result; after login the list shows the customer's cart. */
    @Test
    public void addWhileLoggedOutOpensLoginThenReloads() throws Exception {
        open("21", "");
        row(1, R.id.rlAddToCart).performClick();
        // A logged-out add starts login for result with request code 101 and adds nothing.
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(101, login.requestCode);
        assertEquals("", cart());

        logIn();
        post(R.string.url_mobileaddtocart, "customerid", "501", "merchantid", "1", "productmodelid", "1301", "quantity", "3");
        RecyclerView.Adapter before = rv.getAdapter();
        // Result 200 is the code a successful login sets; the screen reloads into a new adapter,
        // and row 1 shows the quantity 3 of model 1301 posted just before.
        shadowOf(activity).receiveResult(login.intent, 200, null);
        waitFor(() -> rv.getAdapter() != before);
        layout();
        assertEquals(View.VISIBLE, row(1, R.id.llAddToCart).getVisibility());
        assertEquals("3", ((TextView) row(1, R.id.txtCartCount)).getText().toString());
    }

    /** With no collection id the product group is listed; an unknown group shows the message. */
    @Test
    public void productGroupPathListsTheGroup() throws Exception {
        // An empty collection id selects the group path; in group 3, row 1 is out of stock while
        // row 0 can be added.
        open("", "3");
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("Floor Cleaner 1 L", ((TextView) row(1, R.id.tvProductName)).getText().toString());
        assertEquals(View.VISIBLE, row(1, R.id.txtOutOfStock).getVisibility());
        assertEquals(View.VISIBLE, row(0, R.id.rlAddToCart).getVisibility());

        open("", "99");
        assertEquals("No such product group", ShadowToast.getTextOfLatestToast());
        assertEquals(null, rv.getAdapter());
    }
}
