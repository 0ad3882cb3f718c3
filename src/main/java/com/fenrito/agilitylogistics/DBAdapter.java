package com.fenrito.agilitylogistics;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The news category tree, one table a level. The database lies in the databases folder beside the
 * screens' cache files. Each call works on the helper's writable database, which reopens after a
 * close() from another screen or thread; the calls and close() hold the helper's lock, so a close
 * never falls in the middle of a call.
 */
public class DBAdapter extends SQLiteOpenHelper {
    private static DBAdapter instance;

    public static synchronized DBAdapter getDBAdapterInstance(Context context) {
        if (instance == null) {
            instance = new DBAdapter(context.getApplicationContext());
        }
        return instance;
    }

    private DBAdapter(Context context) {
        this(context, "agility.db");
    }

    protected DBAdapter(Context context, String name) {
        super(context, "/data/data/" + context.getPackageName() + "/databases/" + name, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE tbCategory (id INTEGER PRIMARY KEY, category TEXT, category_ref_id INTEGER,"
                + " selected INTEGER, url TEXT, haschild INTEGER, Partiallychecked INTEGER)");
        db.execSQL("CREATE TABLE tbSubCategory (id INTEGER PRIMARY KEY, subcategory TEXT, categoryid INTEGER,"
                + " category_ref_id INTEGER, selected INTEGER, url TEXT, AllchildsSelected INTEGER,"
                + " haschild INTEGER, Partiallychecked INTEGER)");
        db.execSQL("CREATE TABLE tbSubSubCategory (id INTEGER PRIMARY KEY, subsubcategory TEXT, categoryid INTEGER,"
                + " subcategoryid INTEGER, category_ref_id INTEGER, selected INTEGER, url TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The databases folder is made when it is missing.
     */
    @Override
    public SQLiteDatabase getWritableDatabase() {
        new java.io.File(getDatabaseName()).getParentFile().mkdirs();
        return super.getWritableDatabase();
    }

    public void openDataBase() {
        getWritableDatabase();
    }

    /**
     * Each row as the list of its column values in text form.
     */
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

    /**
     * The new row's id, or -1 when the row was not inserted.
     */
    public synchronized long insertRecordsInDB(String table, String nullColumnHack, ContentValues values) {
        return getWritableDatabase().insert(table, nullColumnHack, values);
    }

    public synchronized int updateRecordsInDB(String table, ContentValues values, String where, String[] args) {
        return getWritableDatabase().update(table, values, where, args);
    }

    public synchronized int deleteRecordInDB(String table, String where, String[] args) {
        return getWritableDatabase().delete(table, where, args);
    }

    public synchronized long GetAggregateValue(String sql) {
        return DatabaseUtils.longForQuery(getWritableDatabase(), sql, null);
    }
}
