package com.fenrito.agilitylogistics.util;

public class Constants {
    /**
     * The value includes a space; lookups by this text must match exactly.
     */
    public static final String FIREBASE_TOKEN = "firebase token";


}
