/*
 * Hosts the Worklight hybrid app and loads the main web page straight into the WebView once
 * Worklight initialization completes.
 */
package com.ibm.concert.mobile;

import android.os.Bundle;

import com.worklight.androidgap.WLDroidGap;

public class Concert extends WLDroidGap {
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	// Load the main url directly once WL initialization has completed
	@Override
	public void onWLInitCompleted(Bundle savedInstanceState) {
		super.loadUrl(getWebMainFilePath());
	}
}
