package com.fenrito.agilitylogistics;

import android.provider.Settings;

/**
 * The application as it starts on a device, which has an ANDROID_ID; Robolectric's has none.
 */
public class TestCommonFunctions extends CommonFunctions {
    @Override
    public void onCreate() {
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "test-device-1");
        super.onCreate();
    }
}
