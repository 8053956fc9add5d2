package com.raltaza.Models;

/** A search result: a product with its shop's name; hidecartbutton hides the cart controls. */
public class ModelSearchedProducts extends ModelProducts {

    String shop_name;
    boolean hidecartbutton;

    public String getShop_name() {
        return shop_name;
    }

    public void setShop_name(String shop_name) {
        this.shop_name = shop_name;
    }

    public boolean getHidecartbutton() {
        return hidecartbutton;
    }

    public void setHidecartbutton(boolean hidecartbutton) {
        this.hidecartbutton = hidecartbutton;
    }
}
