/*
 * Runs a checkout screen. It reads the chosen address and pincode from the launching intent, posts
 * them with the current delivery, payment, fast-delivery and coupon choices to a checkout-data
 * endpoint, and fills the cart list, price breakup, delivery options and coupon state from the
 * JSON reply. Option listeners re-post the same parameters under request code 4, so only the
 * amount breakup is refreshed, while coupon apply and remove re-post under request code 1 to
 * rebuild everything. All replies return through onPostRequestSucess, keyed by request code. The
 * fields those replies fill are what sendCheckOutData later submits under request code 2, once
 * isValidDetail passes.
 */
package com.raltaza.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.raltaza.Models.ModelCheckOut;
import com.raltaza.R;
import com.raltaza.adapter.AdapterDeliveryCart;
import com.raltaza.asyntask.AsyncPostDataResponse;
import com.raltaza.asyntask.AsyncPostDataResponseNoProgress;
import com.raltaza.listener.ListenerPostData;
import com.raltaza.listener.OnCustomItemClicListener;
import com.raltaza.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class is both the cart adapter's item-click listener and the post-data listener, so every
 * network reply and every cart tap comes back to this one instance and its shared fields.
 */
public class CheckOutActivity extends AppCompatActivity implements OnCustomItemClicListener, ListenerPostData
{
    /**
     * These labels are only written from reply data or the address JSON. They hold no state of
     * their own that later requests read back.
     */
    TextView tvDiscount, tvShippingCharge, tvTotalPrice, tvQuanityShow, tvBtnTotal, tvAmountPayable,
            txtLocalmafiyaDiscountValue, txtLocalmafiyaDiscount,
            tvAddLine1, tvAddLine2, tvCity, tvState, tvCoupons,
            tvPaidfromWallet, txtWalletBalance, txtShipping, txtShippingMsg, chooseDeliverySlot;
    RelativeLayout rlContinue, rlMain, rlShipping, rlPickup, rlShippingOption, rlSuperFastDelivery,
            rlTermsAndConditions, rlPayFromWallet, rlLocalmafiyaDiscount, rlchooseDeliverySlot;
    ImageView imgShipping, imgPickup, imgFastDelivery, imgTermsAndConditions;
    RadioGroup rgPaymentMethod, rgSlots;
    RadioButton rbCOD, rbCardPayment, rbSlot1, rbSlot2, rbSlot3, rbSlot4;
    /**
     * This selection state is posted with every request. strDeliveryMethod starts at "1", the
     * value the shipping option sets. strPaymentId starts at "1", the value the COD button sets,
     * which matches rbCOD being checked in init. strSlotId stays "0" unless isValidDetail maps a
     * checked slot. strTotalAmount and strShippingCharge are overwritten by each setTotalCharges
     * call. strBillingAddId comes from setAddress and strDeliverby from setDeliveryInfo.
     */
    String strDeliveryMethod = "1", strPaymentId = "1", strSlotId = "0", strBillingAddId = "",
            strDeliverby = "", strTotalAmount = "", strShippingCharge = "";
    LinearLayoutManager linearLayoutManager;
    RecyclerView rvMyCart;
    AdapterDeliveryCart adapterMyCart;
    ArrayList<ModelCheckOut> listCart;
    Context context;
    ProgressBar progressbar;
    Bundle bundle;
    /**
     * isSlotVisible is set only by setDeliveryInfo and decides whether isValidDetail demands a
     * slot. fastDelivery is the toggle state, and strFastDelivery is its posted string form.
     */
    boolean isSlotVisible = false, fastDelivery = false;
    /**
     * strFastDelivery starts empty, so until the toggle is first tapped the fastdelivery parameter
     * is posted as an empty string rather than "0". urlForWebView holds the refund-url of the last
     * full reply and is empty before that.
     */
    String strFastDelivery = "", urlForWebView = "";
    ScrollView scrollView;
    EditText edtCouponCode, edtComment;
    Button btnApply, btnViewInDetail;
    private BroadcastReceiver broadcastReceiver;
    TextView txtCouponDiscount;
    WebView web;
    RelativeLayout rlWebView;

    /**
     * This holds the coupons array of the last full checkout reply and is replaced on each one.
     * Until that reply it is null, and a tap on the coupons link then throws inside the listener's
     * try block, so nothing opens.
     */
    JSONArray couponData;
    TextView tvChangeAdd;
    /**
     * orderfrom is posted unchanged with every checkout-data request and with the order itself.
     * onCreate replaces the default "7" with "3" for one specific application package.
     */
    String packageName = "", orderfrom ="7";

