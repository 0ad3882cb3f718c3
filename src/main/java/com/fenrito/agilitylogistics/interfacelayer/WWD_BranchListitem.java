/*
 * Holds one branch office's contact details and location, with coordinates kept both as numbers
 * and in a separate text field; every field is public and starts empty or zero except mID, which
 * starts null.
 */
package com.fenrito.agilitylogistics.interfacelayer;

public class WWD_BranchListitem {

    public String mCountryCode ="";
    public String mCountry ="";
    public String mCompanyName = "";
    public String mLegalName = "";
    public String mAddress = "";
    public String mTelephone = "";
    public String mFax = "";
    public String mEmail = "";
    /**
     * Text form kept beside mLatitude and mLongitude; nothing here keeps the two in step.
     */
    public String latitude_long = "";
    public double mLatitude = 0.;
    public double mLongitude = 0;
    /**
     * Defaults to zero and is only set from outside; the getter returns it unchanged.
     */
    public double mDistance =0.;
    public Integer mID;

    public String getLatitude_long() {
        return latitude_long;
    }

    public Integer getID() {
        return mID;
    }

    public String getCountryCode() {
        return mCountryCode;
    }

    public String getCountry() {
        return mCountry;
    }

    public String getCompanyName() {
        return mCompanyName;
    }

    public String getLegalName() {
        return mLegalName;
    }

    public String getAddress() {
        return mAddress;
    }

    public String getTelephone() {
        return mTelephone;
    }

    public String getFax() {
        return mFax;
    }

    public String getEmail() {
        return mEmail;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public double getDistance() {
        return mDistance;
    }
}
