/*
 * Serves intercepted web view loads from a local file cache when the H5B setting is on, keyed by a
 * URL with its version query removed. Each such request is first registered for caching and
 * comparison, then looked up. A cached response is built only when both the cache entry and its
 * file exist; otherwise, and whenever a current page URL is set, the base client handles the load.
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

/**
 * Resource client that serves intercepted requests from the local cache when possible.
 */
public class JimdoResourceClient extends ResourceClientBase {

	public JimdoResourceClient(Context cx, CordovaWebView appView) {
		super(cx, appView);
	}

	@Override
	public WebResourceResponse shouldInterceptLoadRequest(XWalkView view, String url) {
		// Find url in cache
		WebResourceResponse response = null;
		// Tested before the ignore and H5B checks, so a URL containing "nocompile" always goes to
		// the base client.
		if ( url.contains("nocompile")) {
			response = super.shouldInterceptLoadRequest(view, url);
		} else if ( isIgnoreUrl( url )) {
			response = new WebResourceResponse("text/plain", "utf-8", new ByteArrayInputStream("".getBytes()) );
		} else if ( !Settings.isH5B ) {
			response = super.shouldInterceptLoadRequest(view, url);
		} else {
			Log.d("Wixme", "shouldInterceptRequest orig url:" + url);
			
			// clean url to make it easier to compare
			
			String newUrl = cleanUrl(url);
				
			Log.d("Wixme", "shouldInterceptRequest GET:" + url);
			// Registration comes before the lookup, so every H5B request is queued for caching and
			// comparison even when it is then served from the cache.
			addUrlForCaching(new CacheUrl(newUrl));
			addUrlForComparison(new CacheUrl(newUrl));
			
			Log.d("Wixme", "Find Url in cache:" + newUrl);
			if ( Settings.CURRENT_WEBPAGE_URL != null ) {
				response = super.shouldInterceptLoadRequest(view, url);
			} else {
				AppCache foundCache = getUrlCache(newUrl);
				if ( foundCache != null ) {
					// A cache entry with no file behind it counts as a miss.
					if ( !isFileCacheExist( foundCache.getFileName()) ) {
						Log.d("Wixme", "Missing in file cache:" + newUrl);
						response = super.shouldInterceptLoadRequest(view, url);
					} else {
						Log.d("Wixme", "Found in cache:" + foundCache.getFileName() + "-->" + foundCache.getNewUrl());
						response = makeWebResourceResponse( foundCache);
					}
				} else {
					Log.d("Wixme", "Missing in cache:" + newUrl);
					response = super.shouldInterceptLoadRequest(view, url);
				}
			}
		}
		return response;
	}
	
	@Override
	protected boolean isIgnoreUrl( String url ) {
		// Returning false sends every URL past the ignore branch in shouldInterceptLoadRequest.
		return false;
	}
	
	private String cleanUrl( String url ) {
		if ( url.contains(".js?")) {
			url = url.substring( 0, url.indexOf(".js?") + 3 );
		} else if ( url.contains(".css?")) {
			url = url.substring( 0, url.indexOf(".css?") + 4 );
		} else if ( url.contains(".png?")) {
			url = url.substring( 0, url.indexOf(".png?") + 4 );
		} else if ( url.contains(".gif?")) {
			url = url.substring( 0, url.indexOf(".gif?") + 4 );
		} else if ( url.contains(".json")) {
			url = url.substring( 0, url.indexOf(".json") + 5 );
		} else if ( url.contains("fonts.googleapis.com")) {
			url = encodeParameters( url );
		}
		return url;
	}
	
}
