/*
 * Robolectric tests of password reset against the shop test server. Forgot password on the login
 * screen sends a code and opens ChangePassword. ChangePassword accepts that code together with a
 * matching new password. Each outcome is checked through the server's login endpoint as well as on
 * screen.
 */
package com.raltaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.raltaza.activity.ChangePassword;
import com.raltaza.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ChangePasswordTest extends ShopTestBase {

    private static void fill(Activity activity, String code, String password, String confirmation) {
        ((EditText) activity.findViewById(R.id.etOtp)).setText(code);
        ((EditText) activity.findViewById(R.id.etPassword)).setText(password);
        ((EditText) activity.findViewById(R.id.etConfPass)).setText(confirmation);
        activity.findViewById(R.id.btnChangePwd).performClick();
    }

    private int logInWith(String password) throws Exception {
        // Returns the server's success flag: 1 when the phone and password log in, 0 when they are
        // refused.
        return post(R.string.url_login, "phone", PHONE, "password", password).getInt("success");
    }

    /** Reset the password: forgot password sends the code and opens ChangePassword, which sets it. */
    @Test
    public void resetsThePasswordWithTheSentCode() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etMobile)).setText(PHONE);
        login.findViewById(R.id.txtForgotPassword).performClick();
        // ChangePassword opens only after the code request completes, so the test waits for a
        // started activity.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(ChangePassword.class.getName(), next.getComponent().getClassName());
        assertEquals(PHONE, next.getStringExtra("phone"));
        assertEquals(context.getString(R.string.otp_sent), ShadowToast.getTextOfLatestToast());

        ChangePassword change = Robolectric.buildActivity(ChangePassword.class, next).setup().get();
        // server.otp reads the code the server issued for this phone, which is the code a user
        // would receive.
        fill(change, server.otp(PHONE), "fresh987", "fresh987");
        waitFor(change::isFinishing);
        assertEquals(context.getString(R.string.pwd_changed), ShadowToast.getTextOfLatestToast());
        // Together the two logins show that the server stored the new password and no longer
        // accepts the old one.
        assertEquals(1, logInWith("fresh987"));
        assertEquals(0, logInWith(PASSWORD));
    }

    /** Reset the password: a mismatch is refused on the screen, a wrong code by the server. */
    @Test
    public void refusesAMismatchAndAWrongCode() throws Exception {
        Intent intent = new Intent(context, ChangePassword.class).putExtra("phone", PHONE);
        ChangePassword change = Robolectric.buildActivity(ChangePassword.class, intent).setup().get();
        change.findViewById(R.id.resendLayout).performClick();
        waitFor(() -> server.otp(PHONE) != null
                && context.getString(R.string.otp_sent).equals(ShadowToast.getTextOfLatestToast()));

        // The confirmation differs by one character, and the screen refuses it at once without a
        // wait.
        fill(change, server.otp(PHONE), "fresh987", "fresh988");
        assertEquals(context.getString(R.string.pass_match), ShadowToast.getTextOfLatestToast());
        // A code other than the issued one; the refusal comes back asynchronously from the server.
        fill(change, "0000", "fresh987", "fresh987");
        waitFor(() -> "Wrong OTP".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(change.isFinishing());
        // The old password still logs in, so neither refusal changed it.
        assertEquals(1, logInWith(PASSWORD));
    }
}
