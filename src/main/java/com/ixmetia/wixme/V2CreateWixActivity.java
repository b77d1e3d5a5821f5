/*
 * Lets a signed-in user turn a typed address into an app of the WIX type, and browse WIX sample
 * apps. The generate button normalizes the address, validates it in the background through
 * ServiceInvoker, then either opens V2LoginActivity or starts a CreateAppTask that reports back
 * through onAppCreated; a RESULT_OK from login makes onActivityResult click the button again. The
 * sample button shows once stored or fetched WIX templates exist; clicking it saves the fetched
 * templates, loads their images when any have icons, and opens CustomAppListActivity. Validation
 * uses its own spinner in pd, while sample loading and creation share progressDialog, which each
 * completion callback and onPause close.
 */
package com.ixmetia.wixme;

import android.app.AlertDialog;
import android.app.ProgressDialog;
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

public class V2CreateWixActivity extends SherlockFragmentActivity implements CreateAppCallback, LoadImageCompletedCallback {

	/**
	 * Request code for the login screen; onActivityResult retries creation only when the result
	 * carries this code.
	 */
	static final int LOGIN_CODE = 1;
	private H5Application app;
	UserInfo currentUser;
	Button btnGenerateWixApp, btnWixOneSampleApps;
	EditText txtWixOneUrl;
	/**
	 * Indeterminate, non-cancelable dialog whose message is set just before each show: one text
	 * while sample apps load, another while the app is created.
	 */
	ProgressDialog progressDialog;
	/**
	 * Filled by the background fetch in checkSampleApps; left empty when templates are already
	 * stored, so a click then opens the template list directly.
	 */
	List<CustomApp> sampleApps = new ArrayList<CustomApp>();
	TextView tvWixOneAppBack;
    /**
     * Spinner built anew for each validation request and dismissed in that request's
     * onPostExecute.
     */
    TransparentProgressDialog pd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v2_create_wix);
		app = (H5Application) getApplication();
		progressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);

		btnGenerateWixApp = (Button) findViewById(R.id.btnGenerateWixApp);
		btnGenerateWixApp.setTypeface(Common.getFontAwesomeFont(getAssets()));

		txtWixOneUrl = (EditText) findViewById(R.id.txtWixOneUrl);

		btnWixOneSampleApps = (Button) findViewById(R.id.btnWixOneSampleApps);
		btnWixOneSampleApps.setTypeface(Common.getFontAwesomeFont(getAssets()));
		btnWixOneSampleApps.setText(Html.fromHtml("<b>&#xf00a;&nbsp;&nbsp;&nbsp;Sample apps</b>"));
		// Hidden until checkSampleApps finds at least one WIX template, either stored or fetched.
		btnWixOneSampleApps.setVisibility(View.GONE);
		btnWixOneSampleApps.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!progressDialog.isShowing()) {
					progressDialog.setMessage("Loading sample apps...");
					progressDialog.show();
				}

				// progressDialog is closed by onLoadImageCompleted, which is reached whether or
				// not any images need loading.
				loadSampleApps(sampleApps);
			}
		});
		btnGenerateWixApp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Read and normalized once on the UI thread and captured by the task, so
				// doInBackground ignores its varargs and execute() passes none.
				final String newWixUrl = getWixURL();
				new AsyncTask<String, Integer, String>() {
					@Override
					protected String doInBackground(String... urls) {
						return ServiceInvoker.validateWebpageUrl(newWixUrl, AppType.WIX.getAppTypeCode());
					}

					@Override
					protected void onPreExecute() {
						super.onPreExecute();
                        pd = new TransparentProgressDialog(V2CreateWixActivity.this,R.drawable.spinner9);
                        pd.show();
					}

					@Override
					protected void onPostExecute(String result) {
						super.onPostExecute(result);
                        pd.dismiss();
						// pd is gone by now; checkValidationResult may show progressDialog if
						// creation starts.
						checkValidationResult(newWixUrl, result);
					}

				}.execute();
			}
		});

		tvWixOneAppBack = (TextView) findViewById(R.id.tvWixOneAppBack);
		tvWixOneAppBack.setTypeface(Common.getFontAwesomeFont(getAssets()));
		tvWixOneAppBack.setText(Html.fromHtml("<strong>" + getString(R.string.back_create) + "</strong>"));
		tvWixOneAppBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		checkSampleApps();

		// Focus the field, then request the keyboard 200 ms later rather than during onCreate,
		// before the window is on screen.
		txtWixOneUrl.requestFocus();
		txtWixOneUrl.postDelayed(new Runnable() {
			@Override
			public void run() {
				showOrHideSoftKeyboard(true);
			}
		}, 200);
	}

	void showOrHideSoftKeyboard(boolean show) {
		InputMethodManager imm = (InputMethodManager) txtWixOneUrl.getContext().getSystemService(
				INPUT_METHOD_SERVICE);
		if (show) {
			imm.showSoftInput(txtWixOneUrl, InputMethodManager.SHOW_IMPLICIT);
		} else {
			imm.hideSoftInputFromWindow(txtWixOneUrl.getWindowToken(), 0);
		}
	}

	String getWixURL() {
		boolean hasProtocol = false;
		String wixUrl = txtWixOneUrl.getText().toString();
		if (wixUrl.toLowerCase().startsWith("https://")) {
			hasProtocol = true;
		}
		if (wixUrl.toLowerCase().startsWith("http://")) {
			hasProtocol = true;
		}
		if (!hasProtocol) {
			wixUrl = "http://" + wixUrl;
		}

		return wixUrl;
	}

	/**
	 * An empty validation result counts as success; any other text is shown as the error. Without
	 * a logged-in user it opens the login screen and waits for onActivityResult. Otherwise it
	 * shows progressDialog with the creating message and starts CreateAppTask, whose result
	 * arrives in onAppCreated.
	 */
	void checkValidationResult(String wixUrl, String result) {
		if (result.isEmpty()) {
			UserInfo currentUser = app.getUserInfoManager().getCurrentUser();
			if (currentUser == null) {
				Intent i = new Intent(getApplicationContext(), V2LoginActivity.class);
				startActivityForResult(i, LOGIN_CODE);
			} else {
				if (!progressDialog.isShowing()) {
					progressDialog.setMessage("Creating app, please wait...");
					progressDialog.show();
				}

				CreateAppInfo appInfo = new CreateAppInfo(wixUrl,
						Common.getDeviceType(getApplicationContext()),
						currentUser.getUserID(),
						AppType.WIX.getAppTypeCode());
				new CreateAppTask(this, appInfo).execute();
			}
		} else {
			showAlertDialog("Error", result);
		}
	}

	/**
	 * Shows the sample button at once if WIX templates are already stored. Otherwise it fetches
	 * every sample app in the background, keeps those whose type matches the WIX code ignoring
	 * case, saves them in sampleApps and shows the button when at least one matched.
	 */
	void checkSampleApps() {
		int templateAppSize = app.getCustomAppManager().getTemplateApps(String.valueOf(AppType.WIX.getAppTypeCode())).size();
		if (templateAppSize > 0) {
			btnWixOneSampleApps.setVisibility(View.VISIBLE);
		} else {
			new AsyncTask<String, Integer, List<CustomApp>>() {

				@Override
				protected List<CustomApp> doInBackground(String... params) {
					SampleAppResult sResult = ServiceInvoker.getSampleApps();
					List<CustomApp> wixApps = new ArrayList<CustomApp>();
					for (CustomApp c : sResult.getSampleApps()) {
						if (c.getAppType().equalsIgnoreCase(String.valueOf(AppType.WIX.getAppTypeCode()))) {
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
						btnWixOneSampleApps.setVisibility(View.VISIBLE);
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
			// with a user now present, the app is created.
			btnGenerateWixApp.performClick();
		}
	}

	@Override
	protected void onPause() {
		// Closes progressDialog whenever the screen leaves the foreground so it does not stay up
		// over a paused window.
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		super.onPause();
	}

	@Override
	public void onAppCreated(CreateAppResult result) {
		// Closes the dialog first so neither outcome leaves it showing.
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		// A non-null result is stored locally with origin "account" and opened in AppBuilder by
		// tag and name; finish() drops this screen from the back stack. A null result shows a
		// generic error.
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
	 * Merges the fetched templates into the local store and gathers those that need images. Apps
	 * in the deleted list are skipped. An app already stored under the same tag only has its name
	 * refreshed. A new one gets null fields defaulted to "false" or "", is marked as a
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
						// Queued when its app icon or new icon is non-null; the added flag stops
						// an app with both icons from being queued twice.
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

		// Either way control ends in onLoadImageCompleted: directly when nothing needs images, or
		// via LoadCustomAppImagesTask, which is given this activity as its completion callback.
		if (customAppsWithImages.size() > 0) {
			new LoadCustomAppImagesTask(customAppsWithImages, this).execute("");
		} else {
			onLoadImageCompleted();
		}
	}

	@Override
	public void onLoadImageCompleted() {
		// Closes the dialog and opens the list screen set to show only WIX template apps, not
		// active ones; this screen stays beneath it.
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		Intent i = new Intent(getApplicationContext(), CustomAppListActivity.class);
		i.putExtra("isShowActiveApps", false);
		i.putExtra("isShowTemplateApps", true);
		i.putExtra("appType", AppType.WIX.getAppTypeCode());
		startActivity(i);
	}

	/**
	 * Shows a modal message with one Ok button that only closes it; used for validation and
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
