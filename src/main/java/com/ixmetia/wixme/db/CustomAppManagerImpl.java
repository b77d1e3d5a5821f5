/*
 * Exposes CustomAppDao through the CustomAppManager operations and opens a writable database with
 * OpenHelper in the constructor. Single-app lookups go straight to the DAO. The three list methods
 * load every app sorted by name and filter on the deleted and template flags in memory.
 */
package com.ixmetia.wixme.db;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.ixmetia.wixme.models.CustomApp;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the custom app database operations like add, edit, delete apps.
 */
public class CustomAppManagerImpl extends BaseManager implements CustomAppManager {

  private CustomAppDao customAppDao;
  
  public CustomAppManagerImpl(Context context){
    this.context = context;
    SQLiteOpenHelper helper = new OpenHelper(this.context);
    db = helper.getWritableDatabase();
    Log.i("Wixme", "CustomAppManagerImpl created, db open status: "+db.isOpen());
    customAppDao = new CustomAppDao(db);
  }
  
  @Override
  public CustomApp getCustomApp(long appId) {
    return customAppDao.get(appId);
  }

  @Override
  public CustomApp findCustomApp(String appName) {
    return customAppDao.find(appName);
  }

  @Override
  public long saveCustomApp(CustomApp customApp) {
    return customAppDao.save(customApp);
  }

  @Override
  public void updateCustomApp(CustomApp customApp) {
     customAppDao.update(customApp);
  }

  @Override
  public void deleteCustomApp(CustomApp customApp) {
    customAppDao.delete(customApp);
    
  }

  @Override
  public CustomApp findCustomAppByTag(String appTag) {
    return customAppDao.findByTag(appTag);
  }

  @Override
  public List<CustomApp> getDeletedApps() {
    // Deleted state comes only from the is_deleted flag. Flagged rows stay in the table until
    // deleteCustomApp removes them.
    List<CustomApp> allList = customAppDao.getAll();
    List<CustomApp> filteredApps = new ArrayList<CustomApp>();
    
    for(CustomApp a: allList){
      if(a.isDeleted()){
        filteredApps.add(a);
      }
    }
    return filteredApps;
  }

  @Override
  public List<CustomApp> getActiveApps(boolean onlySampleApps) {
    List<CustomApp> allList = customAppDao.getAll();
    List<CustomApp> filteredApps = new ArrayList<CustomApp>();
    
    for(CustomApp a: allList){
      if(a.isDeleted()){
        continue;
      }
      // Non-template apps are always kept, and templates only when the flag is true. With A plain,
      // B a template and C a deleted template, false gives [A] and true gives [A, B].
      if(!a.isTemplate() || onlySampleApps){
        filteredApps.add(a);
      }
    }
    return filteredApps;
  }

  @Override
  public List<CustomApp> getTemplateApps(String appType) {
    List<CustomApp> allList = customAppDao.getAll();
    List<CustomApp> filteredApps = new ArrayList<CustomApp>();
    
    for(CustomApp a: allList){
      if(a.isDeleted()){
        continue;
      }
      if(a.isTemplate()){
        Log.d("Wixme", "tag:"+a.getTag()+",type:"+a.getAppType());
        // A null, empty or "0" type means no type filter, so every template that is not deleted is
        // returned. Otherwise types match ignoring case, so "Blog" keeps an app typed "blog".
        if(appType == null || appType.isEmpty() || appType.equalsIgnoreCase("0")){
          filteredApps.add(a);
        }
        else if(a.getAppType().equalsIgnoreCase(appType)){
          filteredApps.add(a);
        }
      }
    }
    return filteredApps;
  }
}
