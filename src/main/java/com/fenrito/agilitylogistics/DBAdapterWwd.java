package com.fenrito.agilitylogistics;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * The offices (table tbwwdnew), filled on first open from the statements of assets/wwd.sql. The
 * database lies in the same folder as the category database.
 */
public class DBAdapterWwd extends DBAdapter {
    private static DBAdapterWwd instance;
    private final Context context;

    public static synchronized DBAdapterWwd getDBAdapterInstance(Context context) {
        if (instance == null) {
            instance = new DBAdapterWwd(context.getApplicationContext());
        }
        return instance;
    }

    private DBAdapterWwd(Context context) {
        super(context, "wwd.db");
        this.context = context;
    }

    /**
     * One statement a line.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("wwd.sql"), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().length() > 0) {
                    db.execSQL(line);
                }
            }
            reader.close();
        } catch (IOException e) {
            throw new IllegalStateException("assets/wwd.sql unreadable", e);
        }
    }
}
