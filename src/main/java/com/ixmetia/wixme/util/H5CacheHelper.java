/*
 * Downloads a CacheUrl over HTTP and writes its body into an app cache directory, returning an
 * AppCache record that describes the saved file. createAppTagCache is the entry point. It picks
 * executeGet or executePost by the request method, reads the MIME type and charset through
 * getMimeEncoding, and names the file by the MD5 of the URL that getNewUrl normalises. getNewUrl
 * strips per-request parameters and then runs fixImageUrl and fixUrlVersion, so requests that
 * differ only in those parts get the same file name. Failures are logged and turn into a null
 * result rather than an exception.
 */
package com.ixmetia.wixme.util;

import android.util.Log;

import com.ixmetia.wixme.models.AppCache;
import com.ixmetia.wixme.models.CacheUrl;
import com.ixmetia.wixme.models.MimeEncoding;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class H5CacheHelper {

	/**
	 * Sends the request as a POST and returns the response entity unread, or null if any step from
	 * URI parsing to execution throws.
	 */
	public static HttpEntity executePost(CacheUrl cUrl) {
		
		HttpEntity entity = null;
		
		try {
			// Create a new HttpClient and Post Header
			HttpPost httppost = new HttpPost();

			URI uri = new URI(cUrl.getUrl());
			httppost.setURI(uri);

			// This fresh parameter set carries both timeouts and is given to the client when it is
			// constructed, so it governs this request's connect and read waits.
			HttpParams httpParameters = new BasicHttpParams();
			// Set the timeout in milliseconds until a connection is
			// established.
			HttpConnectionParams.setConnectionTimeout(httpParameters, Constants.CONNECTION_TIMEOUT);

			HttpConnectionParams.setSoTimeout(httpParameters, Constants.CONNECTION_TIMEOUT);

			String userAgent = System.getProperty("http.agent");
			

			httppost.getParams().setParameter(CoreProtocolPNames.USER_AGENT, userAgent);

			String postMessage = cUrl.getBody();
			
			boolean isJson = cUrl.isJsonBody();
			// A JSON body is sent as it is, encoded as UTF-8 with a JSON content type; any other
			// body is treated as form data.
			if (isJson == true) {

				StringEntity se = new StringEntity(postMessage, "UTF-8");
			    se.setContentType("application/json; charset=UTF-8");
				httppost.setEntity(se);
				
			} else {
				
				// The body is handed to ParamsHelper as a query string placed after the URL, and
				// the values come back still encoded.
				Map<String, String[]> parameters = ParamsHelper.getParametersMap(cUrl.getUrl() + "?" + postMessage);
				
				List<NameValuePair> nvList = new ArrayList<NameValuePair>();
				
				// With no parameters no entity is set, so the POST goes out with an empty body.
				if (parameters.size() > 0) {
					
			        for (String paramName : parameters.keySet()) {
			        	        	
			        	String[] paramValues = parameters.get(paramName);
			        	
			        	for (String paramValue : paramValues) {
  
			        		// each name and value is decoded after the body is split, as a decoded '&' or '=' belongs to it
			        		NameValuePair nV = new BasicNameValuePair(URLDecoder.decode(paramName, "UTF-8"), URLDecoder.decode(paramValue, "UTF-8"));
				        	nvList.add(nV);

				        	Log.d("Wixme", "param name:" + paramName + ", param value:" + paramValue);
			        	}
			        }
			        
					httppost.setEntity(new UrlEncodedFormEntity(nvList, "UTF-8"));
					
				}
			}

			Log.d("Wixme", "Submitting post to " + cUrl.getUrl() + " with message:" + postMessage);

			httppost.setHeader("host", httppost.getURI().getHost());

			Log.d("Wixme", "host:" + httppost.getURI().getHost());

			// Execute HTTP Post Request
			HttpClient httpClient = new DefaultHttpClient(httpParameters);

			HttpResponse response = httpClient.execute(httppost);

			entity = response.getEntity();

		} catch (Exception ex) {

			Log.d("Wixme", "Error submitPost:" + ex.getMessage());

		}

		return entity;
	}

	// Get web page using httpClient and return entity.
	public static HttpEntity executeGet(CacheUrl cUrl) {

		// Stays null if the URI is malformed or execute throws, and the caller treats that as a
		// failed download.
		HttpEntity entity = null;

		try {

			Log.d("Wixme", "Get request to " + cUrl.getUrl() + "...");
			
			String userAgent = System.getProperty("http.agent");
			
			Log.d("Wixme", "User-Agent:" + userAgent);

			HttpClient httpClient = new DefaultHttpClient();

			HttpGet httpGet = new HttpGet();
			URI uri = new URI(cUrl.getUrl());
			httpGet.setURI(uri);
			
			httpGet.setHeader("User-Agent", userAgent);

			// The timeouts go into the request's own parameters, not the client's, and both use
			// Constants.CONNECTION_TIMEOUT.
			HttpParams httpParameters = httpGet.getParams();
			
			// Set the timeout in milliseconds until a connection is established.
			HttpConnectionParams.setConnectionTimeout(httpParameters, Constants.CONNECTION_TIMEOUT);
			// Set the default socket timeout (SO_TIMEOUT) 
			// in milliseconds which is the timeout for waiting for data.
			HttpConnectionParams.setSoTimeout(httpParameters, Constants.CONNECTION_TIMEOUT);
			
			HttpProtocolParams.setUserAgent(httpClient.getParams(), userAgent);
			httpClient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, userAgent);
			
			HttpResponse response = httpClient.execute(httpGet);

			entity = response.getEntity();

		} catch (Exception ex) {

			Log.d("Wixme", "Error executeGet:" + ex.getMessage());

		}

		return entity;

	}

	/**
	 * Splits a Content-Type value on ';'. With exactly two parts the second part is the encoding,
	 * trimmed and stripped of 'charset=': 'text/html; charset=ISO-8859-1' gives text/html and
	 * ISO-8859-1. With one part, or with three or more, the encoding defaults to utf-8. The MIME
	 * part is never trimmed.
	 */
	public static MimeEncoding getMimeEncoding(String contentType) {

		String mimeType;
		String encoding;

		String[] contentTypeVars = contentType.split(";");
		if (contentTypeVars.length == 2) {
			
			mimeType = contentTypeVars[0];
			encoding = contentTypeVars[1];
			encoding = encoding.trim().replace("charset=", "");

		} else {

			mimeType = contentTypeVars[0];
			encoding = "utf-8";
		}


		return new MimeEncoding(mimeType, encoding);

	}
	

    // Create and save cache item.
	public static AppCache createAppTagCache(String appCacheDir, String appTag, String device, CacheUrl cUrl) {

		// entity is declared outside the try so the finally block can release it. appCache stays
		// null after a failed request, a skipped video or any exception.
		AppCache appCache = null;
		HttpEntity entity = null;
		
		try {
			
			String url = cUrl.getUrl();
			
			Log.d("Wixme", "createAndSaveCache BEGIN:" + url);
			
			// A URL starting with 'data' is not fetched. The URL text itself is stored as the file
			// content under the MD5 of the whole URL, labelled text/plain and utf-8.
			if (url.startsWith("data")) {
				
				String cacheFileName = Common.convertToMd5(url) + ".cache";
				
				InputStream inputStream = new ByteArrayInputStream(url.getBytes(Charset.forName("UTF-8")));
				
				Common.inputStreamToFile(inputStream, appCacheDir, cacheFileName);
				
				appCache = new AppCache(device, appTag, 0, cacheFileName, "text/plain", "utf-8", url);
				
			} else {
				
				// Only a method equal to GET, ignoring case, uses executeGet. Every other method
				// goes through executePost.
				if (cUrl.getMethod().equalsIgnoreCase("GET")) {
					
					entity = executeGet(cUrl);
					
				} else {
					
					entity = executePost(cUrl);
				}
				
				if (entity != null) {
					
					// The name comes from the normalised URL, so the same resource fetched with
					// different cache-busting parameters maps to one file name.
					String newUrl = getNewUrl(url);
					
					String cacheFileName = Common.convertToMd5(newUrl) + ".cache";

					InputStream inputStream = entity.getContent();

					// A response without a Content-Type header makes getContentType return null,
					// so this line throws and the method returns null.
					MimeEncoding mimeEncoding = getMimeEncoding(entity.getContentType().getValue());

					if (mimeEncoding.getMimeType().contains("video")) {
						
						Log.d("Wixme", "Skipped video:" + url);
						
					} else {
						
						if (mimeEncoding.getMimeType().contains("octet-stream")) {
							
							// Octet-stream bodies from URLs with a resize marker are saved and
							// relabelled image/png. Other octet-stream bodies keep their type.
							if (url.contains(".jpg_srz") || url.contains(".png_srz") || url.contains(".wix_mp_srz")) {
								
								Common.inputStreamToFile(inputStream, appCacheDir, cacheFileName);
								
								mimeEncoding.setMimeType("image/png");
								
							} else {
								
								Common.inputStreamToFile(inputStream, appCacheDir, cacheFileName);
							}

						} else {

							Common.inputStreamToFile(inputStream, appCacheDir, cacheFileName);

						}

						Log.d("Wixme", "createCacheItem:mimeType:" + mimeEncoding.getMimeType() + ", encoding:" + mimeEncoding.getEncoding() + ", url:" + newUrl);

						appCache = new AppCache(device, appTag, 0, cacheFileName, mimeEncoding.getMimeType(), mimeEncoding.getEncoding(), newUrl);					

					}

				}				
				
			}

		} catch (Exception ex) {

			Log.d("Wixme", "createAndSaveCache:" + ex.getMessage());
			ex.printStackTrace();

		} finally {
			// a skipped video or a failed save leaves the response open otherwise
			EntityUtils.consumeQuietly(entity);
		}

		return appCache;

	}

    public static String getNewUrl(String origUrl) {
		
		Map<String, String[]> parameters = ParamsHelper.getParametersMap(origUrl);
		
		boolean isCacheKillerParameter = false;
		
		String generatedUrl = "";
		
		String newUrl = origUrl;
		
		if (newUrl.contains("cacheKiller") || newUrl.contains("h5cachekiller")) {
			
			generatedUrl = newUrl.substring(0, newUrl.indexOf("?"));
			
			isCacheKillerParameter = true;
			
		}
		
		if (isCacheKillerParameter == true && parameters.containsKey("instance")) {
			
			parameters.remove("instance");
			parameters.remove("cacheKiller");
			parameters.remove("h5cachekiller");
			
			newUrl = ParamsHelper.addParameters(generatedUrl, parameters);
			
		}
		
		return fixUrlVersion(fixImageUrl(newUrl));
		
	}
	
	public static boolean isHomepage(String url) {
			
		boolean isHomepage = false;

		String urlHome = Settings.CURRENT_WEBPAGE_URL;
		
		if (url.equalsIgnoreCase(urlHome)) {
			isHomepage = true;
		}
		
		else {
			if (urlHome.contains("www.")) {
				urlHome =urlHome.replace("www.", "");
			}
			if (url.contains("www.")) {
				url =url.replace("www.", "");
			}
			
			if (!urlHome.endsWith("/")) {
				urlHome = urlHome + "/";
			}
			
			if (!url.endsWith("/")) {
				url = url + "/";
			}
			
			if (urlHome.equalsIgnoreCase(url)) {
				isHomepage = true;
			}
		}
		
		return isHomepage;
		
	}

	/**
	 * On static.parastorage.com URLs, runs of dot-separated numbers that are not followed by a
	 * digit or dot become 'version'. For example, .../santa/1.204.0/app.js turns into
	 * .../santa/version/app.js.
	 */
	public static String fixUrlVersion(String oUrl) {
		
		if(oUrl.contains("static.parastorage.com")){
			oUrl = oUrl.replaceAll("(?!\\.)(\\d+(\\.\\d+)+)(?![\\d\\.])", "version");
		}
		
		return oUrl;
	}
	
	/**
	 * Cuts the URL right after the first marker found, checked in the order .png_srz, .wix_mp_srz,
	 * .jpg_srz, .svg. The added counts 8, 11 and 4 are those markers' lengths, so
	 * x.jpg_srz/w_300/x.jpg becomes x.jpg_srz. A URL with no marker is returned unchanged.
	 */
	public static String fixImageUrl(String url){
		
		String retUrl = url;
		
		if(url.contains(".png_srz")){
			
			int index = retUrl.indexOf(".png_srz");
			retUrl = retUrl.substring(0, index + 8);
			return retUrl;
			
		}else if(url.contains(".wix_mp_srz")){
			
			int index = retUrl.indexOf(".wix_mp_srz");
			retUrl = retUrl.substring(0, index + 11);
			return retUrl;
			
		}else if(url.contains(".jpg_srz")){
			
			int index = retUrl.indexOf(".jpg_srz");
			retUrl = retUrl.substring(0, index + 8);
			return retUrl;
			
		}else if(url.contains(".svg")){
			
			int index = retUrl.indexOf(".svg");
			retUrl = retUrl.substring(0, index + 4);
			return retUrl;
			
		}else{
			return retUrl;
		}
		
	}
	
}
