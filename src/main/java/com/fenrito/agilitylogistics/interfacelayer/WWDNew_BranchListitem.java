/*
 * Holds one branch office's details, with coordinates kept as text, plus a country code and a
 * distance value; every field is public and the getters only return them.
 */
package com.fenrito.agilitylogistics.interfacelayer;

public class WWDNew_BranchListitem {

    /**
     * Starts at 0.0 and is not computed here; whatever fills the item must set it before it is
     * read as a real distance.
     */
    public double mDistance =0.0;

    public String mCountryCode = "";
    public String getmCountryCode() {
        return mCountryCode;
    }
    public double getmDistance() {
        return mDistance;
    }

    public Integer id;
    public String branches = "";
    public String addresses = "";
    public String latitude = "";
    public String longitude = "";
    public String country_name = "";
    public String legal_name = "";
    public String email = "";
    public String tel = "";
    public String fax = "";

    public Integer getId() {
        return id;
    }

    public String getBranches() {
        return branches;
    }

    public String getAddresses() {
        return addresses;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getCountry_name() {
        return country_name;
    }

    public String getLegal_name() {
        return legal_name;
    }

    public String getEmail() {
        return email;
    }

    public String getTel() {
        return tel;
    }

    public String getFax() {
        return fax;
    }
}
