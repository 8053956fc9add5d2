/*
 * Tests SelectAddressActivity with the seeded customer 501, who starts with two addresses at the
 * local ShopServer. Each test logs in and opens the screen in @Before, and settle() waits for the
 * screen's dialog to close after each request. A change is checked twice: at the server through
 * serverAddresses(), and on screen after the form's result 201 is handed back with receiveResult.
 * The add/edit form is AddAddressActivity, built by hand from the intent the screen started for
 * result.
 */
package com.raltaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.raltaza.activity.AddAddressActivity;
import com.raltaza.activity.CheckOutActivity;
import com.raltaza.activity.SelectAddressActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SelectAddressActivityTest extends ShopTestBase {
    private SelectAddressActivity select;

    @Before
    public void openAddresses() throws Exception {
        logIn();
        select = Robolectric.buildActivity(SelectAddressActivity.class).setup().get();
        settle();
    }

    /**
     * Needs a dialog shown earlier in the test, since getLatestDialog gives null when there is
     * none; it only looks at the most recent dialog.
     */
    private void settle() throws InterruptedException {
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Measures and lays out again on each call, so rows bound after a reload get view holders
     * before they are looked up.
     */
    private RecyclerView list() {
        RecyclerView rv = select.findViewById(R.id.rvAddList);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    private View row(int position, int id) {
        return list().findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private String rowText(int position) {
        return ((TextView) row(position, R.id.txtAddress)).getText().toString();
    }

    /**
     * An empty customeraddressid makes the server return all of the customer's addresses, read
     * straight from the server rather than from the screen.
     */
    private JSONArray serverAddresses() throws Exception {
        return post(R.string.url_get_customer_address, "customerid", "501", "customeraddressid", "")
                .getJSONObject("data").getJSONArray("address");
    }

    /** Saves the form of the add/edit screen started for result; returns that start. */
    private ShadowActivity.IntentForResult save(String... fields) throws Exception {
        ShadowActivity.IntentForResult started = shadowOf(select).getNextStartedActivityForResult();
        assertEquals(AddAddressActivity.class.getName(), started.intent.getComponent().getClassName());
        AddAddressActivity add = Robolectric.buildActivity(AddAddressActivity.class, started.intent).setup().get();
        int[] ids = {R.id.etAddress1, R.id.etAddress2, R.id.etCity, R.id.etState, R.id.etZipcode};
        for (int i = 0; i < fields.length; i++) {
            if (fields[i] != null) {
                ((EditText) add.findViewById(ids[i])).setText(fields[i]);
            }
        }
        add.findViewById(R.id.btnSave).performClick();
        settle();
        // 201 is the result code the form finishes with after a save.
        assertEquals(201, shadowOf(add).getResultCode());
        assertTrue(add.isFinishing());
        return started;
    }

    // The customer's saved addresses are listed.
    @Test
    public void listsTheCustomersAddresses() {
        assertEquals(2, list().getAdapter().getItemCount());
        // A row reads address1, address2, then city, state and pincode: "House 9, Lake View" and
        // "Station Road" give "House 9, Lake View, Station Road", then a new line, then "Pune,
        // Maharashtra - 411014".
        assertEquals("Flat 3, Lotus Court, Main Street\nPune, Maharashtra - 411001", rowText(0));
        assertEquals("House 9, Lake View, Station Road\nPune, Maharashtra - 411014", rowText(1));
    }

    // The add button opens the form; an empty required field is refused, a full one is saved and listed.
    @Test
    public void addsAnAddress() throws Exception {
        select.findViewById(R.id.floatingActionButton).performClick();
        Intent form = shadowOf(select).peekNextStartedActivityForResult().intent;
        AddAddressActivity refused = Robolectric.buildActivity(AddAddressActivity.class, form).setup().get();
        ((EditText) refused.findViewById(R.id.etAddress1)).setText("Shop 4, Hill Road");
        refused.findViewById(R.id.btnSave).performClick();
        // The app refuses this itself, since the server's message would have been "Please fill in
        // the city"; the count at the server stays 2.
        assertEquals("Please fill in every required field", ShadowToast.getTextOfLatestToast());
        assertFalse(refused.isFinishing());
        assertEquals(2, serverAddresses().length());

        // address2 is left empty, and the server stores a missing field as an empty string.
        ShadowActivity.IntentForResult started = save("Shop 4, Hill Road", null, "Pune", "Maharashtra", "411040");
        assertEquals(3, serverAddresses().length());
        // Hands 201 back to the screen as if the form had finished; the list is then expected to
        // show three addresses.
        shadowOf(select).receiveResult(started.intent, 201, null);
        settle();
        assertEquals(3, list().getAdapter().getItemCount());
        assertEquals("", serverAddresses().getJSONObject(2).getString("address2"));
        // Only the start of the row is pinned, because how an empty second line is laid out is
        // not.
        assertTrue(rowText(2).startsWith("Shop 4, Hill Road"));
    }

    // Edit opens the form filled with the address; saving changes it at the server and in the list.
    @Test
    public void editsAnAddress() throws Exception {
        row(1, R.id.txtEdit).performClick();
        Intent form = shadowOf(select).peekNextStartedActivityForResult().intent;
        AddAddressActivity shown = Robolectric.buildActivity(AddAddressActivity.class, form).setup().get();
        assertEquals("House 9, Lake View", ((EditText) shown.findViewById(R.id.etAddress1)).getText().toString());
        assertEquals("411014", ((EditText) shown.findViewById(R.id.etZipcode)).getText().toString());

        // Only the first line is typed, so the zipcode keeps its prefilled 411014, and the server
        // updates address 602 in place at index 1.
        ShadowActivity.IntentForResult started = save("House 11, Lake View");
        JSONArray addresses = serverAddresses();
        assertEquals(2, addresses.length());
        assertEquals("House 11, Lake View", addresses.getJSONObject(1).getString("address1"));
        assertEquals("411014", addresses.getJSONObject(1).getString("zipcode"));
        shadowOf(select).receiveResult(started.intent, 201, null);
        settle();
        assertEquals("House 11, Lake View, Station Road\nPune, Maharashtra - 411014", rowText(1));
    }

    // Delete removes the address at the server and the list reloads without it, down to an empty list.
    @Test
    public void deletesAnAddress() throws Exception {
        // Deleting row 1 removes address 602 and leaves 601.
        row(1, R.id.txtDelete).performClick();
        settle();
        assertEquals("Address removed", ShadowToast.getTextOfLatestToast());
        JSONArray addresses = serverAddresses();
        assertEquals(1, addresses.length());
        assertEquals("601", addresses.getJSONObject(0).getString("Id"));
        assertEquals(1, list().getAdapter().getItemCount());
        assertTrue(rowText(0).contains("411001"));

        row(0, R.id.txtDelete).performClick();
        settle();
        assertEquals(0, serverAddresses().length());
        assertEquals(0, list().getAdapter().getItemCount());
    }

    // Tapping an address checks it and opens checkout with its pincode and its data.
    @Test
    public void tappingAnAddressOpensCheckout() throws Exception {
        row(1, R.id.rlItem).performClick();
        // The tap starts checkout with the pincode and with the whole address as a JSON string
        // under add_data.
        Intent checkout = shadowOf(select).getNextStartedActivity();
        assertEquals(CheckOutActivity.class.getName(), checkout.getComponent().getClassName());
        assertEquals("411014", checkout.getStringExtra("pincode"));
        JSONObject data = new JSONObject(checkout.getStringExtra("add_data"));
        assertEquals("602", data.getString("Id"));
        assertEquals("House 9, Lake View", data.getString("address1"));
        // row() lays the list out again, so the radio states are read after the tap.
        assertTrue(((RadioButton) row(1, R.id.rbSelected)).isChecked());
        assertFalse(((RadioButton) row(0, R.id.rbSelected)).isChecked());
    }
}
