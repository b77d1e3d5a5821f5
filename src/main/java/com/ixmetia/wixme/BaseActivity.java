/*
 * Base activity for the app's screens. On creation it installs a default uncaught-exception
 * handler, prepares a progress dialog, enables the action-bar home button and builds a linkified
 * about text. initSideMenus adds a sliding left drawer over the content view; its list positions
 * come from getMenuItems and are resolved by handlePopupItemClick to settings, help, the about
 * dialog or the home screen. saveNewApp either restores a deleted app or stores a new one, then
 * hands it to startCordovaActivity, which opens AppBuilder with the app's tag and name as extras.
 */
package com.ixmetia.wixme;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.ixmetia.wixme.adapters.MenuListAdapter;
import com.ixmetia.wixme.models.CustomApp;
import com.ixmetia.wixme.util.Settings;

import java.util.ArrayList;
import java.util.List;

/**
 * Base activity with action bar
 */
public class BaseActivity extends SherlockActivity {

	protected H5Application app;
	PopupWindow menuPopup;
	TransparentProgressDialog progressDialog;
	MenuListAdapter menuListAdapter;
	View menuLayout;
	SpannableString aboutString;
	private boolean isMoving;
	/**
	 * X positions of the last down and up events on the menu list, compared on ACTION_UP to detect
	 * a leftward swipe.
	 */
	private float startLeftX = 0, endLeftX = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Replaces the process-wide default handler for every thread, and does so again each time
		// any subclass instance is created.
		Thread.setDefaultUncaughtExceptionHandler(new H5ExceptionHandler(this)); 
		
		progressDialog = new TransparentProgressDialog(this, R.drawable.spinner9);
		
		getSupportActionBar().setHomeButtonEnabled(true);

		// The cast fails with ClassCastException unless the manifest's application class is
		// H5Application.
		app = (H5Application) getApplication();

