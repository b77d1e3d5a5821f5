/*
 * Lets a signed-in user turn a typed web page address into an app of the WEBCOM type, and browse
 * WEBCOM sample apps. Pressing the generate button normalizes the address, validates it on a
 * background thread through ServiceInvoker, and then either opens V2LoginActivity or starts a
 * CreateAppTask whose result arrives in onAppCreated. When the login screen returns RESULT_OK,
 * onActivityResult clicks the generate button again to retry. The sample button appears only once
 * stored or fetched WEBCOM templates exist; clicking it saves the fetched templates, loads their
 * images if any have icons, and then opens CustomAppListActivity. One spinner dialog is shared by
 * these paths and closed in each completion callback and in onPause.
 */
package com.ixmetia.wixme;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.ixmetia.wixme.interfaces.CreateAppCallback;
import com.ixmetia.wixme.interfaces.LoadImageCompletedCallback;
import com.ixmetia.wixme.models.AppType;
import com.ixmetia.wixme.models.CreateAppInfo;
import com.ixmetia.wixme.models.CreateAppResult;
import com.ixmetia.wixme.models.CustomApp;
import com.ixmetia.wixme.models.SampleAppResult;
import com.ixmetia.wixme.models.UserInfo;
import com.ixmetia.wixme.tasks.CreateAppTask;
import com.ixmetia.wixme.tasks.LoadCustomAppImagesTask;
import com.ixmetia.wixme.util.Common;

import java.util.ArrayList;
import java.util.List;

public class V2CreateWebcomActivity extends SherlockFragmentActivity implements CreateAppCallback, LoadImageCompletedCallback {

