/*
 * Base for the home-screen row types: HomeActivity creates the subclass matching a section's
 * viewtype and copies the section's five values into these fields unchanged. None of the
 * subclasses adds fields, so only the subclass type tells the rows apart.
 */
package com.raltaza.Models;

/** Fields shared by the home-screen row models; colitems is the row's items as JSON text, type "normal" for products. */
public abstract class HomeRow {

    String categoryName;
    String collectiondetailid;
    String type;
    /**
     * Filled from the section's colitems array via JSONArray.toString, so it must be parsed again
     * before its items can be used.
     */
    String colitems;
    String imagepath;

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getCollectiondetailid() {
        return collectiondetailid;
    }

    public void setCollectiondetailid(String collectiondetailid) {
        this.collectiondetailid = collectiondetailid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getColitems() {
        return colitems;
    }

    public void setColitems(String colitems) {
        this.colitems = colitems;
    }

    public String getImagepath() {
        return imagepath;
    }

    public void setImagepath(String imagepath) {
        this.imagepath = imagepath;
    }
}
