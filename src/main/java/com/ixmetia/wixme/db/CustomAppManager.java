/*
 * Declares app lookups by id, name or tag, along with save, update and delete, and three filtered
 * lists: deleted apps, active apps and template apps of a given type.
 */
package com.ixmetia.wixme.db;

import com.ixmetia.wixme.models.CustomApp;

import java.util.List;

/**
 * Operations related to Apps
 */
public interface CustomAppManager {

  public CustomApp getCustomApp(long appId);
  public CustomApp findCustomApp(String appName);
  public long saveCustomApp(CustomApp customApp);
  public void updateCustomApp(CustomApp customApp);
  public void deleteCustomApp(CustomApp customApp);
  public CustomApp findCustomAppByTag(String appTag);
  public List<CustomApp> getDeletedApps();
  public List<CustomApp> getActiveApps(boolean ownerSampleApps);
  public List<CustomApp> getTemplateApps(String appType);
}
