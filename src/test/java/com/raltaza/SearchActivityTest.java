/*
 * Searches in SearchActivity against the local ShopServer, which returns, in seed order, the
 * products whose lowercased name contains the lowercased keyword. It checks the rows, the empty
 * text and the row cart buttons, both with and without a session.
 */
package com.raltaza;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.raltaza.activity.LoginActivity;
import com.raltaza.activity.SearchActivity;
import com.raltaza.utils.AppUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SearchActivityTest extends ShopTestBase {

    private SearchActivity search;
    private RecyclerView rv;

    /** Searches from a fresh screen and lays the result rows out. */
    private void searchFor(String keyword) throws Exception {
        search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        rv = search.findViewById(R.id.rvProducts);
        ((EditText) search.findViewById(R.id.edtKeyword)).setText(keyword);
        search.findViewById(R.id.btSearch).performClick();
        waitFor(() -> rv.getAdapter() != null);
        // The list is 1920 pixels high so that every result row gets a view holder for view().
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
    }

    private View view(int row, int id) {
        return rv.findViewHolderForAdapterPosition(row).itemView.findViewById(id);
    }

    /** Search: the matching products are listed; no match shows the empty text. */
    @Test
    public void listsTheMatchingProducts() throws Exception {
        searchFor("tea");
        assertEquals(3, rv.getAdapter().getItemCount());
        assertEquals("Assam Tea", ((TextView) view(0, R.id.tvproductName)).getText().toString());
        assertEquals("Green Basket Market", ((TextView) view(0, R.id.tvShopName)).getText().toString());
        assertEquals("Green Tea 25 Bags", ((TextView) view(1, R.id.tvproductName)).getText().toString());
        assertEquals("Masala Tea 100 g", ((TextView) view(2, R.id.tvproductName)).getText().toString());
        assertEquals(View.GONE, search.findViewById(R.id.txtNoData).getVisibility());

        // No product name holds "saffron"; the server still answers success, with an empty list.
        searchFor("saffron");
        assertEquals(0, rv.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, search.findViewById(R.id.txtNoData).getVisibility());
    }

    /** Search: the plus and minus buttons post the new quantity, add puts one in the cart. */
    @Test
    public void cartChangesReachTheServer() throws Exception {
        logIn();
        // Puts two of model 1301 in the cart at the server before the search, so row 0 shows the
        // server's cart quantity, 2.
        post(R.string.url_mobileaddtocart, "customerid", "501", "merchantid", "1", "productmodelid", "1301", "quantity", "2");
        searchFor("tea");
        assertEquals("2", ((TextView) view(0, R.id.txtCartCount)).getText().toString());

        view(0, R.id.rlAdd).performClick();
        // cart() posts to the server on each poll; plus sends 3, then minus sends 2.
        waitFor(() -> cart().equals("1301x3"));
        view(0, R.id.rlRemove).performClick();
        waitFor(() -> cart().equals("1301x2"));

        view(1, R.id.rlAddToCart).performClick();
        // The count is 1 although the server holds two lines, because the 1301 line came from
        // post, outside the app.
        waitFor(() -> cart().equals("1301x2 1302x1") && AppUtils.getCartCount(context) == 1);
    }

    /** Search: add while logged out opens the login screen. */
    @Test
    public void addWhileLoggedOutOpensLogin() throws Exception {
        searchFor("tea");
        view(0, R.id.rlAddToCart).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.GONE, view(0, R.id.llAddToCart).getVisibility());
    }

    /** Search: a row that showed an out-of-stock product drops the label when an in-stock one is bound to it. */
    @Test
    public void recycledRowDropsTheOutOfStockLabel() throws Exception {
        searchFor("1 l");
        // In the "1 l" results, row 2 is out of stock and row 0 is in stock.
        assertRecycledRowDropsTheOutOfStockLabel(rv, 2, 0);
    }
}
