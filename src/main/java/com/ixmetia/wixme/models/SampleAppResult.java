/*
 * Holds the sample-app list returned to the client, along with UI-version and Facebook display
 * flags.
 */
package com.ixmetia.wixme.models;

import java.util.List;

public class SampleAppResult {
	
	private String mobileUI = "";
	private String showFacebook = "";
	private List<CustomApp> sampleApps;
	
	/**
	 * Sets mobileUI to "V1" so that a result that never has it set still reports a UI version.
	 */
	public SampleAppResult(){
		super();
		this.mobileUI = "V1";
	}

	public String getMobileUI() {
		return mobileUI;
	}
	public void setMobileUI(String mobileUI) {
		this.mobileUI = mobileUI;
	}
	public String getShowFacebook() {
		return showFacebook;
	}
	public void setShowFacebook(String showFacebook) {
		this.showFacebook = showFacebook;
	}
	public List<CustomApp> getSampleApps() {
		return sampleApps;
	}
	public void setSampleApps(List<CustomApp> sampleApps) {
		this.sampleApps = sampleApps;
	}
	
}
