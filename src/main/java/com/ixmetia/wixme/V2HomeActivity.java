/*
 * Home screen with entry points into the app: image tiles and buttons open the creation screens, a
 * QR scanner, login and logout, the app list and a store listing. onCreate wires every view, then
 * calls checkUserInfo and checkUserApps, both of which need the login, logout and My Apps buttons
 * already found. checkUserInfo refreshes currentUser, which checkUserApps reads to fetch the
 * account's apps in the background and merge them with the stored ones. onActivityResult handles
 * scanner and login results: a scan stores or revives an app and opens it, and a login re-runs
 * both checks.
 */
package com.ixmetia.wixme;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.ixmetia.wixme.adapters.AppDialogAdapter;
import com.ixmetia.wixme.interfaces.SignOutCompletedCallback;
import com.ixmetia.wixme.models.AppDialogItem;
import com.ixmetia.wixme.models.AppSetting;
import com.ixmetia.wixme.models.AppType;
import com.ixmetia.wixme.models.CustomApp;
import com.ixmetia.wixme.models.UserInfo;
import com.ixmetia.wixme.tasks.SignOutTask;
import com.ixmetia.wixme.ui.QuickAction;
import com.ixmetia.wixme.util.Common;
import com.ixmetia.wixme.util.Settings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class V2HomeActivity extends SherlockActivity {

	/**
	 * Request codes passed to startActivityForResult and told apart again in onActivityResult;
	 * LOGIN_SCAN_CODE is not handled there.
	 */
	final static int SCAN_QR_CODE = 0;
	final static int LOGIN_CODE = 1;
	final static int LOGIN_SCAN_CODE = 2;
	
	H5Application app;
	TextView tvAppDescription;
	Button btnCreateMobileApp;
	Button btnScanAppQRcode;
	Button btnLogin;
	Button btnLogout;
	Button btnMyApps;
	Button btnCreatePromoVideo;
	TransparentProgressDialog progressDialog;
	UserInfo currentUser;
	QuickAction quickAction;
	
	ImageView imgWix;
	ImageView imgWebcom;
	ImageView imgWeebly;
	ImageView imgJimdo;
	ImageView imgSquareSpace;
	ImageView imgBrandedMe;
	ImageView imgGoDaddy;
	ImageView imgFB;
	
	/**
	 * Read from the launching intent; when true, a signed-in user who has at least one app is sent
	 * straight to the app list and this screen finishes.
	 */
	boolean isLoadAppList = false;
	boolean isCloneApp = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v2_home);
		
		app = (H5Application) this.getApplication();
		// Also set again by checkUserInfo, so both calls at the end of onCreate see the same user.
		currentUser = app.getUserInfoManager().getCurrentUser();
		isLoadAppList = getIntent().getBooleanExtra("isLoadAppList", false);
		
		tvAppDescription = (TextView)findViewById(R.id.tvAppDescription);
		tvAppDescription.setTypeface(Common.getPristinaFont(getAssets()));
		
		btnCreateMobileApp = (Button)findViewById(R.id.btnCreateMobileApp);
		
		// Each tile opens the same webpage-creation screen and differs only in the app type code
		// it passes.
		imgWix = (ImageView)findViewById(R.id.ivFrontWix);
		imgWix.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {				
				openCreateAppActivity(AppType.WIX.getAppTypeCode());
			}
		});
		
		imgWebcom = (ImageView)findViewById(R.id.ivFrontWeb);
		imgWebcom.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {			
				openCreateAppActivity(AppType.WEBCOM.getAppTypeCode());
			}
		});
		
		imgWeebly = (ImageView)findViewById(R.id.ivFrontWeebly);
		imgWeebly.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {				
				openCreateAppActivity(AppType.WEEBLY.getAppTypeCode());
			}
		});
		
		imgGoDaddy = (ImageView)findViewById(R.id.ivFrontGoDaddy);
		imgGoDaddy.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {			
				openCreateAppActivity(AppType.GODADDY.getAppTypeCode());
			}
		});
		
		imgSquareSpace = (ImageView)findViewById(R.id.ivFrontSquareSpace);
		imgSquareSpace.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {				
				openCreateAppActivity(AppType.SQUARESPACE.getAppTypeCode());
			}
		});
		
		imgBrandedMe = (ImageView)findViewById(R.id.ivFrontBrandedMe);
		imgBrandedMe.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {				
				openCreateAppActivity(AppType.BRANDEDME.getAppTypeCode());
			}
		});
		
		imgJimdo = (ImageView)findViewById(R.id.ivFrontJimdo);
		imgJimdo.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {				
				openCreateAppActivity(AppType.JIMDO.getAppTypeCode());
			}
		});
		
		imgFB = (ImageView)findViewById(R.id.ivFrontFB);
		imgFB.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				Intent i = new Intent(getApplicationContext(), V2CreateFromFacebookActivity.class);
				startActivity(i);
			}
			
		});
		
		progressDialog = new TransparentProgressDialog(V2HomeActivity.this, R.drawable.spinner9);
		
		// The cast assumes the icon resource is a bitmap; the image is rescaled to 70x70 pixels so
		// it sits beside the button text at a fixed size.
		Drawable dr = getResources().getDrawable(R.drawable.icon);
		Bitmap bitmap = ((BitmapDrawable) dr).getBitmap();
		Drawable d = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bitmap, 70, 70, true));

		btnCreateMobileApp.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
		// The icon-font typeface is needed for the character entity in the text below to draw as a
		// glyph.
		btnCreateMobileApp.setTypeface(Common.getFontAwesomeFont(getAssets()));
		btnCreateMobileApp.setText(Html.fromHtml("<b>&#xf054;&nbsp;Create mobile app</b>"));
		btnCreateMobileApp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				Intent i = new Intent(getApplicationContext(), V2CreateOptionsActivity.class);
				startActivity(i);
				
			}
			
		});
		
		
		btnScanAppQRcode = (Button)findViewById(R.id.btnScanAppQRcode);
		btnScanAppQRcode.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.qrcode), null, null, null);
		btnScanAppQRcode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Opens the scanner through a custom intent action in QR-only mode; the result
				// comes back in onActivityResult under SCAN_QR_CODE.
				Intent intent = new Intent("com.google.zxing.wixme.android.SCAN");
				intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
				startActivityForResult(intent, SCAN_QR_CODE);
			}
		});
		
		btnLogin = (Button)findViewById(R.id.btnLogin);
		btnLogin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(getApplicationContext(), V2LoginActivity.class);
				startActivityForResult(i, LOGIN_CODE);
			}
		});
		
		btnLogout = (Button)findViewById(R.id.btnLogout);
		btnLogout.setVisibility(View.GONE);
		btnLogout.setTypeface(Common.getFontAwesomeFont(getAssets()));
		
		btnLogout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
								
				// After sign-out, this screen is started again with CLEAR_TOP and the current one
				// finished, so the new instance runs onCreate with no user and shows the login
				// button.
				new SignOutTask(progressDialog, app, new SignOutCompletedCallback() {
					
					@Override
					public void onSignOutCompleted() {
						Intent i = new Intent(getApplicationContext(), V2HomeActivity.class);
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(i);
						finish();						
					}
				}).execute();
			}
		});
		
		btnMyApps = (Button)findViewById(R.id.btnMyApps);
		// The label starts with the stored active-app count, but the button stays hidden until
		// checkUserApps finds at least one app for a signed-in user.
		btnMyApps.setText(String.format("My Apps (%s)", app.getCustomAppManager().getActiveApps(false).size()));
		btnMyApps.setVisibility(View.GONE);
		btnMyApps.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Defaults to "V1" when the setting is missing; only "V2", in any case, opens the
				// list directly, and any other value shows the device/account dialog.
				String sampleAppsUIVersion = "V1";
				AppSetting setting = app.getAppSettingsManager().getAppSetting("SampleAppsUIVersion");
				if (setting != null)
					sampleAppsUIVersion = setting.getValue();
				
				if (sampleAppsUIVersion.equalsIgnoreCase("V2")) {
					Intent i = new Intent(getApplicationContext(), CustomAppListActivity.class);
					i.putExtra("isShowActiveApps", true);
					i.putExtra("isShowTemplateApps", false);
					startActivity(i);
					finish();
				}
				else {					
					showOptionsDialog();
				}				
			}
		});
		
		btnCreatePromoVideo = (Button)findViewById(R.id.btnCreatePromoVideo);
		btnCreatePromoVideo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				OpenQuickVideoApp();
			}
		});
		
		// The social-page tile is hidden when the settings say so.
		if (!Settings.isShowFacebook(app))
			findViewById(R.id.ivFrontFB).setVisibility(View.GONE);
		
		checkUserInfo();
		
		checkUserApps(isLoadAppList);
	}
	
	void initMyAppsMenu() {
	}
	
	/**
	 * The app type code reaches the creation screen as the "appType" extra.
	 */
	void openCreateAppActivity(int appType) {
		Intent i = new Intent(getApplicationContext(), V2CreateFromWebpageActivity.class);
		i.putExtra("appType", appType);
		startActivity(i);
	}
	
	/**
	 * Builds a dialog with two rows: stored apps whose origin is "device" and those whose origin
	 * is "account", each with its count. For example, origins device, device and account give
	 * counts 2 and 1; an app with any other origin is counted in neither row.
	 */
	void showOptionsDialog() {
		final AlertDialog.Builder alertDialog = new AlertDialog.Builder(V2HomeActivity.this, AlertDialog.THEME_HOLO_LIGHT);		
		LayoutInflater inflater = getLayoutInflater();
		final View convertView = inflater.inflate(R.layout.app_dialog_options, null);
		alertDialog.setView(convertView);
		
		List<CustomApp> activeApps = app.getCustomAppManager().getActiveApps(true);
		int dCount = 0;
		int aCount = 0;
		for (CustomApp ca : activeApps) {
			if (ca.getAppOrigin().equalsIgnoreCase("device"))
				dCount++;
			if (ca.getAppOrigin().equalsIgnoreCase("account"))
				aCount++;
		}
		
		List<AppDialogItem> items = new ArrayList<AppDialogItem>();
		items.add(new AppDialogItem("Device Apps", getResources().getDrawable(R.drawable.bitcoin63), String.valueOf(dCount)));
		items.add(new AppDialogItem("Account Apps", getResources().getDrawable(R.drawable.server20), String.valueOf(aCount)));
		
		// The dialog is created before the click listener is set so the listener can capture it
		// and dismiss it.
		final AlertDialog dialog = alertDialog.create();
		ListView lv = (ListView)convertView.findViewById(R.id.lvAppDialogItems);
		AppDialogAdapter adapter = new AppDialogAdapter(V2HomeActivity.this, inflater, items);
		lv.setAdapter(adapter);
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent i = new Intent(getApplicationContext(), CustomAppListActivity.class);
				// Row position follows the order items were added: 0 is the device row and any
				// other position the account row.
				if (position == 0) {
					i.putExtra("isShowActiveApps", true);
					i.putExtra("isShowTemplateApps", false);
					i.putExtra("appOrigin", "device");
				}
				else {					
					i.putExtra("isShowActiveApps", true);
					i.putExtra("isShowTemplateApps", false);
					i.putExtra("appOrigin", "account");
				}
				dialog.dismiss();
				startActivity(i);
				finish();
			}
		});
		
		dialog.show();
	}
	
	/**
	 * Only runs for a signed-in user. In the background it fetches the account's apps and adds
	 * each one whose tag, compared case-insensitively, is not already in the stored active list.
	 * An exception before the stored list is read leaves an empty result; one thrown during the
	 * merge keeps the partly merged list.
	 */
	void checkUserApps(final boolean redirectToListActivity) {
		
		if (currentUser != null) {
			
			AsyncTask<String, Integer, List<CustomApp>> task = new AsyncTask<String, Integer, List<CustomApp>>() {

				@Override
				protected List<CustomApp> doInBackground(String... params) {
					List<CustomApp> activeApps = null;
					try {
						List<CustomApp> customApps = ServiceInvoker.getCustomApps(currentUser.getUserID());
						
						activeApps = app.getCustomAppManager().getActiveApps(false);
						for (CustomApp ca : customApps) {
							boolean found = false;
							for (CustomApp aa : activeApps) {
								if (ca.getTag().equalsIgnoreCase(aa.getTag())) {
									found = true;
									break;
								}
							}
							if (!found)
								activeApps.add(ca);
						}
					}			
					catch (Exception e) {
						// the account's apps could not be had: the device's are still shown
						if (activeApps == null)
							activeApps = Collections.emptyList();
					}
					
					return activeApps;
				}
				
				@Override
				protected void onPostExecute(final List<CustomApp> customApps) {
					// An empty result changes nothing, so the My Apps button keeps its previous
					// visibility.
					if (customApps.size() > 0) {
						// Login results pass false, so a fresh login updates the button instead of
						// leaving this screen.
						if (redirectToListActivity) {
							Intent i = new Intent(getApplicationContext(), CustomAppListActivity.class);
							i.putExtra("isShowActiveApps", true);
							i.putExtra("isShowTemplateApps", false);
							startActivity(i);
							finish();
						}
						else {
							runOnUiThread(new Runnable() {
								public void run() {
									btnMyApps.setText(String.format("My Apps (%s)", customApps.size()));
									btnMyApps.setVisibility(View.VISIBLE);
								}
							});							
						}
					}
				}						
			};
			
			task.execute();
		}
	}
	
	/**
	 * Shows either the login or the logout button from the stored current user; it must run after
	 * both buttons are found.
	 */
	void checkUserInfo() {
		
		currentUser = app.getUserInfoManager().getCurrentUser();
		
		if (currentUser != null) {
			btnLogin.setVisibility(View.GONE);
			btnLogout.setVisibility(View.VISIBLE);				
		}
		else {
			btnLogin.setVisibility(View.VISIBLE);			
			btnLogout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Tries the store app's URI first; if no activity can handle it, ActivityNotFoundException
	 * falls back to the same listing in a browser.
	 */
	private void OpenQuickVideoApp()
	{
		try{
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.ixmetia.quickvideo")));
		} catch (ActivityNotFoundException anfe) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.ixmetia.quickvideo")));
		}
	}
	  
	@Override
	public void onPause() {
		super.onPause();
		// Closes the spinner so it is not left showing once the screen stops being in the
		// foreground.
		if (progressDialog.isShowing())
			progressDialog.dismiss();
	}
	
	@Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        	
        	if (requestCode == SCAN_QR_CODE) {
        	
        		if (resultCode == RESULT_OK) {
        			
        			// Scanned text must be two parts split on "||": "Shop||abc" gives name "Shop"
        			// and tag "abc". Because String.split drops trailing empty strings, "Shop||"
        			// yields one part and is rejected as invalid.
        			String[] arrContents = intent.getStringExtra("SCAN_RESULT").split("\\|\\|");
        			if (arrContents != null && arrContents.length == 2) {
        				// A known tag reuses the stored app and clears its deleted flag; an
        				// unknown tag is saved as a new app with origin "device".
        				CustomApp customApp = app.getCustomAppManager().findCustomAppByTag(arrContents[1]);
        		    	if (customApp == null) {        		    		        		    	
        		    		customApp = new CustomApp();
        		    		customApp.setName(arrContents[0]);
        		    		customApp.setTag(arrContents[1]);
        		    		customApp.setAppOrigin("device");
        		    		app.getCustomAppManager().saveCustomApp(customApp);
        		    	}
        		    	else {
        		    		if (customApp.isDeleted())
        		    			customApp.setDeleted(false);
        		    		app.getCustomAppManager().updateCustomApp(customApp);
        		    	}
        		    		
        		    	startCordovaActivity(customApp, null);        		    	
        		    	// Home is closed after the scanned app opens.
        		    	finish();	        		    	
        			}
        			else {
        				Toast.makeText(getApplicationContext(), "Invalid Data!", Toast.LENGTH_SHORT).show();
        			}
                } 
        		else if (resultCode == RESULT_CANCELED) {
        	    	     Toast.makeText(this, "Cancelled", Toast.LENGTH_SHORT).show();
        		}
        	}
        	else if( requestCode == LOGIN_CODE ) {
        		 if (resultCode == RESULT_OK) {
        			 checkUserInfo();
        			 checkUserApps(false);
        		 }        		 
        	}
    }
	
	/**
	 * The action extra is added only when it is non-empty; every call in this class passes null.
	 */
	protected void startCordovaActivity(CustomApp customApp, String action) {
		Intent i = new Intent(getApplicationContext(), AppBuilder.class);
		i.putExtra("appTag", customApp.getTag());
		i.putExtra("appTagName", customApp.getName());
		if (action != null && action.length() > 0)
			i.putExtra("appTagToDoAction", action);
		
		startActivity(i);
	}
}
