/*
 * Drives ProductDetailActivityNew under Robolectric against the ShopServer that ShopTestBase
 * starts for each test. It checks the screen, the activity result and the seeded customer's cart
 * at the server. open() builds the activity with a "productid" extra and waits for the reply, and
 * the field always holds the latest activity opened, which text() reads. Tests that add call
 * logIn() before open(); the one that skips it expects the login screen on add.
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
import android.widget.Button;
import android.widget.TextView;

import com.raltaza.activity.LoginActivity;
import com.raltaza.activity.ProductDetailActivityNew;
import com.raltaza.utils.AppUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class ProductDetailActivityNewTest extends ShopTestBase {

    private ProductDetailActivityNew activity;

    /**
     * Waits for either a filled name or a toast, because an unknown product such as "999" only
     * toasts; waiting on the name alone would fail after waitFor's fifteen seconds.
     */
    private void open(String productid) throws Exception {
        Intent intent = new Intent(context, ProductDetailActivityNew.class).putExtra("productid", productid);
        activity = Robolectric.buildActivity(ProductDetailActivityNew.class, intent).setup().get();
        waitFor(() -> text(R.id.txtName).length() > 0 || ShadowToast.getLatestToast() != null);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The product and its similar products; adding from either changes the cart and asks for a reload. */
    @Test
    public void showsTheProductAndAddsFromTheDetail() throws Exception {
        logIn();
        open("301");
        assertEquals("Assam Tea", text(R.id.txtName));
        assertEquals("\u20b9 135", text(R.id.txtSalePrice));
        RecyclerView similar = activity.findViewById(R.id.rvSimilar);
        // RecyclerView makes no view holders until it is measured and laid out, so without these
        // two calls findViewHolderForAdapterPosition gives null.
        similar.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        similar.layout(0, 0, 1080, 600);
        // The server lists up to six other products of the same sub-sub-category, leaving out the
        // product itself; the seed gives four here.
        assertEquals(4, similar.getAdapter().getItemCount());
        View row = similar.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Green Tea 25 Bags", ((TextView) row.findViewById(R.id.tvProductName)).getText().toString());
        // RESULT_CANCELED is what an activity reports until a result is set, so no reload has been
        // asked for yet.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());

        activity.findViewById(R.id.btAddToCart).performClick();
        // The add is answered asynchronously, so the test waits for result code 511 before
        // checking the reload flag and the cart.
        waitFor(() -> shadowOf(activity).getResultCode() == 511);
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("reload", false));
        assertEquals("In cart", text(R.id.btAddToCart));
        assertFalse(activity.findViewById(R.id.btAddToCart).isEnabled());
        // cart() prints "model id x quantity"; 1301 is the model_id the server gives with product
        // 301.
        assertEquals("1301x1", cart());
        assertEquals(1, AppUtils.getCartCount(context));

        // The similar row at position 0 is model 1302, and its line comes after 1301 because the
        // server keeps cart lines in the order added.
        row.findViewById(R.id.rlAddToCart).performClick();
        waitFor(() -> AppUtils.getCartCount(context) == 2);
        assertEquals("1301x1 1302x1", cart());
    }

    /** An add the server refuses shows its message, restores the button and asks for no reload. */
    @Test
    public void refusedAddShowsTheMessage() throws Exception {
        logIn();
        // Product 403's shop does not sell online, so the server refuses the add with this message
        // before it looks at stock.
        open("403");
        Button add = activity.findViewById(R.id.btAddToCart);
        add.performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("This item is sold in the shop only", ShadowToast.getTextOfLatestToast());
        waitFor(() -> add.isEnabled());
        assertEquals("Add to cart", add.getText().toString());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals("", cart());
        assertEquals(0, AppUtils.getCartCount(context));
    }

    /** Out of stock disables the button; logged out it opens login; an unknown product shows the message. */
    @Test
    public void stockLoginAndUnknownProduct() throws Exception {
        open("402");
        assertEquals("Out of stock", text(R.id.btAddToCart));
        assertFalse(activity.findViewById(R.id.btAddToCart).isEnabled());

        open("302");
        activity.findViewById(R.id.btAddToCart).performClick();
        // getNextStartedActivityForResult takes the login request off the queue; 101 is the
        // request code the detail screen uses for it.
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(101, login.requestCode);

        open("999");
        assertEquals("No such product", ShadowToast.getTextOfLatestToast());
    }

    /** A similar-product row that showed an out-of-stock product drops the label when an in-stock one is bound to it. */
    @Test
    public void recycledSimilarRowDropsTheOutOfStockLabel() throws Exception {
        open("401");
        // Product 401's similar list has an out-of-stock product at 0 and an in-stock one at 1.
        assertRecycledRowDropsTheOutOfStockLabel(activity.findViewById(R.id.rvSimilar), 0, 1);
    }
}
