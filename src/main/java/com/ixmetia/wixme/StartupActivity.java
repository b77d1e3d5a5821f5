/*
 * Shows a startup page in a WebView, with a checkbox bound to the "showStartup" preference, which
 * SettingsActivity also writes. onCreate starts StartupContentTask. The task shows a progress
 * dialog, then fetches the remote page off the UI thread when the network is available. The
 * fetched text only acts as a signal: non-null loads the remote page and null loads the bundled
 * asset copy.
 */
package com.ixmetia.wixme;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.ixmetia.wixme.util.Common;

import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class StartupActivity extends BaseActivity implements
		CompoundButton.OnCheckedChangeListener {
	WebView wvStartup;
	CheckBox chkswAlwaysShowScreen;
	private TransparentProgressDialog pd;
	private H5Application app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.startup);
		initSideMenus();
		app = (H5Application) this.getApplication();
		chkswAlwaysShowScreen = (CheckBox) findViewById(R.id.chkAlwaysShowScreen);
		chkswAlwaysShowScreen.setOnCheckedChangeListener(this);
		// Attached before setChecked, so if the stored value (default true) differs from the
		// checkbox's initial state, the listener fires and writes that value back.
		chkswAlwaysShowScreen.setChecked(app.getPrefs().getBoolean(
				"showStartup", true));
		wvStartup = (WebView) findViewById(R.id.wvStartup);
		// The task's onPreExecute creates pd, which onPause and onDestroy dismiss if it is still
		// showing.
		new StartupContentTask().execute("");
		getSupportActionBar().setHomeButtonEnabled(true);
	}

	@Override
	protected void onDestroy() {
		// Covers leaving the screen before the task has dismissed the dialog.
		if (pd.isShowing())
			pd.dismiss();

		super.onDestroy();
	}

	@Override
	protected void onPause() {
		if (pd.isShowing())
			pd.dismiss();

		super.onPause();
	}

	private void loadContent(String content) {
		wvStartup.getSettings().setJavaScriptEnabled(true);
		wvStartup.setWebChromeClient(new WebChromeClient());
		// Passing true also clears the disk cache, so the page is fetched fresh.
		wvStartup.clearCache(true);

		// Only null versus non-null matters here; the downloaded text itself is never rendered.
		if (content != null)
			wvStartup
					.loadUrl("http://appmaker.example/help/device/startupdroid.html");
		else
			wvStartup.loadUrl("file:///android_asset/help/startupdroid.html");

		wvStartup.invalidate();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuItem exitItem = menu.add(0, 0, 1, "EXIT");
		{
			exitItem.setIcon(R.drawable.remove);
			exitItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM
					| MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case 0:
			finish();
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Runs on every change, including one caused by the initial setChecked in onCreate.
		SharedPreferences.Editor editor = app.getPrefs().edit();
		editor.putBoolean("showStartup", isChecked);
		editor.commit();
	}

	private class StartupContentTask extends AsyncTask<String, Void, String> {
		@SuppressLint("SetJavaScriptEnabled")
		@Override
		protected String doInBackground(String... params) {
			// Stays null when offline or when any exception occurs, which makes loadContent pick
			// the bundled asset.
			String contents = null;

			try {
				if (Common.isNetworkAvailable(StartupActivity.this)) {
					// Create a new HttpClient and GET request
					HttpClient httpClient = new DefaultHttpClient();

					HttpGet httpGet = new HttpGet();
					httpGet.setURI(URI
							.create("http://appmaker.example/help/device/startupdroid.html"));

					// Execute HTTP GET request
					HttpResponse response = httpClient.execute(httpGet);

					contents = Common.inputStreamToString(response.getEntity()
							.getContent());
					// Shut down only after the response body has been read into a string.
					httpClient.getConnectionManager().shutdown();
				}
			} catch (Exception ex) {
			}
			return contents;
		}

		@Override
		protected void onPostExecute(final String result) {
			super.onPostExecute(result);

			loadContent(result);
			// Runs on the UI thread after loadContent has started the load.
			pd.dismiss();
		};

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new TransparentProgressDialog(StartupActivity.this,
					R.drawable.spinner9);
			pd.show();
		}

	}
}
