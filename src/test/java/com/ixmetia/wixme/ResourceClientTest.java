package com.ixmetia.wixme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.webkit.WebResourceResponse;

import com.ixmetia.wixme.models.AppCache;
import com.ixmetia.wixme.models.AppSetting;
import com.ixmetia.wixme.models.CacheUrl;
import com.ixmetia.wixme.util.Settings;

import java.io.File;
import java.util.Arrays;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Page requests through the resource client AppBuilder installs. */
public class ResourceClientTest extends HostTest {

	/**
	 * Brand on and no page previewed, so requests can be answered from the cache.
	 */
	@Before
	public void h5b() {
		Settings.isH5B = true;
		Settings.CURRENT_WEBPAGE_URL = null;
		app.getAppSettingsManager().saveAppSetting(new AppSetting("isShowInsOverlay", "0"));
	}

	@After
	public void plainBrand() {
		Settings.isH5B = false;
		Settings.CURRENT_WEBPAGE_URL = "";
	}

	/**
	 * Each type gets its own tag, "app" plus the type, so cache entries never cross between
	 * clients.
	 */
	private ResourceClientBase client(String type) {
		AppBuilderTest.keep(app, "App", "app" + type, type);
		AppBuilder builder = start(AppBuilder.class,
				new Intent(app, AppBuilder.class).putExtra("appTag", "app" + type).putExtra("appTagName", "App"));
		return (ResourceClientBase) AppBuilderTest.appView(builder).getResourceClient();
	}

	private static WebResourceResponse request(ResourceClientBase client, String url) {
		return client.shouldInterceptLoadRequest(null, url);
	}

	private static String read(WebResourceResponse response) throws Exception {
		return IOUtils.toString(response.getData(), "UTF-8");
	}

	@Test
	public void trackersOfEachSiteAreAnsweredEmpty() throws Exception {
		// Pairs of an app type and a tracker url that the type answers with an empty body, without
		// recording it.
		String[][] trackers = { { "1", "http://frog.wix.com/bt?x=1" }, { "2", "https://pixel.facebook.com/ping" },
				{ "3", "http://shop.webcom.example/hit.php?nocache=5" }, { "5", "http://www.google-analytics.com/ga.js" },
				{ "6", "http://studio.squarespace.example/api/census/RecordHit" } };
		for (String[] tracker : trackers) {
			ResourceClientBase client = client(tracker[0]);
			assertEquals("", read(request(client, tracker[1])));
			assertTrue(client.getToProcessCacheUrlSet().isEmpty());
		}
		// Type 8 does not intercept this url; null means the web view loads it normally.
		assertNull(request(client("8"), "http://www.google-analytics.com/ga.js"));
	}

	@Test
	public void urlsAreRecordedCleanedAndAnsweredFromThisAppsCache() throws Exception {
		ResourceClientBase client = client("4");
		File dir = new File(app.getCacheDir(), "app4");
		FileUtils.write(new File(dir, "a.cache"), "body{}", "UTF-8");
		app.getAppCacheManager().saveAppCache(new AppCache("android phone", "app4", 0, "a.cache", "text/css", "utf-8", "http://joe.weebly.example/site.css"));
		// This entry belongs to "other", so its file is not served to app4 even though it sits in
		// app4's directory.
		app.getAppCacheManager().saveAppCache(new AppCache("android phone", "other", 0, "b.cache", "text/javascript", "utf-8", "http://joe.weebly.example/main.js"));
		FileUtils.write(new File(dir, "b.cache"), "other app's", "UTF-8");
		// An entry whose file was never written.
		app.getAppCacheManager().saveAppCache(new AppCache("android phone", "app4", 0, "gone.cache", "image/png", "utf-8", "http://joe.weebly.example/logo.png"));

		// "?v=12" is dropped before the lookup, so the query-free entry url matches.
		WebResourceResponse css = request(client, "http://joe.weebly.example/site.css?v=12");
		assertEquals("text/css", css.getMimeType());
		assertEquals("body{}", read(css));
		// another app's entry, a file that is gone, an unknown url: loaded normally
		assertNull(request(client, "http://joe.weebly.example/main.js?v=3"));
		assertNull(request(client, "http://joe.weebly.example/logo.png?w=40"));
		assertNull(request(client, "http://joe.weebly.example/data.json?cb=1"));
		// Query values are decoded and then form-encoded again: a space becomes "+", ":" "%3A",
		// "," "%2C" and "|" "%7C".
		assertNull(request(client, "https://fonts.googleapis.com/css?family=Open Sans:400,700|Lato"));
		// a value that does not decode, and the map generator with no web page previewed: kept as they are
		assertNull(request(client, "https://fonts.googleapis.com/css?text=100%"));
		assertNull(request(client, "http://www.weebly.com/weebly/apps/generateMap.php?lat=1"));
		// Urls must come out of the set in the order they were requested.
		assertEquals(Arrays.asList("http://joe.weebly.example/site.css", "http://joe.weebly.example/main.js",
				"http://joe.weebly.example/logo.png", "http://joe.weebly.example/data.json",
				"https://fonts.googleapis.com/css?family=Open+Sans%3A400%2C700%7CLato",
				"https://fonts.googleapis.com/css?text=100%", "http://www.weebly.com/weebly/apps/generateMap.php?lat=1"),
				Arrays.asList(client.getToProcessCacheUrlSet().stream().map(CacheUrl::getUrl).toArray()));
		// For plain GET requests both sets hold the same urls.
		assertEquals(client.getToProcessCacheUrlSet(), client.getToCompareUrlSet());

		// a web page is being previewed: nothing comes from the cache
		Settings.CURRENT_WEBPAGE_URL = "http://joe.weebly.example/";
		assertNull(request(client, "http://joe.weebly.example/site.css?v=12"));
	}