		aboutString = new SpannableString("Wixme - is an HTML5 caching browser.\n\nPowered by:\n http://html5browser.example");
		// The spans become clickable only once the about dialog's message view gets
		// LinkMovementMethod in handlePopupItemClick.
		Linkify.addLinks(aboutString, Linkify.ALL);
	}


	protected void initSideMenus(){

		// The slider is added as the last child of the content frame, so it is drawn above the
		// activity's own layout.
		final ViewGroup linearLayout = (ViewGroup)getWindow().getDecorView().findViewById(android.R.id.content);
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE); 

		View rlMenuSlider = inflater.inflate(R.layout.menu_slider, null);

		ListView lvSliderMenuItems = (ListView) rlMenuSlider.findViewById(R.id.lvSliderMenuItems);
		final MultiDirectionSlidingDrawer leftDrawer = (MultiDirectionSlidingDrawer)rlMenuSlider.findViewById(R.id.drawer_left);
		leftDrawer.getLayoutParams().height =getResources().getDimensionPixelSize(R.dimen.menu_height_4);

		menuListAdapter = new MenuListAdapter(this, inflater, getMenuItems());

		// swiping left over the menu list closes the drawer
		lvSliderMenuItems.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()){
				case MotionEvent.ACTION_DOWN:
					isMoving = false;
					startLeftX = event.getX();
					break;
				case MotionEvent.ACTION_UP:
					endLeftX = event.getX();
					// For example, down at x=300 and up at x=200 gives 100, which beats the scaled
					// touch slop and closes the drawer; returning true keeps the ListView from
					// treating that up as a click. Short or rightward moves return false, so
					// clicks and scrolling still work.
					if(startLeftX - endLeftX > ViewConfiguration.get(v.getContext()).getScaledTouchSlop()){
						leftDrawer.animateClose();
						return true;
					}
					break;
				case MotionEvent.ACTION_MOVE:
					isMoving = true;
				}
				return false;
			}
		});


		lvSliderMenuItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View v, int position, long arg3) {
				handlePopupItemClick(position);
			}    
		});
		lvSliderMenuItems.setAdapter(menuListAdapter);
		lvSliderMenuItems.invalidate();

		linearLayout.addView(rlMenuSlider);

	}

	/**
	 * The order is relied on by position: 0 settings, 1 help, 2 about, 3 home, matching the cases
	 * in handlePopupItemClick.
	 */
	private List<String> getMenuItems(){

		List<String> menuItems = new ArrayList<String>();

		menuItems.add(getResources().getString(R.string.settings_app));
		menuItems.add(getResources().getString(R.string.help_app));
		menuItems.add(getResources().getString(R.string.about_app));
		menuItems.add(getResources().getString(R.string.home_app));

		return menuItems;
	}


	void handlePopupItemClick(int position){

		switch (position) {
		case 0:
			// go to settings
			Intent settingIntent = new Intent(getApplicationContext(), SettingsActivity.class);
			startActivity(settingIntent);	
			break;
		case 1:
			// go to help files
			Intent helpIntent = new Intent(getApplicationContext(), HelpActivity.class);
			startActivity(helpIntent);	
			break;
		case 2:
			// show about dialog
			AlertDialog dialog = new AlertDialog.Builder(BaseActivity.this)
			.setTitle("About " + getResources().getString(R.string.app_name))
			.setMessage(aboutString)
			.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialogInterface, int id) {
				}
			})
			.create();
			dialog.show();
			((TextView)dialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
			break;
		case 3:
			//goto home page
			Intent intent;
			// Only a UI version of "V3", in any case, opens the app list limited to active apps;
			// every other value opens V2HomeActivity.
			if(Settings.getUIVersion(app).equalsIgnoreCase("V3")){
				intent = new Intent(getApplicationContext(), CustomAppListActivity.class);
				intent.putExtra("isShowActiveApps", true);
				intent.putExtra("isShowTemplateApps", false);
			}else{
				intent = new Intent(getApplicationContext(), V2HomeActivity.class);
			}
			// CLEAR_TOP drops activities above an existing home instance, and finish() also closes
			// this one, so back does not return here.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	} 

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home item is consumed with no action; any other item returns false so other handlers
		// can take it.
		boolean retValue = true;
		switch (item.getItemId()) {

		case android.R.id.home:
			break;
		default:
			retValue = false;
		}
		return retValue;
	}

	protected void startCordovaActivity(CustomApp custApp, String toDoAction){
		Intent intent = new Intent(getApplicationContext(), AppBuilder.class);
		intent.putExtra("appTag", custApp.getTag());
		intent.putExtra("appTagName", custApp.getName());

		// Both null and empty actions leave the extra out.
		if(toDoAction != null && toDoAction.length() > 0){
			intent.putExtra("appTagToDoAction", toDoAction);
		}			

		startActivity(intent);
	}

	/**
	 * Empty strings pass the null check. A deleted app with the same tag is undeleted and
	 * relaunched under its stored name, ignoring appName; a live one only triggers a toast and
	 * nothing is launched.
	 */
	public void saveNewApp(String appName, String appTag){
		if(appTag == null || appName == null){
			Toast.makeText(getApplicationContext(), "Invalid Data!", Toast.LENGTH_SHORT).show();
			
			return;
		}

		CustomApp customApp = app.getCustomAppManager().findCustomAppByTag(appTag);

		if(customApp != null){
			if(!customApp.isDeleted()){
				Toast.makeText(getApplicationContext(), "App Tag already exists", Toast.LENGTH_SHORT).show();
			}else{
				customApp.setDeleted(false);
				app.getCustomAppManager().updateCustomApp(customApp);
				startCordovaActivity(customApp, null);
			}

		}else{
			customApp = new CustomApp();

			customApp.setName(appName);
			customApp.setTag(appTag);

			app.getCustomAppManager().saveCustomApp(customApp);

			startCordovaActivity(customApp, null);
		}
	}

}
