/*
 * Handles h5c URIs that carry tag and name query parameters: it makes sure a local record exists
 * for the tag, opens AppBuilder for it and finishes. When the device is offline or Settings.isH5B
 * is false, the app opens at once. Otherwise the service looks up the tag, its app type is stored,
 * the webpage URL goes into Settings, and the app's cache is cleared before opening. dumpXmlUrl
 * separately unpacks a cached web archive into per-resource cache files and records.
 */
package com.ixmetia.wixme;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import com.actionbarsherlock.app.SherlockActivity;
import com.ixmetia.wixme.models.AppCache;
import com.ixmetia.wixme.models.CustomApp;
import com.ixmetia.wixme.models.CustomAppSearchResult;
import com.ixmetia.wixme.util.Common;
import com.ixmetia.wixme.util.Settings;
import com.ixmetia.wixme.util.XMLParser;

import java.io.File;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ExecuteActionActivity extends SherlockActivity {

	H5Application app;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		app = (H5Application) getApplication();

		Uri data = this.getIntent().getData();
		if (data != null) {
			// schema: h5c
			if (data.getScheme().equalsIgnoreCase("h5c")) {
				String tag = data.getQueryParameter("tag");
				String name = data.getQueryParameter("name");
				CustomApp customApp = new CustomApp(0, name, tag);
				this.loadCustomApp(customApp);
			}
		}
	}

	/**
	 * Reads webarchive.cache from the app's cache directory. Each ArchiveResource holds Base64
	 * url, data, mimeType and encoding fields, and an empty encoding becomes "utf-8". For each one
	 * the data is written to its own file and an AppCache record is saved. An exception stops the
	 * loop, but resources already written stay in place.
	 */
	void dumpXmlUrl(String tag) {
		try {
			String filePath = getAppCacheDirPath(tag) + File.separator + "webarchive.cache";
			String xml = FileUtils.readFileToString(new File(filePath), "UTF-8");
			XMLParser parser = new XMLParser();
			Document doc = parser.getDomElement(xml.trim());
			NodeList nl = doc.getElementsByTagName("ArchiveResource");
			if (nl == null)
				return;

			for (int i = 0; i < nl.getLength(); i++) {
				Element e = (Element) nl.item(i);

				String url = new String(Base64.decode(parser.getValue(e, "url"), Base64.DEFAULT));
				String data = new String(Base64.decode(parser.getValue(e, "data"), Base64.DEFAULT));
				String mimeType = new String(Base64.decode(parser.getValue(e, "mimeType"), Base64.DEFAULT));
				String encoding = new String(Base64.decode(parser.getValue(e, "encoding"), Base64.DEFAULT));
				if (encoding != null && encoding.length() == 0) {
					encoding = "utf-8";
				}
				Log.d("Wixme", url + "::" + mimeType + "::" + encoding);
				AppCache nCache = new AppCache();
				// The file name comes from the MD5 of the URL, so a repeated URL overwrites the
				// same file.
				String fName = Common.convertToMd5(url) + ".cache";
				nCache.setFileName(fName);
				nCache.setMimeType(mimeType);
				nCache.setNewUrl(url);
				nCache.setAppTag(tag);
				nCache.setEncoding(encoding);
				nCache.setDeviceType(Common.getDeviceType(this));
				app.getAppCacheManager().saveAppCache(nCache);
				FileUtils.write(new File(getAppCacheDirPath(tag) + File.separator + fName), data);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.d("Wixme", "dumpXmlUrl:" + ex.getMessage());
		}
	}

	private void loadCustomApp(final CustomApp customApp) {
		// Either no network or the flag being false takes the local path, with no service lookup.
		if (!Common.isNetworkAvailable(this) || !Settings.isH5B) {
			// An existing record is left unchanged; only an unknown tag is saved, with origin
			// "device".
			if (app.getCustomAppManager().findCustomAppByTag(customApp.getTag()) == null) {
				customApp.setAppOrigin("device");
				app.getCustomAppManager().saveCustomApp(customApp);
			}
			startCordovaActivity(customApp.getName(), customApp.getTag());
			finish();
			return;
		}
		new AsyncTask<String, Integer, CustomAppSearchResult>() {
			@Override
			protected CustomAppSearchResult doInBackground(String... params) {
				return ServiceInvoker.searchCustomAppByCode(customApp.getTag());
			}

			@Override
			protected void onPostExecute(final CustomAppSearchResult result) {
				Log.d("Wixme", "Result:" + result.getName() + "/" + result.getWebpageUrl());
				// The trimmed URL is kept in a static Settings field, not on the app record.
				Settings.CURRENT_WEBPAGE_URL = result.getWebpageUrl().trim();
				Log.d("Wixme", "CURRENT_WEBPAGE_URL:" + Settings.CURRENT_WEBPAGE_URL);
				CustomApp dbCustomApp = app.getCustomAppManager().findCustomAppByTag(customApp.getTag());
				if (dbCustomApp == null) {
					dbCustomApp = new CustomApp(0, customApp.getName(), customApp.getTag());
					dbCustomApp.setAppOrigin("device");
					dbCustomApp.setAppType(result.getAppType());
					app.getCustomAppManager().saveCustomApp(dbCustomApp);
				} else {
					dbCustomApp.setAppType(result.getAppType());
					app.getCustomAppManager().updateCustomApp(dbCustomApp);
				}
				// The cache is cleared after the record is updated, so the app opens without
				// previously cached files.
				deleteAllAppCache(customApp.getTag());
				startCordovaActivity(customApp.getName(), customApp.getTag());
				finish();
			}
		}.execute();
	}

	protected void startCordovaActivity(String appName, String tag) {
		Intent i = new Intent(getApplicationContext(), AppBuilder.class);
		i.putExtra("appTag", tag);
		i.putExtra("appTagName", appName);
		startActivity(i);
	}

	/**
	 * Creates the directory if it is missing, so callers always get an existing path.
	 */
	public String getAppCacheDirPath(String appTag) {
		String cacheDir = getApplicationContext().getCacheDir().getAbsolutePath();
		cacheDir += File.separator + appTag;

		File extStorageAppCachePath = new File(cacheDir);
		if (!extStorageAppCachePath.exists()) {
			extStorageAppCachePath.mkdirs();
		}
		return extStorageAppCachePath.getAbsolutePath();
	}

	/**
	 * Deletes every AppCache record for the tag, then the whole cache directory. The per-file
	 * existence check only logs, since the directory delete removes the files.
	 */
	private void deleteAllAppCache(String tag) {
		try {
			Log.d("Wixme", "Deleting cache...");
			List<AppCache> localCacheList = app.getAppCacheManager().getAll(tag);
			for (AppCache cache : localCacheList) {
				String cacheDir = getApplicationContext().getCacheDir().getAbsolutePath() + File.separator + tag;
				File fi = new File(cacheDir, cache.getFileName());
				if (fi.exists()) {
					Log.d("Wixme", "Deleting cache file:" + cache.getNewUrl());
				}

				app.getAppCacheManager().deleteAppCache(cache);
			}
			FileUtils.deleteDirectory(new File(getAppCacheDirPath(tag)));
			Log.d("Wixme", "Done deleting cache...");
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("Wixme", "Error deleting cache:" + e.getMessage());
		}
	}
}
