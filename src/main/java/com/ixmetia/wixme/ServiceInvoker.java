/*
 * Wraps the app's HTTP calls to two remote hosts: one handles accounts, feedback and custom apps,
 * and the other handles per-tag, per-device cached resources, status flags and progress counters.
 * Each public method builds a parameter map or a multipart body and sends it through one of three
 * private request helpers. Each helper creates a fresh client with connect and read timeouts,
 * buffers the whole response and shuts the client down. The caller then reads the body as text and
 * interprets it with Gson, a DOM parser, regular expressions or a plain string compare. There are
 * no fields, so calls share no state and need no set order. Most failures are caught and logged
 * where they happen, and the method then returns false, null, an empty list, a fixed string or
 * nothing.
 */
package com.ixmetia.wixme;

import android.net.Uri;
import android.text.Html;
import android.util.Log;

import com.ixmetia.wixme.models.AppCache;
import com.ixmetia.wixme.models.CreateAppInfo;
import com.ixmetia.wixme.models.CreateAppResult;
import com.ixmetia.wixme.models.CustomApp;
import com.ixmetia.wixme.models.CustomAppSearchResult;
import com.ixmetia.wixme.models.SampleAppResult;
import com.ixmetia.wixme.models.SearchResultItem;
import com.ixmetia.wixme.models.UserInfo;
import com.ixmetia.wixme.util.Common;
import com.ixmetia.wixme.util.Constants;
import com.ixmetia.wixme.util.ImageUtils;
import com.ixmetia.wixme.util.XMLParser;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Holds only static methods and no fields, and every request gets its own HttpClient, so no
 * connection or state is shared between calls.
 */
public class ServiceInvoker {

	private static URI CreateUri(String url,
			HashMap<String, String> additionalParams) throws URISyntaxException {
		Calendar calendar = Calendar.getInstance();
		StringBuilder sb = new StringBuilder();
		sb.append(url);
		if (additionalParams != null) {
			boolean first = true;
			// HashMap iteration order decides which key comes first, and therefore where the extra
			// "_rnd" pair sits among the others.
			for (String key : additionalParams.keySet()) {
				if (first) {
					sb.append("?" + key + "=");
					// A null value still yields "key=" with nothing after it, so the parameter is
					// sent empty rather than dropped.
					if (additionalParams.get(key) != null)
						sb.append(Uri.encode(additionalParams.get(key)));
					// day of month acts as a cache buster
					sb.append("&_rnd=" + calendar.get(Calendar.DAY_OF_MONTH));
					first = false;
				} else {
					sb.append("&" + key);
					sb.append("=");
					if (additionalParams.get(key) != null)
						sb.append(Uri.encode(additionalParams.get(key)));
					else
						sb.append("");
				}
			}
		}
		// Only values go through Uri.encode; keys are appended as given, so a key with a space or
		// another illegal character makes this constructor throw URISyntaxException.
		return new URI(sb.toString());
	}

