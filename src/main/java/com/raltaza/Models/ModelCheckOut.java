/*
 * Holds one cart line as received, with every value kept as text, including quantity, prices and
 * stock, so any sum or comparison must parse it first. The class only stores values; it checks
 * nothing, and several fields can be written but not read back through it.
 */
package com.raltaza.Models;

/** A cart line; discountmsg "" when no coupon applies to it. */
public class ModelCheckOut {

    /**
     * id, like ispicking, shiping, cod, onlinepayment, maximumorderqty, stock, model_mrp and
     * discount, has only a setter here; the other eight fields also have getters.
     */
    String id;
    /**
     * Text, not a number: a line of 2 items holds "2", which needs Integer.parseInt before any
     * arithmetic.
     */
    String quantity;
    String product_id;
    String product_model_id;
    String ispicking;
    String shiping;
    String cod;
    String onlinepayment;
    String productsaleprice;
    String maximumorderqty;
    String stock;
    String name;
    String model_name;
    String model_mrp;
    /**
     * Holds whatever image value was received; nothing here builds or checks a URL.
     */
    String image;
    String discount;
    String discountmsg;

    public void setId(String id) {
        this.id = id;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getProduct_model_id() {
        return product_model_id;
    }

    public void setProduct_model_id(String product_model_id) {
        this.product_model_id = product_model_id;
    }

    public void setIspicking(String ispicking) {
        this.ispicking = ispicking;
    }

    public void setShiping(String shiping) {
        this.shiping = shiping;
    }

    public void setCod(String cod) {
        this.cod = cod;
    }

    public void setOnlinepayment(String onlinepayment) {
        this.onlinepayment = onlinepayment;
    }

    public String getProductsaleprice() {
        return productsaleprice;
    }

    public void setProductsaleprice(String productsaleprice) {
        this.productsaleprice = productsaleprice;
    }

    public void setMaximumorderqty(String maximumorderqty) {
        this.maximumorderqty = maximumorderqty;
    }

    public void setStock(String stock) {
        this.stock = stock;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getModel_name() {
        return model_name;
    }

    public void setModel_name(String model_name) {
        this.model_name = model_name;
    }

    public void setModel_mrp(String model_mrp) {
        this.model_mrp = model_mrp;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getDiscountmsg() {
        return discountmsg;
    }

    public void setDiscountmsg(String discountmsg) {
        this.discountmsg = discountmsg;
    }
}
