/*
 * Gson fills one address of the user's list; each part starts as "", so a missing key never yields
 * null from its getter.
 */
package com.jalnetro.jalnetro.beans.response;

import com.google.gson.annotations.SerializedName;

/** A delivery address of the user. */
public class UserAddressesBean {

    @SerializedName("Street")
    private String street = "";
    @SerializedName("HouseNumber")
    private String houseNumber = "";
    @SerializedName("ZipCode")
    private String zipCode = "";
    @SerializedName("City")
    private String city = "";

    public String getStreet() { return street; }
    public String getHouseNumber() { return houseNumber; }
    public String getZipCode() { return zipCode; }
    public String getCity() { return city; }
}
