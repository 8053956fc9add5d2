/*
 * Pairs an address text with a phone number, stored as given with plain getters and setters.
 */
package com.raltaza.Models;

public class ModelOtherAddress {

    String address;
    String phone;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
