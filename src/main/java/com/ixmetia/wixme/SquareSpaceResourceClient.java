/*
 * Filters each resource request from the XWalk view. URLs containing "appmaker" go straight to the
 * base class. Tracking calls get an empty text response. When Settings.isH5B is false, everything
 * else also goes to the base class. Otherwise the URL is normalized and recorded for caching and
 * comparison, then served from a cached file when one exists. The cache is skipped entirely while
 * Settings.CURRENT_WEBPAGE_URL is set.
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

public class SquareSpaceResourceClient extends ResourceClientBase {

	public SquareSpaceResourceClient(Context context, CordovaWebView appView) {
		super(context, appView);
	}

	@Override
	public WebResourceResponse shouldInterceptLoadRequest(XWalkView view,
			String url) {

		// This check comes first, so a URL containing "appmaker" passes through even if it also
		// matches the ignore list.
		if (url.contains("appmaker")) {
			return super.shouldInterceptLoadRequest(view, url);
		} else if (isIgnoreUrl(url)) {
			// Ignore census and event tracking requests
			return new WebResourceResponse("text/plain", "utf-8",
					new ByteArrayInputStream("".getBytes()));
		} else if (!Settings.isH5B)
			return super.shouldInterceptLoadRequest(view, url);
		else {
			// The normalized URL is the cache key, while the untouched url is what the base class
			// loads.
			String newUrl = cleanUrl(url);

			if (newUrl.contains("crumb") || newUrl.contains("callback")) {
				String[] urlParams = { "crumb", "callback" };
				newUrl = removeUrlParams(newUrl, urlParams);
			}

			Log.d("Wixme", "shouldInterceptLoadRequest inet old url:" + url);
			Log.d("Wixme", "shouldInterceptLoadRequest inet new url:" + newUrl);

			// Recorded before the CURRENT_WEBPAGE_URL check, so it happens whether or not the
			// cache is consulted.
			addUrlForCaching(new CacheUrl(newUrl));
			addUrlForComparison(new CacheUrl(newUrl));

			if (Settings.CURRENT_WEBPAGE_URL != null) {
				return super.shouldInterceptLoadRequest(view, url);
			} else {

				Log.d("Wixme", "Find Url in cache:" + newUrl);
				WebResourceResponse webRes = null;

				AppCache foundCache = getUrlCache(newUrl);

				if (foundCache != null) {

					// A cache record whose file is gone falls back to a normal load instead of
					// failing.
					if (!isFileCacheExist(foundCache.getFileName()))

					{
						Log.d("Wixme", "Missing in file cache:" + newUrl);
						// cache entry exists but its file is missing
						webRes = super.shouldInterceptLoadRequest(view, url);
					} else {
						Log.d("Wixme", "Found in cache:"
								+ foundCache.getFileName() + "-->"
								+ foundCache.getNewUrl());
						webRes = makeWebResourceResponse(foundCache);
					}

				} else {
					Log.d("Wixme", "Missing in cache:" + newUrl);
					webRes = super.shouldInterceptLoadRequest(view, url);
				}

				return webRes;
			}

		}
	}

	@Override
	protected boolean isIgnoreUrl(String url) {
		// Plain substring matching, so these paths match under any host or query string.
		if (url.contains("api/census/RecordHit")
				|| url.contains("api/events/RecordEvent"))
			return true;
		else
			return false;
	}

	/**
	 * Only the first matching extension applies. For example, "a/b.js?v=3" gives indexOf(".js?") +
	 * 3, which keeps ".js" and yields "a/b.js". ".json" is cut after the extension even without a
	 * '?'. Font URLs are passed to encodeParameters instead of being cut.
	 */
	private String cleanUrl(String url) {
		// cut everything after <file>.js? and <file>.png? etc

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
		else if (url.contains("fonts.googleapis.com")) {
			url = encodeParameters(url);
		}

		return url;
	}
}
