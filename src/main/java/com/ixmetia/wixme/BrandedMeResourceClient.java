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

/**
 * The class extends {@link ResourceClientBase} to handle webview requests.
 */
public class BrandedMeResourceClient extends ResourceClientBase {

	public BrandedMeResourceClient(Context context, CordovaWebView view) {
		super(context, view);
	}

	@Override
	public WebResourceResponse shouldInterceptLoadRequest(XWalkView view, String url) {
		WebResourceResponse response;

		// handle nocompile urls 
		if (url.contains("nocompile")) {
			response = super.shouldInterceptLoadRequest(view, url);
		} else if (isIgnoreUrl(url)) {

			response = new WebResourceResponse("text/plain", "utf-8",
					new ByteArrayInputStream("".getBytes()));

		} else {
			// Check if this is no H5Branding
			if (!Settings.isH5B) {
				response = super.shouldInterceptLoadRequest(view, url);
			} else {

				Log.d("Wixme", "shouldInterceptRequest orig url:" + url);

				// The cleaned url is the cache key; the original url still goes to the base
				// client.
				String newUrl = cleanUrl(url);

				Log.d("Wixme", "shouldInterceptRequest GET:" + url);

				// Add url to the cache
				addUrlForCaching(new CacheUrl(newUrl));

				// Add url for comparison
				addUrlForComparison(new CacheUrl(newUrl));

				// Look for url in the cache
				Log.d("Wixme", "Find Url in cache:" + newUrl);

				// While a hyperlinked page is being shown, let the base
				// client handle the request instead of the cache.
				if (Settings.CURRENT_WEBPAGE_URL != null) {
					response = super.shouldInterceptLoadRequest(view, url);
				} else {
					AppCache resourceCache = getUrlCache(newUrl);

					if (resourceCache != null) {
						// A cache record whose file is gone falls back to the base client.
						if (!isFileCacheExist(resourceCache.getFileName())) {
							Log.d("Wixme", "Missing in file cache:" + newUrl);

							response = super.shouldInterceptLoadRequest(view, url);
						} else {
							Log.d("Wixme", "Found in cache:" + resourceCache.getFileName() + "-->" + resourceCache.getNewUrl());
							response = makeWebResourceResponse(resourceCache);
						}
					} else {

						Log.d("Wixme", "Missing in cache:" + newUrl);

						// Not cached, let the base client load it
						response = super.shouldInterceptLoadRequest(view, url);
					}
				}
			}

		}

		return response;
	}

	@Override
	protected boolean isIgnoreUrl(String url) {
		return false;
	}

	/**
	 * Only the first matching extension applies. For example, "lib/app.js?v=2" becomes
	 * "lib/app.js", because indexOf(".js?") + 3 keeps ".js". A ".json" match needs no "?" and cuts
	 * everything after ".json".
	 */
	private String cleanUrl(String url) {
		String newUrl = url;

		// Remove parameters from url for js, css, and image url, to properly
		// match url in cache
		if (newUrl.contains(".js?")) {
			newUrl = newUrl.substring(0, newUrl.indexOf(".js?") + 3);
		} else if (newUrl.contains(".css?")) {
			newUrl = newUrl.substring(0, newUrl.indexOf(".css?") + 4);
		} else if (newUrl.contains(".png?")) {
			newUrl = newUrl.substring(0, newUrl.indexOf(".png?") + 4);
		} else if (newUrl.contains(".gif?")) {
			newUrl = newUrl.substring(0, newUrl.indexOf(".gif?") + 4);
		} else if (newUrl.contains(".json")) {
			newUrl = newUrl.substring(0, newUrl.indexOf(".json") + 5);
		}


		// Encode the parameters of font urls
		else if (newUrl.contains("fonts.googleapis.com")) {
			// Font urls keep their parameters, passed through encodeParameters instead of being
			// cut.
			newUrl = encodeParameters(newUrl);
		}

		return newUrl;
	}

}
