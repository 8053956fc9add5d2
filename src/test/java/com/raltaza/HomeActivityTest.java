/*
 * Checks the home screen: the sections it builds from the server, where each kind of tap leads,
 * the login gate on the cart and orders, the categories dialog, log out, and that reused row
 * holders show prices again. openHome waits for the home list's adapter and lays the list out very
 * tall so every section row gets a holder. view, text and tap then read rows by adapter position
 * and rely on that layout. tap also asserts the class of the started screen, so each call both
 * checks and returns the intent.
 */
package com.raltaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.raltaza.activity.CategoryProductListActivity;
import com.raltaza.activity.Collection2ndActivity;
import com.raltaza.activity.CollectionActivity;
import com.raltaza.activity.HomeActivity;
import com.raltaza.activity.LoginActivity;
import com.raltaza.activity.MyCartActivity;
import com.raltaza.activity.MyOrdersActivity;
import com.raltaza.activity.ProductActivity;
import com.raltaza.activity.ProductDetailActivityNew;
import com.raltaza.utils.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

public class HomeActivityTest extends ShopTestBase {

    /**
     * Set anew in each test; tests that build home directly, without openHome, leave rv unset, so
     * the row helpers must not be used there.
     */
    private HomeActivity home;
    private RecyclerView rv;

    /** Starts the home screen, waits for its sections and lays all rows out. */
    private void openHome() throws Exception {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        rv = home.findViewById(R.id.rvHome);
        waitFor(() -> rv.getAdapter() != null);
        // The 20000 px height lets all six sections lay out at once; at screen height the lower
        // rows would have no holder and findViewHolderForAdapterPosition would return null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
    }

    private View view(int row, int id) {
        // findViewById returns null when this row's layout has no view with that id, so a wrong id
        // fails later at the click or the cast.
        return rv.findViewHolderForAdapterPosition(row).itemView.findViewById(id);
    }

    private String text(int row, int id) {
        return ((TextView) view(row, id)).getText().toString();
    }

