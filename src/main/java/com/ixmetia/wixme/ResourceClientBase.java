/*
 * Sits between the web view and the app builder that owns it. Each request url can be recorded in
 * one of two insertion-ordered sets, one for caching and one for comparison, and can be answered
 * from a file in the app's cache directory. The page's JavaScript reports each ajax or form POST
 * body through the "h5request" bridge, so a subclass can tell a submit from a plain load with
 * isSubmitPost and reset the state with clearInterceptRequestContents. Urls whose scheme part
 * names a builder command are handed to the builder instead of loading.
 */
package com.ixmetia.wixme;

import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceResponse;

import com.ixmetia.wixme.interfaces.H5AppBuilderInterface;
import com.ixmetia.wixme.models.AppCache;
import com.ixmetia.wixme.models.CacheUrl;
import com.ixmetia.wixme.util.ParamsHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.apache.cordova.CordovaWebView;
import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkView;

/**
 * Base of the per-site resource clients: records the requested urls for caching, answers
 * them from the app's cache, captures the page's POST bodies and passes the page's calls
 * ("command:argument" urls) on to the app builder.
 */
public abstract class ResourceClientBase extends XWalkResourceClient {

	protected Context context;
	protected AjaxRequestContents ajaxRequestContents;
	protected FormRequestContents formRequestContents;

	/**
	 * Insertion-ordered, so urls come back in the order the page asked for them; adding a CacheUrl
	 * equal to one already held leaves a single entry.
	 */
	private final Set<CacheUrl> toProcessCacheUrlSet = new LinkedHashSet<CacheUrl>();
	private final Set<CacheUrl> toCompareUrlSet = new LinkedHashSet<CacheUrl>();

	public ResourceClientBase(Context context, CordovaWebView view) {
		super(view);
		this.context = context;
		// the page reports the body of each ajax or form POST before sending it
		view.addJavascriptInterface(this, "h5request");
	}

	/**
	 * Subclasses match tracker urls by substring, e.g. the Facebook client ignores any url
	 * containing "pixel.facebook.com".
	 */
	protected abstract boolean isIgnoreUrl(String url);

	protected H5AppBuilderInterface getAppBuilder() {
		// Precondition: the context given to the constructor must be the activity implementing
		// H5AppBuilderInterface, otherwise every builder call fails with a ClassCastException.
		return (H5AppBuilderInterface) context;
	}

	protected String getAppCacheDirPath() {
		return getAppBuilder().getAppCacheDirPath();
	}

	/**
	 * Returns the live set, so a caller sees urls added later and its changes reach this client.
	 */
	public Set<CacheUrl> getToProcessCacheUrlSet() {
		return toProcessCacheUrlSet;
	}

	public Set<CacheUrl> getToCompareUrlSet() {
		return toCompareUrlSet;
	}

	protected void addUrlForCaching(CacheUrl cacheUrl) {
		toProcessCacheUrlSet.add(cacheUrl);
	}

	protected void addUrlForComparison(CacheUrl cacheUrl) {
		toCompareUrlSet.add(cacheUrl);
	}

	protected AppCache getUrlCache(String url) {
		H5AppBuilderInterface builder = getAppBuilder();
		// Looks up the cached entry for this url under the current app's tag.
		return builder.getH5Application().getAppCacheManager().getAppCache(builder.getAppTag(), url);
	}

	protected boolean isFileCacheExist(String fileName) {
		return new File(getAppCacheDirPath(), fileName).exists();
	}

	protected WebResourceResponse makeWebResourceResponse(AppCache cache) {
		try {
			return new WebResourceResponse(cache.getMimeType(), cache.getEncoding(),
					new FileInputStream(new File(getAppCacheDirPath(), cache.getFileName())));
		} catch (FileNotFoundException e) {
			Log.d("Wixme", "Missing cache file:" + cache.getFileName());
			return null;
		}
	}

	/** Url-encodes each query parameter value (a font url carries ':' ',' and '|' in them). */
	protected String encodeParameters(String url) {
		// Worked example: "css?family=Open+Sans:400|Lato" decodes its value to "Open
		// Sans:400|Lato", then encodes it to "Open+Sans%3A400%7CLato". Decoding first means a
		// value already holding "%3A" comes out as "%3A" again, not "%253A".
		int q = url.indexOf('?');
		if (q < 0)
			return url;
		StringBuilder sb = new StringBuilder(url.substring(0, q + 1));
		String[] pairs = url.substring(q + 1).split("&");
		try {
			for (int i = 0; i < pairs.length; i++) {
				int eq = pairs[i].indexOf('=');
				if (i > 0)
					sb.append('&');
				if (eq < 0) {
					// A pair without '=' has no value to encode and is copied unchanged.
					sb.append(pairs[i]);
				} else {
					sb.append(pairs[i].substring(0, eq + 1));
					sb.append(URLEncoder.encode(URLDecoder.decode(pairs[i].substring(eq + 1), "UTF-8"), "UTF-8"));
				}
			}
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			// a value that does not decode is kept as it stands
			return url;
		}
		return sb.toString();
	}

	/**
	 * The query is rebuilt from the parsed map minus the named parameters; a name that is not
	 * present is ignored, and a url without '?' gets only the remaining parameters added to it.
	 */
	protected String removeUrlParams(String url, String[] paramNames) {
		Map<String, String[]> parameters = ParamsHelper.getParametersMap(url);
		for (String name : paramNames)
			parameters.remove(name);
		int q = url.indexOf('?');
		return ParamsHelper.addParameters(q < 0 ? url : url.substring(0, q), parameters);
	}

	protected boolean isSubmitPost() {
		// True from the moment the page reports a POST body until clearInterceptRequestContents
		// runs.
		return ajaxRequestContents != null || formRequestContents != null;
	}

	protected void clearInterceptRequestContents() {
		ajaxRequestContents = null;
		formRequestContents = null;
	}

	@JavascriptInterface
	public void customAjax(String method, String body) {
		// Only POST bodies are kept; any other method leaves the earlier contents as they were.
		if ("POST".equalsIgnoreCase(method))
			ajaxRequestContents = new AjaxRequestContents(body);
	}

	@JavascriptInterface
	public void customSubmit(String json) {
		// Each call replaces the body reported before it.
		formRequestContents = new FormRequestContents(json);
	}

	/** The page calls the app builder with "command:argument" urls. */
	@Override
	public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
		H5AppBuilderInterface builder = getAppBuilder();
		String command = url.split(":")[0];
		if (command.equalsIgnoreCase("launchQRScanner"))
			builder.launchQRScanner(url);
		else if (command.equalsIgnoreCase("initializePushMessage"))
			builder.initializePushMessage(url);
		else if (command.equalsIgnoreCase("showBackButton"))
			builder.showBackButton();
		else if (command.equalsIgnoreCase("startMonitorTagPagesLoad"))
			builder.startMonitorTagPagesLoad();
		else if (command.equalsIgnoreCase("stopMonitorTagPagesLoad"))
			builder.stopMonitorTagPagesLoad();
		else
			return super.shouldOverrideUrlLoading(view, url);
		// True tells the view the load is handled, so it does not navigate to the command url.
		return true;
	}

	protected static class AjaxRequestContents {
		String body;

		AjaxRequestContents(String body) {
			this.body = body;
		}
	}

	protected static class FormRequestContents {
		String json;

		FormRequestContents(String json) {
			this.json = json;
		}
	}
}
