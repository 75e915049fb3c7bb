/*
 * Stand-in for the hybrid framework's WLDroidGap, which is not available here: an Activity whose
 * framework init completes at once and that loads URLs into its web view.
 */
package com.worklight.androidgap;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class WLDroidGap extends Activity {
	protected WebView appView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appView = new WebView(this);
		setContentView(appView);
		onWLInitCompleted(savedInstanceState);
	}

	public void onWLInitCompleted(Bundle savedInstanceState) {
	}

	public void loadUrl(String url) {
		appView.loadUrl(url);
	}

	// The main web file, shipped as a placeholder page under src/main/assets
	public String getWebMainFilePath() {
		return "file:///android_asset/www/index.html";
	}
}
