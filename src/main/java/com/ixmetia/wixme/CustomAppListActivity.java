/*
 * Shows the custom apps stored on the device, filtered by intent extras, and opens a tapped app in
 * the Cordova activity. onCreate reads the extras, builds the list and its adapter, then acts on a
 * pushed app tag or an incoming URI. If a user is signed in, it also fetches that user's apps from
 * the service, stores new ones locally, loads their images and refreshes the list when
 * onLoadImageCompleted runs. Under a non-V3 UI a tapped template is first cloned into the user's
 * account, with a login round trip through onActivityResult when needed. An edit action mode
 * switches the adapter to editing, where removing an app marks it deleted and clears its cache and
 * icons.
 */
package com.ixmetia.wixme;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.ixmetia.wixme.adapters.CustomAppAdapter;
import com.ixmetia.wixme.interfaces.CreateAppCallback;
import com.ixmetia.wixme.interfaces.LoadImageCompletedCallback;
import com.ixmetia.wixme.models.CreateAppResult;
import com.ixmetia.wixme.models.CustomApp;
import com.ixmetia.wixme.models.UserInfo;
import com.ixmetia.wixme.tasks.CloneAppTask;
import com.ixmetia.wixme.tasks.LoadCustomAppImagesTask;
import com.ixmetia.wixme.util.BadgeView;
import com.ixmetia.wixme.util.Common;
import com.ixmetia.wixme.util.Constants;
import com.ixmetia.wixme.util.Settings;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class CustomAppListActivity extends BaseActivity implements LoadImageCompletedCallback {

	private MenuItem addMenuItem, notifMenuItem;
	private ActionMode mMode;
	private CustomAppAdapter adapter;
	private List<CustomApp> customApps;
	private BadgeView notifBadge;

	/**
	 * These flags choose which sets getCustomApps merges; when both are false the list is empty.
	 */
	private boolean isShowActiveApps = false, isShowTemplateApps = false;
	/**
	 * Passed as a string to getTemplateApps; it defaults to 0 when the extra is absent.
	 */
	private int appType;
	/**
	 * A null or empty value turns off the origin filter in getCustomApps.
	 */
	private String appOrigin;

	UserInfo currentUser;
	/**
	 * Request code for the V2 login screen; onActivityResult clones the selected template only for
	 * this code with RESULT_OK.
	 */
	static final int LOGIN_CODE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customapp_list);
		initSideMenus();

		isShowActiveApps = this.getIntent().getBooleanExtra("isShowActiveApps", false);
		isShowTemplateApps = this.getIntent().getBooleanExtra("isShowTemplateApps", false);
		appType = this.getIntent().getIntExtra("appType", 0);
		appOrigin = this.getIntent().getStringExtra("appOrigin");

		Log.d("Wixme", "AppType:" + appType);
		if (isShowTemplateApps) {
			getSupportActionBar().setTitle(getString(R.string.sampleapps_title));
		} else {
			getSupportActionBar().setTitle(getString(R.string.applist_title));
		}
		// Must run before checkForAction and loadCustomApps, because refreshAppList relies on the
		// customApps list and the adapter created here.
		initAppList();
		this.checkForAction();
		// loadCustomApps dereferences currentUser, so it is called only when a user is signed in.
		currentUser = app.getUserInfoManager().getCurrentUser();
		if (currentUser != null) {
			this.loadCustomApps();
		}
	}

	/**
	 * Handles two independent inputs, the appTag extra and the intent URI, and both may act on the
	 * same launch.
	 */
	void checkForAction() {
		// open the app whose tag was passed in the intent
		String pushTag = this.getIntent().getStringExtra("appTag");
		if (pushTag != null && !pushTag.equals("")) {
			CustomApp customApp = app.getCustomAppManager().findCustomAppByTag(pushTag);
			startCordovaActivity(customApp, null);
		}

		// handle app scheme
		Uri data = this.getIntent().getData();
		if (data != null) {
			List<String> params = data.getPathSegments();
			// The first path segment picks the branch. A path of /redirect?url=X opens X in
			// HtmlViewerActivity, while any other first segment, such as /abc, is treated as an
			// app tag whose name GetAppNameTask fetches.
			if (params.size() > 0) {
				if (params.get(0).equalsIgnoreCase("redirect")) {
					String url = data.getQueryParameter("url");
					if (url != null && url.length() > 0) {
						Intent i = new Intent(getApplicationContext(), HtmlViewerActivity.class);
						i.putExtra("title", "H5");
						i.putExtra("page", url);
						startActivity(i);
					}
				} else {
					new GetAppNameTask(params.get(0)).execute();
				}
			}
		}
	}

	void initAppList() {
		ListView listView = (ListView) findViewById(R.id.applist);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taps are ignored while the adapter is in editing mode, so removing apps never
				// launches one.
				if (!adapter.isEditing()) {
					String selectedTag = ((CustomApp) parent.getItemAtPosition(position)).getTag();
					// Re-reads the app from the manager by tag and keeps it in a field, because
					// doCloneApp may run later, after the login screen returns.
					selectedApp = app.getCustomAppManager().findCustomAppByTag(selectedTag);

					// The first open of an app not yet loaded requires a network connection. Once
					// allowed, the loaded flag is persisted so later opens skip this check.
					if (!selectedApp.isLoaded()) {
						if (!Common.isNetworkAvailable(CustomAppListActivity.this)) {
							Common.showOkDialog(getApplicationContext(), getResources().getString(R.string.app_name),
									"No Network Connection.\nPlease load the app when internet connection is available.");
							return;
						} else {
							selectedApp.setLoaded(true);
							app.getCustomAppManager().updateCustomApp(selectedApp);
						}
					}

					// Under the V3 UI every app opens directly. Otherwise a template must be
					// cloned into the user's account first, which asks for a login when no user is
					// signed in.
					if (Settings.getUIVersion(app).equalsIgnoreCase("V3")) {
						startCordovaActivity(selectedApp, null);
					} else {
						if (selectedApp.isTemplate()) {
							if (currentUser == null) {
								Intent i = new Intent(getApplicationContext(), V2LoginActivity.class);
								startActivityForResult(i, LOGIN_CODE);
							} else {
								doCloneApp();
							}
						} else {
							startCordovaActivity(selectedApp, null);
						}
					}
				}
			}
		});
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// This same list instance is handed to the adapter, and refreshAppList refills it in
		// place, so it must not be reassigned.
		customApps = getCustomApps();
		adapter = new CustomAppAdapter(this, inflater, customApps, new CustomAppAdapter.OnRemoveAppCallback() {
			@Override
			public void onRemoveApp(final CustomApp customApp) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(CustomAppListActivity.this).setTitle("Delete App?")
						.setMessage(customApp.getName()).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface d, int i) {
								// Removal is a soft delete flag in the manager plus removal of the
								// app's cache records, its cache directory under
								// getCacheDir()/tag, and both icon files.
								customApp.setDeleted(true);
								app.getCustomAppManager().updateCustomApp(customApp);
								app.getAppCacheManager().deleteAll(customApp.getTag());

								String cacheDir = getApplicationContext().getCacheDir() + File.separator
										+ customApp.getTag();
								File fileDir = new File(cacheDir);
								if (fileDir.exists()) {
									try {
										FileUtils.deleteDirectory(fileDir);
									} catch (IOException e) {
										Log.d("Wixme", e.getMessage());
									}
								}

								Common.deleteFile(Constants.IMAGES_DIRECTORY + "app_icon_" + customApp.getTag()
										+ ".png");
								Common.deleteFile(Constants.IMAGES_DIRECTORY + "new_icon_" + customApp.getTag()
										+ ".png");

								// Passes true so the list stays in editing mode after the removal.
								refreshAppList(true);
								if (mMode != null) {
									mMode.finish();
								}
								startCordovaActivity(customApp, "delete");
							}
						}).setNegativeButton("No", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface d, int i) {
								// don't delete
							}
						});
				dialog.show();
			}

		});
		listView.setAdapter(adapter);
		listView.setItemsCanFocus(false);
		View emptyElement = findViewById(R.id.main_list_empty);
		listView.setEmptyView(emptyElement);
	}

	/**
	 * Set by the item click listener and read by doCloneApp, including the call made after login
	 * returns.
	 */
	CustomApp selectedApp = null;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// A cancelled or failed login does nothing, leaving selectedApp unused.
		if (requestCode == LOGIN_CODE && resultCode == RESULT_OK) {
			doCloneApp();
		}
	}

	/**
	 * Re-reads the current user because a login may have just finished. It clones the selected
	 * template for that user ID and device type. A non-null result is saved as a new local app
	 * with origin "account" and opened; a null result only dismisses the dialog.
	 */
	private void doCloneApp() {
		if (!progressDialog.isShowing())
			progressDialog.show();
		currentUser = app.getUserInfoManager().getCurrentUser();

		CloneAppTask cloneTask = new CloneAppTask(new CreateAppCallback() {
			@Override
			public void onAppCreated(CreateAppResult result) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				if (result != null) {
					CustomApp customApp = new CustomApp(0, result.getAppName(), result.getAppTag());
					customApp.setAppOrigin("account");
					app.getCustomAppManager().saveCustomApp(customApp);
					startCordovaActivity(customApp, null);
				}
			}
		}, currentUser.getUserID(), selectedApp.getTag(), Common.getDeviceType(getApplicationContext()));
		cloneTask.execute();
	}

	@Override
	protected void onPause() {
		// Dismissing here keeps the dialog from staying up across the pause.
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onPause();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// Item ids 0, 1 and 2 are the values matched in onOptionsItemSelected.
		addMenuItem = menu.add(Menu.NONE, 0, 1, "ADD");
		addMenuItem.setIcon(R.drawable.add);
		addMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		menu.add(Menu.NONE, 1, 1, "EDIT").setIcon(R.drawable.document_edit)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		notifMenuItem = menu.add(Menu.NONE, 2, 1, "ALARMS");
		notifMenuItem.setIcon(R.drawable.bell);
		notifMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		// The alarms item uses a custom action view, a button with a count badge. Clicks go to
		// this button's listener, which opens NotificationListActivity with the "general" tag, so
		// case 2 below has nothing to do.
		ImageButton iconView = new ImageButton(this, null, R.attr.actionButtonStyle);
		iconView.setBackgroundResource(R.drawable.bell);
		iconView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent n = new Intent(CustomAppListActivity.this, NotificationListActivity.class);
				n.putExtra("appTag", "general");
				startActivity(n);
			}
		});
		LinearLayout container = new LinearLayout(this);
		container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		container.addView(iconView);
		notifBadge = new BadgeView(this, iconView);
		notifBadge.setTextSize(12);
		notifBadge.setBadgePosition(BadgeView.POSITION_TOP_LEFT);
		notifBadge.setBadgeMargin(0, 0);
		notifMenuItem.setActionView(container);

		// The badge shows the total number of notifications and is hidden when that number is
		// zero.
		int notifCount = app.getNotificationManager().getNotifications().size();
		if (notifCount > 0) {
			notifBadge.setText(String.valueOf(notifCount));
			notifBadge.show();
		} else {
			notifBadge.hide();
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed = true;
		switch (item.getItemId()) {
		case 0:// add app
			if (Settings.getUIVersion(app).equalsIgnoreCase("V3")) {
				Intent i = new Intent(getApplicationContext(), V3NewAppActivity.class);
				startActivity(i);
			} else {
				Intent i = new Intent(getApplicationContext(), V2HomeActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				finish();
			}
			break;
		case 1:// edit
			// Enters edit mode. CustomAppActionMode.onDestroyActionMode turns editing back off
			// when the mode ends.
			mMode = startActionMode(new CustomAppActionMode());
			refreshAppList(true);
			break;
		case 2:// notifications are handled by the action view
			break;
		default:
			consumed = super.onOptionsItemSelected(item);
		}
		return consumed;
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshAppList(false);

		// notifBadge is set only after onCreateOptionsMenu has run. Any exception in this block is
		// logged and not rethrown.
		try {
			int notifCount = app.getNotificationManager().getNotifications().size();
			if (notifCount > 0 && notifBadge != null) {
				notifBadge.setText(String.valueOf(notifCount));
				notifBadge.setTextSize(12);
				notifBadge.setBadgePosition(BadgeView.POSITION_TOP_LEFT);
				notifBadge.setBadgeMargin(0, 0);
				notifBadge.show();
			} else {
				notifBadge.hide();
			}
		} catch (Exception ex) {
			Log.d("Wixme", "Error notification:" + ex.getMessage());
		}
	}

	/**
	 * Action mode shown while editing. It adds an ADD item with id 10, and ending the mode
	 * refreshes the list with editing off.
	 */
	private final class CustomAppActionMode implements ActionMode.Callback {
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			menu.add(Menu.NONE, 10, 2, "ADD").setIcon(R.drawable.add)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			return true;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			switch (item.getItemId()) {
			case 10:// add app
				if (Settings.getUIVersion(app).equalsIgnoreCase("V3")) {
					startActivity(new Intent(getApplicationContext(), V3NewAppActivity.class));
				} else {
					startActivity(new Intent(getApplicationContext(), V2HomeActivity.class));
				}
				// Ends the mode and closes this list after starting the new-app screen.
				mode.finish();
				finish();
				break;
			default:
				break;
			}
			return true;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			refreshAppList(false);
		}
	}

	/**
	 * True unless either the stored preference or the intent extra is false, both defaulting to
	 * true. GetAppNameTask shows its progress dialog only when this is false.
	 */
	private boolean isShowStartupScreen() {
		boolean showStartup = app.getPrefs().getBoolean("showStartup", true);
		boolean showStartupIntent = this.getIntent().getBooleanExtra("showStartup", true);
		return (showStartup && showStartupIntent);
	}

	/**
	 * Reloads the list from the manager into the adapter's own list, sets the editing flag and
	 * redraws.
	 */
	public void refreshAppList(boolean isEditing) {
		customApps.clear();
		customApps.addAll(getCustomApps());
		adapter.setIsEditing(isEditing);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Adds active apps first, then templates for appType. If appOrigin is set, only apps whose
	 * origin matches it ignoring case are kept; for example "account" keeps both "Account" and
	 * "account".
	 */
	private List<CustomApp> getCustomApps() {
		List<CustomApp> list = new ArrayList<CustomApp>();
		if (isShowActiveApps)
			list.addAll(app.getCustomAppManager().getActiveApps(false));
		if (isShowTemplateApps)
			list.addAll(app.getCustomAppManager().getTemplateApps(String.valueOf(appType)));
		if (appOrigin != null && !appOrigin.isEmpty()) {
			List<CustomApp> originApps = new ArrayList<CustomApp>();
			for (CustomApp ca : list) {
				if (ca.getAppOrigin().equalsIgnoreCase(appOrigin)) {
					originApps.add(ca);
				}
			}
			return originApps;
		} else {
			return list;
		}
	}

	/**
	 * Looks up an app's name for the tag taken from the URI. Any exception during the lookup
	 * yields null.
	 */
	private class GetAppNameTask extends AsyncTask<String, Void, String> {
		private String tag;

		public GetAppNameTask(String tag) {
			this.tag = tag;
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				return ServiceInvoker.getAppName(tag);
			} catch (Exception e) {
				Log.d("Wixme", e.getMessage());
				return null;
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!CustomAppListActivity.this.isShowStartupScreen()) {
				if (!progressDialog.isShowing()) {
					progressDialog.show();
				}
			}
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// A failed lookup calls saveNewApp with null for both the name and the tag.
			if (result != null) {
				saveNewApp(result, tag);
			} else {
				saveNewApp(null, null);
			}
		}
	}

	/**
	 * Fetches the signed-in user's apps. Any failure yields an empty list, so onPostExecute still
	 * reaches onLoadImageCompleted and the dialog is dismissed.
	 */
	void loadCustomApps() {
		new AsyncTask<String, Integer, List<CustomApp>>() {
			@Override
			protected List<CustomApp> doInBackground(String... params) {
				try {
					return ServiceInvoker.getCustomApps(currentUser.getUserID());
				} catch (Exception e) {
					return Collections.emptyList();
				}
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				if (!progressDialog.isShowing()) {
					progressDialog.show();
				}
			}

			@Override
			protected void onPostExecute(List<CustomApp> customApps) {
				List<CustomApp> customAppsWithImages = new ArrayList<CustomApp>();
				// Apps not yet stored locally are created with origin "account" and queued for
				// image loading. Stored apps only get their name and origin updated, so their
				// other local fields are kept.
				for (CustomApp ca : customApps) {
					CustomApp foundApp = app.getCustomAppManager().findCustomAppByTag(ca.getTag());
					if (foundApp == null) {
						foundApp = new CustomApp();
						foundApp.setTag(ca.getTag());
						foundApp.setName(ca.getName());
						foundApp.setAppIcon(ca.getAppIcon());
						foundApp.setAppOrigin("account");
						app.getCustomAppManager().saveCustomApp(foundApp);
						customAppsWithImages.add(foundApp);
					} else {
						foundApp.setName(ca.getName());
						foundApp.setAppOrigin("account");
						app.getCustomAppManager().updateCustomApp(foundApp);
					}
				}
				// With no new apps the completion callback is called directly, so the dialog is
				// dismissed and the list refreshed on both paths.
				if (customAppsWithImages.size() > 0) {
					LoadCustomAppImagesTask loadTask = new LoadCustomAppImagesTask(customAppsWithImages,
							CustomAppListActivity.this);
					loadTask.execute();
				} else {
					onLoadImageCompleted();
				}
			}
		}.execute();
	}

	@Override
	public void onLoadImageCompleted() {
		if (progressDialog.isShowing())
			progressDialog.dismiss();
		refreshAppList(false);
	}

}
