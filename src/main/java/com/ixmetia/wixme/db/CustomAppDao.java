/*
 * Maps CustomApp objects to the customapp table through one compiled insert statement, with update
 * and delete keyed on _id. Table and column names are written as literals here. A schema change
 * must therefore be copied into the INSERT text, the update keys, the four projections and
 * setAppValues. Every read path lists the same eleven columns in the same order, because
 * setAppValues reads them by position. The three boolean flags are stored as the integers 1 and 0.
 */
package com.ixmetia.wixme.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.ixmetia.wixme.models.CustomApp;

import java.util.ArrayList;
import java.util.List;

public class CustomAppDao implements Dao<CustomApp>{

  private SQLiteDatabase db;
  private SQLiteStatement insertStatement ;
  
  /**
   * Ten placeholders in column order, which save fills by indexes 1 to 10. _id is left out so
   * SQLite assigns it.
   */
  private static final String INSERT = "insert into customapp(name , tag , new_app , app_icon , new_icon , is_loaded , is_template , is_deleted , type , origin) values (?,?,?,?,?,?,?,?,?,?)";
  
  public CustomAppDao(SQLiteDatabase db){
    this.db = db;
    this.insertStatement = db.compileStatement(INSERT);
  }
  
  @Override
  public long save(CustomApp entity) {
    // Clearing first keeps values from the previous save off the shared statement. bindString
    // rejects null, so every string field needs a value.
    insertStatement.clearBindings();
    insertStatement.bindString(1, entity.getName());
    insertStatement.bindString(2, entity.getTag());
    insertStatement.bindString(3, entity.getNewApp());
    insertStatement.bindString(4, entity.getAppIcon());
    insertStatement.bindString(5, entity.getNewIcon());
    // Flags are stored as 1 for true and 0 for false, matching the == 1 test in setAppValues.
    insertStatement.bindLong(6, entity.isLoaded() ? 1 : 0);
    insertStatement.bindLong(7, entity.isTemplate() ? 1 : 0);
    insertStatement.bindLong(8, entity.isDeleted() ? 1 : 0);
    insertStatement.bindString(9, entity.getAppType());
    insertStatement.bindString(10, entity.getAppOrigin());

    return insertStatement.executeInsert();
  }

  @Override
  public void update(CustomApp entity) {
    ContentValues updatedValues = new ContentValues();
    updatedValues.put("name", entity.getName());
    updatedValues.put("tag", entity.getTag());
    updatedValues.put("new_app", entity.getNewApp());
    updatedValues.put("app_icon", entity.getAppIcon());
    updatedValues.put("new_icon", entity.getNewIcon());
    updatedValues.put("is_loaded", entity.isLoaded()?  1 : 0);
    updatedValues.put("is_template", entity.isTemplate() ? 1 : 0);
    updatedValues.put("is_deleted", entity.isDeleted() ? 1 : 0);
    updatedValues.put("type", entity.getAppType());
    updatedValues.put("origin", entity.getAppOrigin());
    
    // Rewrites all ten data columns of the row with this _id. An unmatched id updates nothing.
    db.update("customapp", updatedValues, "_id = ?", new String[]{ String.valueOf(entity.getId()) });
  }

  @Override
  public void delete(CustomApp entity) {
    // Non-positive ids are skipped instead of being sent as a delete.
    if(entity.getId() > 0){
      db.delete("customapp", "_id = ?", new String[]{String.valueOf(entity.getId())});
    }
  }

  @Override
  public CustomApp get(long id) {
    CustomApp customApp = null;
    String[] columns = {
        "_id", "name", "tag", 
        "new_app", "app_icon" , "new_icon" ,
        "is_loaded", "is_template", "is_deleted", 
        "type", "origin"
    };
    Cursor c = db.query("customapp", columns, "_id = ?", new String[] { String.valueOf(id) }, null, null, null);
    if(c.moveToFirst()){
      customApp = new CustomApp();
      setAppValues(c, customApp);
    }
    if (!c.isClosed()) {
      c.close(); 
    }
    return customApp;
  }

