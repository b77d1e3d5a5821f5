/*
 * Creates the database on first open and upgrades it when the version rises. Three tables are
 * created and upgraded by their own table classes, and the notification and user session tables
 * are defined here. onCreate and onUpgrade run the same create statements for these two tables.
 */
package com.ixmetia.wixme.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixmetia.wixme.util.Constants;

/**
 * Creates and upgrades the app's database and its tables.
 */
public class OpenHelper extends SQLiteOpenHelper {

  /**
   * SQLiteOpenHelper compares this number with the version stored in the database; raising it
   * makes onUpgrade run on existing installs.
   */
  private static final int DATABASE_VERSION = 1;

  /**
   * IF NOT EXISTS lets the same statement serve both onCreate and onUpgrade without failing on an
   * existing table. date_created is filled by SQLite when an insert leaves it out.
   */
  private static final String CREATE_NOTIFICATION = "CREATE TABLE IF NOT EXISTS notification ("
      + "_id INTEGER PRIMARY KEY, app_name TEXT, tag TEXT, message TEXT, "
      + "date_created TIMESTAMP DEFAULT CURRENT_TIMESTAMP);";
  private static final String CREATE_USERSESSION = "CREATE TABLE IF NOT EXISTS usersession ("
      + "_id INTEGER PRIMARY KEY, user_id INTEGER, email TEXT, password TEXT, account_type TEXT);";

  public OpenHelper(Context context) {
    super(context, Constants.DATABASE_NAME, null, DATABASE_VERSION);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    AppCacheTable.onCreate(db);
    AppSettingsTable.onCreate(db);
    CustomAppTable.onCreate(db);
    db.execSQL(CREATE_NOTIFICATION);
    db.execSQL(CREATE_USERSESSION);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // Each table class handles its own upgrade, given both version numbers.
    AppCacheTable.onUpgrade(db, oldVersion, newVersion);
    AppSettingsTable.onUpgrade(db, oldVersion, newVersion);
    CustomAppTable.onUpgrade(db, oldVersion, newVersion);
    // On a database that already has these tables, the create statements do nothing, so existing
    // rows are kept.
    db.execSQL(CREATE_NOTIFICATION);
    db.execSQL(CREATE_USERSESSION);
  }
}
