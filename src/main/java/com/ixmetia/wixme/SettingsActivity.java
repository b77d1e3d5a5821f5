/*
 * Builds the settings screen from five list views, each backed by a SettingsAdapter over its own
 * list of SettingItem rows. Each list's click listener acts on the tapped position. Plain rows
 * open HelpActivity, FeedbackActivity or HtmlViewerActivity, passing the row name as the title
 * extra and a page address. Switch rows flip their switch and store the new state as a boolean in
 * the application's shared preferences. Those same keys are read here when the rows are created,
 * so each switch shows the last stored choice the next time the screen opens.
 */
package com.ixmetia.wixme;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Switch;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.ixmetia.wixme.adapters.SettingsAdapter;
import com.ixmetia.wixme.models.SettingItem;

import java.util.ArrayList;

public class SettingsActivity extends SherlockActivity {

	/**
	 * Each list shows one section, and its listener reads the click position within that section's
	 * own list, so position 0 always means that section's first row.
	 */
	ListView lvHelp;
	ListView lvTermsAndPrivacy;
	ListView lvSendUsage;
	ListView lvOthers1;
	ListView lvOPLicences;

	/**
	 * Application object whose getPrefs() both seeds the initial switch states and receives each
	 * toggle.
	 */
	protected H5Application app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getSupportActionBar().setHomeButtonEnabled(true);

		app = (H5Application) this.getApplication();

		setContentView(R.layout.settings);

		// A single inflater is shared by all five adapters.
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		lvHelp = (ListView) findViewById(R.id.lvHelp);
		ArrayList<SettingItem> lstHelp = new ArrayList<SettingItem>();
		// Plain rows pass only a name and an empty second argument. Switch rows instead pass
		// "switch" and a third boolean read from preferences.
		lstHelp.add(new SettingItem("Help", ""));
		lvHelp.setAdapter(new SettingsAdapter(SettingsActivity.this, inflater,
				lstHelp));
		lvHelp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> av, View v, int position,
					long id) {
				if (position == 0)
					startActivity(new Intent(getApplicationContext(),
							HelpActivity.class));
			}
		});

		lvTermsAndPrivacy = (ListView) findViewById(R.id.lvTermsAndPrivacy);
		// Declared final so the anonymous listener can read the tapped row's name for the viewer
		// title.
		final ArrayList<SettingItem> lstTermsAndPrivacy = new ArrayList<SettingItem>();
		lstTermsAndPrivacy.add(new SettingItem("Terms of Service", ""));
		lstTermsAndPrivacy.add(new SettingItem("Privacy Policy", ""));
		lvTermsAndPrivacy.setAdapter(new SettingsAdapter(SettingsActivity.this,
				inflater, lstTermsAndPrivacy));
		lvTermsAndPrivacy.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> av, View v, int position,
					long id) {
				// Both rows build the same intent shape: the title comes from the tapped row's
				// name and the page from a fixed address.
				if (position == 0) {
					Intent i = new Intent(getApplicationContext(),
							HtmlViewerActivity.class);
					i.putExtra("title", lstTermsAndPrivacy.get(position)
							.getName());
					i.putExtra("page", "http://terms.appmaker.example");
					startActivity(i);
				} else if (position == 1) {
					Intent i = new Intent(getApplicationContext(),
							HtmlViewerActivity.class);
					i.putExtra("title", lstTermsAndPrivacy.get(position)
							.getName());
					i.putExtra("page", "http://terms.appmaker.example");
					startActivity(i);
				}
			}
		});

		lvSendUsage = (ListView) findViewById(R.id.lvSendUsage);
		ArrayList<SettingItem> lstSendUsage = new ArrayList<SettingItem>();
		lstSendUsage.add(new SettingItem("Report an issue", ""));
		// Initial state comes from "sendUsageData" and is false when the key is absent; the
		// listener below writes the same key.
		lstSendUsage.add(new SettingItem("Send usage data", "switch", app
				.getPrefs().getBoolean("sendUsageData", false)));
		lvSendUsage.setAdapter(new SettingsAdapter(SettingsActivity.this,
				inflater, lstSendUsage));
		lvSendUsage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> av, View v, int position,
					long id) {
				if (position == 0) {
					Intent i = new Intent(getApplicationContext(),
							FeedbackActivity.class);
					startActivity(i);
				} else if (position == 1) {
					// The switch is found inside the tapped row view. It is toggled before its
					// state is read back, so the stored value is the new one: a switch that was
					// off becomes on and true is saved. commit() writes synchronously.
					Switch sw = (Switch) v.findViewById(R.id.swCheckOption);
					sw.setChecked(sw.isChecked() ? false : true);
					SharedPreferences.Editor editor = app.getPrefs().edit();
					editor.putBoolean("sendUsageData", sw.isChecked());
					editor.commit();
				}
			}
		});

		lvOthers1 = (ListView) findViewById(R.id.lvOthers1);
		ArrayList<SettingItem> lstOthers1 = new ArrayList<SettingItem>();
		// Seeded from "developerMode", defaulting to false, and kept in step by the first branch
		// of the listener below.
		lstOthers1.add(new SettingItem("Developer Mode", "switch", app
				.getPrefs().getBoolean("developerMode", false)));
		lvOthers1.setAdapter(new SettingsAdapter(SettingsActivity.this,
				inflater, lstOthers1));
		lvOthers1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> av, View v, int position,
					long id) {
				// Same toggle-then-save pattern as the usage switch, written to "developerMode".
				if (position == 0) {
					Switch sw = (Switch) v.findViewById(R.id.swCheckOption);
					sw.setChecked(sw.isChecked() ? false : true);
					SharedPreferences.Editor editor = app.getPrefs().edit();
					editor.putBoolean("developerMode", sw.isChecked());
					editor.commit();
				} else if (position == 1) {
					Switch sw = (Switch) v.findViewById(R.id.swCheckOption);
					sw.setChecked(sw.isChecked() ? false : true);
					SharedPreferences.Editor editor = app.getPrefs().edit();
					editor.putBoolean("showStartup", sw.isChecked());
					editor.commit();
				}
			}
		});

		lvOPLicences = (ListView) findViewById(R.id.lvOPLicences);
		final ArrayList<SettingItem> lstOPLicences = new ArrayList<SettingItem>();
		lstOPLicences.add(new SettingItem("Apache Cordova", ""));
		lvOPLicences.setAdapter(new SettingsAdapter(SettingsActivity.this,
				inflater, lstOPLicences));
		lvOPLicences.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> av, View v, int position,
					long id) {
				if (position == 0) {
					Intent i = new Intent(getApplicationContext(),
							HtmlViewerActivity.class);
					// The title comes from the list entry, and the page extra below is chosen by
					// the tapped position.
					i.putExtra("title", lstOPLicences.get(position).getName());
					if (position == 0)
						i.putExtra("page",
								"http://phonegap.com/about/license/");
					startActivity(i);
				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Adds an item in group 0 with id 0, order 1 and title "EXIT"; id 0 is what
		// onOptionsItemSelected matches.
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
		// Id 0 finishes only this activity. Every other id, such as the home button enabled in
		// onCreate, is left to the superclass, whose return value is passed on.
		switch (item.getItemId()) {
		case 0:
			finish();
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}
}
