/*
 * Stores and reads AppCache rows in the appcache table on an SQLiteDatabase supplied by the
 * caller. Inserts reuse one statement compiled in the constructor. Updates, deletes and lookups
 * build their SQL on each call and key on the _id column, except the tag and url searches. Every
 * read path maps its cursor through setAppValues and closes it before returning.
 */
package com.ixmetia.wixme.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.ixmetia.wixme.db.AppCacheTable.AppCacheColumns;
import com.ixmetia.wixme.models.AppCache;

import java.util.ArrayList;
import java.util.List;

public class AppCacheDao implements Dao<AppCache>{

  private SQLiteDatabase db;
  /**
   * Compiled once from INSERT and shared by every save call, so bindings left over from a previous
   * call must be cleared before new ones are bound.
   */
  private SQLiteStatement insertStatement ;
  private static final String INSERT = "insert into " + AppCacheTable.TABLE_NAME + "(" + 
          AppCacheColumns.TAG + " , " +
          AppCacheColumns.FILENAME + " , " +
          AppCacheColumns.MIMETYPE + " , " +
          AppCacheColumns.ENCODING + " , " +
          AppCacheColumns.URL + ") values (?,?,?,?,?)";
  
  public AppCacheDao(SQLiteDatabase db){
    this.db = db;
    // Compiling prepares the statement against the current schema, so the appcache table must
    // already exist when the DAO is constructed.
    this.insertStatement = db.compileStatement(INSERT);
  }
  @Override
  public long save(AppCache entity) {
    // bindString rejects null, so all five AppCache fields must be set before saving. Returns the
    // new row id from executeInsert, or -1 if the insert failed.
    insertStatement.clearBindings();
    insertStatement.bindString(1, entity.getAppTag());
    insertStatement.bindString(2, entity.getFileName());
    insertStatement.bindString(3, entity.getMimeType());
    insertStatement.bindString(4, entity.getEncoding());
    insertStatement.bindString(5, entity.getNewUrl());
    return insertStatement.executeInsert();
  }

  @Override
  public void update(AppCache entity) {
    ContentValues updatedValues = new ContentValues();
    updatedValues.put(AppCacheColumns.TAG, entity.getAppTag());
    updatedValues.put(AppCacheColumns.FILENAME, entity.getFileName());
    updatedValues.put(AppCacheColumns.MIMETYPE, entity.getMimeType());
    updatedValues.put(AppCacheColumns.ENCODING, entity.getEncoding());
    updatedValues.put(AppCacheColumns.URL, entity.getNewUrl());
    // Rewrites all five data columns of the row whose _id equals entity.getId(). An id that
    // matches no row changes nothing and raises no error.
    db.update(AppCacheTable.TABLE_NAME, updatedValues, AppCacheColumns._ID + " = ?", new String[]{ String.valueOf(entity.getId()) });
  }

  @Override
  public void delete(AppCache entity) {
    // Only positive ids reach the database. A zero or negative id makes this a no-op.
    if (entity.getId() > 0) {
      db.delete(AppCacheTable.TABLE_NAME, AppCacheColumns._ID + " = ?", new String[]{ String.valueOf(entity.getId()) });
    }
  }

  public void deleteAll(String appTag) {
   // Removes every row whose tag equals appTag exactly. SQLite's default text comparison is
   // case-sensitive, unlike the manager's equalsIgnoreCase tag filter.
   db.delete(AppCacheTable.TABLE_NAME, AppCacheColumns.TAG + " = ?", new String[]{ appTag });
    
  }

  @Override
  public AppCache get(long id) {
    AppCache appCache = null;
    
    String[] columns = {
            AppCacheColumns._ID ,
            AppCacheColumns.TAG, AppCacheColumns.FILENAME, 
            AppCacheColumns.MIMETYPE , AppCacheColumns.ENCODING , AppCacheColumns.URL
      };
    Cursor c = db.query(AppCacheTable.TABLE_NAME, columns, AppCacheColumns._ID + " = ?", new String[] { String.valueOf(id) }, null, null, null);
    // Returns null when no row has this id. _id is the primary key, so at most one row can match.
    if(c.moveToFirst()){
        appCache = new AppCache();
        setAppValues(c, appCache);
    }
    if (!c.isClosed()) {
      c.close(); 
    }
    return appCache;
  }

  @Override
  public List<AppCache> getAll() {
    List<AppCache> appCacheList = new ArrayList<AppCache>();
    
    String[] columns = {
        AppCacheColumns._ID ,
        AppCacheColumns.TAG, AppCacheColumns.FILENAME, 
        AppCacheColumns.MIMETYPE , AppCacheColumns.ENCODING , AppCacheColumns.URL
    };
    
    // Rows come back sorted by filename, and callers that filter this list keep that order.
    String orderBy = AppCacheColumns.FILENAME;
    Cursor c = db.query(AppCacheTable.TABLE_NAME, columns, null, null, null, null, orderBy, null);
    
    if (c != null){
       if(c.getCount() > 0 && c.moveToFirst()){
           do {
               AppCache appCache = new AppCache();
               setAppValues(c, appCache);
               appCacheList.add(appCache);
            } while (c.moveToNext());
       }
       
       if (!c.isClosed()) {
         c.close(); 
       }
    }
    return appCacheList;
  }
  
  public AppCache find(String url){
    AppCache appCache = null;
    StringBuilder sb = new StringBuilder();
    sb.append("select").append(" ");
    sb.append(AppCacheColumns._ID).append(", ");
    sb.append(AppCacheColumns.TAG).append(", ");
    sb.append(AppCacheColumns.FILENAME).append(", ");
    sb.append(AppCacheColumns.MIMETYPE).append(", ");
    sb.append(AppCacheColumns.ENCODING).append(", ");
    sb.append(AppCacheColumns.URL).append(" ");
    sb.append(" from ");
    sb.append(AppCacheTable.TABLE_NAME).append(" ");
    sb.append("where lower(").append(AppCacheColumns.URL).append(") = ?");
       
    Cursor c = db.rawQuery(sb.toString(), new String[]{url.toLowerCase()});

    // Only the first matching row is returned when several rows share a url.
    if(c.moveToFirst()){
        appCache = new AppCache();
        setAppValues(c, appCache);
    }
    
    if (!c.isClosed()) {
      c.close(); 
    }
    
    return appCache;
  }
  
  /**
   * Looks each column up by name, so any projection containing all six columns works in any order.
   * A missing column throws IllegalArgumentException.
   */
  void setAppValues(Cursor c, AppCache appCache){
    appCache.setId(c.getLong(c.getColumnIndexOrThrow(AppCacheColumns._ID)));
    appCache.setAppTag(c.getString(c.getColumnIndexOrThrow(AppCacheColumns.TAG)));
    appCache.setFileName(c.getString(c.getColumnIndexOrThrow(AppCacheColumns.FILENAME)));
    appCache.setMimeType(c.getString(c.getColumnIndexOrThrow(AppCacheColumns.MIMETYPE)));
    appCache.setEncoding(c.getString(c.getColumnIndexOrThrow(AppCacheColumns.ENCODING)));
    appCache.setNewUrl(c.getString(c.getColumnIndexOrThrow(AppCacheColumns.URL)));
    
  }

}
