/*
 * Static helpers shared across the app: lazily cached typefaces, case-insensitive lookups over
 * maps and lists, a file-per-key object cache using Java serialization, stream copying and gzip
 * detection, device and network queries, URL splitting, MD5 hex digests, and small dialog and
 * spinner builders. The only shared state is the two typeface fields, which are filled on first
 * request and reused afterward. Every cache overload resolves to a file named by the key inside a
 * given or context cache directory, so a key written through one overload can be read or deleted
 * through any other that points at the same directory. Several file and stream helpers catch their
 * own I/O errors, log them with the shared tag, and return an empty string, null or false instead
 * of throwing.
 */
package com.ixmetia.wixme.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.Strictness;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import org.apache.commons.io.IOUtils;

public class Common {
	/**
	 * Font awesome font
	 */

	private static Typeface fontAwesome = null;
	/**
	 * Both typeface fields start null and are set once by their getters; the AssetManager passed
	 * on any later call is ignored.
	 */
	private static Typeface pristina = null;

	/**
	 * Loads the font from assets on the first call only; later calls return the same Typeface, so
	 * it is created once per process.
	 */
	public static Typeface getFontAwesomeFont(AssetManager assets) {

		if (null == Common.fontAwesome) {
			Common.fontAwesome = Typeface.createFromAsset(assets,
					"fontawesome-webfont.ttf");
		}

		return Common.fontAwesome;
	}

	public static Typeface getPristinaFont(AssetManager assets) {

		if (null == Common.pristina) {
			Common.pristina = Typeface.createFromAsset(assets, "pristina.ttf");
		}

		return Common.pristina;
	}

	/**
	 * Reverse lookup: scans the entries and returns the key of the first entry whose value equals
	 * key ignoring case, or an empty string when none matches. When several values match, which
	 * key wins depends on HashMap iteration order, which is unspecified.
	 */
	public static String findKey(HashMap<String, String> map, String key) {
		String result = "";

		for (Map.Entry<String, String> entry : map.entrySet()) {
			if (entry.getValue().equalsIgnoreCase(key)) {
				result = entry.getKey();
				break;
			}
		}

		return result;
	}

	/**
	 * Case-insensitive membership test that stops at the first match; an empty list gives false.
	 */
	public static boolean isExist(List<String> listValues, String sampleValue) {
		boolean result = false;

		for (String value : listValues) {
			if (value.equalsIgnoreCase(sampleValue)) {
				result = true;
				break;
			}
		}

		return result;
	}

	/**
	 * Removes the cache file named keyName under the context's cache directory; a missing file is
	 * ignored and a failed delete is not reported.
	 */
	public static void deleteObjectCache(Context context, String keyName) {

		File cacheLoc = context.getCacheDir();
		File cacheFile = new File(cacheLoc.getAbsolutePath(),
				keyName);

		if (cacheFile.exists())
			cacheFile.delete();
	}

	public static void deleteObjectCache(File cacheLoc, String keyName) {

		File cacheFile = new File(cacheLoc.getAbsolutePath(),
				keyName);

		if (cacheFile.exists())
			cacheFile.delete();
	}

	/**
	 * Both convenience overloads turn the directory into an absolute path and defer to the String
	 * version, so all three read the same file for the same directory and key.
	 */
	public static Object getObjectFromCache(Context context, String keyName) {

		File cacheLoc = context.getCacheDir();
		return getObjectFromCache(cacheLoc.getAbsolutePath(), keyName);
	}

	public static Object getObjectFromCache(File cacheLoc, String keyName) {		

		return getObjectFromCache(cacheLoc.getAbsolutePath(), keyName);
	}

	/**
	 * Reads one object back with Java deserialization from the file named keyName. The result is
	 * null both when the file does not exist and when reading fails for any reason (I/O, corrupt
	 * data, unknown class), so callers cannot tell a cache miss from an error except through the
	 * log.
	 */
	public static Object getObjectFromCache(String cacheLoc, String keyName) {
		Object result = null;
		FileInputStream fileIn = null;

		try {
			File cacheLocation = new File(cacheLoc);

			File ff = new File(cacheLocation.getAbsolutePath(), keyName);
			if (ff.exists()) {
				fileIn = new FileInputStream(ff);
				ObjectInputStream in = new ObjectInputStream(fileIn);
				result = in.readObject();
				in.close();

				Log.d(Constants.LOG_TAG, "Object from cache >>>" + result);
			} else {
				Log.d(Constants.LOG_TAG,
						"Object from cache >>> Not exist::"
								+ ff.getAbsolutePath());
			}
		} catch (Exception ex) {
			Log.d(Constants.LOG_TAG,
					"Error reading fromcache >>>" + ex.getMessage());
		} finally {
			// Closing fileIn here covers the path where creating the ObjectInputStream or
			// readObject throws before in.close() runs.
			IOUtils.closeQuietly(fileIn);
		}

		return result;
	}

