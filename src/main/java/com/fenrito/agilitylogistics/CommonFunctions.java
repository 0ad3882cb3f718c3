package com.fenrito.agilitylogistics;

import android.app.Application;
import android.content.Context;
import android.preference.PreferenceManager;
import android.provider.Settings;

import java.util.ArrayList;

/**
 * The application. It keeps its context for the category queries that screens run on their worker
 * threads, and stores the device id that the device updates send.
 */
public class CommonFunctions extends Application {
    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString(ShipmentDetails.DEVICE_ID,
                Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)).apply();
    }

    /**
     * The category_ref_id of every selected row of the three levels, comma-separated; a partial
     * row is selected too. "" when none is.
     */
    public String Get_Selected_PartiallySelected_Categories() {
        DBAdapter dbAdapter = DBAdapter.getDBAdapterInstance(appContext);
        String ids = "";
        String[] tables = {"tbcategory", "tbsubcategory", "tbsubsubcategory"};
        for (String table : tables) {
            ArrayList<ArrayList<String>> results = dbAdapter.selectRecordsFromDBList(
                    "SELECT category_ref_id FROM " + table + " where selected=1", null);
            for (ArrayList<String> row : results) {
                ids += row.get(0) + ",";
            }
        }
        if (ids.length() > 0) {
            ids = ids.substring(0, ids.length() - 1);
        }
        return ids;
    }
}
