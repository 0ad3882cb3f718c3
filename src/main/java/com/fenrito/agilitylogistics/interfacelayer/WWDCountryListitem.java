/*
 * Holds one country name for a list, defaulting to an empty string.
 */
package com.fenrito.agilitylogistics.interfacelayer;

public class WWDCountryListitem {
    public String Name ="";

    public String getName() {
        return Name;
    }
}
