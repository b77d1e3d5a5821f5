/*
 * Serves web view requests from a local cache in the same way as the other resource clients.
 * Requests with "nocompile" in the URL, and all requests when Settings.isH5B is false, go straight
 * to the base client. Other URLs are normalized by cleanUrl, registered for caching and
 * comparison, then looked up with getUrlCache. A hit is served only if its file exists and
 * CURRENT_WEBPAGE_URL is null. Here isIgnoreUrl never matches, so the empty-response branch is
 * never taken.
 */
package com.ixmetia.wixme;

import android.content.Context;
import android.util.Log;
import android.webkit.WebResourceResponse;

import com.ixmetia.wixme.models.AppCache;
import com.ixmetia.wixme.models.CacheUrl;
import com.ixmetia.wixme.util.Settings;

import java.io.ByteArrayInputStream;

import org.apache.cordova.CordovaWebView;
import org.xwalk.core.XWalkView;

public class WeeblyResourceClient extends ResourceClientBase {

	public WeeblyResourceClient(Context context, CordovaWebView cwv) {
		super(context, cwv);
	}

	@Override
	protected boolean isIgnoreUrl(String url) {
		// With no ignored hosts, every request goes on to the caching path.
		return false;
	}

	@Override
	public WebResourceResponse shouldInterceptLoadRequest(XWalkView view,
			String url) {
		if (url.contains("nocompile"))
			return super.shouldInterceptLoadRequest(view, url);

		if (isIgnoreUrl(url)) {
			return new WebResourceResponse("text/plain", "utf-8",
					new ByteArrayInputStream("".getBytes()));
		}

		if (!Settings.isH5B)
			return super.shouldInterceptLoadRequest(view, url);

		Log.d("Wixme", "shouldInterceptRequest orig url:" + url);

		String newUrl = cleanUrl(url);
		Log.d("Wixme", "shouldInterceptRequest GET:" + url);

		addUrlForCaching(new CacheUrl(newUrl));

		addUrlForComparison(new CacheUrl(newUrl));

		Log.d("Wixme", "Find Url in cache:" + newUrl);

		// When this is non-null, cached files are never served, and the base client receives the
		// original url.
		if (Settings.CURRENT_WEBPAGE_URL != null)
			return super.shouldInterceptLoadRequest(view, url);

		AppCache cache = getUrlCache(newUrl);
		if (cache != null) {
			if (!isFileCacheExist(cache.getFileName())) {
				Log.d("Wixme", "Missing in file cache:" + newUrl);
				return super.shouldInterceptLoadRequest(view, url);
			} else {
				Log.d("Wixme",
						"Found in cache:" + cache.getFileName() + "-->"
								+ cache.getNewUrl());
				return makeWebResourceResponse(cache);
			}
		} else {
			Log.d("Wixme", "Missing in cache:" + newUrl);
			return super.shouldInterceptLoadRequest(view, url);
		}
	}

	// Strips query strings from static resources so they map to one cache entry
	private String cleanUrl(String url) {
		if (url.contains(".js?"))
			url = url.substring(0, url.indexOf(".js?") + 3);
		else if (url.contains(".css?"))
			url = url.substring(0, url.indexOf(".css?") + 4);
		else if (url.contains(".png?"))
			url = url.substring(0, url.indexOf(".png?") + 4);
		else if (url.contains(".gif?"))
			url = url.substring(0, url.indexOf(".gif?") + 4);
		else if (url.contains(".json"))
			url = url.substring(0, url.indexOf(".json") + 5);
		else if (url.contains("fonts.googleapis.com"))
			url = encodeParameters(url);
		else if (url.contains("http://www.weebly.com/weebly/apps/generateMap.php") && Settings.CURRENT_WEBPAGE_URL != null)
			url = url.replace("http://www.weebly.com/weebly/apps/generateMap.php", Settings.CURRENT_WEBPAGE_URL + "/ajax/apps/generateMap.php");
		return url;
	}

}
