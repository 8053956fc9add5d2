/*
 * Fills the login form, clicks login and checks the outcome. logInAs returns the screen right
 * after the click, so each test does its own waiting: for the screen to finish on success, or for
 * the server's toast on failure. On success the id, token, name, mobile, email and cart count must
 * all be stored.
 */
package com.raltaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.raltaza.activity.LoginActivity;
import com.raltaza.utils.AppUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends ShopTestBase {

    private LoginActivity logInAs(String phone, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etMobile)).setText(phone);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        return login;
    }

    /** Log in: result 200, the session stored and the badge counting the cart's lines. */
    @Test
    public void logsInAndStoresTheSession() throws Exception {
        // Two lines are put in customer 501's cart first; the expected badge count of 2 is the
        // number of lines, not the total quantity of 3.
        post(R.string.url_mobileaddtocart, "customerid", "501", "merchantid", "1", "productmodelid", "1301", "quantity", "2");
        post(R.string.url_mobileaddtocart, "customerid", "501", "merchantid", "1", "productmodelid", "1201", "quantity", "1");
        LoginActivity login = logInAs(PHONE, PASSWORD);
        waitFor(login::isFinishing);
        assertEquals(200, shadowOf(login).getResultCode());
        assertEquals("501", AppUtils.getUserId(context));
        assertFalse(AppUtils.getLoginToken(context).isEmpty());
        assertEquals("Asha Rao", AppUtils.getUsername(context));
        assertEquals(PHONE, AppUtils.getUsermobile(context));
        assertEquals("asha@example.com", AppUtils.getUseremail(context));
        assertEquals(2, AppUtils.getCartCount(context));
    }

    /** Log in: a missing number is asked for, a wrong password shows the server's message. */
    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        // An empty phone is rejected before any request, so the toast is read without waiting.
        logInAs("", PASSWORD);
        assertEquals(context.getString(R.string.enter_mobile), ShadowToast.getTextOfLatestToast());

        LoginActivity login = logInAs(PHONE, "wrong999");
        waitFor(() -> "Wrong mobile number or password".equals(ShadowToast.getTextOfLatestToast()));
        // On a failed login the screen stays open and no session is stored.
        assertFalse(login.isFinishing());
        assertTrue(AppUtils.getUserId(context).isEmpty());
        assertTrue(AppUtils.getLoginToken(context).isEmpty());
    }
}