	/**
	 * Sends a GET with the map as query parameters and returns the response with its body already
	 * in memory. It returns null if building the URI or the request fails, and callers that
	 * dereference the result then land in their own catch blocks.
	 */
	private static HttpResponse executeGetCommand(String url,
			HashMap<String, String> additionalParams) {
		HttpResponse resp = null;
		HttpGet httpGet = new HttpGet();
		try {
			httpGet.setURI(CreateUri(url, additionalParams));
			Log.d("Wixme", httpGet.getURI().toString());
			HttpParams httpParams = new BasicHttpParams();
			// The same constant bounds both the time to connect and the time to wait between
			// received data.
			HttpConnectionParams.setConnectionTimeout(httpParams, Constants.CONNECTION_TIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParams, Constants.CONNECTION_TIMEOUT);
			HttpClient client = new DefaultHttpClient(httpParams);
			resp = client.execute(httpGet);
			// the body is read in full, so that the client can be shut down
			if (resp.getEntity() != null)
				resp.setEntity(new BufferedHttpEntity(resp.getEntity()));
			client.getConnectionManager().shutdown();
		} catch (URISyntaxException uex) {
			uex.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Still null here when any of the caught exceptions was thrown, because resp is assigned
		// only after execute succeeds.
		return resp;
	}

	/**
	 * Sends a POST whose body is either the map encoded as an application/x-www-form-urlencoded
	 * form or, when entityList is given, a caller-built entity. It returns null on failure, as
	 * executeGetCommand does.
	 */
	private static HttpResponse executePostCommand(String url,
			HashMap<String, String> additionalParams, List<HttpEntity> entityList) {
		HttpResponse resp = null;
		HttpPost httpPost = new HttpPost();
		try {
			// A null map is passed, so the URI carries no query string and no "_rnd" pair; all
			// parameters travel in the body.
			httpPost.setURI(CreateUri(url, null));
			Log.d("Wixme", "uri:" + httpPost.getURI().toURL());
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			if (additionalParams != null) {
				for (String key : additionalParams.keySet()) {
					nameValuePairs
							.add(new BasicNameValuePair(key, additionalParams
									.get(key)));
					// Each parameter is logged, but the value of the key "password" is replaced by
					// "***" so credentials from getUserInfo stay out of the log.
					Log.d("Wixme", "param:" + key + ", value:"
							+ ("password".equals(key) ? "***"
									: additionalParams.get(key)));
				}
			}

			// UTF-8 is named here so that non-ASCII values are encoded the same way on every
			// device, whatever its default charset.
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			// a given entity replaces the form entity
			if (entityList != null) {
				// setEntity replaces the previous entity on each pass, so with several entities
				// only the last one is sent.
				for (HttpEntity entity : entityList) {
					httpPost.setEntity(entity);
				}
			}

			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, Constants.CONNECTION_TIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParams, Constants.CONNECTION_TIMEOUT);
			HttpClient client = new DefaultHttpClient(httpParams);
			resp = client.execute(httpPost);
			// the body is read in full, so that the client can be shut down
			if (resp.getEntity() != null)
				resp.setEntity(new BufferedHttpEntity(resp.getEntity()));
			client.getConnectionManager().shutdown();
		} catch (URISyntaxException e) {
			Log.d("Wixme", "Error:" + e.getMessage());
		} catch (ClientProtocolException e) {
			Log.d("Wixme", "Error:" + e.getMessage());
		} catch (IOException e) {
			Log.d("Wixme", "Error:" + e.getMessage());
		}
		return resp;
	}
	
