/*
 * Tests drive AppBuilder's save-cache and load-cache menu actions against the backend replacement,
 * reading what it stored through its tagStatus, resources and files maps. The first test records
 * pages through the app view's resource client, uploads them, then deletes the device's cache
 * directory and loads the pages back. The second uses an unreachable home page, so the upload
 * fails. Both set static Settings fields, which the @After method resets.
 */
package com.ixmetia.wixme;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.util.Base64;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixmetia.wixme.models.AppCache;
import com.ixmetia.wixme.models.AppSetting;
import com.ixmetia.wixme.util.Settings;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Test;

import wixme.backend.BackendServer;

/** An app's pages saved to the cache server, then loaded back onto the device. */
public class CacheTest extends HostTest {

	/**
	 * Settings.isH5B and CURRENT_WEBPAGE_URL are static, so they would otherwise carry over into
	 * later tests in the same run.
	 */
	@After
	public void plainBrand() {
		Settings.isH5B = false;
		Settings.CURRENT_WEBPAGE_URL = "";
	}

	@Test
	public void savedCacheIsLoadedBackWhenTheDevicesFilesAreGone() throws Exception {
		Settings.isH5B = true;
		// the home page, as the web view loads it, is saved too
		Settings.CURRENT_WEBPAGE_URL = "http://shop.webcom.example/about.html";
		app.getAppSettingsManager().saveAppSetting(new AppSetting("isShowInsOverlay", "0"));
		AppBuilderTest.keep(app, "Joe's Shop", "shop1", "3");
		AppBuilder builder = start(AppBuilder.class,
				new Intent(app, AppBuilder.class).putExtra("appTag", "shop1").putExtra("appTagName", "Joe's Shop"));
		ResourceClientBase client = (ResourceClientBase) AppBuilderTest.appView(builder).getResourceClient();
		// Each request passed through the resource client is recorded as a page. The uploaded URLs
		// show style.css without its "?v=2" query.
		for (String page : new String[] { "about.html", "style.css?v=2", "logo.png" })
			client.shouldInterceptLoadRequest(null, "http://shop.webcom.example/" + page);

		// save cache: fetched, zipped with CacheSettings.xml and uploaded; the tag marked success
		AppBuilderTest.tapMenu(builder, 0);
		// Backend upload status is keyed by "tag|device type".
		assertEquals("success", backend.tagStatus.get("shop1|android phone"));
		// A TreeMap sorts the records by URL, so the comparison below does not depend on the order
		// of the uploads.
		Map<String, JsonObject> remote = new TreeMap<String, JsonObject>();
		for (JsonObject r : backend.resources.get("shop1|android phone"))
			remote.put(r.get("ForUrl").getAsString(), r);
		assertEquals("[http://shop.webcom.example/about.html, http://shop.webcom.example/logo.png, http://shop.webcom.example/style.css]",
				remote.keySet().toString());
		byte[] logo = Files.readAllBytes(new File(BackendServer.DATA, "site/logo.png").toPath());
		byte[] uploadedLogo = backend.files.get(remote.get("http://shop.webcom.example/logo.png").get("FileID").getAsInt());
		// The uploaded file holds Base64 text. Decoded, it must match the site's logo bytes
		// exactly.
		assertArrayEquals(logo, Base64.decode(new String(uploadedLogo, "UTF-8"), Base64.DEFAULT));
		assertEquals("text/css", remote.get("http://shop.webcom.example/style.css").get("MimeType").getAsString());

		// load cache: the device lost its files; entries dropped, files downloaded, app restarted
		File cacheDir = new File(app.getCacheDir(), "shop1");
		// Removing the directory makes the device's cached files disappear, as the load step is
		// meant to recover from.
		FileUtils.deleteDirectory(cacheDir);
		AppBuilderTest.tapMenu(builder, 1);
		List<AppCache> entries = app.getAppCacheManager().getAll("shop1");
		// Three records are loaded back, one per recorded page, and each has its file in the
		// restored directory.
		assertEquals(3, entries.size());
		for (AppCache entry : entries)
			assertTrue(new File(cacheDir, entry.getFileName()).exists());
		AppCache logoEntry = app.getAppCacheManager().getAppCache("shop1", "http://shop.webcom.example/logo.png");
		assertArrayEquals(logo, FileUtils.readFileToByteArray(new File(cacheDir, logoEntry.getFileName())));
		// The progress label reads 100% once the load finishes, and the app is restarted through
		// an intent with the action "restart".
		assertEquals("100%", ((TextView) builder.findViewById(R.id.tvSliderProgress)).getText().toString());
		assertEquals("restart", nextStarted().getStringExtra("appTagToDoAction"));

		// and the app's pages are answered from it
		Settings.CURRENT_WEBPAGE_URL = null;
		// With the current page cleared, the about page is answered from the downloaded cache, and
		// its body holds the shop's text.
		assertTrue(IOUtils.toString(client.shouldInterceptLoadRequest(null, "http://shop.webcom.example/about.html").getData(), "UTF-8")
				.contains("About Joe's Shop"));
	}

	@Test
	public void failedUploadMarksTheTagFailed() {
		Settings.isH5B = true;
		// The home page points at a host that cannot be reached, so fetching it fails and the
		// tag's status starts with "failed: Error uploading url:".
		Settings.CURRENT_WEBPAGE_URL = "http://nohost.example/";
		app.getAppSettingsManager().saveAppSetting(new AppSetting("isShowInsOverlay", "0"));
		AppBuilderTest.keep(app, "Joe's Shop", "shop1", "3");
		AppBuilder builder = start(AppBuilder.class,
				new Intent(app, AppBuilder.class).putExtra("appTag", "shop1").putExtra("appTagName", "Joe's Shop"));
		// the home page can't be fetched
		((ResourceClientBase) AppBuilderTest.appView(builder).getResourceClient())
				.shouldInterceptLoadRequest(null, "http://nohost.example/");
		AppBuilderTest.tapMenu(builder, 0);
		assertTrue(backend.tagStatus.get("shop1|android phone").startsWith("failed: Error uploading url:"));
	}
}