	/**
	 * Request code for the login screen; onActivityResult retries creation only when the result
	 * carries this code.
	 */
	static final int LOGIN_CODE = 1;
	private H5Application app;
	UserInfo currentUser;
	Button btnGenerateWebcomApp, btnWebcomSampleApps;
	EditText txtWebcomUrl;
	TransparentProgressDialog progressDialog;
	/**
	 * Filled by the background fetch in checkSampleApps; it stays empty when templates were
	 * already stored, so a click then goes straight to the template list.
	 */
	List<CustomApp> sampleApps = new ArrayList<CustomApp>();
	TextView tvWebcomAppBack;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v2_create_webcom);
		app = (H5Application) getApplication();
		progressDialog = new TransparentProgressDialog(this, R.drawable.spinner9);

		btnGenerateWebcomApp = (Button) findViewById(R.id.btnGenerateWebcomApp);
		btnGenerateWebcomApp.setTypeface(Common.getFontAwesomeFont(getAssets()));

		txtWebcomUrl = (EditText) findViewById(R.id.txtWebcomUrl);

		btnWebcomSampleApps = (Button) findViewById(R.id.btnWebcomSampleApps);
		btnWebcomSampleApps.setTypeface(Common.getFontAwesomeFont(getAssets()));
		btnWebcomSampleApps.setText(Html.fromHtml("<b>&#xf00a;&nbsp;&nbsp;&nbsp;Sample apps</b>"));
		// Hidden until checkSampleApps finds at least one WEBCOM template, either stored or
		// fetched.
		btnWebcomSampleApps.setVisibility(View.GONE);
		btnWebcomSampleApps.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!progressDialog.isShowing()) {
					progressDialog.show();
				}

				// The spinner shown here is closed by onLoadImageCompleted, which is reached
				// whether or not any images need loading.
				loadSampleApps(sampleApps);
			}
		});
		btnGenerateWebcomApp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The address is read and normalized once on the UI thread and captured by the
				// task, so doInBackground ignores its varargs and execute() passes none.
				final String newWebpageUrl = getWebpageURL();
				new AsyncTask<String, Integer, String>() {
					@Override
					protected String doInBackground(String... urls) {
						return ServiceInvoker.validateWebpageUrl(newWebpageUrl, AppType.WEBCOM.getAppTypeCode());
					}

					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						if (!progressDialog.isShowing()) {
							progressDialog.show();
						}
					}

					@Override
					protected void onPostExecute(String result) {
						super.onPostExecute(result);
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						// The spinner is already closed here; checkValidationResult may show it
						// again if creation starts.
						checkValidationResult(newWebpageUrl, result);
					}

				}.execute();
			}
		});

		tvWebcomAppBack = (TextView) findViewById(R.id.tvWebcomAppBack);
		tvWebcomAppBack.setTypeface(Common.getFontAwesomeFont(getAssets()));
		tvWebcomAppBack.setText(Html.fromHtml("<strong>" + getString(R.string.back_create) + "</strong>"));
		tvWebcomAppBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		checkSampleApps();

		// Focus the field, then ask for the keyboard 200 ms later rather than during onCreate,
		// before the window is on screen.
		txtWebcomUrl.requestFocus();
		txtWebcomUrl.postDelayed(new Runnable() {
			@Override
			public void run() {
				showOrHideSoftKeyboard(true);
			}
		}, 200);
	}

	void showOrHideSoftKeyboard(boolean show) {
		InputMethodManager imm = (InputMethodManager) txtWebcomUrl.getContext().getSystemService(
				INPUT_METHOD_SERVICE);
		if (show) {
			imm.showSoftInput(txtWebcomUrl, InputMethodManager.SHOW_IMPLICIT);
		} else {
			imm.hideSoftInputFromWindow(txtWebcomUrl.getWindowToken(), 0);
		}
	}

	String getWebpageURL() {
		boolean hasProtocol = false;
		String webpageUrl = txtWebcomUrl.getText().toString();
		if (webpageUrl.toLowerCase().startsWith("https://")) {
			hasProtocol = true;
		}
		if (webpageUrl.toLowerCase().startsWith("http://")) {
			hasProtocol = true;
		}
		if (!hasProtocol) {
			webpageUrl = "http://" + webpageUrl;
		}

		return webpageUrl;
	}

	/**
	 * Treats an empty validation result as success and any other text as the error message to
	 * show. With no logged-in user it opens the login screen and waits for onActivityResult
	 * instead of creating anything. Otherwise it shows the spinner again and starts CreateAppTask,
	 * which reports back through onAppCreated.
	 */
	void checkValidationResult(String webpageUrl, String result) {
		if (result.isEmpty()) {
			UserInfo currentUser = app.getUserInfoManager().getCurrentUser();
			if (currentUser == null) {
				Intent i = new Intent(getApplicationContext(), V2LoginActivity.class);
				startActivityForResult(i, LOGIN_CODE);
			} else {
				if (!progressDialog.isShowing()) {
					progressDialog.show();
				}

				CreateAppInfo appInfo = new CreateAppInfo(webpageUrl,
						Common.getDeviceType(getApplicationContext()),
						currentUser.getUserID(),
						AppType.WEBCOM.getAppTypeCode());
				new CreateAppTask(this, appInfo).execute();
			}
		} else {
			showAlertDialog("Error", result);
		}
	}

	/**
	 * Shows the sample button at once if WEBCOM templates are already stored locally. Otherwise it
	 * fetches all sample apps in the background, keeps those whose type equals the WEBCOM code
	 * ignoring case, stores them in sampleApps and shows the button if at least one matched.
	 */
	void checkSampleApps() {
		int templateAppSize = app.getCustomAppManager().getTemplateApps(String.valueOf(AppType.WEBCOM.getAppTypeCode())).size();
		if (templateAppSize > 0) {
			btnWebcomSampleApps.setVisibility(View.VISIBLE);
		} else {
			new AsyncTask<String, Integer, List<CustomApp>>() {

				@Override
				protected List<CustomApp> doInBackground(String... params) {
					SampleAppResult sResult = ServiceInvoker.getSampleApps();
					List<CustomApp> wixApps = new ArrayList<CustomApp>();
					for (CustomApp c : sResult.getSampleApps()) {
						if (c.getAppType().equalsIgnoreCase(String.valueOf(AppType.WEBCOM.getAppTypeCode()))) {
							wixApps.add(c);
						}
					}

					return wixApps;
				}

				@Override
				protected void onPostExecute(List<CustomApp> result) {
					super.onPostExecute(result);
					sampleApps = result;
					if (result.size() > 0) {
						btnWebcomSampleApps.setVisibility(View.VISIBLE);
					}
				}
			}.execute();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Retry app creation once the user has logged in
		if (requestCode == LOGIN_CODE && resultCode == RESULT_OK) {
			// Replays the generate click so the address still in the field is validated again and,
			// now that a user exists, the app is created.
			btnGenerateWebcomApp.performClick();
		}
	}

	@Override
	protected void onPause() {
		// Closes the spinner whenever the screen leaves the foreground so it does not stay up over
		// a paused window.
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		super.onPause();
	}

	@Override
	public void onAppCreated(CreateAppResult result) {
		// Closes the spinner first so neither outcome leaves it showing.
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		// A non-null result is stored locally with origin "account" and opened in AppBuilder by
		// tag and name; finish() removes this screen so going back does not return to it.
		if (result != null) {
			CustomApp customApp = new CustomApp();
			customApp.setTag(result.getAppTag());
			customApp.setName(result.getAppName());
			customApp.setAppOrigin("account");
			app.getCustomAppManager().saveCustomApp(customApp);
			Intent i = new Intent(getApplicationContext(), AppBuilder.class);
			i.putExtra("appTag", result.getAppTag());
			i.putExtra("appTagName", result.getAppName());
			startActivity(i);
			finish();
		} else {
			showAlertDialog("Error", "Oops! Cannot create app, please try again later");
		}
	}

	/**
	 * Merges the fetched templates into the local store and collects those that need images. Apps
	 * in the deleted list are skipped. An app already stored under the same tag only gets its name
	 * refreshed. A new app gets its null fields defaulted to "false" or "", is marked as a
	 * device-origin template and saved.
	 */
	private void loadSampleApps(List<CustomApp> result) {
		List<CustomApp> customAppsWithImages = new ArrayList<CustomApp>();
		List<CustomApp> deletedApps = app.getCustomAppManager().getDeletedApps();
		for (CustomApp customApp : result) {
			if (!deletedApps.contains(customApp)) {
				CustomApp foundApp = app.getCustomAppManager().findCustomAppByTag(customApp.getTag());
				if (foundApp != null) {
					foundApp.setName(customApp.getName());
					app.getCustomAppManager().updateCustomApp(foundApp);
				} else {
					boolean added = false;

					if (customApp.getNewApp() == null) {
						customApp.setNewApp("false");
					}

					if (customApp.getAppIcon() == null) {
						customApp.setAppIcon("");
					} else {
						// Queued if its app icon or new icon is non-null; the added flag keeps an
						// app with both icons from being queued twice.
						customAppsWithImages.add(customApp);
						added = true;
					}

					if (customApp.getNewIcon() == null) {
						customApp.setNewIcon("");
					} else {
						if (!added) {
							customAppsWithImages.add(customApp);
						}
					}
					customApp.setAppOrigin("device");
					customApp.setTemplate(true);
					app.getCustomAppManager().saveCustomApp(customApp);
				}
			}
		}

		// Either way the flow ends in onLoadImageCompleted: directly when nothing needs images, or
		// through LoadCustomAppImagesTask, which receives this activity as its completion
		// callback.
		if (customAppsWithImages.size() > 0) {
			new LoadCustomAppImagesTask(customAppsWithImages, this).execute("");
		} else {
			onLoadImageCompleted();
		}
	}

	@Override
	public void onLoadImageCompleted() {
		// Closes the spinner and opens the list screen set to show only WEBCOM template apps, not
		// active ones; this screen stays open beneath it.
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		Intent i = new Intent(getApplicationContext(), CustomAppListActivity.class);
		i.putExtra("isShowActiveApps", false);
		i.putExtra("isShowTemplateApps", true);
		i.putExtra("appType", AppType.WEBCOM.getAppTypeCode());
		startActivity(i);
	}

	/**
	 * Shows a modal message with a single Ok button that just closes it; used for validation and
	 * creation errors.
	 */
	void showAlertDialog(String title, String msg) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);

		alertDialogBuilder.setTitle(title).setMessage(msg).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

		AlertDialog dialog = alertDialogBuilder.create();
		dialog.show();
	}
}
