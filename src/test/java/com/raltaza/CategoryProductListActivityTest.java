/*
 * Robolectric tests of the category product grid against the shop test server. The first page
 * holds 32 products. Scrolling to the end adds a one-row footer and shows a spinner while the next
 * page loads, and the grid stays at 40 once a page comes back empty. Further tests check that a
 * login started from add to cart reloads from page one with cart quantities, and that a page which
 * failed, or was skipped offline, is requested again by a later scroll.
 */
package com.raltaza;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.raltaza.activity.CategoryProductListActivity;
import com.raltaza.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;

import shopserver.ShopServer;

public class CategoryProductListActivityTest extends ShopTestBase {

    private RecyclerView rv;

    /** Scrolls the grid to its last row and lays it out, as a fling to the end would. */
    private void scrollToEnd() {
        // The last adapter position includes any footer row.
        scrollTo(rv.getAdapter().getItemCount() - 1);
    }

    private void scrollTo(int position) {
        rv.scrollToPosition(position);
        // Robolectric runs no layout pass by itself, so the grid is measured and laid out at a
        // fixed 1080 x 1920. Rows are bound, and scroll listeners hear of the new visible range,
        // only after this pass.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
    }

    /** Opens sub-sub-category 11 as "Chips" and waits for its first page. */
    private CategoryProductListActivity openChips() throws Exception {
        Intent intent = new Intent(context, CategoryProductListActivity.class)
                .putExtra("subsubcatid", "11").putExtra("title", "Chips");
        CategoryProductListActivity activity = Robolectric.buildActivity(CategoryProductListActivity.class, intent).setup().get();
        rv = activity.findViewById(R.id.rvProducts);
        // The first page arrives on a background thread after setup returns, hence the wait.
        waitFor(() -> rv.getAdapter().getItemCount() > 0);
        return activity;
    }

    private String name(int position) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so callers
        // scroll to the row before reading its name.
        View row = rv.findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) row.findViewById(R.id.tvProductName)).getText().toString();
    }

    /** Pages of 32: scrolling to the end loads the next page; an empty page stops loading. */
    @Test
    public void pagesByThirtyTwoUntilAnEmptyPage() throws Exception {
        CategoryProductListActivity activity = openChips();
        View spinner = activity.findViewById(R.id.progressBar1);
        assertEquals(32, rv.getAdapter().getItemCount());
        assertEquals("Chips", ((TextView) activity.findViewById(R.id.txtTitle)).getText().toString());

        scrollToEnd();
        // 33 = 32 products plus the footer row, which is added at once when the listener fires.
        assertEquals(33, rv.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, spinner.getVisibility());
        // 40 = 32 + 8: the second page holds 8 products, and its arrival replaces the footer.
        waitFor(() -> rv.getAdapter().getItemCount() == 40);
        scrollToEnd();
        assertEquals("Chilli Banana Chips 100 g", name(39));
        // 41 = 40 products plus a new footer: a short page does not end paging, but the empty
        // third page does.
        assertEquals(41, rv.getAdapter().getItemCount());
        waitFor(() -> rv.getAdapter().getItemCount() == 40 && spinner.getVisibility() == View.GONE);

        scrollToEnd();
        // After the empty page the listener reports the last page, so no footer or spinner
        // appears.
        assertEquals(40, rv.getAdapter().getItemCount());
        assertEquals(View.GONE, spinner.getVisibility());
    }

    /** Add while logged out opens login; once logged in the first page loads again, with the cart, and pages on. */
    @Test
    public void loginReloadsTheFirstPage() throws Exception {
        CategoryProductListActivity activity = openChips();
        View spinner = activity.findViewById(R.id.progressBar1);
        scrollToEnd();
        waitFor(() -> rv.getAdapter().getItemCount() == 40);
        scrollToEnd();
        waitFor(() -> rv.getAdapter().getItemCount() == 40 && spinner.getVisibility() == View.GONE);
        scrollTo(0);
        // Row 3 of page one. Add to cart while logged out starts LoginActivity instead of adding.
        rv.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.rlAddToCart).performClick();
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        logIn();
        // Two of model 1104 go into customer 501's cart on the server, which is why the reloaded
        // row 3 shows 2.
        post(R.string.url_mobileaddtocart, "customerid", "501", "merchantid", "1", "productmodelid", "1104", "quantity", "2");
        // Delivering the login result makes the activity drop its 40 rows and fetch page one
        // again, which brings the count back to 32.
        shadowOf(activity).receiveResult(login, 200, null);
        waitFor(() -> rv.getAdapter().getItemCount() == 32);
        scrollTo(0);
        assertEquals("Classic Salted Potato Chips 100 g", name(0));
        View row = rv.findViewHolderForAdapterPosition(3).itemView;
        assertEquals("2", ((TextView) row.findViewById(R.id.txtCartCount)).getText().toString());
        scrollToEnd();
        waitFor(() -> rv.getAdapter().getItemCount() == 40);
    }

    /** A page that fails, or finds no network, takes its footer and spinner away; the next scroll asks for that page again. */
    @Test
    public void aFailedPageIsAskedForAgain() throws Exception {
        CategoryProductListActivity activity = openChips();
        View spinner = activity.findViewById(R.id.progressBar1);
        // With the server stopped, the page request fails, and the toast shows that the failure
        // reached the screen.
        server.stop();
        scrollToEnd();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        // Back to 32 because the footer added for the failed page was removed.
        assertEquals(32, rv.getAdapter().getItemCount());
        assertEquals(View.GONE, spinner.getVisibility());

        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Scrolling to the top and back to the end makes the listener fire again for the same
        // page.
        scrollTo(0);
        scrollToEnd();
        assertEquals(32, rv.getAdapter().getItemCount());
        assertEquals(View.GONE, spinner.getVisibility());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // The server restarts on the port of the app's base url, since that url is fixed in
        // resources.
        server = ShopServer.start(new URL(context.getString(R.string.url_base)).getPort());
        scrollTo(0);
        scrollToEnd();
        waitFor(() -> rv.getAdapter().getItemCount() == 40);
        scrollToEnd();
        assertEquals("Chilli Banana Chips 100 g", name(39));
    }
}
