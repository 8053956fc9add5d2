/*
 * Static helpers built on one private preferences file: typed getters and setters for the session,
 * plus a connectivity check, the merchant id from string resources and an email pattern match.
 * Every write goes through apply(), so later reads in the same process see it at once while the
 * disk write happens asynchronously.
 */
package com.raltaza.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Patterns;

import com.raltaza.R;

/**
 * Session values kept in SharedPreferences ("" when unset, 0 for the cart count) and small checks.
 */
public class AppUtils {

    /**
     * Every session key lives in this one file, which is what clearSession edits.
     */
    private static final String PREFS = "session";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String get(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    private static void set(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, hence the null check before
        // isConnected.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String getUserId(Context context) {
        return get(context, "userid");
    }

    public static void setUserId(Context context, String userId) {
        set(context, "userid", userId);
    }

    public static String getLoginToken(Context context) {
        return get(context, "logintoken");
    }

    public static void setLoginToken(Context context, String token) {
        set(context, "logintoken", token);
    }

    public static String getUsername(Context context) {
        return get(context, "username");
    }

    public static void setUsername(Context context, String name) {
        set(context, "username", name);
    }

    public static String getUsermobile(Context context) {
        return get(context, "usermobile");
    }

    public static void setUsermobile(Context context, String mobile) {
        set(context, "usermobile", mobile);
    }

    public static String getUseremail(Context context) {
        return get(context, "useremail");
    }

    public static void setUseremail(Context context, String email) {
        set(context, "useremail", email);
    }

    public static int getCartCount(Context context) {
        return prefs(context).getInt("cartcount", 0);
    }

    public static void setCartCount(Context context, int count) {
        prefs(context).edit().putInt("cartcount", count).apply();
    }

    /** The push service is a stand-in: this is whatever key was stored, "" when none. */
    public static String getFcmRegistrationKey(Context context) {
        // clearSession does not remove this key, so it survives log out.
        return get(context, "fcmkey");
    }

    public static String getMerchantId(Context context) {
        // Read from string resources rather than preferences, so it is the same for every user and
        // is untouched by clearSession.
        return context.getString(R.string.merchant_id);
    }

    public static boolean isEmailValid(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** Log out: forgets the user, token, name, mobile, email and cart count. */
    public static void clearSession(Context context) {
        // All removals share one editor and are applied together, so no read in this process sees
        // a partly cleared session.
        prefs(context).edit().remove("userid").remove("logintoken").remove("username")
                .remove("usermobile").remove("useremail").remove("cartcount").apply();
    }
}
