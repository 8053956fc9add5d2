package com.raltaza.activity;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.raltaza.Models.ModelProducts;
import com.raltaza.R;
import com.raltaza.asyntask.AsyncPostDataResponseNoProgress;
import com.raltaza.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cart calls and product parsing shared by the search, detail and cart screens, with ProductActivity's
 * request codes (2 add, 3 remove, 4 quantity update) and cart-count rules.
 */
class ProductCart {
    static final int ADD = 2, REMOVE = 3, UPDATE = 4;

    static void add(Context context, String productmodelid) {
        post(context, ADD, R.string.url_mobileaddtocart, "productmodelid", productmodelid, "quantity", "1");
    }

    static void remove(Context context, String productidmodelid) {
        post(context, REMOVE, R.string.url_mobileremovecart, "productidmodelid", productidmodelid);
    }

    static void update(Context context, String productmodelid, String quantity) {
        post(context, UPDATE, R.string.url_mobileupdatecart, "productmodelid", productmodelid, "quantity", quantity);
    }

    /** Posts customerid, merchantid and the given key/value pairs; the reply goes to the context. */
    private static void post(Context context, int requestCode, int url, String... pairs) {
        if (AppUtils.isNetworkAvailable(context)) {
            List<NameValuePair> nameValuePair = new ArrayList<>();
            nameValuePair.add(new BasicNameValuePair("customerid", AppUtils.getUserId(context)));
            nameValuePair.add(new BasicNameValuePair("merchantid", AppUtils.getMerchantId(context)));
            for (int i = 0; i < pairs.length; i += 2) {
                nameValuePair.add(new BasicNameValuePair(pairs[i], pairs[i + 1]));
            }
            new AsyncPostDataResponseNoProgress(context, requestCode, nameValuePair,
                    context.getString(R.string.url_base) + context.getString(url));
        } else {
            Toast.makeText(context, R.string.message_network_problem, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads a cart reply. On success an add or remove moves the stored cart count by one and
     * broadcasts it (a quantity update leaves it); on failure the message is shown.
     */
    static boolean onReply(Context context, int requestCode, String result) throws JSONException {
        JSONObject commandResult = new JSONObject(result).getJSONObject("commandResult");
        if (!commandResult.getString("success").equalsIgnoreCase("1")) {
            Toast.makeText(context, commandResult.getString("message"), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (requestCode != UPDATE) {
            AppUtils.setCartCount(context, AppUtils.getCartCount(context) + (requestCode == ADD ? 1 : -1));
            Intent intent = new Intent();
            intent.setAction("com.package.ACTION_CART_COUNT");
            context.sendBroadcast(intent);
        }
        return true;
    }

    /** Fills a product from its JSON as ProductActivity does: JSON nulls become "". */
    static <T extends ModelProducts> T parse(T product, JSONObject json, String imagepath) throws JSONException {
        product.setId(json.getString("id"));
        product.setName(json.getString("name"));
        product.setImage(imagepath + json.getString("image"));
        product.setModelmrp(json.getString("modelmrp"));
        product.setProductsaleprice(json.getString("productsaleprice"));
        product.setModeilid(json.getString("model_id"));
        product.setIscartadded(text(json, "iscartadded"));
        product.setCartqty(text(json, "cartqty"));
        product.setMaxorderqty(text(json, "max_order_qty"));
        product.setCoupondata(json.getJSONArray("coupon_info").length() > 0 ? json.getJSONArray("coupon_info").toString() : "");
        return product;
    }

    private static String text(JSONObject json, String key) throws JSONException {
        return json.getString(key).equalsIgnoreCase("null") ? "" : json.getString(key);
    }
}
