/*
 * Declares settings access: list all settings, look one up by name, insert a new setting and
 * rewrite an existing one.
 */
package com.ixmetia.wixme.db;

import com.ixmetia.wixme.models.AppSetting;

import java.util.List;

/**
 * App settings related operations
 *
 */
public interface AppSettingsManager {

  public List<AppSetting> getAppSettings();
  public AppSetting getAppSetting(String settingName);
  public long saveAppSetting(AppSetting setting);
  public void updateAppSetting(AppSetting setting);
}