	/**
	 * Serializes payload into a file named keyName in the context's cache directory, replacing any
	 * earlier content for that key. Every object reachable from payload must be Serializable;
	 * otherwise writeObject throws NotSerializableException, an IOException, and false is
	 * returned.
	 */
	public static boolean writeObjectToCache(Context context, Object payload,
			String keyName) {
		boolean result = false;
		FileOutputStream fOut = null;

		try {
			File cacheLoc = context.getCacheDir();

			File cacheFile = new File(cacheLoc.getAbsolutePath(), keyName);
			fOut = new FileOutputStream(cacheFile);
			ObjectOutputStream out = new ObjectOutputStream(fOut);
			out.writeObject(payload);
			out.flush();
			out.close();
			// Success is decided here, before the existence check below, which only logs and
			// cannot turn the result back to false.
			result = true;

			Log.d(Constants.LOG_TAG, "Write to cache!!" + payload);

			//just double check if the file created!
			File ff = new File(cacheLoc.getAbsolutePath(), keyName);

			if (ff.exists()) {
				Log.d(Constants.LOG_TAG, "Object from cache >>>"
						+ ff.getAbsolutePath());
			} else {
				Log.d(Constants.LOG_TAG,
						"Object from cache >>> Not exist::"
								+ ff.getAbsolutePath());
			}

		} catch (IOException ex) {
			Log.d(Constants.LOG_TAG,
					"Error writing to cache >>>" + ex.getMessage());
		} finally {
			IOUtils.closeQuietly(fOut);
		}

		return result;
	}

	/**
	 * Same as the Context overload but with an explicit directory, which must already exist
	 * because FileOutputStream does not create parent directories.
	 */
	public static boolean writeObjectToCache(File cacheLoc, Object payload,
			String keyName) {
		boolean result = false;
		FileOutputStream fOut = null;

		try {
			File cacheFile = new File(cacheLoc.getAbsolutePath(), keyName);
			fOut = new FileOutputStream(cacheFile);
			ObjectOutputStream out = new ObjectOutputStream(fOut);
			out.writeObject(payload);
			out.flush();
			out.close();
			result = true;

			Log.d(Constants.LOG_TAG, "Write to cache!!" + payload);

			//just double check if the file created!
			File ff = new File(cacheLoc.getAbsolutePath(), keyName);

			if (ff.exists()) {
				Log.d(Constants.LOG_TAG, "Object from cache >>>"
						+ ff.getAbsolutePath());
			} else {
				Log.d(Constants.LOG_TAG,
						"Object from cache >>> Not exist::"
								+ ff.getAbsolutePath());
			}

		} catch (IOException ex) {
			Log.d(Constants.LOG_TAG,
					"Error writing to cache >>>" + ex.getMessage());
		} finally {
			IOUtils.closeQuietly(fOut);
		}

		return result;
	}

	/**
	 * Reads a bundled asset by allocating available() bytes and issuing a single read, then
	 * decodes them with the platform default charset. On IOException, including a missing asset,
	 * it logs and returns an empty string.
	 */
	public static String getDataFromAsset(Context context, String inFile) {
		String tContents = "";
		InputStream stream = null;

		try {
			stream = context.getAssets().open(inFile);

			int size = stream.available();
			byte[] buffer = new byte[size];
			stream.read(buffer);
			stream.close();
			tContents = new String(buffer);
		} catch (IOException e) {
			Log.e(Constants.LOG_TAG, "Error retrieving file " + inFile + ":"
					+ e.getMessage());
		} finally {
			IOUtils.closeQuietly(stream);
		}

		return tContents;

	}

	/**
	 * Decodes the whole stream as UTF-8 through IOUtils; an IOException while reading yields an
	 * empty string, and the stream is left open.
	 */
	public static String inputStreamToString(InputStream is)
			throws UnsupportedEncodingException {

		String data = "";

		BufferedReader rd = new BufferedReader(new InputStreamReader(is,
				"UTF-8"));

		try {
			data = IOUtils.toString(rd);
		} catch (IOException e) {
			data = "";
		}

		return data;
	}

