/*
 * Declares the cache operations: listing entries overall or for one app tag, finding one entry by
 * tag and url, and saving, updating and deleting entries.
 */
package com.ixmetia.wixme.db;

import com.ixmetia.wixme.models.AppCache;

import java.util.List;

/**
 * Operations related to the app cache
 */
public interface AppCacheManager {

  public List<AppCache> getAll(String appTag);
  public List<AppCache> getAll();
  public AppCache getAppCache(String appTag , String url);
  public long saveAppCache(AppCache appCache);
  public void updateAppCache(AppCache appCache);
  public void deleteAppCache(AppCache appCache);
  public void deleteAll(String appTag);
}
