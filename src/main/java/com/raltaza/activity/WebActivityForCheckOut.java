package com.raltaza.activity;

/** Checkout's return-policy page; it behaves as WebActivity does. */
public class WebActivityForCheckOut extends WebActivity {
}
