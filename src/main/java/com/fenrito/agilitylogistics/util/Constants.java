package com.fenrito.agilitylogistics.util;

public class Constants {
    /**
     * The value includes a space; lookups by this text must match exactly.
     */
    public static final String FIREBASE_TOKEN = "firebase token";

    /**
     * Scheme and host of every web service call, from the Java system property service.url.
     */
    public static final String SERVICE_URL = System.getProperty("service.url", "https://apps.example");


}
