/*
 * Runs sign-up through its two screens against the local ShopServer. SignUpFirstActivity sends the
 * number and, after the server answers, starts SignUpActivity with it as "phone" and finishes.
 * SignUpActivity then sends the password and the code. server.otp() reads the last code the server
 * made, so the test can type the right one.
 */
package com.raltaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.raltaza.activity.SignUpActivity;
import com.raltaza.activity.SignUpFirstActivity;
import com.raltaza.utils.AppUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SignUpTest extends ShopTestBase {

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Returns without waiting: a refusal by the app shows at once, while a server reply arrives
     * only after waitFor.
     */
    private SignUpFirstActivity askForCode(String phone) {
        SignUpFirstActivity first = Robolectric.buildActivity(SignUpFirstActivity.class).setup().get();
        type(first, R.id.etMobEmail, phone);
        first.findViewById(R.id.btnContinue).performClick();
        return first;
    }

    /** Sign up: the code is requested, a wrong code is refused, the right one registers. */
    @Test
    public void requestsTheCodeThenRegisters() throws Exception {
        String phone = "9123456780";
        SignUpFirstActivity first = askForCode(phone);
        waitFor(() -> shadowOf(first).peekNextStartedActivity() != null);
        Intent next = shadowOf(first).getNextStartedActivity();
        assertEquals(SignUpActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(phone, next.getStringExtra("phone"));
        assertTrue(first.isFinishing());

        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class, next).setup().get();
        assertEquals(phone, ((EditText) signUp.findViewById(R.id.etMobile)).getText().toString());
        type(signUp, R.id.etPassword, "ravi5678");
        // Never a valid code, since the server makes codes as 1000 plus a number below 9000,
        // giving 1000 to 9999.
        type(signUp, R.id.etOtp, "0000");
        signUp.findViewById(R.id.btnSignUp).performClick();
        waitFor(() -> "Wrong OTP".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(signUp.isFinishing());

        type(signUp, R.id.etOtp, server.otp(phone));
        signUp.findViewById(R.id.btnSignUp).performClick();
        waitFor(signUp::isFinishing);
        assertEquals("Registered successfully.", ShadowToast.getTextOfLatestToast());
        // Ids at a fresh server count up from 1000, and nothing else took one in this test, so the
        // new customer is 1001.
        assertEquals("1001", AppUtils.getUserId(context));
        // The new number and password now log in at the server.
        assertEquals(1, post(R.string.url_login, "phone", phone, "password", "ravi5678").getInt("success"));
    }

    /** Sign up: a short number is refused at once, a registered one by the server. */
    @Test
    public void refusesAShortOrRegisteredNumber() throws Exception {
        // Five digits are refused by the app before any request, so the server never made a code.
        SignUpFirstActivity first = askForCode("98765");
        assertEquals(context.getString(R.string.invalid_mobile), ShadowToast.getTextOfLatestToast());
        assertNull(server.otp("98765"));

        // PHONE belongs to the seeded customer, so the server refuses it and no screen is started.
        SignUpFirstActivity again = askForCode(PHONE);
        waitFor(() -> "This mobile number is already registered".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(again).getNextStartedActivity());
        assertFalse(again.isFinishing() || first.isFinishing());
    }
}