    /**
     * termsAndCondtion gates isValidDetail. isCouponApplied decides whether sendCheckOutData
     * includes the promocode parameter, so it must follow the latest coupon reply and not the
     * field's text.
     */
    Boolean termsAndCondtion = false, isCouponApplied = false;
    CardView cvAddress, cvSlotsDelivery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout);
        context = this;
        // The package name fixes orderfrom, so this check must run before any request is built.
        packageName = getApplicationContext().getPackageName();
        if (packageName.equalsIgnoreCase("com.localmafiya")) {
            orderfrom = "3";
        }
        // init runs first because setListner and setToolbar use the views it looks up. It also
        // leaves continue disabled and COD checked, so the payment group starts with a selection.
        init();
        setListner();
        setToolbar();

        cvAddress.setFocusable(true);

        // Without extras, neither the address nor the checkout data load. Continue then stays
        // disabled from init and no order can be placed.
        bundle = getIntent().getExtras();
        if (bundle != null) {
            // setAddress must run before getCheckOutData because it stores strBillingAddId, which
            // that request posts as deliveryaddressid.
            setAddress(bundle.getString("add_data"));
            getCheckOutData(bundle.getString("pincode"));
        }
    }

    /**
     * Hides the toolbar title and makes its up arrow simply finish the activity, the same as the
     * change-address link.
     */
    private void setToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Looks up all views and sets the starting UI state: continue disabled, COD checked, the
     * coupon-saving line hidden and a vertical cart list. It then registers the logout receiver.
     */
    private void init() {
        tvDiscount = (TextView) findViewById(R.id.tvDiscount);
        tvShippingCharge = (TextView) findViewById(R.id.tvShippingCharge);
        tvTotalPrice = (TextView) findViewById(R.id.tvTotalPrice);
        tvQuanityShow = (TextView) findViewById(R.id.tvTotalItem);
        tvBtnTotal = (TextView) findViewById(R.id.tvBtnTotal);
        tvAmountPayable = (TextView) findViewById(R.id.tvAmountPayable);

        txtShipping = (TextView) findViewById(R.id.txtShipping);
        txtShippingMsg = (TextView) findViewById(R.id.txtShippingMsg);

        tvPaidfromWallet = (TextView) findViewById(R.id.tvPaidfromWallet);
        txtWalletBalance = (TextView) findViewById(R.id.txtWalletBalance);
        tvAddLine1 = (TextView) findViewById(R.id.tvAddLine1);
        tvAddLine2 = (TextView) findViewById(R.id.tvAddLine2);
        tvCity = (TextView) findViewById(R.id.tvCity);
        tvState = (TextView) findViewById(R.id.tvState);
        tvCoupons = (TextView) findViewById(R.id.tvCoupons);
        chooseDeliverySlot = (TextView) findViewById(R.id.chooseDeliverySlot);

        txtLocalmafiyaDiscount = (TextView) findViewById(R.id.txtLocalmafiyaDiscount);
        txtLocalmafiyaDiscountValue = (TextView) findViewById(R.id.txtLocalmafiyaDiscountValue);
        edtComment = (EditText) findViewById(R.id.edtComment);
        edtCouponCode = (EditText) findViewById(R.id.edtCouponCode);
        btnApply = (Button) findViewById(R.id.btnApply);
        btnViewInDetail = (Button) findViewById(R.id.btnViewInDetail);
        progressbar = (ProgressBar) findViewById(R.id.progressbar);

        cvAddress = (CardView) findViewById(R.id.cvAddress);
        cvSlotsDelivery = (CardView) findViewById(R.id.cvSlotsDelivery);

        tvChangeAdd = (TextView) findViewById(R.id.tvChangeAdd);
        rlContinue = (RelativeLayout) findViewById(R.id.rlContinue);
        // Continue stays disabled until a successful reply under request code 1 or 4 enables it.
        rlContinue.setEnabled(false);
        rlMain = (RelativeLayout) findViewById(R.id.rlMain);
        rlShippingOption = (RelativeLayout) findViewById(R.id.rlShippingOption);
        rlPickup = (RelativeLayout) findViewById(R.id.rlPickup);
        rlchooseDeliverySlot = (RelativeLayout) findViewById(R.id.rlchooseDeliverySlot);

        rlShipping = (RelativeLayout) findViewById(R.id.rlShipping);
        rlTermsAndConditions = (RelativeLayout) findViewById(R.id.rlTermsAndConditions);
        rlPayFromWallet = (RelativeLayout) findViewById(R.id.rlPayFromWallet);
        rlLocalmafiyaDiscount = (RelativeLayout) findViewById(R.id.rlLocalmafiyaDiscount);

        imgShipping = (ImageView) findViewById(R.id.imgShipping);
        imgPickup = (ImageView) findViewById(R.id.imgPickup);
        imgTermsAndConditions = (ImageView) findViewById(R.id.imgTermsAndConditions);

        rgPaymentMethod = (RadioGroup) findViewById(R.id.rgPaymentMethod);
        rgSlots = (RadioGroup) findViewById(R.id.rgSlots);

        rbCOD = (RadioButton) findViewById(R.id.rbCOD);
        rbCardPayment = (RadioButton) findViewById(R.id.rbCardPayment);

        rbCOD.setChecked(true);

        rvMyCart = (RecyclerView) findViewById(R.id.rvMyCart);
        // With nested scrolling off, the cart list moves with the enclosing ScrollView instead of
        // scrolling inside it.
        rvMyCart.setNestedScrollingEnabled(false);
        linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvMyCart.setLayoutManager(linearLayoutManager);

        rlSuperFastDelivery = (RelativeLayout) findViewById(R.id.rlSuperFastDelivery);
        imgFastDelivery = (ImageView) findViewById(R.id.imgFastDelivery);

        scrollView = (ScrollView) findViewById(R.id.scrollView);

        txtCouponDiscount = (TextView) findViewById(R.id.txtCouponDiscount);
        txtCouponDiscount.setVisibility(View.GONE);

        web = (WebView) findViewById(R.id.webview);
        rlWebView = (RelativeLayout) findViewById(R.id.rlWebView);

        // Any broadcast with this action finishes the screen. The receiver is registered here and
        // unregistered in onDestroy, so it lives exactly as long as the activity.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.package.ACTION_LOGOUT");
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // close this screen on logout
                Log.d("onReceive", "Logout in progress");
                finish();
            }
        };

        //register the receiver
        registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This pairs with the registerReceiver call in init; without it the anonymous receiver
        // would stay registered after the activity is gone.
        unregisterReceiver(broadcastReceiver);
    }

    /**
     * Wires every control. Delivery, fast-delivery and payment changes only alter the posted
     * parameters and ask for a limited refresh, whose reply updates just the amount breakup.
     * Coupon apply or remove instead asks for a full reload.
     */
    private void setListner() {
        rlContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isValidDetail must run before sendCheckOutData, because besides checking, it
                // copies the checked slot and payment radio buttons into strSlotId and
                // strPaymentId, which the order posts.
                if (isValidDetail()) {
                    sendCheckOutData();
                }
            }
        });
        tvChangeAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();  // Go back to the address screen
            }
        });
        rlShippingOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selecting shipping sets method "1" and relabels the cash option "COD"; the
                // pickup handler mirrors this with "2" and "Cash on Pick Up". Both then refresh
                // the amounts, since the charges are requested with the method.
                imgShipping.setImageResource(R.drawable.selected_green_radio_button);
                imgPickup.setImageResource(R.drawable.unselected_grey_radio_button);
                strDeliveryMethod = "1";
                rbCOD.setText("COD");
                rlShipping.setVisibility(View.VISIBLE);
                getLimitedCheckOutData(bundle.getString("pincode"));
            }
        });
        rlPickup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgPickup.setImageResource(R.drawable.selected_green_radio_button);
                imgShipping.setImageResource(R.drawable.unselected_grey_radio_button);
                strDeliveryMethod = "2";
                rbCOD.setText("Cash on Pick Up");
                rlShipping.setVisibility(View.VISIBLE);
                getLimitedCheckOutData(bundle.getString("pincode"));
            }
        });
        btnApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field always shows the toast, so Remove also needs text. An applied
                // coupon disables the field but keeps its text, which is what lets the Remove path
                // run.
                if (!edtCouponCode.getText().toString().equalsIgnoreCase("")) {
                    // The button's own label holds the coupon state. "Apply" posts the typed code.
                    // "Remove" clears the field and reloads with an empty couponcode, and
                    // setCouponData then sets the label from that reply's flag and msg.
                    if (btnApply.getText().toString().equalsIgnoreCase("Apply")) {
                        sendAppliedCoupon();
                    } else if (btnApply.getText().toString().equalsIgnoreCase("Remove")) {
                        edtCouponCode.setText("");
                        getCheckOutData(bundle.getString("pincode"));
                    }

                } else {
                    Toast.makeText(context, "Please enter coupon code", Toast.LENGTH_SHORT).show();
                }
            }
        });

        rlSuperFastDelivery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips fastDelivery, posts "1" when it turns on and "0" when it turns
                // off, and then refreshes only the amounts.
                if (fastDelivery) {
                    imgFastDelivery.setImageResource(R.drawable.ic_uncheck_red);
                    fastDelivery = false;
                    strFastDelivery = "0";
                    getLimitedCheckOutData(bundle.getString("pincode"));
                } else {
                    imgFastDelivery.setImageResource(R.drawable.ic_check_red);
                    fastDelivery = true;
                    strFastDelivery = "1";
                    getLimitedCheckOutData(bundle.getString("pincode"));
                }
            }
        });
        rlTermsAndConditions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the local flag and its icon change; nothing is posted. The flag is read
                // when Continue is tapped.
                if (termsAndCondtion) {
                    imgTermsAndConditions.setImageResource(R.drawable.ic_uncheck_red);
                    termsAndCondtion = false;
                } else {
                    imgTermsAndConditions.setImageResource(R.drawable.ic_check_red);
                    termsAndCondtion = true;
                }
            }
        });

        rbCardPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting strPaymentId here lets the refreshed amounts reflect the new method
                // before submission. isValidDetail later derives the value again from the checked
                // button's position.
                strPaymentId = "2";
                getLimitedCheckOutData(bundle.getString("pincode"));
            }
        });
        rbCOD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                strPaymentId = "1";
                getLimitedCheckOutData(bundle.getString("pincode"));
            }
        });
        // Opens the refund page from the last full reply. Before that reply urlForWebView is still
        // the empty string.
        btnViewInDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Intent i = new Intent(context, WebActivityForCheckOut.class);
                i.putExtra("title", "Return Policy");
                i.putExtra("url", urlForWebView);
                startActivity(i);
            }
        });
         //Click on this to pick one of the available coupons
        tvCoupons.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The coupons array goes to the picker as a JSON string. Request code 100
                    // brings the chosen coupon back to onActivityResult.
                    Intent intent = new Intent(context, AvailableStoreOffersActivity.class);
                    intent.putExtra("coupondata", couponData.toString());
                    intent.putExtra("ischeckout", "1");
                    startActivityForResult(intent, 100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onItemClickListener(int pos, int viewid) {
        // Only view id 1 from the cart adapter is handled. It opens the tapped product's detail by
        // product_id and finishes checkout, so going back from the detail does not return here.
        if (viewid == 1) {
            Intent productDetailActivity = new Intent(context, ProductDetailActivityNew.class);
            productDetailActivity.putExtra("productid", listCart.get(pos).getProduct_id());
            startActivity(productDetailActivity);
            finish();
        }
    }

    // Loads the full checkout data (request code 1)
    private void getCheckOutData(String strPincode) {
        // With no network nothing happens, not even a message. The nine parameters carry every
        // current selection, and getLimitedCheckOutData and sendAppliedCoupon post the same set to
        // the same URL, differing in request code and in which controls they disable first.
        if (AppUtils.isNetworkAvailable(context)) {
            try {
                progressbar.setVisibility(View.VISIBLE);
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("merchantid", AppUtils.getMerchantId(context)));
                nameValuePairs.add(new BasicNameValuePair("customerid", AppUtils.getUserId(context)));
                nameValuePairs.add(new BasicNameValuePair("pincode", strPincode));
                // The field's text is always sent, trimmed. After Remove clears it, this reload
                // carries an empty code.
                nameValuePairs.add(new BasicNameValuePair("couponcode", edtCouponCode.getText().toString().trim()));
                nameValuePairs.add(new BasicNameValuePair("fastdelivery", strFastDelivery));
                nameValuePairs.add(new BasicNameValuePair("paymentmethod", strPaymentId));
                nameValuePairs.add(new BasicNameValuePair("deliverymethod", strDeliveryMethod));
                nameValuePairs.add(new BasicNameValuePair("deliveryaddressid", strBillingAddId));
                nameValuePairs.add(new BasicNameValuePair("orderfrom", orderfrom));
                String url = getString(R.string.url_base) + getString(R.string.url_mobile_checkout_data);
                // Request code 1 routes the reply in onPostRequestSucess to the branch that
                // rebuilds the whole screen.
                new AsyncPostDataResponseNoProgress(context, 1, nameValuePairs, url);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Reloads only the amount info after an option changes (request code 4)
    private void getLimitedCheckOutData(String strPincode) {
        if (AppUtils.isNetworkAvailable(context)) {
            try {
                // Continue is disabled while refreshed totals are pending, so no order is placed
                // with amounts from before the change. A successful request-code-4 reply enables
                // it again.
                rlContinue.setEnabled(false);
                progressbar.setVisibility(View.VISIBLE);
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("merchantid", AppUtils.getMerchantId(context)));
                nameValuePairs.add(new BasicNameValuePair("customerid", AppUtils.getUserId(context)));
                nameValuePairs.add(new BasicNameValuePair("pincode", strPincode));
                nameValuePairs.add(new BasicNameValuePair("couponcode", edtCouponCode.getText().toString().trim()));
                nameValuePairs.add(new BasicNameValuePair("fastdelivery", strFastDelivery));
                nameValuePairs.add(new BasicNameValuePair("paymentmethod", strPaymentId));
                nameValuePairs.add(new BasicNameValuePair("deliverymethod", strDeliveryMethod));
                nameValuePairs.add(new BasicNameValuePair("deliveryaddressid", strBillingAddId));
                nameValuePairs.add(new BasicNameValuePair("orderfrom", orderfrom));
                String url = getString(R.string.url_base) + getString(R.string.url_mobile_checkout_data);
                // Request code 4 routes the reply to the branch that only re-renders the amount
                // breakup.
                new AsyncPostDataResponseNoProgress(context, 4, nameValuePairs, url);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Handles the responses of the requests above, by request code
    @Override
    public void onPostRequestSucess(int requestCode, String response)
    {

        // The helper methods catch their own exceptions. A JSONException from a key read directly
        // in this method stops the current branch and lands in the outer catch, which hides the
        // spinner but leaves continue and Apply as they were.
        try {
            // Full checkout data
            if (requestCode == 1) {
                // The spinner is hidden before parsing, so a failed parse of the request-code-1
                // reply still clears it.
                progressbar.setVisibility(View.GONE);
                JSONObject jsonObjectCommand = new JSONObject(response).getJSONObject("commandResult");
                // On success the scroll area and main layout are shown and continue and Apply are
                // enabled. The steps below then fill the screen in order, and a missing key read
                // directly here skips all later steps.
                if (jsonObjectCommand.getInt("success") == 1) {
                    btnApply.setEnabled(true);
                    rlContinue.setEnabled(true);
                    scrollView.setVisibility(View.VISIBLE);
                    rlContinue.setEnabled(true);
                    rlMain.setVisibility(View.VISIBLE);
                    JSONObject jsonObjectData = jsonObjectCommand.getJSONObject("data");
                    JSONObject jsonObjectCheckout = jsonObjectData.getJSONObject("checkout");

                    // The refund page is preloaded into the embedded WebView with JavaScript on.
                    // The same URL is kept for the detail button.
                    urlForWebView = jsonObjectCheckout.getString("refund-url");
                    web.getSettings().setJavaScriptEnabled(true);
                    web.loadUrl(urlForWebView);
                    // Disable the app cache
                    web.getSettings().setAppCacheEnabled(false);
                    // Always load from the network, never from cache
                    web.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);


                    JSONArray jsonArrayProducts = jsonObjectCheckout.getJSONArray("products"); // Cart products
                    setCartData(jsonArrayProducts); // Set data in cart
                    JSONObject jsonObjectAmountInfo = jsonObjectCheckout.getJSONObject("amount-info"); // Amount breakup
                    // setTotalCharges also stores strTotalAmount and strShippingCharge, so a full
                    // reload refreshes the figures the order will post.
                    setTotalCharges(jsonObjectAmountInfo);

                    // The misspelled key is read as given. 1 hides the fast-delivery toggle and
                    // any other integer shows it; the toggle's own state and strFastDelivery stay
                    // unchanged either way.
                    if (jsonObjectCheckout.getJSONObject("amount-info").getInt("hidefastdeivery") == 1) {
                        rlSuperFastDelivery.setVisibility(View.GONE);
                    } else {
                        rlSuperFastDelivery.setVisibility(View.VISIBLE);
                    }

                    couponData = jsonObjectCheckout.getJSONArray("coupons");  // Available coupons
                    // The coupons link shows only when at least one coupon came back, so an empty
                    // array never leads to the picker.
                    if (couponData.length() > 0) {
                        tvCoupons.setVisibility(View.VISIBLE);
                    } else {
                        tvCoupons.setVisibility(View.GONE);
                    }
                    // Pickup is forced when shipping is unavailable.
                    setDeliveryInfo(jsonObjectCheckout.getJSONObject("delivery-info"));  // Delivery options and slots
                    setCouponData(jsonObjectCheckout.getJSONObject("coupon-info")); // Applied coupon state or its message

                } else {
                    // A failed reply hides the scroll area and keeps continue disabled. It
                    // re-enables Apply, which sendAppliedCoupon had disabled before posting, so
                    // another code can be tried.
                    scrollView.setVisibility(View.GONE);
                    rlContinue.setEnabled(false);
                    progressbar.setVisibility(View.GONE);
                    btnApply.setEnabled(true);
                    rlContinue.setEnabled(false);
                }
            }

            // Response after the checkout button was clicked
            else if (requestCode == 2) {
                try {
                    JSONObject jsonObjectRoot = new JSONObject(response);
                    JSONObject jsonObjectCommandResult = jsonObjectRoot.getJSONObject("commandResult");
                    // The order code in data is used only for the card payment page. The cash path
                    // needs nothing from the reply beyond success.
                    if (jsonObjectCommandResult.getInt("success") == 1) {
                        JSONObject jsonObjectData = jsonObjectCommandResult.getJSONObject("data");
                        // Payment "2" opens the payment page. It passes the user id, the order
                        // code, the user name as both first and last name, phone, email and
                        // strTotalAmount; only the profile values are URI-encoded. This screen
                        // stays open underneath.
                        if (strPaymentId == "2")
                        {
                            Intent wbIntent = new Intent(context, WebActivity.class);
                            wbIntent.putExtra("title", "Payment");
                            wbIntent.putExtra("url", getString(R.string.url_base_local) + "mobilepayment?page=merchant_input&id=" + AppUtils.getUserId(context) +
                                    "&ordercode=" + jsonObjectData.getString("orderCode")
                                    + "&firstname=" + Uri.encode(AppUtils.getUsername(context)) + "&lastname=" + Uri.encode(AppUtils.getUsername(context)) + "&phone=" + Uri.encode(AppUtils.getUsermobile(context))
                                    + "&email=" + Uri.encode(AppUtils.getUseremail(context)) + "&amount=" + strTotalAmount);
                            startActivity(wbIntent);
                        } else if (strPaymentId == "1") {
                            // Payment "1" broadcasts the order-completed action, opens the orders
                            // screen and finishes this one.
                            Intent intent = new Intent();
                            intent.setAction("com.package.ORDER_COMPLETED");
                            sendBroadcast(intent);
                            Intent in = new Intent(context, MyOrdersActivity.class);
                            startActivityForResult(in, 100);
                            finish();
                        }
                    } else {
                        // A rejected order shows the server message. A message containing
                        // "expired" also opens the login screen on top of this one.
                        Toast.makeText(context, jsonObjectCommandResult.getString("message"), Toast.LENGTH_SHORT).show();

                        if (jsonObjectCommandResult.getString("message").contains("expired")) {
                            startActivity(new Intent(context, LoginActivity.class));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestCode == 3) {
                // Request code 3 only reports a failure message; a successful reply changes
                // nothing on screen.
                try {
                    JSONObject jsonObjectRoot = new JSONObject(response);
                    JSONObject jsonObjectCommandResult = jsonObjectRoot.getJSONObject("commandResult");
                    if (jsonObjectCommandResult.getInt("success") != 1) {
                        Toast.makeText(context, jsonObjectCommandResult.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Request code 4 re-renders only the amount breakup. The cart, delivery options,
            // coupon state and couponData stay as the last full reply set them.
            if (requestCode == 4) {
                progressbar.setVisibility(View.GONE);
                JSONObject jsonObjectCommand = new JSONObject(response).getJSONObject("commandResult");
                if (jsonObjectCommand.getInt("success") == 1) {
                    rlContinue.setEnabled(true);
                    rlMain.setVisibility(View.VISIBLE);
                    JSONObject jsonObjectData = jsonObjectCommand.getJSONObject("data");
                    JSONObject jsonObjectCheckout = jsonObjectData.getJSONObject("checkout");
                    JSONObject jsonObjectAmountInfo = jsonObjectCheckout.getJSONObject("amount-info");
                    setTotalCharges(jsonObjectAmountInfo);
                } else {
                    // Continue stays disabled, as getLimitedCheckOutData left it, until a later
                    // successful refresh or full reload enables it.
                    rlContinue.setEnabled(false);
                    progressbar.setVisibility(View.GONE);
                }
            }
        } catch (JSONException e)
        {
            progressbar.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }

    @Override
    public void onPostRequestFailed(int requestCode, String response) {
        // This fires for a failed request of any code. It shows the response text and hides the
        // spinner, but leaves continue and Apply as the sender set them, so a failed coupon post
        // keeps both disabled.
        Toast.makeText(context, response, Toast.LENGTH_SHORT).show();
        progressbar.setVisibility(View.GONE);
    }

    /**
     * Fills the address card from the add_data JSON and keeps its Id as strBillingAddId, which is
     * posted as both billing and delivery address id. A missing key stops at that line: earlier
     * lines stay set, and a missing Id leaves strBillingAddId empty.
     */
    private void setAddress(String strAddress)
    {
        try {
            JSONObject jsonObjectAddress = new JSONObject(strAddress);
            tvAddLine1.setText(jsonObjectAddress.getString("address1"));
            tvAddLine2.setText(jsonObjectAddress.getString("address2"));
            tvCity.setText(jsonObjectAddress.getString("city"));
            tvState.setText(jsonObjectAddress.getString("state") + " - " + jsonObjectAddress.getString("zipcode"));
            strBillingAddId = jsonObjectAddress.getString("Id");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Builds the cart list from the "products" array
    private void setCartData(JSONArray jsonArrayProducts) {
        try {
            // A fresh list replaces the old one on each full reply, so the adapter and
            // getProductsArrayToSend always see the latest cart.
            listCart = new ArrayList<>(jsonArrayProducts.length());
            for (int i = 0; i < jsonArrayProducts.length(); i++) {
                JSONObject jsonObject = jsonArrayProducts.getJSONObject(i);
                ModelCheckOut model = new ModelCheckOut();
                model.setId(jsonObject.getString("id"));
                model.setQuantity(jsonObject.getString("quantity"));
                model.setProduct_id(jsonObject.getString("product_id"));
                model.setProduct_model_id(jsonObject.getString("product_model_id"));
                model.setIspicking(jsonObject.getString("ispicking"));
                model.setShiping(jsonObject.getString("shiping"));
                model.setCod(jsonObject.getString("cod"));
                model.setOnlinepayment(jsonObject.getString("onlinepayment"));
                model.setProductsaleprice(jsonObject.getString("productsaleprice"));
                model.setMaximumorderqty(jsonObject.getString("maximumorderqty"));
                model.setStock(jsonObject.getString("stock"));
                model.setName(jsonObject.getString("name"));
                model.setModel_name(jsonObject.getString("model_name"));
                model.setModel_mrp(jsonObject.getString("model_mrp"));
                model.setImage(jsonObject.getString("image"));
                // An empty coupon_info and a flag other than "1" both give empty discount strings;
                // only flag "1" sets the value and the "Offer Applied" message. A missing
                // coupon_info key stops the loop, so the adapter is not replaced while listCart
                // keeps the items parsed so far.
                JSONObject jsonObjectCoupon_info = jsonObject.getJSONObject("coupon_info"); // Coupon applied to this product
                if (jsonObjectCoupon_info.length() > 0) {
                    String couponapplied = jsonObjectCoupon_info.getString("flag");
                    String promo = jsonObjectCoupon_info.getString("promo_text");
                    if (couponapplied.equalsIgnoreCase("1")) {
                        model.setDiscount(jsonObjectCoupon_info.getString("discountvalue"));
                        model.setDiscountmsg("Offer Applied ( " + promo + ")");
                    } else {
                        model.setDiscount("");
                        model.setDiscountmsg("");
                    }
                } else {
                    model.setDiscount("");
                    model.setDiscountmsg("");
                }
                listCart.add(model);
            }
            // Passing this activity as the listener routes cart taps to onItemClickListener. The
            // list is handed over, not copied.
            adapterMyCart = new AdapterDeliveryCart(context, this, listCart); // Show all checkout products
            rvMyCart.setAdapter(adapterMyCart);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
// Shows the amount breakup and stores the payable amount and shipping charge
    private void setTotalCharges(JSONObject jsonObjectAmountInfo) {
        // An empty or "0" shipping charge shows "Free". Any other value is shown with a rupee
        // prefix. The wallet and discount rows show while their flags are "1" and hide otherwise.
        try {
            // For example shippingcharge "40" shows "₹ 40", while "0" or "" shows "Free". The
            // stored strShippingCharge keeps the raw string either way, so an order can post "" as
            // its shipping charge.
            if (!jsonObjectAmountInfo.getString("shippingcharge").equalsIgnoreCase("") && !jsonObjectAmountInfo.getString("shippingcharge").equalsIgnoreCase("0")) {
                tvShippingCharge.setText("₹ " + jsonObjectAmountInfo.getString("shippingcharge"));
            } else if (jsonObjectAmountInfo.getString("shippingcharge").equalsIgnoreCase("0")) {
                tvShippingCharge.setText("Free");
            } else {
                tvShippingCharge.setText("Free");
            }

            // The wallet balance and paid amount are displayed as received. paidfromwallet only
            // gets a minus prefix; nothing is subtracted here.
            if (jsonObjectAmountInfo.getString("isapplicablewallet").equalsIgnoreCase("1")) {
                rlPayFromWallet.setVisibility(View.VISIBLE);
                txtWalletBalance.setText("(Balance ₹ " + jsonObjectAmountInfo.getString("walletbalance") + ")");
                tvPaidfromWallet.setText("-₹ " + jsonObjectAmountInfo.getString("paidfromwallet"));
            } else {
                rlPayFromWallet.setVisibility(View.GONE);
            }
            // The key and text names are read as given. The discount value is shown with a minus
            // prefix, like the wallet and coupon discounts.
            if (jsonObjectAmountInfo.getString("islocalmafiyadiscount").equalsIgnoreCase("1")) {
                rlLocalmafiyaDiscount.setVisibility(View.VISIBLE);
                txtLocalmafiyaDiscount.setText(jsonObjectAmountInfo.getString("localmafiyadiscounttext"));
                txtLocalmafiyaDiscountValue.setText("-₹ " + jsonObjectAmountInfo.getString("localmafiyadiscount"));
            } else {
                rlLocalmafiyaDiscount.setVisibility(View.GONE);
            }
            // No arithmetic happens in this method. Subtotal, discount and payable amount are
            // displayed exactly as the reply gives them, so the payable figure shown and submitted
            // is whatever the server computed.
            tvTotalPrice.setText("₹ " + jsonObjectAmountInfo.getString("subtotal"));
            tvDiscount.setText("-₹ " + jsonObjectAmountInfo.getString("discount"));
            tvAmountPayable.setText("₹ " + jsonObjectAmountInfo.getString("payableamount"));
            tvBtnTotal.setText("₹ " + jsonObjectAmountInfo.getString("payableamount"));
            // These two values are what sendCheckOutData posts as ordertotalamount and
            // shipingcharge, and the amount goes into the card payment URL. They are stored last,
            // so a missing display key earlier keeps the previous values.
            strTotalAmount = jsonObjectAmountInfo.getString("payableamount");
            strShippingCharge = jsonObjectAmountInfo.getString("shippingcharge");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * is_delivery_avaialble 1 and is_delivery_avaialble_on_pincode 1 selects shipping, or keeps
     * the pickup the user chose. Available but not on this pincode dims and disables the shipping
     * option and selects pickup. Not available hides the shipping option and selects pickup. The
     * misspelled keys are read as given.
     */
    private void setDeliveryInfo(JSONObject jsonObjectDeliveryInfo) {
        try {
            // strDeliverby is kept only to be posted later as deliveredby. If it is missing,
            // nothing else in this method runs.
            strDeliverby = jsonObjectDeliveryInfo.getString("deliverby");
            if (jsonObjectDeliveryInfo.getInt("is_delivery_avaialble") == 1) {
                if (jsonObjectDeliveryInfo.getInt("is_delivery_avaialble_on_pincode") == 1) {
                    rlShippingOption.setVisibility(View.VISIBLE);
                    rlShipping.setVisibility(View.VISIBLE);
                    // A pickup choice ("2") survives every full reload. Any other value is reset
                    // to shipping with the COD label.
                    if (!strDeliveryMethod.equals("2")) {
                        imgShipping.setImageResource(R.drawable.selected_green_radio_button);
                        imgPickup.setImageResource(R.drawable.unselected_grey_radio_button);
                        strDeliveryMethod = "1";
                        rbCOD.setText("COD");
                    }
                } else {
                    rlShipping.setVisibility(View.GONE);
                    txtShippingMsg.setText("(" + jsonObjectDeliveryInfo.getString("message") + ")");
                    txtShippingMsg.setVisibility(View.VISIBLE);
                    // Here the option stays visible but disabled and dimmed, with the server's
                    // message beside it. The case below hides it completely.
                    rlShippingOption.setEnabled(false);
                    rlShippingOption.setAlpha(0.5f); // semi transparent
                    imgPickup.setImageResource(R.drawable.selected_green_radio_button);
                    imgShipping.setImageResource(R.drawable.unselected_grey_radio_button);
                    strDeliveryMethod = "2";
                    rbCOD.setText("Cash on Pick Up");
                }
            } else {
                rlShippingOption.setVisibility(View.GONE);
                rlShipping.setVisibility(View.GONE);
                imgPickup.setImageResource(R.drawable.selected_green_radio_button);
                imgShipping.setImageResource(R.drawable.unselected_grey_radio_button);
                strDeliveryMethod = "2";
                rbCOD.setText("Cash on Pick Up");
            }

            // The delivery slot selector is shown only when "deliverinslots" is the integer 1
            if (jsonObjectDeliveryInfo.get("deliverinslots") instanceof Integer)
            {
                // deliverinslots given as the string "1" fails the instanceof test above, so the
                // slots stay hidden and no slot is required.
                if (jsonObjectDeliveryInfo.getInt("deliverinslots") == 1) {
                    //show delivery slot selector here
                    cvSlotsDelivery.setVisibility(View.VISIBLE);
                    // Because isSlotVisible is set, isValidDetail demands a checked slot before an
                    // order can be sent.
                    isSlotVisible = true;
                } else {
                    cvSlotsDelivery.setVisibility(View.GONE);
                    isSlotVisible = false;
                }
            } else {
                cvSlotsDelivery.setVisibility(View.GONE);
                isSlotVisible = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * flag 1 locks the code field and shows the saving. flag 0 with a message shows it and keeps
     * the field and button unchanged, so a rejected code can be edited. flag 0 with no message
     * resets the field to an empty, editable "Apply" state. Either flag 0 leaves no coupon to send.
     */
    private void setCouponData(JSONObject jsonObjectCouponInfo) {
        try {
            // For example flag 1 with discount "50" shows "(coupon applied saved 50)" and switches
            // the button to "Remove", which the Apply listener then treats as a removal. A flag
            // other than 0 or 1 leaves every control unchanged.
            if (jsonObjectCouponInfo.getInt("flag") == 1) {
                String discount = jsonObjectCouponInfo.getString("discount");
                edtCouponCode.setEnabled(false);
                btnApply.setText("Remove");
                txtCouponDiscount.setVisibility(View.VISIBLE);
                txtCouponDiscount.setText("(coupon applied saved " + discount + ")");
                Toast.makeText(context, jsonObjectCouponInfo.getString("msg"), Toast.LENGTH_SHORT).show();
                isCouponApplied = true;
            } else if (jsonObjectCouponInfo.getInt("flag") == 0 && !jsonObjectCouponInfo.getString("msg").equalsIgnoreCase("")) {
                Toast.makeText(context, jsonObjectCouponInfo.getString("msg"), Toast.LENGTH_SHORT).show();
                txtCouponDiscount.setVisibility(View.GONE);
                isCouponApplied = false;
            }

            else if (jsonObjectCouponInfo.getInt("flag") == 0 && jsonObjectCouponInfo.getString("msg").equalsIgnoreCase("")) {
                edtCouponCode.setText("");
                edtCouponCode.setEnabled(true);
                btnApply.setText("Apply");
                txtCouponDiscount.setVisibility(View.GONE);
                isCouponApplied = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the checked slot and payment radio buttons into strSlotId and strPaymentId. It then
     * checks, in order, the slot when shown, the delivery method, the payment and the terms; the
     * first failing check shows a toast and returns false. Positions within each group, not view
     * ids, decide the values.
     */
    private boolean isValidDetail() {
        boolean isValid = false;
        rlTermsAndConditions.clearFocus();


        int selectedIdPayment = rgPaymentMethod.getCheckedRadioButtonId();
        View radioButtonPayment = rgPaymentMethod.findViewById(selectedIdPayment);
        // With nothing checked, the checked id is -1, no child view matches and the index comes
        // out as -1, which the checks below treat as unselected.
        int payment_indx = rgPaymentMethod.indexOfChild(radioButtonPayment);
        Log.e("payment indx ", "****" + payment_indx);

        int selectedIdSlot = rgSlots.getCheckedRadioButtonId();
        View radioButtonSlot = rgSlots.findViewById(selectedIdSlot);
        int slot_indx = rgSlots.indexOfChild(radioButtonSlot);
        Log.e("slot indx ", "****" + slot_indx);

        // Index 0 to 3 maps to slot "1" to "4". Index -1 leaves strSlotId at its previous value,
        // "0" at first, and the slot check below then blocks the order.
        if(isSlotVisible) {
            if (slot_indx == 0) {
                strSlotId = "1";
            } else if (slot_indx == 1) {
                strSlotId = "2";
            } else if (slot_indx == 2 )  {
                strSlotId = "3";
            } else if (slot_indx == 3) {
                strSlotId = "4";
            }
        }
        // Position 0 gives "1" and position 1 gives "2", matching the values the COD and card
        // listeners set.
        if (payment_indx == 0) {
            strPaymentId = "1";
        } else if (payment_indx == 1) {
            strPaymentId = "2";
        }

        if (isSlotVisible && slot_indx == -1)
        {
            Toast.makeText(context, "Please select delivery slot", Toast.LENGTH_SHORT).show();
            rlchooseDeliverySlot.requestFocus();
            // Both views are asked for focus in turn, so the comment field is the one that ends
            // with focus.
            edtComment.requestFocus();

        } else if (strDeliveryMethod.equalsIgnoreCase("")) {
            Toast.makeText(context, "Please select delivery method", Toast.LENGTH_SHORT).show();
            rlchooseDeliverySlot.requestFocus();
            edtComment.requestFocus();

        } else if (payment_indx ==-1) {
            Toast.makeText(context, "Please select payment method", Toast.LENGTH_SHORT).show();
            rlchooseDeliverySlot.requestFocus();
            edtComment.requestFocus();

        } else if (!termsAndCondtion)
        {
            // The terms row gets focus so the unchecked box is the next element the user reaches.
            Toast.makeText(context, "Please check terms and condtions", Toast.LENGTH_SHORT).show();
            rlTermsAndConditions.requestFocus();
        } else {
            isValid = true;
        }
        return isValid;
    }

    private void sendCheckOutData() {
        // Builds the order from fields set earlier: strBillingAddId by setAddress, strDeliverby by
        // setDeliveryInfo, strTotalAmount and strShippingCharge by setTotalCharges, listCart by
        // setCartData, and the slot and payment ids by isValidDetail. With no network nothing is
        // posted and nothing is shown.
        if (AppUtils.isNetworkAvailable(context)) {
            try {
                String productsJsonArray = getProductsArrayToSend(); // Products to place the order with

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                // The promo code is sent only while a coupon is applied, so text left in the field
                // after a rejected code is not part of the order.
                if (isCouponApplied) {
                    nameValuePairs.add(new BasicNameValuePair("promocode", edtCouponCode.getText().toString().trim()));
                }
                nameValuePairs.add(new BasicNameValuePair("billingaddressid", strBillingAddId));
                nameValuePairs.add(new BasicNameValuePair("comment", edtComment.getText().toString().trim()));
                nameValuePairs.add(new BasicNameValuePair("customerid", AppUtils.getUserId(context)));
                nameValuePairs.add(new BasicNameValuePair("orderfrom", orderfrom));
                nameValuePairs.add(new BasicNameValuePair("deliveredby", strDeliverby));
                nameValuePairs.add(new BasicNameValuePair("deliveryaddressid", strBillingAddId));
                nameValuePairs.add(new BasicNameValuePair("deliverymethod", strDeliveryMethod));
                nameValuePairs.add(new BasicNameValuePair("deliveryslot", strSlotId));
                // The login token and device token come from AppUtils at send time and are posted
                // only with the order, not with the checkout-data requests.
                nameValuePairs.add(new BasicNameValuePair("logintoken", AppUtils.getLoginToken(context)));
                nameValuePairs.add(new BasicNameValuePair("devicetoken", AppUtils.getFcmRegistrationKey(context)));
                nameValuePairs.add(new BasicNameValuePair("merchantid", AppUtils.getMerchantId(context)));
                nameValuePairs.add(new BasicNameValuePair("ordertotalamount", strTotalAmount));
                nameValuePairs.add(new BasicNameValuePair("paymentmode", strPaymentId));
                nameValuePairs.add(new BasicNameValuePair("shipingcharge", strShippingCharge));
                nameValuePairs.add(new BasicNameValuePair("products", productsJsonArray));
                String url = getString(R.string.url_base) + getString(R.string.url_checkout);
                // Request code 2 routes the reply to the branch that opens payment or the orders
                // screen.
                new AsyncPostDataResponse(context, 2, nameValuePairs, url);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void sendAppliedCoupon() {
        // Posts the full checkout request with the typed code under request code 1, so the reply
        // rebuilds the screen and setCouponData renders the coupon outcome. Apply and continue are
        // disabled first. A successful reply enables both, a failed one only Apply. Of the three
        // checkout-data senders, only this one shows a no-network toast.
        if (AppUtils.isNetworkAvailable(context)) {
            try {
                progressbar.setVisibility(View.VISIBLE);
                btnApply.setEnabled(false);
                rlContinue.setEnabled(false);
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("merchantid", AppUtils.getMerchantId(context)));
                nameValuePairs.add(new BasicNameValuePair("customerid", AppUtils.getUserId(context)));
                nameValuePairs.add(new BasicNameValuePair("pincode", bundle.getString("pincode")));
                nameValuePairs.add(new BasicNameValuePair("couponcode", edtCouponCode.getText().toString().trim()));
                nameValuePairs.add(new BasicNameValuePair("fastdelivery", strFastDelivery));
                nameValuePairs.add(new BasicNameValuePair("paymentmethod", strPaymentId));
                nameValuePairs.add(new BasicNameValuePair("deliverymethod", strDeliveryMethod));
                nameValuePairs.add(new BasicNameValuePair("deliveryaddressid", strBillingAddId));
                nameValuePairs.add(new BasicNameValuePair("orderfrom", orderfrom));
                String url = getString(R.string.url_base) + getString(R.string.url_mobile_checkout_data);
                new AsyncPostDataResponseNoProgress(context, 1, nameValuePairs, url);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(context, R.string.message_network_problem, Toast.LENGTH_SHORT).show();
        }
    }

    /* Builds the products JSON array sent with the order, e.g.
    [{"id":"1","price":"100.00","quantity":"1"}]
     */
    private String getProductsArrayToSend() {
        // If listCart is still null, or building fails, the exception is caught and an empty
        // string is returned. An empty cart gives "[]".
        String productsJson = "";
        try {
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < listCart.size(); i++) {
                JSONObject jsonObject = new JSONObject();
                // The product model id, not product_id, is sent as id, with the sale price and
                // quantity as the strings parsed from the reply.
                jsonObject.put("id", listCart.get(i).getProduct_model_id());
                jsonObject.put("price", listCart.get(i).getProductsaleprice());
                jsonObject.put("quantity", listCart.get(i).getQuantity());
                jsonArray.put(jsonObject);
            }
            productsJson = jsonArray.toString();
            Log.e("str array", "***" + productsJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return productsJson;
    }

    private String getProductId() {
        // Joins the cart's model ids with commas. For example models 11 and 12 give "11,12", and
        // an empty cart gives "".
        ArrayList<String> ids = new ArrayList<>(listCart.size());
        try {
            for (int i = 0; i < listCart.size(); i++) {
                ids.add(listCart.get(i).getProduct_model_id());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return TextUtils.join(",", ids);
    }

    private String getQuantity() {
        // Joins the cart quantities with commas in cart order. For example quantities 2 and 1 give
        // "2,1", matching the order of getProductId.
        ArrayList<String> qtys = new ArrayList<>(listCart.size());
        try {
            for (int i = 0; i < listCart.size(); i++) {
                qtys.add(listCart.get(i).getQuantity());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return TextUtils.join(",", qtys);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 100 with result code 511 and non-null data is handled. The returned
        // couponcode fills the field and is posted at once, as if Apply were tapped, without the
        // Apply listener's empty-field check.
        if (requestCode == 100 && resultCode == 511) {
            if (data != null) {
                edtCouponCode.setText(data.getExtras().getString("couponcode"));
                sendAppliedCoupon();
            }
        }
    }
}
