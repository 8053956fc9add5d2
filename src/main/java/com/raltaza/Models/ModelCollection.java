/*
 * Holds one collection ad as plain text fields. HomeActivity's collection tap handler takes a
 * product group id and an ad name and opens ProductActivity with them as its productgroupid and
 * title extras.
 */
package com.raltaza.Models;

/** An ad of a collection; a tap opens its product group. */
public class ModelCollection {

    String id;
    String image;
    String adname;
    String adoffer;
    String colid;
    String collectiondetailid;
    String collectionmasterid;
    String colproductid;
    /**
     * productgroupid is one of four fields with a getter, along with image, adname and adoffer;
     * the other six can only be set.
     */
    String productgroupid;
    String type;

    public void setId(String id) {
        this.id = id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getAdname() {
        return adname;
    }

    public void setAdname(String adname) {
        this.adname = adname;
    }

    public String getAdoffer() {
        return adoffer;
    }

    public void setAdoffer(String adoffer) {
        this.adoffer = adoffer;
    }

    public void setColid(String colid) {
        this.colid = colid;
    }

    public void setCollectiondetailid(String collectiondetailid) {
        this.collectiondetailid = collectiondetailid;
    }

    public void setCollectionmasterid(String collectionmasterid) {
        this.collectionmasterid = collectionmasterid;
    }

    public void setColproductid(String colproductid) {
        this.colproductid = colproductid;
    }

    public String getProductgroupid() {
        return productgroupid;
    }

    public void setProductgroupid(String productgroupid) {
        this.productgroupid = productgroupid;
    }

    public void setType(String type) {
        this.type = type;
    }
}
