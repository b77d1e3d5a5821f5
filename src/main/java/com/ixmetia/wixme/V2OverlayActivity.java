/*
 * Shows a notice screen with two HTML-formatted messages and a close button that finishes it.
 * Ticking the checkbox writes "0" to the "isShowInsOverlay" app setting and unticking writes "1",
 * so the choice is saved on every toggle rather than when the screen closes.
 */
package com.ixmetia.wixme;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ixmetia.wixme.models.AppSetting;

public class V2OverlayActivity extends Activity {

	CheckBox chkDoNotShowOverlay;
	H5Application app;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v2_overlay);
		app = (H5Application) this.getApplication();
		
		// Html.fromHtml turns the br tags into line breaks in the TextView.
		String msg = "Your app is being loaded for preview/testing.<br><br> Note that this version will perform substantially slower than the final provisioned app (submitted to App Store, Google Play & Amazon). <br><br>You can go to builder.example, login with your account, and test push notification now.";
		String provision = "To subscribe to our App Store, Google play and Amazon publishing service, <br/> go to http://provision.builder.example";
		((TextView)findViewById(R.id.tvOverlayMessage)).setText(Html.fromHtml(msg));
		((TextView)findViewById(R.id.tvOverlayProvision)).setText(Html.fromHtml(provision));
		
		findViewById(R.id.btnOverlayClose).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {				
				finish();
			}
		});
		
		chkDoNotShowOverlay = (CheckBox)findViewById(R.id.chkDoNotShowOverlay);
		chkDoNotShowOverlay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The stored setting is fetched, changed and written back each time the box
				// changes.
				AppSetting oSetting = app.getAppSettingsManager().getAppSetting("isShowInsOverlay");
				oSetting.setValue(isChecked ? "0" : "1");
				app.getAppSettingsManager().updateAppSetting(oSetting);
			}
		});
	}
}