	/**
	 * Like executePostCommand, but additionalParams is never read and no form entity is built; the
	 * body comes only from entityList.
	 */
	private static HttpResponse executePostFileCommand(String url,
			HashMap<String, String> additionalParams, List<HttpEntity> entityList) {
		HttpResponse resp = null;
		HttpPost httpPost = new HttpPost();
		try {
			httpPost.setURI(CreateUri(url, null));
			Log.d("Wixme", "uri:" + httpPost.getURI().toURL());

			// When entityList is null the POST is sent with no body at all.
			if (entityList != null) {
				for (HttpEntity entity : entityList) {
					httpPost.setEntity(entity);
				}
			}

			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, Constants.CONNECTION_TIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParams, Constants.CONNECTION_TIMEOUT);
			HttpClient client = new DefaultHttpClient(httpParams);
			resp = client.execute(httpPost);
			// the body is read in full, so that the client can be shut down
			if (resp.getEntity() != null)
				resp.setEntity(new BufferedHttpEntity(resp.getEntity()));
			client.getConnectionManager().shutdown();
		} catch (URISyntaxException e) {
			Log.d("Wixme", "Error:" + e.getMessage());
		} catch (ClientProtocolException e) {
			Log.d("Wixme", "Error:" + e.getMessage());
		} catch (IOException e) {
			Log.d("Wixme", "Error:" + e.getMessage());
		}
		return resp;
	}	

	/**
	 * Reads the whole stream as text using the platform default charset.
	 */
	private static String inputStreamToString(InputStream is) throws IOException {
		StringBuilder total = new StringBuilder();
		BufferedReader r = new BufferedReader(new InputStreamReader(is));
		String line;
		while ((line = r.readLine()) != null) {
			// readLine drops line terminators and nothing is re-inserted, so a body "a\nb" comes
			// back as "ab"; callers comparing against "success" or parsing JSON rely on this
			// joined form.
			total.append(line);
		}
		return total.toString();
	}

	/**
	 * Sends feedback as a GET, so the message travels in the query string. Returns true only when
	 * the body, ignoring case, is exactly "success"; a null response, a failed read or any other
	 * body gives false.
	 */
	public static boolean submitFeedback(String suuid, String message) {
		boolean bResult = false;
		try {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("action", "create_feedback");
			map.put("device_id", suuid);
			map.put("message", message);
			map.put("platform", "Android");
			HttpResponse resp = executeGetCommand("http://build.appbuilder.example/Api.aspx", map);
			String result = inputStreamToString(resp.getEntity().getContent());
			Log.d("Wixme", result);
			if (result.equalsIgnoreCase("success"))
				bResult = true;
		} catch (Exception ex) {
			Log.d("Wixme", "Error:" + ex.toString());
		}
		return bResult;
	}

	/**
	 * Posts a crash or error log as a multipart form and returns true only when the server answers
	 * "success", ignoring case.
	 */
	public static boolean createApplicationLog(String suuid, String position,
			String stacktrace) {
		boolean bResult = false;
		try {
			MultipartEntityBuilder builder = MultipartEntityBuilder.create();
			builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
			builder.addTextBody("action", "create_application_log");
			builder.addTextBody("AppName", "Wixme");
			builder.addTextBody("DeviceUID", suuid);
			// The stack trace is HTML-escaped, so characters such as < and & reach the server as
			// entities.
			builder.addTextBody("LogText", Html.escapeHtml(stacktrace));
			builder.addTextBody("Position", position);
			builder.addTextBody("DevicePlatform", "Android");
			HttpEntity entity = builder.build();

			List<HttpEntity> entityList = new ArrayList<HttpEntity>();
			entityList.add(entity);

			// executePostCommand first sets an empty form entity, and this multipart entity then
			// replaces it.
			HttpResponse resp = executePostCommand("http://remote.cachehost.example/ws/AjaxRequest.aspx", null, entityList);
			String result = inputStreamToString(resp.getEntity().getContent());
			Log.d("Wixme", result);
			if (result.equalsIgnoreCase("success"))
				bResult = true;
		} catch (Exception ex) {
			Log.d("Wixme", "Error:" + ex.toString());
		}
		return bResult;
	}

	/**
	 * Fire-and-forget request: the response is not read, and failures are only logged and printed.
	 */
	public static void createAppTag(String apptag, String device) {
		try {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("todo", "createapptag");
			map.put("apptag", apptag);
			map.put("device", device);

			executePostCommand("http://remote.cachehost.example/cache/Default.aspx", map, null);
		} catch (Exception ex) {
			Log.d("Wixme", "Error:" + ex.toString());
			ex.printStackTrace();
		}
	}

	public static void deleteAppTagResources(String apptag, String deviceType) {
		try {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("todo", "deleteapptagdeviceresources");
			map.put("apptag", apptag);
			map.put("device", deviceType);

			executePostCommand("http://remote.cachehost.example/cache/Default.aspx", map, null);
		} catch (Exception ex) {
			Log.d("Wixme", "deleteAppTagResources:" + ex.getMessage());
			ex.printStackTrace();
		}
	}

	/**
	 * Uploads one cached file for an app tag and device as a multipart POST. The text parts
	 * describe the file, and the "file" part carries either the raw bytes or, for image MIME
	 * types, a base64 text copy. It returns true once any response body has been read, whatever
	 * that body says, and false on any exception.
	 */
	public static boolean uploadRemoteCache(String path, AppCache item,
			String expiryHours, boolean skipExisting) {

		try {
			Log.d("Wixme", "uploadRemoteCache:" + item.getNewUrl());
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("todo", "createapptagdeviceresource");
			map.put("apptag", item.getAppTag());
			map.put("mimetype", item.getMimeType());
			map.put("encoding", item.getEncoding());
			map.put("filename", item.getFileName());
			map.put("device", item.getDeviceType());
			map.put("forurl", item.getNewUrl());
			map.put("expiryhours", expiryHours);
			map.put("skipexisting", skipExisting ? "1" : "0");

			MultipartEntityBuilder builder = MultipartEntityBuilder.create();
			builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

			// These text parts are what the server receives; they repeat the values gathered in
			// the map above.
			builder.addTextBody("todo", "createapptagdeviceresource");
			builder.addTextBody("apptag", item.getAppTag());
			builder.addTextBody("mimetype", item.getMimeType());
			builder.addTextBody("encoding", item.getEncoding());
			builder.addTextBody("filename", item.getFileName());

			builder.addTextBody("device", item.getDeviceType());
			builder.addTextBody("forurl", item.getNewUrl());
			builder.addTextBody("expiryhours", expiryHours);
			builder.addTextBody("skipexisting", skipExisting ? "1" : "0");

			// images are uploaded as base64 text from a temporary file
			String base64Path = path + "_tmp";
			File fbase64 = new File(base64Path);
			// For an image, the base64 text produced from the file at path is written to path +
			// "_tmp", and that temporary file is attached instead of the original. For other types
			// the original file at path is sent as is.
			if (Common.isImageMimeType(item.getMimeType())) {
				String base64 = ImageUtils.imageFileToBase64(path);
				FileUtils.write(new File(base64Path), base64);
				builder.addBinaryBody("file", fbase64);
			} else {
				builder.addBinaryBody("file", new File(path));
			}
			HttpEntity entity = builder.build();
			List<HttpEntity> entityList = new ArrayList<HttpEntity>();
			entityList.add(entity);
			// The multipart entity replaces the empty form entity in executePostCommand.
			HttpResponse resp = executePostCommand("http://remote.cachehost.example/cache/Default.aspx",
					null, entityList);
			String result = EntityUtils.toString(resp.getEntity());
			// An empty body is logged as "success"; any other body is logged verbatim but does not
			// change the return value.
			Log.d("Wixme", "uploadRemoteCache:" + (result.equals("") ? "success"
					: result));
			// The temporary base64 file is removed after the upload whether or not it was created,
			// because exists() guards the delete.
			if (fbase64.exists()) {
				fbase64.delete();
			}
			return true;
		} catch (Exception ex) {
			Log.d("Wixme", "Error uploadRemoteCache:" + ex.getMessage());
			ex.printStackTrace();
			// The catch also deletes path + "_tmp" so a failed upload does not leave the base64
			// copy behind.
			new File(path + "_tmp").delete();
		}
		return false;
	}

	/**
	 * Uploads a whole archive of resources for a tag and device in one multipart POST through
	 * executePostFileCommand. It returns true unless an exception is thrown, and the server's
	 * reply is only logged.
	 */
	public static boolean uploadRemoteCache(String zipPath, String apptag,
			String device) {
		boolean bResult = false;
		try {
			// The number before the decimal point equals Integer.MAX_VALUE, sent as text with six
			// decimal places.
			String expiryhours = "2147483647.000000";
			Log.d("Wixme", "uploadRemoteCache:" + apptag + "/" + device + "/"
					+ zipPath);

			MultipartEntityBuilder builder = MultipartEntityBuilder.create();
			builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

			builder.addTextBody("todo", "createapptagdeviceresources");
			builder.addTextBody("apptag", apptag);
			builder.addTextBody("device", device);

			builder.addTextBody("expiryhours", expiryhours);
			builder.addBinaryBody("file", new File(zipPath));

			HttpEntity entity = builder.build();

			List<HttpEntity> entityList = new ArrayList<HttpEntity>();
			entityList.add(entity);
			HttpResponse resp = executePostFileCommand("http://remote.cachehost.example/cache/Default.aspx",
					null, entityList);
			String result = EntityUtils.toString(resp.getEntity());
			Log.d("Wixme", "uploadRemoteCache:" + (result.equals("") ? "success"
					: result));
			bResult = true;

		} catch (Exception ex) {
			Log.d("Wixme", "Error uploadRemoteCache:" + ex.getMessage());
			ex.printStackTrace();
		}
		return bResult;
	}

	/**
	 * Fetches the list of cached resources for a tag and device as JSON and parses it into
	 * AppCache objects. It never returns null: an empty body, for which Gson returns null, or any
	 * exception both give Collections.emptyList(), which cannot be modified by the caller.
	 */
	public static List<AppCache> getRemoteCacheResources(String apptag,
			String device) {
		List<AppCache> list = null;
		try {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("todo", "getapptagdeviceresources");
			map.put("apptag", apptag);
			map.put("device", device);
			HttpResponse resp = executePostCommand("http://remote.cachehost.example/cache/Default.aspx", map,
					null);
			String result = inputStreamToString(resp.getEntity().getContent());
			Log.d("Wixme", result);
			Gson gson = new Gson();

			// The anonymous TypeToken subclass keeps the generic element type, so Gson builds
			// AppCache objects instead of untyped maps.
			Type collectionType = new TypeToken<List<AppCache>>() {
			}.getType();
			list = gson.fromJson(result, collectionType);
			if (list != null)
				Log.d("Wixme", "getRemoteCacheResources Result Size:"
						+ list.size());
			else
				list = Collections.emptyList();
		} catch (Exception ex) {
			Log.d("Wixme", "getRemoteCacheResources:" + ex.getMessage());
			list = Collections.emptyList();
		}
		return list;
	}

	/**
	 * Downloads the template XML, reads the MobileUI value from the root element and builds one
	 * CustomApp per AppTemplate element. If anything fails partway, the result is returned with
	 * whatever was set before the exception.
	 */
	public static SampleAppResult getSampleApps() {
		SampleAppResult res = new SampleAppResult();
		try {
			HttpResponse resp = executeGetCommand("http://remote.cachehost.example/AppTemplates_Android.xml",
					null);
			String result = inputStreamToString(resp.getEntity().getContent());
			// Everything before the first "<Wixme>" is cut off so the parser starts at that
			// element; if the marker is absent the text is parsed as received.
			if (result.indexOf("<Wixme>") > -1)
				result = result.substring(result.indexOf("<Wixme>"));

			XMLParser parser = new XMLParser();
			Document doc = parser.getDomElement(result.trim());
			Log.d("Wixme", "doc is not null:" + (doc != null));
			// The first child of the document is taken as the root element. If the parser returned
			// null, this line throws a NullPointerException, which is caught below and leaves res
			// empty.
			Element r = (Element) doc.getFirstChild();
			res.setMobileUI(parser.getValue(r, "MobileUI"));

			// getElementsByTagName searches the whole tree, so AppTemplate elements are found at
			// any depth, in document order.
			NodeList nl = doc.getElementsByTagName("AppTemplate");
			List<CustomApp> list = new ArrayList<CustomApp>();
			if (nl != null) {
				for (int i = 0; i < nl.getLength(); i++) {
					Element e = (Element) nl.item(i);
					CustomApp c = new CustomApp();
					c.setName(parser.getValue(e, "Name"));
					c.setTag(parser.getValue(e, "Tag"));
					c.setAppIcon(parser.getValue(e, "ImageUrl"));
					c.setNewIcon(parser.getValue(e, "NewIcon"));
					c.setNewApp(parser.getValue(e, "New"));
					c.setAppType(parser.getValue(e, "Type"));
					list.add(c);
				}
			}
			res.setSampleApps(list);
			Log.d("Wixme", "mobile ui:" + res.getMobileUI());
			Log.d("Wixme", "sampleapps count:" + list.size());
		} catch (Exception ex) {
			Log.d("Wixme", "Error:" + ex.toString());
		}
		return res;
	}

	/**
	 * Reads only the MobileUI and Facebook values from the same XML, using regular expressions on
	 * the raw text instead of a DOM.
	 */
	public static SampleAppResult getSampleAppInfo() {
		SampleAppResult res = new SampleAppResult();
		try {
			HttpResponse resp = executeGetCommand("http://remote.cachehost.example/AppTemplates_Android.xml",
					null);
			String result = inputStreamToString(resp.getEntity().getContent());
			// The non-greedy group takes the first tag's content. Without DOTALL, "." does not
			// cross line breaks, so the value must sit on one line; for "<MobileUI>2</MobileUI>"
			// it yields "2".
			Pattern pattern = Pattern.compile("<MobileUI>(.+?)</MobileUI>");
			Matcher matcher = pattern.matcher(result);
			// If find() fails, group(1) throws IllegalStateException. That exception is caught
			// below and stops the method, so a missing MobileUI also leaves Facebook unset.
			matcher.find();
			String mUI = matcher.group(1);
			res.setMobileUI(mUI);

			pattern = Pattern.compile("<Facebook>(.+?)</Facebook>");
			matcher = pattern.matcher(result);
			matcher.find();
			String fb = matcher.group(1);
			res.setShowFacebook(fb);
			Log.d("Wixme", "Mobile UI:" + mUI);
			Log.d("Wixme", "Facebook:" + fb);
		} catch (Exception ex) {
			Log.d("Wixme", "Error:" + ex.toString());
		}
		return res;
	}

	/**
	 * Looks up an app by tag and returns the "Description" field of the JSON reply. It returns
	 * null when the body contains "not found" or is empty, when Description is missing, or when
	 * the request fails.
	 */
	public static String getAppName(String tag) {
		String result = null;
		try {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("tag", tag);
			map.put("action", "get_customapp");
			HttpResponse resp = executeGetCommand("http://remote.cachehost.example/GetAppJSON.aspx",
					map);
			String res = inputStreamToString(resp.getEntity().getContent());
			Log.d("Wixme", res);
			// contains runs first, so a null body would throw there; that exception, like a null
			// response, reaches the NullPointerException catch below.
			if (!res.contains("not found") && res != null && !res.equals(""))
				result = new JSONObject(res).getString("Description");

		} catch (JSONException e) {
			Log.d("Wixme", "Error:" + e.toString());
		} catch (IllegalStateException e) {
			Log.d("Wixme", "Error:" + e.toString());
		} catch (IOException e) {
			Log.d("Wixme", "Error:" + e.toString());
		} catch (NullPointerException e) {
			// no response: the request failed
			Log.d("Wixme", "Error:" + e.toString());
		}
		return result;
	}

	/**
	 * Logs in with email and password, or as a Facebook account, and parses the reply into a
	 * UserInfo. It returns null on any failure.
	 */
	public static UserInfo getUserInfo(String email, String password,
			boolean isFacebook) {
		UserInfo user = null;
		try {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("action", "getuserinfo");
			map.put("email", email);
			map.put("password", password);
			map.put("acc_type", isFacebook ? "facebook" : "native");
			// The flag is sent as "facebook" or "native" in acc_type, and the password is masked
			// in the request log.
			HttpResponse resp = executePostCommand("https://build.appbuilder.example/Api.aspx", map, null);
			String result = inputStreamToString(resp.getEntity().getContent());
			Log.d("Wixme", result);
			Gson gson = new Gson();
			Type collectionType = new TypeToken<UserInfo>() {
			}.getType();
			user = gson.fromJson(result, collectionType);
			// The account type is taken from the caller's flag, not from the reply. If Gson
			// returned null for an empty body, this call throws and the catch turns the result
			// into null.
			user.setAccountType(isFacebook ? "facebook" : "native");
			Log.d("Wixme", "getUserInfo=>" + "UserID:" + user.getUserID());
		} catch (Exception ex) {
			Log.d("Wixme", "Error:" + ex.toString());
			user = null;
		}

		return user;
	}

	/**
	 * Looks up a custom app by its code. An empty body or any failure gives null; otherwise the
	 * JSON is parsed into a CustomAppSearchResult.
	 */
	public static CustomAppSearchResult searchCustomAppByCode(String app_id) {
		CustomAppSearchResult customApp = null;
		try {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("action", "getcustomappbycode");
			map.put("code", app_id);
			HttpResponse resp = executePostCommand("http://build.appbuilder.example/Api.aspx", map, null);
			String result = inputStreamToString(resp.getEntity().getContent());
			Log.d("Wixme", "getCustomAppByCode:" + result);
			if (!result.equalsIgnoreCase(""))
			{
				Gson gson = new Gson();
				Type collectionType = new TypeToken<CustomAppSearchResult>() {
				}.getType();
				customApp = gson.fromJson(result, collectionType);
			}
		} catch (Exception ex) {
			Log.d("Wixme", "Error:" + ex.toString());
		}

		return customApp;
	}

	
	/**
	 * Creates a custom app from the given settings and returns the parsed reply, or null on
	 * failure or when Gson returns null for an empty body.
	 */
	public static CreateAppResult createCustomApp(CreateAppInfo appInfo) {
		CreateAppResult appResult = null;
		try {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("action", "createcustomapp");
			map.put("webpage_url", appInfo.getWebpageUrl());
			// The numeric app type and user ID are sent as their decimal text.
			map.put("app_type", String.valueOf(appInfo.getAppType()));
			map.put("user_id", String.valueOf(appInfo.getUserID()));
			map.put("facebook_pageid", appInfo.getFacebookPageID());
			map.put("facebook_pagename", appInfo.getFacebookPageName());
			map.put("device", appInfo.getDevice());

			HttpResponse resp = executePostCommand("http://build.appbuilder.example/Api.aspx", map, null);
			String result = inputStreamToString(resp.getEntity().getContent());
			Log.d("Wixme", "JSON:" + result);
			Gson gson = new Gson();
			Type collectionType = new TypeToken<CreateAppResult>() {
			}.getType();
			appResult = gson.fromJson(result, collectionType);
			Log.d("Wixme", "Result:" + appResult);
		} catch (Exception ex) {
			Log.d("Wixme", "Error creating app >>> " + ex.getMessage());
			appResult = null;
		}

		return appResult;
	}

	/**
	 * Sends action "clonecustomapp" with an existing app tag, a user ID and a device, and parses
	 * the reply into the same result type as the overload above.
	 */
	public static CreateAppResult createCustomApp(int userID, String appTag,
			String device) {
		CreateAppResult appResult = null;
		try {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("action", "clonecustomapp");
			map.put("app_tag", appTag);
			map.put("user_id", String.valueOf(userID));
			map.put("device", device);

			HttpResponse resp = executePostCommand("http://build.appbuilder.example/Api.aspx", map, null);
			String result = inputStreamToString(resp.getEntity().getContent());
			Log.d("Wixme", "JSON:" + result);
			Gson gson = new Gson();
			Type collectionType = new TypeToken<CreateAppResult>() {
			}.getType();
			appResult = gson.fromJson(result, collectionType);
			Log.d("Wixme", "Result:" + appResult);
		} catch (Exception ex) {
			Log.d("Wixme", "Error creating app >>> " + ex.getMessage());
			appResult = null;
		}

		return appResult;
	}

	/**
	 * Returns the user's custom apps parsed from JSON. Only an exception gives an empty list; an
	 * empty body lets Gson return null, which is passed on to the caller as null.
	 */
	public static List<CustomApp> getCustomApps(int userID) {
		List<CustomApp> list = null;
		try {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("action", "getcustomapps");
			map.put("user_id", String.valueOf(userID));

			HttpResponse resp = executePostCommand("http://build.appbuilder.example/Api.aspx", map, null);
			String result = inputStreamToString(resp.getEntity().getContent());
			Log.d("Wixme", result);
			Gson gson = new Gson();
			Type collectionType = new TypeToken<List<CustomApp>>() {
			}.getType();
			list = gson.fromJson(result, collectionType);
			Log.d("Wixme", "Result:" + list);
		} catch (Exception ex) {
			Log.d("Wixme", "Error:" + ex.toString());
			list = Collections.emptyList();
		}

		return list;
	}

	/**
	 * Sends the keyword as "fb_search" and parses the reply into a list of results. As in
	 * getCustomApps, an empty body gives null and an exception gives an empty, unmodifiable list.
	 */
	public static List<SearchResultItem> searchFacebook(String q) {
		List<SearchResultItem> list = null;
		try {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("action", "fb_search");
			map.put("keyword", q);

			HttpResponse resp = executePostCommand("http://build.appbuilder.example/Api.aspx", map, null);
			String result = inputStreamToString(resp.getEntity().getContent());
			Log.d("Wixme", result);
			Gson gson = new Gson();
			Type collectionType = new TypeToken<List<SearchResultItem>>() {
			}.getType();
			list = gson.fromJson(result, collectionType);
			Log.d("Wixme", "Result:" + list);
		} catch (Exception ex) {
			Log.d("Wixme", "Error:" + ex.toString());
			list = Collections.emptyList();
		}

		return list;
	}

	/**
	 * Returns the server's reply text unparsed, so the caller interprets it.
	 */
	public static String validateWebpageUrl(String url, int urlType) {
		String result = "";
		try {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("action", "validatewebpageurl");
			map.put("url", url);
			map.put("url_type", String.valueOf(urlType));

			HttpResponse resp = executePostCommand("http://build.appbuilder.example/Api.aspx", map, null);
			result = inputStreamToString(resp.getEntity().getContent());
			Log.d("Wixme", "Result:" + result);
		} catch (Exception ex) {
			Log.d("Wixme", "Error:" + ex.toString());
			// On any failure the fixed text "Error validating url" is returned in place of a
			// reply.
			result = "Error validating url";
		}

		return result;
	}

	/**
	 * Returns the server's reply for the tag as raw text, or the fixed text "Error validating tag"
	 * on any failure.
	 */
	public static String validateAppTag(String tag) {
		String result = "";
		try {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("action", "validateapptag");
			map.put("tag", tag);

			HttpResponse resp = executePostCommand("http://build.appbuilder.example/Api.aspx", map, null);
			result = inputStreamToString(resp.getEntity().getContent());
			Log.d("Wixme", "Result:" + result);
		} catch (Exception ex) {
			Log.d("Wixme", "Error:" + ex.toString());
			result = "Error validating tag";
		}

		return result;
	}

	/**
	 * Returns the reply body as the webpage URL. A failure also yields "", the same value as an
	 * empty reply.
	 */
	public static String getCustomAppWebpageUrl(String tag) {
		String result = "";
		try {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("action", "getcustomappwebpageurl");
			map.put("tag", tag);

			HttpResponse resp = executePostCommand("http://build.appbuilder.example/Api.aspx", map, null);
			result = inputStreamToString(resp.getEntity().getContent());
			Log.d("Wixme", "Result:" + result);
		} catch (Exception ex) {
			Log.d("Wixme", "Error:" + ex.toString());
			result = "";
		}

		return result;
	}

	/**
	 * Returns the reply body as the video ID for the given type, or "" on failure, the same value
	 * as an empty reply.
	 */
	public static String GetYoutubeVideoID(String videoType) {
		String result = "";
		try {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("action", "getyoutubevideoid");
			map.put("vt", videoType);

			HttpResponse resp = executePostCommand("http://build.appbuilder.example/Api.aspx", map, null);
			result = inputStreamToString(resp.getEntity().getContent());
			Log.d("Wixme", "Result:" + result);
		} catch (Exception ex) {
			Log.d("Wixme", "Error:" + ex.toString());
			result = "";
		}

		return result;
	}

	/**
	 * Marks the tag and device as succeeded on the cache host; the reply is ignored and errors are
	 * only logged.
	 */
	public static void setAppTagDeviceAsSuccess(String apptag, String device) {
		try {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("todo", "setapptagdeviceassuccess");
			map.put("device", device);
			map.put("apptag", apptag);
			executePostCommand("http://remote.cachehost.example/cache/Default.aspx", map, null);

		} catch (Exception ex) {
			Log.d("Wixme", "Error:" + ex.getMessage());
		}
	}

	/**
	 * Marks the tag and device as processing; like the other status calls, nothing is returned and
	 * the reply is not read.
	 */
	public static void setAppTagDeviceAsProcessing(String apptag, String device) {
		try {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("todo", "setapptagdeviceasprocessing");
			map.put("device", device);
			map.put("apptag", apptag);
			executePostCommand("http://remote.cachehost.example/cache/Default.aspx", map, null);

		} catch (Exception ex) {
			Log.d("Wixme", "Error:" + ex.toString());
		}
	}

	/**
	 * Marks the tag and device as failed and sends the given message with the request.
	 */
	public static void setAppTagDeviceAsFailed(String apptag, String device,
			String message) {
		try {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("todo", "setapptagdeviceasfailed");
			map.put("device", device);
			map.put("apptag", apptag);
			map.put("message", message);
			executePostCommand("http://remote.cachehost.example/cache/Default.aspx", map, null);

		} catch (Exception ex) {
			Log.d("Wixme", "Error:" + ex.getMessage());
		}
	}

	public static void addToAppTagToProcess(String apptag, String device,
			int increment) {
		try {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("todo", "addtoapptagtoprocess");
			map.put("device", device);
			map.put("apptag", apptag);
			map.put("toprocess", String.valueOf(increment));
			executePostCommand("http://remote.cachehost.example/cache/Default.aspx", map, null);

		} catch (Exception ex) {
			Log.d("Wixme", "Error:" + ex.getMessage());
		}
	}

	public static void resetAppTagToProcess(String apptag, String device,
			int increment) {
		try {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("todo", "resetapptagtoprocess");
			map.put("device", device);
			map.put("apptag", apptag);
			map.put("toprocess", String.valueOf(increment));
			executePostCommand("http://remote.cachehost.example/cache/Default.aspx", map, null);
		} catch (Exception ex) {
			Log.d("Wixme", "Error:" + ex.getMessage());
		}
	}

	public static void resetAppTagDoneProcess(String apptag, String device,
			int increment) {
		try {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("todo", "resetapptagdoneprocess");
			map.put("device", device);
			map.put("apptag", apptag);
			map.put("doneprocess", String.valueOf(increment));
			executePostCommand("http://remote.cachehost.example/cache/Default.aspx", map, null);
		} catch (Exception ex) {
			Log.d("Wixme", "Error:" + ex.getMessage());
		}
	}

	/**
	 * Asks the cache host to delete the resources stored for the tag and device; the reply is
	 * ignored.
	 */
	public static void deleteAppTagDeviceResources(String apptag, String device) {
		try {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("todo", "deleteapptagdeviceresources");
			map.put("device", device);
			map.put("apptag", apptag);
			executePostCommand("http://remote.cachehost.example/cache/Default.aspx", map, null);
		} catch (Exception ex) {
			Log.d("Wixme", "Error:" + ex.getMessage());
		}

	}

	public static void addToAppTagDoneProcess(String apptag, String device,
			int increment) {
		try {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("todo", "addtoapptagdoneprocess");
			map.put("device", device);
			map.put("apptag", apptag);
			map.put("doneprocess", String.valueOf(increment));
			executePostCommand("http://remote.cachehost.example/cache/Default.aspx", map, null);
		} catch (Exception ex) {
			Log.d("Wixme", "Error:" + ex.getMessage());
		}
	}

	/**
	 * Returns the content of one stored file, selected by its numeric ID, or null if the request
	 * or the read fails.
	 */
	public static InputStream getRemoteCacheStream(int fileID) {
		InputStream instream = null;
		try {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("todo", "getapptagdeviceresourcefilecontent");
			map.put("fileid", String.valueOf(fileID));
			HttpResponse resp = executePostCommand("http://remote.cachehost.example/cache/Default.aspx", map,
					null);
			// executePostCommand already buffered the entity in memory, so this stream can still
			// be read after the client was shut down, and the whole file is held in memory.
			instream = resp.getEntity().getContent();
		} catch (IllegalStateException ex) {
			Log.d("Wixme", "Error:" + ex.getMessage());
		} catch (IOException ex) {
			Log.d("Wixme", "Error:" + ex.getMessage());
		} catch (NullPointerException ex) {
			// no response: the request failed
			Log.d("Wixme", "Error:" + ex.toString());
		}
		return instream;
	}

}