	@Test
	public void cacheBustingParametersAreRemoved() throws Exception {
		// Wix looks the url up without them
		ResourceClientBase wix = client("1");
		FileUtils.write(new File(app.getCacheDir(), "app1/p.cache"), "<html>", "UTF-8");
		app.getAppCacheManager().saveAppCache(new AppCache("android phone", "app1", 0, "p.cache", "text/html", "utf-8", "http://joe.wixsite.example/page?lang=en"));
		// "cacheKiller" and "instance" are removed and "lang" is kept, so the lookup is
		// ".../page?lang=en".
		assertEquals("<html>", read(request(wix, "http://joe.wixsite.example/page?cacheKiller=99&lang=en&instance=abc")));
		// SquareSpace records it without them
		ResourceClientBase squareSpace = client("6");
		// "crumb" and "callback" are removed, so the url is recorded as ".../feed?page=2".
		request(squareSpace, "http://studio.squarespace.example/api/feed?crumb=x1&page=2&callback=cb");
		assertEquals(new CacheUrl("http://studio.squarespace.example/api/feed?page=2"),
				squareSpace.getToProcessCacheUrlSet().iterator().next());
	}

	@Test
	public void wixPostBodyCapturedFromThePageIsRecorded() {
		ResourceClientBase wix = client("1");
		// The captured method and body apply only to the next request.
		wix.customAjax("POST", "{\"page\":2}");
		request(wix, "http://joe.wixsite.example/_api/items");
		assertTrue(wix.getToProcessCacheUrlSet().contains(new CacheUrl("http://joe.wixsite.example/_api/items", "POST", "{\"page\":2}")));
		// The compare set holds the url without its method or body.
		assertTrue(wix.getToCompareUrlSet().contains(new CacheUrl("http://joe.wixsite.example/_api/items")));
		// the request after it is a plain GET again
		request(wix, "http://joe.wixsite.example/next");
		assertTrue(wix.getToProcessCacheUrlSet().contains(new CacheUrl("http://joe.wixsite.example/next")));
	}

	@Test
	public void offlineWixPostIsLookedUpWithItsBodyOnlyWhenThatIsJson() throws Exception {
		ResourceClientBase wix = client("1");
		goOffline();
		FileUtils.write(new File(app.getCacheDir(), "app1/i.cache"), "[1,2]", "UTF-8");
		app.getAppCacheManager().saveAppCache(new AppCache("android phone", "app1", 0, "i.cache", "application/json", "utf-8", "http://joe.wixsite.example/_api/items"));
		// A body that isn't JSON is ignored, so the lookup uses the url alone and finds the entry.
		wix.customAjax("POST", "items");
		assertEquals("[1,2]", read(request(wix, "http://joe.wixsite.example/_api/items")));
		// A JSON body becomes part of the lookup; no entry has it, so the request loads normally.
		wix.customAjax("POST", "{\"page\":2}");
		assertNull(request(wix, "http://joe.wixsite.example/_api/items"));
	}
}