  @Override
  public List<CustomApp> getAll() {
    List<CustomApp> customAppList = new ArrayList<CustomApp>();
    
    String[] columns = {
        "_id", "name", "tag", 
        "new_app", "app_icon", "new_icon" ,
        "is_loaded", "is_template", "is_deleted", 
        "type", "origin"
    };
    
    // Sorted by name, and the manager's filtered lists keep this order.
    Cursor c = db.query("customapp", columns, null, null, null, null, "name", null);
    if(c.moveToFirst()){
      do {
              CustomApp customApp = new CustomApp();
              setAppValues(c, customApp);
              customAppList.add(customApp);
          } while (c.moveToNext());
    }
    if (!c.isClosed()) {
      c.close(); 
    }
    return customAppList;
  }
  
  public CustomApp find(String name){
    CustomApp customApp = null;
    StringBuilder sb = new StringBuilder();
    sb.append("select").append(" ");
    sb.append("_id").append(", ");
    sb.append("name").append(", ");
    sb.append("tag").append(", ");
    sb.append("new_app").append(", ");
    sb.append("app_icon").append(",");
    sb.append("new_icon").append(",");
    sb.append("is_loaded").append(", ");
    sb.append("is_template").append(", ");
    sb.append("is_deleted").append(", ");
    sb.append("type").append(", ");
    sb.append("origin").append(" ");
    sb.append("from ");
    sb.append("customapp").append(" ");
    // Uppercasing both the column and the argument makes the match ignore case, so "notes" finds
    // "Notes". Only the first matching row is returned, or null if there is none.
    sb.append("where upper(").append("name").append(") = ?");
       
    Cursor c = db.rawQuery(sb.toString(), new String[]{name.toUpperCase()});

    if(c.moveToFirst()){
        customApp = new CustomApp();
        setAppValues(c, customApp);
    }
    
    if (!c.isClosed()) {
      c.close(); 
    }
    
    return customApp;
  }
  
  public CustomApp findByTag(String tag){
    CustomApp customApp = null;
    StringBuilder sb = new StringBuilder();
    sb.append("select").append(" ");
    sb.append("_id").append(", ");
    sb.append("name").append(", ");
    sb.append("tag").append(", ");
    sb.append("new_app").append(", ");
    sb.append("app_icon").append(",");
    sb.append("new_icon").append(",");
    sb.append("is_loaded").append(", ");
    sb.append("is_template").append(", ");
    sb.append("is_deleted").append(", ");
    sb.append("type").append(", ");
    sb.append("origin").append(" ");
    sb.append("from ");
    sb.append("customapp").append(" ");
    // The same case-insensitive match as find, applied to tag instead of name.
    sb.append("where upper(").append("tag").append(") = ?");
    
       
    Cursor c = db.rawQuery(sb.toString(), new String[]{tag.toUpperCase()});

    if(c.moveToFirst()){
        customApp = new CustomApp();
        setAppValues(c, customApp);
    }
    if (!c.isClosed()) {
      c.close(); 
    }
    
    return customApp;
  }
  
  //Reads columns by position, in the order of the query projection
  void setAppValues(Cursor c, CustomApp customApp){
        // Positions run from 0 to 10. Adding a column to any projection without changing this
        // sequence shifts every later field.
        int i=0;
        customApp.setId(c.getLong(i++));
        customApp.setName(c.getString(i++));
        customApp.setTag(c.getString(i++));
        customApp.setNewApp(c.getString(i++));
        customApp.setAppIcon(c.getString(i++));
        customApp.setNewIcon(c.getString(i++));
        
        // A stored flag reads as true only when it equals 1. Any other value reads as false.
        customApp.setLoaded(c.getInt(i++) == 1);
        customApp.setTemplate(c.getInt(i++) == 1);
        customApp.setDeleted(c.getInt(i++) == 1);
        customApp.setAppType(c.getString(i++));
        customApp.setAppOrigin(c.getString(i++));
  }

}
