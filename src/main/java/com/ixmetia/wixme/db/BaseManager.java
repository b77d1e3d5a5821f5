package com.ixmetia.wixme.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.util.Log;

import com.ixmetia.wixme.util.Constants;

/**
 * Models common DB Manager operations/attributes such as context and db
 *
 */
public class BaseManager {
  
  protected Context context;
  protected SQLiteDatabase db;

  public SQLiteDatabase getDb() {
    return db;
  }
  
  /**
   * Used to reopen closed database connections
   */
  protected void openDb(){
    // Reopens by path rather than through OpenHelper, so no create or upgrade step runs. db must
    // already have been set by a subclass.
    if(!db.isOpen()){
      db = SQLiteDatabase.openDatabase(Constants.DATABASE_PATH, null, SQLiteDatabase.OPEN_READWRITE);
    }
  }
  
  protected void closeDb()
  {
      if(db.isOpen())
          db.close();
  }

  
  /**
   * Used to reset database connections (close, wait briefly, re-open)
   */
  private void resetDb(){
    Log.i("Wixme", "Resetting database connection (close and re-open).");
    closeDb();
    // Waits half a second between closing and reopening.
    SystemClock.sleep(500);
    openDb();
  }
}
