package com.ixmetia.wixme.db;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

/**
 * App settings table to store settings for the app.
 * 
 * Defines tables, columns and operations on them.
 * 
 */
public final class AppSettingsTable {

 public static final String TABLE_NAME = "appsettings";

 public static final class AppSettingsColumns implements BaseColumns {
   public static final String NAME = "name";
   public static final String VALUE = "value";
 }

 /**
  * Unlike the cache table, existing rows are kept here: the table is only created when absent.
  */
 public static void onCreate(SQLiteDatabase db) {
   StringBuilder sb = new StringBuilder();
   sb.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME).append(" (");
   sb.append(AppSettingsColumns._ID).append(" INTEGER PRIMARY KEY,");
   sb.append(AppSettingsColumns.NAME).append(" TEXT,");
   sb.append(AppSettingsColumns.VALUE).append(" TEXT");
   sb.append(");");
   db.execSQL(sb.toString());
   
   populateSeedData(db);
 }

 /**
  * Runs from onCreate, and onUpgrade calls it once more after onCreate, so on an upgrade it runs
  * twice.
  */
 public static void populateSeedData(SQLiteDatabase db){
   //TODO: seed initial test, app specific, user data    
  }

 /**
  * Upgrade database from previous version to new version.
  */
 public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // Dropping first means an upgrade discards every stored setting.
    db.execSQL("DROP TABLE IF EXISTS " + AppSettingsTable.TABLE_NAME);
    AppSettingsTable.onCreate(db);
    AppSettingsTable.populateSeedData(db);
 }
}
