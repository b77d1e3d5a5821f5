/*
 * Wraps AppCacheDao for one context. The constructor opens a writable database through OpenHelper,
 * stores it in the inherited db field and builds the DAO on it. Tag-based reads load the whole
 * table and filter in memory, ignoring case.
 */
package com.ixmetia.wixme.db;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.ixmetia.wixme.models.AppCache;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the app cache database operations like add, edit, delete entries.
 */
public class AppCacheManagerImpl extends BaseManager implements AppCacheManager {

  private AppCacheDao appCacheDao;
  
  public AppCacheManagerImpl(Context context){
    this.context = context;
    SQLiteOpenHelper helper = new OpenHelper(this.context);
    db = helper.getWritableDatabase();
    Log.i("Wixme", "AppCacheManagerImpl created, db open status: "+db.isOpen());
    appCacheDao = new AppCacheDao(db);
  }
  
  @Override
  public AppCache getAppCache(String appTag, String url) {
    // Searches only the rows whose tag matches and returns the first whose url equals url ignoring
    // case, in filename order. Returns null if none match.
    List<AppCache> appCacheList = getAll(appTag);
    for(AppCache a: appCacheList){
      if(a.getNewUrl().equalsIgnoreCase(url)){
        return a;
      }
    }
    return null;
  }

  @Override
  public List<AppCache> getAll(String appTag) {
    List<AppCache> filteredList = new ArrayList<AppCache>();
    // Each call reads the full table through the DAO, so the cost grows with the total number of
    // cache rows, not with one app's share of them.
    List<AppCache> all = appCacheDao.getAll();
    
    for(AppCache a : all){
      if(a.getAppTag().equalsIgnoreCase(appTag)){
          filteredList.add(a);
      }
    }
    return filteredList;
  }

  @Override
  public List<AppCache> getAll() {
    return appCacheDao.getAll();
  }

  @Override
  public long saveAppCache(AppCache appCache) {
    return appCacheDao.save(appCache);
  }

  @Override
  public void updateAppCache(AppCache appCache) {
     appCacheDao.update(appCache);   
  }

  @Override
  public void deleteAppCache(AppCache appCache) {
    appCacheDao.delete(appCache);
  }

  @Override
  public void deleteAll(String appTag) {
    appCacheDao.deleteAll(appTag);
  }

}
