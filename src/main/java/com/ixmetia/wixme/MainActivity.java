/*
 * Startup screen that picks where the user goes first. When online it fetches sample app info,
 * stores the UI version and Facebook flag as app settings, then routes by that UI version and the
 * number of active apps: straight into the only app, to the app list, to a new app screen, or to a
 * sample app download. When no sample apps are available it falls back to a QR scan, whose result
 * creates or revives an app and opens it. The progress dialog is shared by the sample download,
 * the image-loading callback and onPause.
 */
package com.ixmetia.wixme;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.ixmetia.wixme.interfaces.LoadImageCompletedCallback;
import com.ixmetia.wixme.models.AppSetting;
import com.ixmetia.wixme.models.CustomApp;
import com.ixmetia.wixme.models.SampleAppResult;
import com.ixmetia.wixme.tasks.LoadCustomAppImagesTask;
import com.ixmetia.wixme.util.Common;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends SherlockActivity implements LoadImageCompletedCallback {
    
	/**
	 * Request code passed to the scanner and matched again in onActivityResult.
	 */
	static final int SCAN_QR_CODE = 0;
	H5Application app;
	private ProgressDialog progressDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		app = (H5Application)this.getApplication();
		progressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		
		// Offline, the stored settings from an earlier run are used unchanged.
		if( Common.isNetworkAvailable(MainActivity.this) ) {
			new AsyncTask<String, Integer, SampleAppResult>() {
				@Override
				protected SampleAppResult doInBackground(String... params) {
					return ServiceInvoker.getSampleAppInfo();
				}
				
				@Override
				protected void onPostExecute(SampleAppResult result) {
					super.onPostExecute(result);
					
					AppSetting uiSetting = app.getAppSettingsManager().getAppSetting("SampleAppsUIVersion");
					// Saves a new setting on first run and updates the existing row afterwards, so
					// each key is stored only once.
					if( uiSetting == null ) {
						app.getAppSettingsManager().saveAppSetting(new AppSetting("SampleAppsUIVersion", result.getMobileUI()));
					} else {
						uiSetting.setValue( result.getMobileUI() );
						app.getAppSettingsManager().updateAppSetting(uiSetting);
					}
					
					AppSetting fbSetting = app.getAppSettingsManager().getAppSetting("isShowFacebook");
					if( fbSetting == null ) {
						app.getAppSettingsManager().saveAppSetting(new AppSetting("isShowFacebook", result.getShowFacebook()));
					} else {
						fbSetting.setValue( result.getShowFacebook() );
						app.getAppSettingsManager().updateAppSetting(fbSetting);						
					}
					
					// Routing waits until both settings are written, because loadNextActivity
					// reads the UI version back from storage.
					loadNextActivity();
				}
				
			}.execute();
		} else {
			loadNextActivity();
		}
	}
	
	/**
	 * Routes by UI version, which defaults to "V1" when never stored. With "V3", no apps opens the
	 * new app screen and any apps open the active app list. Otherwise one app is opened directly,
	 * several show the list, and none leads to the V2 home screen, a sample app download when
	 * online, or, offline, a QR scan if no template apps exist or the template list if they do.
	 * Example: "V1", zero apps, offline, two templates leads to loadAppList.
	 */
	void loadNextActivity() {
		List<CustomApp> activeApps = app.getCustomAppManager().getActiveApps(false);
		List<CustomApp> sampleApps = app.getCustomAppManager().getTemplateApps("");
		String sampleAppsUIVersion = "V1";
		int appsCount = activeApps.size();
		
		AppSetting setting = app.getAppSettingsManager().getAppSetting("SampleAppsUIVersion");
		if( setting != null )
			sampleAppsUIVersion = setting.getValue();
		
		Log.d("Wixme", "ui version:" + sampleAppsUIVersion);
		
		if( sampleAppsUIVersion.equalsIgnoreCase("V3") ) {
			if( appsCount == 0 ) { 					// Load new app activity if no apps yet
				loadNewApp();
			} else {
				Intent i = new Intent(getApplicationContext(), CustomAppListActivity.class);
				i.putExtra("isShowActiveApps", true);
				i.putExtra("isShowTemplateApps", false);
				startActivity(i);
			}
			
			finish();
		} 
		else {
			if ( appsCount == 1 ) {
				CustomApp currentApp = activeApps.get(0);
				startCordovaActivity(currentApp.getName(), currentApp.getTag());
				finish();
			} 
			else if ( appsCount > 1 ) {
				Intent i = new Intent(getApplicationContext(), CustomAppListActivity.class);
				i.putExtra("isShowActiveApps", true);
				i.putExtra("isShowTemplateApps", false);
				startActivity(i);
				finish();
			} 
			else if ( appsCount == 0 ) {
				if( sampleAppsUIVersion.equalsIgnoreCase("V2") ) {
					Intent i = new Intent(getApplicationContext(), V2HomeActivity.class);
					i.putExtra("isLoadAppList", true);
					startActivity(i);
					finish();
				} 
				else {
					if( Common.isNetworkAvailable(MainActivity.this) ) {
						checkSampleApps();
					} else {
						if ( sampleApps.size() == 0 ) {
							scanQRCode();
						} else {
							loadAppList();
						}
					}
				}
			} 
		}
	}
	
	/**
	 * Any failure of the request becomes a null result, which, like an empty sample list, leads to
	 * the QR scan.
	 */
	void checkSampleApps() {
		new AsyncTask<String, Integer, SampleAppResult>() {
			@Override
			protected SampleAppResult doInBackground(String... params) {
				SampleAppResult result = null;
				
				try {
					result = ServiceInvoker.getSampleApps();
				} catch( Exception e ) {}

				return result;
			}
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				
				// Avoids a second show when the dialog is already visible.
				if ( !progressDialog.isShowing() ) {
					progressDialog.setMessage("Loading sample apps...");
					progressDialog.show();
				}
			}
			
			@Override
			protected void onPostExecute(SampleAppResult result) {
				if ( result != null && result.getSampleApps() != null && result.getSampleApps().size() > 0 ) {
					loadSampleApps( result );
				} else {
					scanQRCode();
				}
			}
			
		}.execute();
	}
	
	void scanQRCode() {
		Intent intent = new Intent("com.google.zxing.wixme.android.SCAN");
	    intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
	    startActivityForResult(intent, SCAN_QR_CODE);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
	    if (requestCode == SCAN_QR_CODE) {
	        if (resultCode == RESULT_OK) {
	            String contents = intent.getStringExtra("SCAN_RESULT"); 
	            
	            // Expects exactly two parts split on "||", e.g. "My App||abc123" gives name "My
	            // App" and tag "abc123"; any other count shows "Invalid Data!" and keeps the
	            // activity open.
	            String []arrContents = contents.split("\\|\\|");
	            if( arrContents == null || arrContents.length != 2 ) {
	            	Toast.makeText(this.getApplicationContext(), "Invalid Data!", Toast.LENGTH_SHORT).show();
	            } else {
	            	CustomApp customApp = app.getCustomAppManager().findCustomAppByTag(arrContents[1]);
	            	// An app found by tag keeps its stored name and is undeleted; an unknown tag
	            	// creates a new app from the scanned name and tag.
	            	if( customApp == null ) {
	            		customApp = new CustomApp();
	            		customApp.setName(arrContents[0]);
	            		customApp.setTag(arrContents[1]);
	            	} else {
	            		if( customApp.isDeleted() )
	            			customApp.setDeleted(false);
	            	}
	            	
	            	customApp.setAppOrigin("device");
	            	// An id of 0 means the app has not been stored yet, so it is inserted rather
	            	// than updated.
	            	if( customApp.getId() == 0 )
						app.getCustomAppManager().saveCustomApp( customApp );
	            	else
	            		app.getCustomAppManager().updateCustomApp( customApp );
					
					startCordovaActivity( customApp.getName(), customApp.getTag() );
					finish();
				}
	        } else if (resultCode == RESULT_CANCELED) {
	            Toast.makeText(this, "Cancelled", Toast.LENGTH_SHORT).show();
	            finish();
	        }
	    }
	}
	
	/**
	 * Stores each sample app that is not in the deleted list. One already known by tag only gets
	 * its name refreshed and its origin set to "device"; a new one gets empty defaults for missing
	 * fields and is saved as a template. Apps with an icon or a new icon are collected for image
	 * download; the added flag keeps an app from being listed twice when it has both.
	 */
	private void loadSampleApps( SampleAppResult result ) {
		List<CustomApp> customAppsWithImages = new ArrayList<CustomApp>();
		
		List<CustomApp> deletedApps = app.getCustomAppManager().getDeletedApps();
		for(CustomApp customApp: result.getSampleApps() ) {
			if ( !deletedApps.contains( customApp ) ) {
				CustomApp foundApp = app.getCustomAppManager().findCustomAppByTag(customApp.getTag());
				if( foundApp != null ) {
					foundApp.setAppOrigin("device");
					foundApp.setName( customApp.getName() );
					app.getCustomAppManager().updateCustomApp( foundApp );
				} else {
					boolean added = false;
					if( customApp.getNewApp() == null )
						customApp.setNewApp("false");
					
					if( customApp.getAppIcon() == null ) {
						customApp.setAppIcon("");
					} else {
						customAppsWithImages.add( customApp );
						added = true;
					}
					
					if( customApp.getNewIcon() == null ) {
						customApp.setNewIcon("");
					} else {
						if( !added )
							customAppsWithImages.add( customApp );
					}
					
					customApp.setTemplate(true);
					customApp.setAppOrigin("device");
					app.getCustomAppManager().saveCustomApp(customApp);
				}
			}
		}
		
		// With no images to fetch, the completion callback is called directly so the flow still
		// reaches the app list.
		if( customAppsWithImages.size() > 0 ) {
			new LoadCustomAppImagesTask( customAppsWithImages, this ).execute();
		} else {
			onLoadImageCompleted();
		}
	}
	
	private void loadAppList() {
		Intent i = new Intent(getApplicationContext(), CustomAppListActivity.class);
		i.putExtra("isShowActiveApps", false);
		i.putExtra("isShowTemplateApps", true);
		startActivity(i);
		
		finish();
	}
	
	private void loadNewApp() {
		Intent i = new Intent(getApplicationContext(), V3NewAppActivity.class);
		startActivity(i);
	}

	@Override
	public void onLoadImageCompleted() {
		if ( progressDialog.isShowing() )
   			progressDialog.dismiss();
		
		loadAppList();
	}
	
	@Override
	protected void onPause() {
		// Dismissed here so the dialog is not left showing after the activity pauses.
		if ( progressDialog.isShowing() )
   			progressDialog.dismiss();
		
		super.onPause();
	}

	/**
	 * Passes the app tag and name as extras to the app host activity; callers finish this activity
	 * themselves.
	 */
	protected void startCordovaActivity(String appName, String tag) {
		Intent i = new Intent(getApplicationContext(), AppBuilder.class);
		i.putExtra("appTag", tag);
		i.putExtra("appTagName", appName);
		startActivity(i);
	}
}
