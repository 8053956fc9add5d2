/*
 * Describes one discounted item: an int id, its name, the discount as text and an image URL, which
 * here can only be set, not read back.
 */
package com.raltaza.Models;

public class ModelProductDiscount {

    /**
     * The only numeric field; it stays 0 until set.
     */
    int itemId;
    String itemName;
    String itemDiscount;
    String itemImageUrl;

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getItemDiscount() {
        return itemDiscount;
    }

    public void setItemDiscount(String itemDiscount) {
        this.itemDiscount = itemDiscount;
    }

    public void setItemImageUrl(String itemImageUrl) {
        this.itemImageUrl = itemImageUrl;
    }
}
