/*
 * Screen that lets a signed-in user search for a Facebook page, pick one from the autocomplete
 * drop-down and create an app from it, or browse stored sample apps of the Facebook type. Typing
 * then tapping search runs a background query whose results replace the drop-down adapter;
 * choosing a result stores it in selectedSearchItem and replays the generate button, which either
 * starts CreateAppTask, searches again, or sends the user to login first. Success comes back
 * through onAppCreated, which saves the new app locally and moves on to the builder. One
 * TransparentProgressDialog is shared by every background step, each shows it only if hidden and
 * dismisses it only if showing. A Handler meanwhile cycles highlighted help text.
 */
package com.ixmetia.wixme;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.ixmetia.wixme.adapters.SearchResultAdapter;
import com.ixmetia.wixme.interfaces.CreateAppCallback;
import com.ixmetia.wixme.interfaces.LoadImageCompletedCallback;
import com.ixmetia.wixme.models.AppType;
import com.ixmetia.wixme.models.CreateAppInfo;
import com.ixmetia.wixme.models.CreateAppResult;
import com.ixmetia.wixme.models.CustomApp;
import com.ixmetia.wixme.models.SampleAppResult;
import com.ixmetia.wixme.models.SearchResultItem;
import com.ixmetia.wixme.models.UserInfo;
import com.ixmetia.wixme.tasks.CreateAppTask;
import com.ixmetia.wixme.tasks.LoadCustomAppImagesTask;
import com.ixmetia.wixme.util.Common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class V2CreateFromFacebookActivity extends SherlockFragmentActivity
		implements CreateAppCallback,
		LoadImageCompletedCallback {
	/**
	 * Request code for the login screen; onActivityResult only reacts when this code returns with
	 * RESULT_OK.
	 */
	static final int LOGIN_CODE = 3;
	AutoCompleteTextView actFacebookPage;
	List<SearchResultItem> searchResults = new ArrayList<SearchResultItem>();
	SearchResultAdapter searchResultAdapter;
	H5Application app;
	Button btnSearchFacebook;
	Button btnGenerateFacebookApp;
	Button btnFacebookSampleApps;
	UserInfo currentUser;
	/**
	 * Set only by a drop-down choice; generate uses it only while its name still equals the typed
	 * text, so editing the field after choosing makes generate search again instead.
	 */
	SearchResultItem selectedSearchItem;
	TransparentProgressDialog progressDialog;
	List<CustomApp> sampleApps = new ArrayList<CustomApp>();
	TextView tvFBHelp;
	TextView tvFacebookBack;

	Handler helpHandler = new Handler();
	String[] helpStrings;
	/**
	 * Index of the next help string to show; onCreate shows entry 0 and leaves this at 1.
	 */
	int currentHelpStringIdx = 0;
	/**
	 * Counts finished passes over helpStrings; once it reaches 1 the runnable shows the combined
	 * text and stops reposting.
	 */
	int loopCount = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v2_create_facebook);

		app = (H5Application) getApplication();
		actFacebookPage = (AutoCompleteTextView) findViewById(R.id.actFacebookPage);

		helpStrings = new String[] {
				"To extend you app with content from <font color='#ffd000'>Twitter</font>, Instagram, Linkedin &amp; WiX,<br>go to Wixme.com",
				"To extend you app with content from Twitter, <font color='#ffd000'>Instagram</font>, Linkedin &amp; WiX,<br>go to Wixme.com",
				"To extend you app with content from Twitter, Instagram, <font color='#ffd000'>Linkedin</font> &amp; WiX,<br>go to Wixme.com",
				"To extend you app with content from Twitter, Instagram, Linkedin &amp; <font color='#ffd000'>WiX</font>,<br>go to Wixme.com",
				"To extend you app with content from Twitter, Instagram, Linkedin &amp; WiX,<br>go to <font color='#00e42d'>Wixme.com</font>" };

		currentUser = app.getUserInfoManager().getCurrentUser();
		progressDialog = new TransparentProgressDialog(this,
				R.drawable.spinner9);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		searchResultAdapter = new SearchResultAdapter(this
				.getApplicationContext(), inflater, searchResults);
		btnSearchFacebook = (Button) findViewById(R.id.btnSearchFacebook);
		btnSearchFacebook.setTypeface(Common.getFontAwesomeFont(getAssets()));
		btnSearchFacebook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Common
						.isNetworkAvailable(V2CreateFromFacebookActivity.this
								.getApplicationContext()))
					showAlertDialog("Error", "No network connection!");
				else
					searchFacebook(actFacebookPage.getText().toString());
			}
		});

		btnGenerateFacebookApp = (Button) findViewById(R.id.btnGenerateFacebookApp);
		btnGenerateFacebookApp
				.setTypeface(Common.getFontAwesomeFont(getAssets()));
		btnGenerateFacebookApp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Common
						.isNetworkAvailable(V2CreateFromFacebookActivity.this
								.getApplicationContext()))
					showAlertDialog("Error", "No network connection!");
				else {
					// The user is read again here because this click is also replayed after login,
					// when the user cached in onCreate may still be null.
					currentUser = app.getUserInfoManager().getCurrentUser();
					if (currentUser != null) {
						if (selectedSearchItem != null && selectedSearchItem.getName().equals(actFacebookPage.getText().toString())) {
							if (!progressDialog.isShowing())
								progressDialog.show();

							CreateAppInfo appInfo = new CreateAppInfo(
									selectedSearchItem.getId(),
									selectedSearchItem.getName(), Common
											.getDeviceType(V2CreateFromFacebookActivity.this
													.getApplicationContext()),
									currentUser.getUserID());
							new CreateAppTask(V2CreateFromFacebookActivity.this,
									appInfo).execute();
						} else if (actFacebookPage.getText().toString()
								.length() > 0) {
							searchFacebook(actFacebookPage.getText().toString());
						} else
							showAlertDialog("Error",
									"Select facebook page from search result");
					} else {
						Intent i = new Intent(getApplicationContext(),
								V2LoginActivity.class);
						startActivityForResult(i, LOGIN_CODE);
					}

				}
			}
		});

		actFacebookPage.setAdapter(searchResultAdapter);
		actFacebookPage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				selectedSearchItem = (SearchResultItem) parent
						.getItemAtPosition(position);

				// Replays the generate branch straight away, so picking a result creates the app
				// without a second tap.
				btnGenerateFacebookApp.performClick();
			}
		});

		btnFacebookSampleApps = (Button) findViewById(R.id.btnFacebookSampleApps);
		btnFacebookSampleApps.setTypeface(Common.getFontAwesomeFont(getAssets()));
		btnFacebookSampleApps.setText(Html.fromHtml("<b>&#xf00a;&nbsp;&nbsp;&nbsp;Sample apps</b>"));
		// Hidden until checkSampleApps finds at least one template app locally or from the
		// service.
		btnFacebookSampleApps.setVisibility(View.GONE);
		btnFacebookSampleApps.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!progressDialog.isShowing())
					progressDialog.show();

				// If the button appeared because templates were already stored, sampleApps is
				// still empty; the loop then does nothing and onLoadImageCompleted opens the list
				// of stored templates at once.
				loadSampleApps(sampleApps);

			}
		});

		tvFBHelp = (TextView) findViewById(R.id.tvFBHelp);

		tvFBHelp.setText(Html.fromHtml(helpStrings[currentHelpStringIdx++]));

		tvFacebookBack = (TextView) findViewById(R.id.tvFacebookBack);
		tvFacebookBack.setTypeface(Common.getFontAwesomeFont(getAssets()));
		tvFacebookBack.setText(Html.fromHtml("<strong>"
				+ getString(R.string.back_create) + "</strong>"));
		tvFacebookBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		checkSampleApps();
		initHelpHandler();
		
		actFacebookPage.requestFocus();
		// The 200 ms delay gives the requested focus time to settle before the keyboard is asked
		// for.
		actFacebookPage.postDelayed(new Runnable() {
            @Override
            public void run() {
                showOrHideSoftKeyboard(true);
            }
        }, 200);
	}

	// Highlights each service in the help text in turn once, then shows them all highlighted
	void initHelpHandler() {
		final Runnable helpAction = new Runnable() {
			@Override
			public void run() {
				if (loopCount < 1) {
					tvFBHelp.setText(Html
							.fromHtml(helpStrings[currentHelpStringIdx++]));
					// The last entry of the pass is held three seconds instead of one before the
					// final text replaces it.
					if (currentHelpStringIdx < helpStrings.length)
						helpHandler.postDelayed(this, 1000);
					else
						helpHandler.postDelayed(this, 3000);
				} else
					tvFBHelp
							.setText(Html
									.fromHtml("To extend you app with content from <font color='#ffd000'>Twitter</font>, <font color='#ffd000'>Instagram</font>, <font color='#ffd000'>Linkedin</font> &amp; <font color='#ffd000'>WiX</font>,<br>go to <font color='#00e42d'>Wixme.com</font>"));

				if (currentHelpStringIdx == helpStrings.length
						&& loopCount < 1) {
					currentHelpStringIdx = 0;
					loopCount++;
				}
			}
		};

		helpHandler.removeCallbacks(helpAction);
		helpHandler.postDelayed(helpAction, 1000);
	}

	/**
	 * Local template apps of the Facebook type make the button visible at once; otherwise the
	 * sample list is fetched in the background and the button is shown only if that list has a
	 * matching app.
	 */
	void checkSampleApps() {
		int templateAppSize = app.getCustomAppManager().getTemplateApps(
				String.valueOf(AppType.FACEBOOK.getAppTypeCode())).size();

		if (templateAppSize > 0)
			btnFacebookSampleApps.setVisibility(View.VISIBLE);
		else {
			new AsyncTask<String, Integer, List<CustomApp>>() {
				@Override
				protected List<CustomApp> doInBackground(String... params) {
					List<CustomApp> result = null;
					try {
						SampleAppResult sResult = ServiceInvoker
								.getSampleApps();

						result = new ArrayList<CustomApp>();
						// A null list from the service skips the loop and returns the empty list
						// made above, so onPostExecute leaves the button hidden.
						if (sResult.getSampleApps() != null) {
							for (CustomApp c : sResult.getSampleApps()) {
								if (c.getAppType().equalsIgnoreCase(String
										.valueOf(AppType.FACEBOOK
												.getAppTypeCode())))
									result.add(c);
							}

							return result;

						}
					} catch (Exception e) {
						// Any failure, including a null result object, becomes an empty list,
						// which also leaves the button hidden.
						result = Collections.emptyList();
					}

					return result;
				}

				@Override
				protected void onPostExecute(List<CustomApp> result) {
					super.onPostExecute(result);
					if (result != null && result.size() > 0) {
						// Kept for the sample-apps click, which passes this list to
						// loadSampleApps.
						sampleApps = result;
						btnFacebookSampleApps.setVisibility(View.VISIBLE);
					}
				}
			}.execute();
		}
	}

	/**
	 * Merges the given sample apps into local storage: deleted apps are skipped, apps already
	 * stored under the same tag only get the new name and device origin, and the rest are filled
	 * with defaults and saved as templates. Apps with an icon or new icon are collected for image
	 * loading, after which onLoadImageCompleted opens the template list.
	 */
	private void loadSampleApps(List<CustomApp> result) {
		List<CustomApp> customAppsWithImages = new ArrayList<CustomApp>();
		List<CustomApp> deletedApps = app.getCustomAppManager()
				.getDeletedApps();
		for (CustomApp customApp : result) {
			if (deletedApps.contains(customApp))
				continue;

			CustomApp foundApp = app.getCustomAppManager().findCustomAppByTag(
					customApp.getTag());
			if (foundApp != null) {
				foundApp.setName(customApp.getName());
				foundApp.setAppOrigin("device");
				app.getCustomAppManager().updateCustomApp(foundApp);
				continue;
			}

			// Guards against adding an app twice when it has both an app icon and a new icon.
			boolean added = false;

			if (customApp.getNewApp() == null)
				customApp.setNewApp("false");
			if (customApp.getAppIcon() == null)
				customApp.setAppIcon("");
			else {
				customAppsWithImages.add(customApp);
				added = true;
			}
			if (customApp.getNewIcon() == null)
				customApp.setNewIcon("");
			else {
				if (!added) {
					customAppsWithImages.add(customApp);
				}
			}

			customApp.setAppOrigin("device");
			customApp.setTemplate(true);
			
			app.getCustomAppManager().saveCustomApp(customApp);
		}

		// With no images to fetch the completion callback is called directly, so the progress
		// dialog is still dismissed and the list still opens.
		if (customAppsWithImages.size() > 0)
			new LoadCustomAppImagesTask(customAppsWithImages, this)
					.execute("");
		else
			this.onLoadImageCompleted();

	}

	@Override
	public void onLoadImageCompleted() {
		if (progressDialog.isShowing())
			progressDialog.dismiss();

		Intent i = new Intent(getApplicationContext(),
				CustomAppListActivity.class);
		i.putExtra("isShowActiveApps", false);
		i.putExtra("isShowTemplateApps", true);
		i.putExtra("appType", AppType.FACEBOOK.getAppTypeCode());
		startActivity(i);
	}

	@Override
	public void onActivityResult(final int requestCode, int resultCode,
			final Intent intent) {
		// A successful login replays the generate click, which now finds a current user and
		// continues with the same typed text and selection.
		if (requestCode == LOGIN_CODE && resultCode == RESULT_OK)
			btnGenerateFacebookApp.performClick();

	}

	/**
	 * Builds a fresh adapter over the given list rather than changing the searchResults field,
	 * then opens the drop-down and hides the keyboard so the results are not covered. The work is
	 * posted to the UI thread, so it can be called from any thread.
	 */
	public void refreshSearchResultList(final List<SearchResultItem> searchResults) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				searchResultAdapter = new SearchResultAdapter(V2CreateFromFacebookActivity.this.getApplicationContext(), inflater,
						searchResults);
				actFacebookPage.setAdapter(searchResultAdapter);
				actFacebookPage.showDropDown();
				showOrHideSoftKeyboard(false);
			}
		});

	}
	
	void showOrHideSoftKeyboard(boolean show) {
		InputMethodManager imm = (InputMethodManager) actFacebookPage.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_IMPLICIT asks for the keyboard without forcing it; hiding uses the field's window
		// token.
		if (show)
			imm.showSoftInput(actFacebookPage, InputMethodManager.SHOW_IMPLICIT);
		else imm.hideSoftInputFromWindow(actFacebookPage.getWindowToken(), 0);
	}

	/**
	 * The query is passed as the task parameter and read back as params[0].
	 */
	void searchFacebook(String q) {
		new AsyncTask<String, Integer, List<SearchResultItem>>() {

			@Override
			protected List<SearchResultItem> doInBackground(String... params) {
				List<SearchResultItem> result = null;
				try {
					result = ServiceInvoker.searchFacebook(params[0]);
				} catch (Exception e) {
					// A failed search yields an empty list, so the drop-down is refreshed with no
					// items instead of crashing.
					result = Collections.emptyList();
				}

				return result;
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				if (!progressDialog.isShowing())
					progressDialog.show();
			}

			@Override
			protected void onPostExecute(List<SearchResultItem> result) {
				refreshSearchResultList(result);

				// Dismissed after the refresh, so the spinner stays up until the drop-down is
				// filled.
				if (progressDialog.isShowing())
					progressDialog.dismiss();
			}

		}.execute(q);
	}

	@Override
	public void onAppCreated(CreateAppResult result) {
		if (progressDialog.isShowing())
			progressDialog.dismiss();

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
			this.finish();
		} else
			showAlertDialog("Error",
					"Oops! Cannot create app, please try again later");
	}

	/**
	 * Builds a light holo dialog with a single Ok button that only cancels it; used for network,
	 * selection and creation errors.
	 */
	void showAlertDialog(String title, String msg) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this,
				AlertDialog.THEME_HOLO_LIGHT);

		alertDialogBuilder.setTitle(title).setMessage(msg)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int arg1) {
						dialog.cancel();
					}
				});

		AlertDialog dialog = alertDialogBuilder.create();

		// show alert
		dialog.show();
	}
}
