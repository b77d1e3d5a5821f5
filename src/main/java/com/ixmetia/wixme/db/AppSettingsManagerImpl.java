/*
 * Serves settings through AppSettingsDao on a writable database opened in the constructor via
 * OpenHelper. Name lookups scan the full list instead of querying by name.
 */
package com.ixmetia.wixme.db;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.ixmetia.wixme.models.AppSetting;

import java.util.List;

/**
 * Implements operations related to AppSettings
 * 
 */
public class AppSettingsManagerImpl extends BaseManager implements AppSettingsManager {

  private AppSettingsDao settingDao;
  
  public AppSettingsManagerImpl(Context context) {
    this.context = context;
    SQLiteOpenHelper helper = new OpenHelper(this.context);
    db = helper.getWritableDatabase();
    Log.i("Wixme", "AppSettingManagerImpl created, db open status: "+db.isOpen());
    
    settingDao = new AppSettingsDao(db);
  }
  
  @Override
  public List<AppSetting> getAppSettings() {
    List<AppSetting> list = settingDao.getAll();
    return list;
  }

  @Override
  public AppSetting getAppSetting(String settingName) {
    // Compares names ignoring case and returns the first hit in ascending _id order. With rows
    // "Theme" (id 3) and "theme" (id 7), asking for "THEME" returns id 3. Returns null when
    // nothing matches.
    List<AppSetting> list = settingDao.getAll();
    for(AppSetting s: list){
      if(s.getName().equalsIgnoreCase(settingName)){
        return s;
      }
    }
    return null;
  }

  @Override
  public long saveAppSetting(AppSetting setting) {
    return settingDao.save(setting);
  }

  @Override
  public void updateAppSetting(AppSetting setting) {
    settingDao.update(setting);
  }

}
