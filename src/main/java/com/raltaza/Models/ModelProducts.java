/*
 * Holds one product tile as received, with every value as text. ModelSearchedProducts extends it
 * with a shop name and a flag to hide the cart controls; the fields are package-private, so that
 * subclass and other classes in this package reach them directly.
 */
package com.raltaza.Models;

/** A product tile: iscartadded "" when not in the cart, coupondata the coupons' JSON text or "". */
public class ModelProducts {

    String id;
    String name;
    String image;
    String modelmrp;
    String productsaleprice;
    /**
     * Spelled modeilid as it stands; the getter and setter use the same spelling.
     */
    String modeilid;
    String iscartadded;
    /**
     * cartqty and maxorderqty are text, so comparing them needs parsing first: as text, "10" sorts
     * before "9".
     */
    String cartqty;
    String maxorderqty;
    /**
     * AvailableOffersActivity reads its "coupondata" extra as a JSON array of objects with
     * couponcode and description.
     */
    String coupondata;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getModelmrp() {
        return modelmrp;
    }

    public void setModelmrp(String modelmrp) {
        this.modelmrp = modelmrp;
    }

    public String getProductsaleprice() {
        return productsaleprice;
    }

    public void setProductsaleprice(String productsaleprice) {
        this.productsaleprice = productsaleprice;
    }

    public String getModeilid() {
        return modeilid;
    }

    public void setModeilid(String modeilid) {
        this.modeilid = modeilid;
    }

    public String getIscartadded() {
        return iscartadded;
    }

    public void setIscartadded(String iscartadded) {
        this.iscartadded = iscartadded;
    }

    public String getCartqty() {
        return cartqty;
    }

    public void setCartqty(String cartqty) {
        this.cartqty = cartqty;
    }

    public String getMaxorderqty() {
        return maxorderqty;
    }

    public void setMaxorderqty(String maxorderqty) {
        this.maxorderqty = maxorderqty;
    }

    public String getCoupondata() {
        return coupondata;
    }

    public void setCoupondata(String coupondata) {
        this.coupondata = coupondata;
    }
}
