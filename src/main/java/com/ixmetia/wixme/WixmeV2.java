/*
 * Cordova activity that, after standard setup, loads its fixed start address into the web view.
 */
package com.ixmetia.wixme;

import android.os.Bundle;

import org.apache.cordova.CordovaActivity;

public class WixmeV2 extends CordovaActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		loadUrl("http://app.example");
	}
}
