package com.ixmetia.wixme.db;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

//Defines tables, columns and operations on them.
//An extra class AppCacheColumns is defined to allow access to column names from other program classes.

public final class AppCacheTable {

 public static final String TABLE_NAME = "appcache";
 
   public static final class AppCacheColumns implements BaseColumns {
     public static final String TAG = "tag";
     public static final String FILENAME = "filename";
     public static final String MIMETYPE = "mimetype";
     public static final String ENCODING = "encoding";
     public static final String URL = "url";
   }

   /**
    * Drops the table before creating it, so calling this discards every cached entry.
    */
   public static void onCreate(SQLiteDatabase db) {
     StringBuilder sb = new StringBuilder();
     db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
     
     sb.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME).append(" (");
     // An INTEGER PRIMARY KEY column aliases the SQLite rowid, which executeInsert returns as the
     // new id.
     sb.append(AppCacheColumns._ID).append(" INTEGER PRIMARY KEY,");
     sb.append(AppCacheColumns.TAG).append(" TEXT NOT NULL,");
     sb.append(AppCacheColumns.FILENAME).append(" TEXT NOT NULL,");
     sb.append(AppCacheColumns.MIMETYPE).append(" TEXT,");
     sb.append(AppCacheColumns.ENCODING).append(" TEXT,");
     sb.append(AppCacheColumns.URL).append(" TEXT");
     sb.append(");");
     db.execSQL(sb.toString());
   }

   /**
    * Upgrade database from previous version to new version.
    */
   public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
     // Both branches rebuild the table through onCreate, so any upgrade or downgrade empties the
     // cache.
     if(oldVersion < newVersion) {
        //TODO: change database and migrate data by copying to new database
        onCreate(db);
     }
     else {
        //just drop and create the table here
        onCreate(db);
     }
   }
}
