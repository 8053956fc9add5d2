/*
 * Carries one saved address as plain strings between screens: because it is Serializable, the
 * whole object can ride in an Intent extra, and AddAddressActivity reads it back under "data" to
 * prefill its form and remember which address is being edited.
 */
package com.raltaza.Models;

import java.io.Serializable;

/** A saved address; isChecked "1" for the selected one, data the address's JSON text. Passed as an Intent extra. */
public class ModelAddress implements Serializable {

    /**
     * AddAddressActivity keeps this id and sends it as customeraddressid when the form is saved.
     */
    String id;
    String address1;
    String address2;
    String city;
    String state;
    String zipcode;
    /**
     * Has a setter but no getter here, so it can be stored but not read back through this class.
     */
    String isdefault;
    String isChecked;
    String data;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAddress1() {
        return address1;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public String getAddress2() {
        return address2;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getZipcode() {
        return zipcode;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }

    public void setIsdefault(String isdefault) {
        this.isdefault = isdefault;
    }

    public String getIsChecked() {
        return isChecked;
    }

    public void setIsChecked(String isChecked) {
        this.isChecked = isChecked;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
