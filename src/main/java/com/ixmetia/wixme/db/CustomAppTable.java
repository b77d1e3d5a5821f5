/*
 * Holds the schema of the customapp table and the SQL steps that rebuild it while keeping its
 * rows. The create statements for the live table and for the customapp_old copy use the nested
 * column constants and list the same eleven columns. When the version rises, onUpgrade runs five
 * steps in order: create the copy, fill it from the live table, recreate the live table, refill it
 * from the copy, then drop the copy. The order matters because onCreate drops the live table along
 * with all its rows.
 */
package com.ixmetia.wixme.db;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public final class CustomAppTable {

    public static final String TABLE_NAME = "customapp";

    /**
     * Extends BaseColumns, so _ID supplies the _id key column name used in both create statements.
     */
    public static final class CustomAppColumns implements BaseColumns {
        public static final String NAME = "name";
        public static final String TAG = "tag";
        public static final String APP_ICON = "app_icon";
        public static final String NEW_APP = "new_app";
        public static final String NEW_ICON = "new_icon";
        public static final String IS_LOADED = "is_loaded";
        public static final String IS_TEMPLATE = "is_template";
        public static final String IS_DELETED = "is_deleted";
        public static final String TYPE = "type";
        public static final String ORIGIN = "origin";
    }

    // Database creation sql statement
    public static void onCreate(SQLiteDatabase database) {
        // Dropping first means this call always leaves an empty table, even when one already
        // exists, so rows must be copied out before calling it.
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);

        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME).append(" (");
        sb.append(CustomAppColumns._ID + " INTEGER PRIMARY KEY,");
        sb.append(CustomAppColumns.NAME + " TEXT NOT NULL,");
        sb.append(CustomAppColumns.TAG + " TEXT NOT NULL,");
        sb.append(CustomAppColumns.APP_ICON + " TEXT,");
        sb.append(CustomAppColumns.NEW_APP + " TEXT,");
        sb.append(CustomAppColumns.NEW_ICON + " TEXT,");
        // The three flag columns are integers that default to 0 when an insert omits them.
        sb.append(CustomAppColumns.IS_LOADED + " INTEGER NOT NULL DEFAULT 0,");
        sb.append(CustomAppColumns.IS_TEMPLATE + " INTEGER NOT NULL DEFAULT 0,");
        sb.append(CustomAppColumns.IS_DELETED + " INTEGER NOT NULL DEFAULT 0,");
        sb.append(CustomAppColumns.TYPE + " TEXT,");
        sb.append(CustomAppColumns.ORIGIN + " TEXT");
        sb.append(");");

        database.execSQL(sb.toString());
    }

    /**
     * Copies the listed columns from customapp into customapp_old with one INSERT ... SELECT. The
     * live table must already have every listed column or execSQL throws, and the copy table must
     * exist, so createTempTable runs first.
     */
    public static void backupOldData(SQLiteDatabase database) {
        StringBuilder iSb = new StringBuilder();
        iSb.append("insert into " + TABLE_NAME + "_old(");
        iSb.append("name,");
        iSb.append("tag,");
        iSb.append("app_icon,");
        iSb.append("new_app,");
        iSb.append("new_icon,");
        iSb.append("is_loaded,");
        iSb.append("is_deleted,");
        iSb.append("type,");
        iSb.append("is_template) ");
        iSb.append("select ");
        iSb.append("name,");
        iSb.append("tag,");
        iSb.append("app_icon,");
        iSb.append("new_app,");
        iSb.append("new_icon,");
        iSb.append("is_loaded,");
        iSb.append("is_deleted,");
        iSb.append("type,");
        iSb.append("is_template ");
        iSb.append("from  " + TABLE_NAME);

        database.execSQL(iSb.toString());
    }

    /**
     * Copies rows back from customapp_old. Because _id is in neither column list, SQLite assigns
     * fresh row ids to the restored rows.
     */
    public static void restoreOldData(SQLiteDatabase database) {
        StringBuilder iSb = new StringBuilder();
        iSb.append("insert into " + TABLE_NAME + "(");
        iSb.append("name,");
        iSb.append("tag,");
        iSb.append("app_icon,");
        iSb.append("new_app,");
        iSb.append("new_icon,");
        iSb.append("is_loaded,");
        iSb.append("is_template,");
        iSb.append("type,");
        iSb.append("origin,");
        iSb.append("is_deleted) ");
        iSb.append("select ");
        iSb.append("name,");
        iSb.append("tag,");
        iSb.append("app_icon,");
        iSb.append("new_app,");
        iSb.append("new_icon,");
        iSb.append("is_loaded,");
        iSb.append("is_template, ");
        iSb.append("type,");
        iSb.append("origin,");
        iSb.append("is_deleted ");
        iSb.append("from  " + TABLE_NAME + "_old");

        database.execSQL(iSb.toString());

    }

    public static void createTempTable(SQLiteDatabase database){
        // Drops any copy left from an earlier run, so the new copy starts empty.
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + "_old");

        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME + "_old").append(" (");
        sb.append(CustomAppColumns._ID + " INTEGER PRIMARY KEY,");
        sb.append(CustomAppColumns.NAME + " TEXT NOT NULL,");
        sb.append(CustomAppColumns.TAG + " TEXT NOT NULL,");
        sb.append(CustomAppColumns.APP_ICON + " TEXT,");
        sb.append(CustomAppColumns.NEW_APP + " TEXT,");
        sb.append(CustomAppColumns.NEW_ICON + " TEXT,");
        sb.append(CustomAppColumns.IS_LOADED + " INTEGER NOT NULL DEFAULT 0,");
        sb.append(CustomAppColumns.IS_TEMPLATE + " INTEGER NOT NULL DEFAULT 0,");
        sb.append(CustomAppColumns.IS_DELETED + " INTEGER NOT NULL DEFAULT 0,");
        sb.append(CustomAppColumns.TYPE + " TEXT,");
        sb.append(CustomAppColumns.ORIGIN + " TEXT");
        sb.append(");");

        database.execSQL(sb.toString());
    }

    public static void cleanup(SQLiteDatabase database) {
        // Without IF EXISTS this throws when customapp_old is absent, so it must follow
        // createTempTable.
        database.execSQL("DROP TABLE " + TABLE_NAME + "_old");
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion,
                                 int newVersion) {
        // Copy rows into a temporary table, recreate the table, then copy them back

        if (oldVersion < newVersion) {
            createTempTable(database);
            backupOldData(database);
            onCreate(database);
            restoreOldData(database);
            cleanup(database);
        } else {
            onCreate(database);
        }
    }
}