	/**
	 * Copies the stream into destinationDir/fileName in 1 KB chunks, creating missing directories
	 * first and overwriting any existing file. Both streams are closed in every outcome, including
	 * the caller's input stream, so it cannot be reused afterward; an IOException is printed and
	 * rethrown.
	 */
	public static void inputStreamToFile(InputStream is, String destinationDir,
			String fileName) throws IOException {
		OutputStream os = null;

		try {
			File destDir = new File(destinationDir);

			if (!destDir.exists()) {
				destDir.mkdirs();
			}

			os = new FileOutputStream(destinationDir + "/" + fileName);
			byte[] buffer = new byte[1024];
			int length;

			while ((length = is.read(buffer)) != -1) {
				os.write(buffer, 0, length);
			}

			os.flush();
			os.close();

		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			// close the stream;
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {

				}
			}
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {

				}
			}
		}

		return;
	}

	/**
	 * Returns a stream that gunzips gzip data and passes anything else through unchanged. The
	 * first two bytes are peeked and pushed back, so the returned stream still starts at the first
	 * byte.
	 */
	public static InputStream decompressStream(InputStream input) {
		FilterInputStream is = null;

		try {
			final int magic = 0x8b1f;
			PushbackInputStream pushback = new PushbackInputStream(input, 2);

			is = pushback;

			byte[] buffer = new byte[2];
			int read = pushback.read(buffer);
			// Unreading only what was actually read keeps a short or empty stream intact; if fewer
			// than two bytes arrive, the unfilled buffer slots stay zero and the header cannot
			// match.
			if (read > 0)
				pushback.unread(buffer, 0, read);

			// GZIP header is stored little-endian: 0x1f followed by 0x8b
			byte firstByte = buffer[0];
			byte secondByte = buffer[1];
			// Example: input starting 0x1f 0x8b gives (0x8b << 8) | 0x1f = 0x8b1f, equal to magic,
			// so the stream is wrapped in a GZIPInputStream.
			int headerInt = secondByte & 0xff;
			headerInt <<= 8;
			headerInt |= firstByte & 0xff;

			if ((headerInt & 0xffff) == magic) {
				is = new GZIPInputStream(is);
			}
		} catch (IOException e) {
			// On an IOException while peeking, null is returned, so callers must handle a null
			// stream.
			e.printStackTrace();
			is = null;
		}

		return is;
	}

	/**
	 * Buffers all remaining input in memory and returns a fresh ByteArrayInputStream over it that
	 * can be read independently. The source is consumed to its end and not closed; on IOException
	 * null is returned and the bytes already read are discarded.
	 */
	public static InputStream getClonedInputStream(InputStream inputStream) {

		InputStream clonedInputStream = null;
		int len;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[256];

		try {
			while ((len = inputStream.read(buffer)) > -1) {
				baos.write(buffer, 0, len);
			}

			baos.flush();

			clonedInputStream = new ByteArrayInputStream(baos.toByteArray());

		} catch (IOException e) {
			e.printStackTrace();
		}

		return clonedInputStream;
	}

	/**
	 * Plain substring match, so "image/png" and any other string containing "png" return true; a
	 * null argument throws NullPointerException.
	 */
	public static boolean isImageMimeType(String mimeType) {
		return mimeType.contains("png") || mimeType.contains("jpeg")
				|| mimeType.contains("gif") || mimeType.contains("tiff")
				|| mimeType.contains("bmp");
	}

	public static void deleteFile(String fileName) {
		File myFile = new File(fileName);

		if (myFile.exists()) {
			myFile.delete();
		}

		return;
	}

	/**
	 * Avoids repeating the manufacturer, with a case-sensitive prefix test: manufacturer "maker"
	 * with model "maker Z1" gives "Maker Z1", and with model "Z1" gives "Maker Z1" as well.
	 */
	public static String getDeviceName() {

		String result = "";
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;

		if (model.startsWith(manufacturer)) {
			result = capitalizeFirst(model);
		} else {
			result = capitalizeFirst(manufacturer) + " " + model;
		}

		return result;
	}

	/**
	 * Masks screenLayout down to its size bits, so large and extra-large size classes both count
	 * as tablets.
	 */
	public static String getDeviceType(Context context) {

		boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE);

		return large ? "android tablet" : "android phone";
	}

	/**
	 * Uppercases only the first character and keeps the rest as is, e.g. "phone" becomes "Phone";
	 * null or empty input returns an empty string.
	 */
	public static String capitalizeFirst(String value) {
		String result = "";

		if (value != null && value.length() != 0) {
			char first = value.charAt(0);

			if (Character.isUpperCase(first)) {
				result = value;
			} else {
				result = Character.toUpperCase(first) + value.substring(1);
			}

		}

		return result;
	}

	/**
	 * Parses with strict Gson settings into a generic JsonElement, discards the tree, and treats
	 * any exception as invalid.
	 */
	public static boolean isValidJson(String data) {
		boolean result = false;

		try {
			new GsonBuilder().setStrictness(Strictness.STRICT).create().fromJson(data, JsonElement.class);
			result = true;
		} catch (Exception ex) {
			result = false;
		}

		return result;
	}

	/**
	 * Passes an empty selected string, so no item is preselected.
	 */
	public static void bindSpinner(Context context, Spinner spinnerView,
			List<String> data, String default_text) {
		bindSpinner(context, spinnerView, data, default_text, "");
	}

	/**
	 * Fills the spinner with an optional leading default_text entry followed by data in order,
	 * then selects the entry equal to selected when one is given. Because the default text takes
	 * position 0, every data item sits one position later in the adapter.
	 */
	public static void bindSpinner(Context context, Spinner spinnerView,
			List<String> data, String default_text, String selected) {
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context,
				android.R.layout.simple_spinner_item);

		if (default_text != null && !default_text.isEmpty())
			dataAdapter.add(default_text);

		for (String item : data) {
			dataAdapter.add(item);
		}
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerView.setAdapter(dataAdapter);

		if (selected != null && !selected.isEmpty())
			spinnerView.setSelection(dataAdapter.getPosition(selected));
	}

	/**
	 * True whenever the system reports any active network entry; whether that network is actually
	 * connected is not checked.
	 */
	public static boolean isNetworkAvailable(Context context) {

		boolean result = false;

		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

		if (networkInfo != null) {
			result = true; // network is available
		} else {
			result = false; // device dont have networking
		}

		return result;
	}

	/**
	 * Returns the identifier TelephonyManager reports for the device; reading it requires the
	 * READ_PHONE_STATE permission.
	 */
	public static String getDeviceID(Context context) {
		String result = "";

		TelephonyManager telephonyManager = ((TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE));
		result = telephonyManager.getDeviceId();

		return result;
	}

	/**
	 * Reads to end of stream in 1 KB chunks and returns all bytes; unlike the clone helper it
	 * propagates IOException, and it leaves the stream open.
	 */
	public static byte[] readFully(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];

		int count;

		while ((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}

		return out.toByteArray();
	}

	/**
	 * Builds a DecimalFormat from the pattern on each call; for example "#.##" with 3.14159 gives
	 * "3.14", and "0.00" with 2 gives "2.00".
	 */
	public static String formatDecimal(double value, String format) {
		DecimalFormat df = new DecimalFormat(format);
		String result = df.format(value);

		return result;
	}

	/**
	 * Uses reflection on WebView internals: reads its provider, then the provider's core object
	 * and native handle, and calls the core's native registration so that http and https are
	 * treated as local schemes. Any missing field or method ends in the catch block, which only
	 * logs, so on WebView builds without these members the call changes nothing.
	 */
	public static void enableCrossDomain41(WebView webView) {
		try {
			Field webViewProviderField = WebView.class
					.getDeclaredField("mProvider");

			webViewProviderField.setAccessible(true);

			Object webViewProvider = webViewProviderField.get(webView);

			Field mWebViewCoreField = webViewProvider.getClass()
					.getDeclaredField("mWebViewCore");

			mWebViewCoreField.setAccessible(true);

			Object mWebViewCore = mWebViewCoreField.get(webViewProvider);

			// The native handle is read from the provider, not from the core object, and is passed
			// as the first argument of the registration method.
			Field mNativeClassField = webViewProvider.getClass()
					.getDeclaredField("mNativeClass");

			mNativeClassField.setAccessible(true);

			Object mNativeClass = mNativeClassField.get(webViewProvider);

			Method method = mWebViewCore.getClass().getDeclaredMethod(
					"nativeRegisterURLSchemeAsLocal", int.class, String.class);

			method.setAccessible(true);
			method.invoke(mWebViewCore, mNativeClass, "http");

			method.invoke(mWebViewCore, mNativeClass, "https");
		} catch (Exception e) {
			Log.d(Constants.LOG_TAG,
					"enableCrossDomain41 error:" + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Matches the whole string against the stricter pattern: letters, digits and ._%+- before the
	 * @, then a domain, a dot and a final label of two to four letters. A final label such as "io"
	 * matches, one of five letters does not, and a null email throws.
	 */
	public static boolean isValidEmailAddress(String email) {
		boolean stricterFilter = true;
		String stricterFilterString = "[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}";
		String laxString = ".+@.+\\.[A-Za-z]{2}[A-Za-z]*";
		String expression = stricterFilter ? stricterFilterString : laxString;
		Pattern pattern = Pattern.compile(expression);
		Matcher matcher = pattern.matcher(email);
		return matcher.matches();
	}

	/**
	 * Shows a Holo Light alert whose single Ok button cancels the dialog.
	 */
	public static void showAlertDialog(Context context, String title, String msg) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				context, AlertDialog.THEME_HOLO_LIGHT);

		// set dialog message
		alertDialogBuilder
				.setTitle(title)
				.setMessage(msg)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();
	}

	/**
	 * Keeps only the scheme, "://" and the authority, which includes any user info and port; text
	 * that fails URI parsing is returned unchanged.
	 */
	public static String getBaseUrl(String url) {
		String result = "";
		URI absoluteURI = null;

		try {
			absoluteURI = new URI(url);
			result = absoluteURI.getScheme() + "://" + absoluteURI.getAuthority();
		} catch (URISyntaxException e) {
			result = url;
		}

		return result;
	}

	/**
	 * Falls back to "http" only on a syntax error; a parsable relative reference has no scheme and
	 * yields null.
	 */
	public static String getScheme(String url) {
		String result = "http";
		URI absoluteURI = null;

		try {
			absoluteURI = new URI(url);
			result = absoluteURI.getScheme();
		} catch (URISyntaxException e) {
			result = "http";
		}

		return result;
	}

	/**
	 * Returns the host part, which is null for a parsable URI without a host and an empty string
	 * on a syntax error.
	 */
	public static String getHost(String url) {
		String result = "";
		URI absoluteURI = null;

		try {
			absoluteURI = new URI(url);
			result = absoluteURI.getHost();
		} catch (URISyntaxException e) {
			result = "";
		}

		return result;
	}

	/**
	 * Hashes the UTF-8 bytes with MD5 and renders 32 lowercase hex digits. Each byte is ORed with
	 * 0x100 so it always has three hex digits, and the first is dropped: 0x0a becomes "10a",
	 * leaving "0a" with its leading zero kept.
	 */
	public static String convertToMd5(String str)
			throws UnsupportedEncodingException {
		// create MD5 Hash
		StringBuffer sb = new StringBuffer();
		String result = "";

		try {

			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] messageDigest = digest.digest(str.getBytes("UTF-8"));

			for (int i = 0; i < messageDigest.length; i++)
				sb.append(Integer.toHexString((0xFF & messageDigest[i]) | 0x100)
						.substring(1, 3));

			result = sb.toString();

		} catch (NoSuchAlgorithmException e) {
			result = sb.toString();
		}

		return result;
	}

	/**
	 * Deletes a directory tree depth first: each child is recursed into (which does nothing for a
	 * plain file) and then deleted, and the directory itself goes last. A path that is not a
	 * directory, including a plain file, is left untouched.
	 */
	public static void deleteDir(String pathDir) {
		File dir = new File(pathDir);

		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				deleteDir(new File(dir, children[i]).getPath());
				new File(dir, children[i]).delete();
			}
			dir.delete();
		}
	}

	
	/**
	 * Only null and the exact empty string count; a whitespace-only string returns false.
	 */
	public static boolean isStringNullOrEmpty(String string) {
		boolean result = false;

		if (string == null || string.equals("")) {
			result = true;
		}

		return result;
	}

	/**
	 * Shows a dialog with one neutral Ok button whose listener does nothing; the dialog still
	 * closes on click through AlertDialog's default button handling.
	 */
	public static void showOkDialog(final Context dialogContext, String title,
			String message) {
		// show alert
		new AlertDialog.Builder(dialogContext)
		.setTitle(title)
		.setMessage(message)
		.setNeutralButton("Ok",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();
		
	}

}
