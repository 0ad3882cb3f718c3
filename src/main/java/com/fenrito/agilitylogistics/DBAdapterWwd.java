package com.fenrito.agilitylogistics;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * The offices (table tbwwdnew), filled on first open from the statements of assets/wwd.sql. The
 * database lies in the same folder as the category database.
 */
public class DBAdapterWwd extends SQLiteOpenHelper {
    private static DBAdapterWwd instance;
    private final Context context;

    public static synchronized DBAdapterWwd getDBAdapterInstance(Context context) {
        if (instance == null) {
            instance = new DBAdapterWwd(context.getApplicationContext());
        }
        return instance;
    }

    private DBAdapterWwd(Context context) {
        super(context, DBAdapter.databasePath(context, "wwd.db"), null, 1);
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

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        new java.io.File(getDatabaseName()).getParentFile().mkdirs();
        return super.getWritableDatabase();
    }

    public void openDataBase() {
        getWritableDatabase();
    }

    public synchronized ArrayList<ArrayList<String>> selectRecordsFromDBList(String sql, String[] args) {
        ArrayList<ArrayList<String>> rows = new ArrayList<ArrayList<String>>();
        Cursor cursor = getWritableDatabase().rawQuery(sql, args);
        try {
            while (cursor.moveToNext()) {
                ArrayList<String> row = new ArrayList<String>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    row.add(cursor.getString(i));
                }
                rows.add(row);
            }
        } finally {
            cursor.close();
        }
        return rows;
    }
}