    /** Clicks a view of a row and returns the screen it started, checked against the expected class. */
    private Intent tap(int row, int id, Class<? extends Activity> expected) {
        view(row, id).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Home: the server's sections, in order, with their products and ads. */
    @Test
    public void showsTheServersSections() throws Exception {
        openHome();
        // Six sections in server order: 0 deal of the day, 1 weekend sale, 2 top offers, 3 just
        // launched, 4 under Rs 99, and 5, whose title is not checked here.
        assertEquals(6, rv.getAdapter().getItemCount());
        assertEquals("Deal of the day", text(0, R.id.tvCategoryName));
        assertEquals("Full Cream Milk 1 L", text(0, R.id.txtdiscounttext1));
        // A price is shown as the rupee sign, a space and the sale price.
        assertEquals("\u20b9 62", text(0, R.id.txtdiscount1));
        assertEquals("Assam Tea", text(0, R.id.txtdiscounttext2));
        assertEquals("Weekend sale", text(1, R.id.tvCategoryName));
        assertEquals("Top offers", text(2, R.id.tvCategoryName));
        assertEquals("Breakfast deals", text(2, R.id.txtdiscounttext2));
        assertEquals("Cleaning week", text(2, R.id.txtdiscounttext4));
        assertEquals("Just launched", text(3, R.id.tvCategoryName));
        assertEquals("Under Rs 99", text(4, R.id.tvCategoryName));
        assertEquals("Masala Tea 100 g", text(4, R.id.txtdiscounttext3));
    }

    /** Home: each kind of tap opens the right screen with the right extras. */
    @Test
    public void eachTapOpensTheRightScreen() throws Exception {
        openHome();
        // rlCat3 is a product slot in the deal row; a product tap opens the detail screen with its
        // product id.
        assertEquals("302", tap(0, R.id.rlCat3, ProductDetailActivityNew.class).getStringExtra("productid"));

        // Ad and banner taps send the group id with an empty collection id and the ad name as
        // title; the see-all taps below send the reverse, a collection id with an empty group id.
        Intent ad = tap(2, R.id.rlItem2, ProductActivity.class);
        assertEquals("2", ad.getStringExtra("productgroupid"));
        assertEquals("", ad.getStringExtra("collectiondetailid"));
        assertEquals("Party snacks", ad.getStringExtra("title"));
        assertEquals("3", tap(5, R.id.llItem, ProductActivity.class).getStringExtra("productgroupid"));

        Intent normal = tap(4, R.id.btnSeeAll, ProductActivity.class);
        assertEquals("22", normal.getStringExtra("collectiondetailid"));
        assertEquals("", normal.getStringExtra("productgroupid"));
        assertEquals("Under Rs 99", normal.getStringExtra("title"));
        // The deal row uses btViewAll, while the other sections use btnSeeAll.
        assertEquals("21", tap(0, R.id.btViewAll, ProductActivity.class).getStringExtra("collectiondetailid"));
        // The target of see-all depends on the section: the ad section opens CollectionActivity,
        // and banner-style sections (rows 1 and 3) open Collection2ndActivity with type banner.
        assertEquals("31", tap(2, R.id.btnSeeAll, CollectionActivity.class).getStringExtra("collectiondetailid"));

        Intent banner = tap(1, R.id.btnSeeAll, Collection2ndActivity.class);
        assertEquals("32", banner.getStringExtra("collectiondetailid"));
        assertEquals("banner", banner.getStringExtra("type"));
        assertEquals("33", tap(3, R.id.btnSeeAll, Collection2ndActivity.class).getStringExtra("collectiondetailid"));
    }

    /** Home: the cart icon and My orders open login when logged out, the cart and the orders when logged in. */
    @Test
    public void cartIconOpensLoginWhenLoggedOut() throws Exception {
        // There is no wait for the sections here, because only the cart icon and the menu items
        // are used.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.rlCart).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        shadowOf(home).clickMenuItem(R.id.action_my_orders);
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // Logging in after the screen is built shows that the session is checked at click time,
        // not when the screen starts.
        logIn();
        home.findViewById(R.id.rlCart).performClick();
        assertEquals(MyCartActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        shadowOf(home).clickMenuItem(R.id.action_my_orders);
        assertEquals(MyOrdersActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /** Home: Categories lists the server's sub-sub-categories; a tap opens that one's products. */
    @Test
    public void categoriesOpenTheCategorysProducts() throws Exception {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.action_categories);
        // The categories come from the server, so the dialog's list is awaited; item 1, "Dairy",
        // opens the list for id 12 with that name as title.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("[Chips and snacks, Dairy, Tea, coffee and drinks, Home and kitchen]", Arrays.toString(dialog.getItems()));
        dialog.clickOnItem(1);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(CategoryProductListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("12", intent.getStringExtra("subsubcatid"));
        assertEquals("Dairy", intent.getStringExtra("title"));
    }

    /** Home: log out closes an open screen and clears the session. */
    @Test
    public void logOutClosesOpenScreensAndClearsTheSession() throws Exception {
        logIn();
        // A count of 2 set before the build makes the badge start visible, so the GONE check after
        // log out shows that log out hides it.
        AppUtils.setCartCount(context, 2);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals(View.VISIBLE, home.findViewById(R.id.tvCartCount).getVisibility());
        Intent intent = new Intent(context, ProductActivity.class).putExtra("productgroupid", "1")
                .putExtra("collectiondetailid", "").putExtra("title", "Breakfast deals");
        // A second screen is left open so the test can see log out finish it while home stays
        // open.
        ProductActivity products = Robolectric.buildActivity(ProductActivity.class, intent).setup().get();

        shadowOf(home).clickMenuItem(R.id.action_login);
        waitFor(products::isFinishing);
        assertTrue(AppUtils.getUserId(context).isEmpty());
        assertTrue(AppUtils.getLoginToken(context).isEmpty());
        assertEquals(0, AppUtils.getCartCount(context));
        assertEquals(View.GONE, home.findViewById(R.id.tvCartCount).getVisibility());
        assertFalse(home.isFinishing());
    }

    /** Home: a deal, best-offer or under-99 holder that showed ads shows prices again when a product row is bound to it. */
    @Test
    public void recycledAdRowsShowPricesOnProductRows() throws Exception {
        openHome();
        JSONArray ads = new JSONArray();
        JSONArray products = new JSONArray();
        // Four ad items and four product items; each offer section gets the ads and each normal
        // section gets the products.
        for (int i = 0; i < 4; i++) {
            ads.put(new JSONObject().put("adimage", "ad1.jpg").put("adname", "Breakfast deals").put("productgroupid", "1"));
            products.put(new JSONObject().put("productid", "201").put("productname", "Full Cream Milk 1 L")
                    .put("productimage", "p201.jpg").put("productsaleprice", "62"));
        }
        JSONArray sections = new JSONArray();
        // Builds six sections: for each view type 1, 3 and 5, an offer section at even index 2*k
        // and then a normal section at 2*k+1.
        for (int viewtype : new int[] {1, 3, 5}) {
            for (String type : new String[] {"offer", "normal"}) {
                sections.put(new JSONObject().put("viewtype", viewtype).put("categoryname", type).put("collectiondetailid", "21")
                        .put("type", type).put("imagepath", "").put("colitems", type.equals("normal") ? products : ads));
            }
        }
        // Calls the screen's response handler directly with a body shaped as commandResult,
        // holding success "1" and data.sections, so the list is rebuilt from these six sections.
        home.onPostRequestSucess(1, new JSONObject().put("commandResult", new JSONObject().put("success", "1")
                .put("data", new JSONObject().put("sections", sections))).toString());
        RecyclerView.Adapter adapter = rv.getAdapter();
        // Row r lists the price views checked for the r-th view type: four for type 1, three for
        // type 3, two for type 5.
        int[][] prices = {{R.id.txtdiscount1, R.id.txtdiscount2, R.id.txtdiscount3, R.id.txtdiscount4},
                {R.id.txtdiscount2, R.id.txtdiscount3, R.id.txtdiscount4}, {R.id.txtdiscount2, R.id.txtdiscount3}};
        for (int row = 0; row < 3; row++) {
            // One holder per view type is created from the offer section, bound to it, then bound
            // again to the normal section, as RecyclerView does when it reuses a holder; for
            // example, for row 1 that is positions 2 and 3, both of type 3.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(rv, adapter.getItemViewType(2 * row));
            adapter.bindViewHolder(holder, 2 * row);
            adapter.bindViewHolder(holder, 2 * row + 1);
            for (int id : prices[row]) {
                assertEquals(View.VISIBLE, holder.itemView.findViewById(id).getVisibility());
            }
        }
    }
}
