/*
 * Persists AppSetting name and value pairs in the appsettings table. save reuses one insert
 * statement compiled in the constructor, and update and delete target a single row by _id. get and
 * getAll read each column by its position in a fixed projection.
 */
package com.ixmetia.wixme.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.ixmetia.wixme.db.AppSettingsTable.AppSettingsColumns;
import com.ixmetia.wixme.models.AppSetting;

import java.util.ArrayList;
import java.util.List;

/**
 * App settings - persistence operations
 *
 */
public class AppSettingsDao implements Dao<AppSetting>{

  private SQLiteDatabase db;
  private SQLiteStatement insertStatement;
  private static final String INSERT = "insert into " + AppSettingsTable.TABLE_NAME
      + "(" + AppSettingsColumns.NAME + " , " + AppSettingsColumns.VALUE + ") values (?,?)";

  public AppSettingsDao(SQLiteDatabase db) {
    this.db = db;
    this.insertStatement = db.compileStatement(INSERT);
  }

  @Override
  public long save(AppSetting entity) {
    // Clearing first keeps earlier bindings off the shared statement. bindString throws on null,
    // so both name and value must be set. Returns the new row id, or -1 on failure.
    insertStatement.clearBindings();
    insertStatement.bindString(1, entity.getName());
    insertStatement.bindString(2, entity.getValue());
    return insertStatement.executeInsert();
  }

  @Override
  public void update(AppSetting entity) {
    ContentValues updatedValues = new ContentValues();
    updatedValues.put(AppSettingsColumns.NAME, entity.getName());
    updatedValues.put(AppSettingsColumns.VALUE, entity.getValue());
    db.update(AppSettingsTable.TABLE_NAME, updatedValues, AppSettingsColumns._ID + " = ?", new String[]{String.valueOf(entity.getId())});
  }

  @Override
  public void delete(AppSetting entity) {
    // A zero or negative id is skipped instead of being sent as a delete.
    if(entity.getId() > 0){
      db.delete(AppSettingsTable.TABLE_NAME, AppSettingsColumns._ID + " = ?", new String[]{String.valueOf(entity.getId())});
    }    
  }

  @Override
  public List<AppSetting> getAll() {
    List<AppSetting> settingsList = new ArrayList<AppSetting>();
    String[] columns = {
        AppSettingsColumns._ID, AppSettingsColumns.NAME, AppSettingsColumns.VALUE
      };
    // Rows are ordered by ascending _id. The manager's name lookup depends on this order to return
    // the lowest id among duplicates.
    Cursor c = db.query(AppSettingsTable.TABLE_NAME, columns, null, null, null, null, AppSettingsColumns._ID, null);
    if(c.moveToFirst()){
       do {
           AppSetting setting = new AppSetting();
           // Indexes 0, 1 and 2 follow the columns array, so the array and these reads must be
           // reordered together.
           setting.setId(c.getLong(0));
           setting.setName(c.getString(1));
           setting.setValue(c.getString(2));
           
           settingsList.add(setting);
        } while (c.moveToNext());
      }
    if (!c.isClosed()) {
      c.close(); 
    }
    return settingsList;
  }

  @Override
  public AppSetting get(long id) {
    AppSetting setting = null;
    String[] columns = {
        AppSettingsColumns._ID, AppSettingsColumns.NAME, AppSettingsColumns.VALUE
      };
    Cursor c = db.query(AppSettingsTable.TABLE_NAME, columns, AppSettingsColumns._ID + " = ?", new String[] { String.valueOf(id) }, null, null, null);
    // The setting stays null when no row has the requested id.
    if(c.moveToFirst()){
      setting = new AppSetting();
      setting.setId(c.getLong(0));
      setting.setName(c.getString(1));
      setting.setValue(c.getString(2));
    }
    if (!c.isClosed()) {
      c.close(); 
    }
    return setting;
  }

}
