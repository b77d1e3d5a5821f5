/*
 * Lets the user enter an app tag and open the matching app. A click runs a background search by
 * that code; an unknown code shows an alert, a tag already stored opens its app, and a new tag is
 * saved as a device app whose image is loaded before the app opens. The spinner, the application
 * object and startCordovaActivity are inherited from BaseActivity.
 */
package com.ixmetia.wixme;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ixmetia.wixme.interfaces.LoadImageCompletedCallback;
import com.ixmetia.wixme.models.CustomApp;
import com.ixmetia.wixme.models.CustomAppSearchResult;
import com.ixmetia.wixme.tasks.LoadCustomAppImagesTask;
import com.ixmetia.wixme.util.Common;

import java.util.ArrayList;
import java.util.List;

public class V3NewAppActivity extends BaseActivity implements View.OnClickListener{

	EditText txtAppTag;
	Button btnV3SaveApp;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v3_new_app);
		initSideMenus();
		
		txtAppTag = (EditText)findViewById(R.id.txtV3AppTag);
		txtAppTag.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		btnV3SaveApp = (Button)findViewById(R.id.btnV3SaveApp);
		btnV3SaveApp.setOnClickListener(this);
		
		// focus tag textbox and show keyboard
		txtAppTag.requestFocus();
		// The keyboard is requested 200 ms later, once the focused field sits in an attached
		// window; asked for at once, the request may be ignored.
		txtAppTag.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				showOrHideSoftKeyboard(true);
				
			}
		}, 200);
	}
	
	@Override
	protected void onPause() {
		// When a stored app is opened, the spinner is never dismissed directly, so it is closed
		// here when the new screen covers this one.
		if (progressDialog.isShowing())
			progressDialog.dismiss();
		
		super.onPause();
	}
	
	/**
	 * Showing needs the field to have focus; hiding uses the field's window token with no flags.
	 */
	void showOrHideSoftKeyboard(boolean show) {
		InputMethodManager imm = (InputMethodManager) txtAppTag.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
		if (show)
			imm.showSoftInput(txtAppTag, InputMethodManager.SHOW_IMPLICIT);
		else
			imm.hideSoftInputFromWindow(txtAppTag.getWindowToken(), 0);
	}

	@Override
	public void onClick(View v) {
		final String code = txtAppTag.getText().toString();
		// An empty tag stops here with a toast and no network call; a tag made only of spaces
		// still goes on to the search.
		if (txtAppTag.getText().toString().length() == 0) {
			Toast.makeText(this, "Tag is required", Toast.LENGTH_SHORT).show();
			return;
		}
		
		AsyncTask<String, Integer, CustomAppSearchResult> task = new AsyncTask<String, Integer, CustomAppSearchResult>() {

			@Override
			protected CustomAppSearchResult doInBackground(String... params) {
				// Runs off the main thread; the spinner shown in onPreExecute stays up until a
				// result is handled.
				return ServiceInvoker.searchCustomAppByCode(code);
			}
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				if (!progressDialog.isShowing())
					progressDialog.show();
			}
			
			@Override
			protected void onPostExecute(CustomAppSearchResult result) {
				checkValidateCodeResult(result);
			}
			
		};
		
		task.execute();
	}
	
	private void checkValidateCodeResult(CustomAppSearchResult result) {		
		
		// A null result covers both an unknown code and a failed search; either way the spinner is
		// closed before the alert.
		if (result == null) {
			if (progressDialog.isShowing())
				progressDialog.dismiss();
			
			Common.showAlertDialog(this, "Error", "Invalid code");
		}
		else {
			CustomApp foundApp = app.getCustomAppManager().findCustomAppByTag(result.getTag());
			if (foundApp != null) {
				startCordovaActivity(foundApp, null);
			}	
			else {
				// app not stored yet: create it as a device app
				final CustomApp customApp = new CustomApp();
		    	customApp.setName(result.getName());
		    	customApp.setTag(result.getTag());
		    	customApp.setAppIcon(result.getImageUrl());
		    	customApp.setAppOrigin("device");
		    	Log.d("Wixme", "image url:" + result.getImageUrl());
		    	app.getCustomAppManager().saveCustomApp(customApp);
				
		    	// load app image and open app 
		    	List<CustomApp> list = new ArrayList<CustomApp>();
		    	list.add(customApp);
		    	// The app opens only after its image task calls back, so the stored app has its
		    	// icon when it is launched.
		    	LoadCustomAppImagesTask task = new LoadCustomAppImagesTask(list, new LoadImageCompletedCallback() {
					
					@Override
					public void onLoadImageCompleted() {
						if (progressDialog.isShowing())
							progressDialog.dismiss();
						
						startCordovaActivity(customApp, null);
					}
				});
		    	task.execute();
			}
		}
		
		
	}
}
