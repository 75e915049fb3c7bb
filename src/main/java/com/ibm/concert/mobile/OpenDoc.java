/*
 * A screen with no layout that only opens a document: it passes the url extra and four message
 * strings from its intent to a FileDownloader running on a new thread. It offers showSpinner and
 * hideSpinner, which any thread may call, and both run their work on the UI thread. The back
 * button is ignored, and pausing finishes the activity, so leaving it always ends it.
 */
package com.ibm.concert.mobile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class OpenDoc extends Activity {
	private ProgressDialog spinner;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		String urlParam = getIntent().getStringExtra("url");
		// An extra that is missing from the intent is stored as a null value under its key.
		Map<String, String> messages = new HashMap<String, String>();
		messages.put("loadingDocMessage", getIntent().getStringExtra("loadingDocMessage"));
		messages.put("selectAppMessage", getIntent().getStringExtra("selectAppMessage"));
		messages.put("appNotFoundMessage", getIntent().getStringExtra("appNotFoundMessage"));
		messages.put("cannotOpenFileMessage", getIntent().getStringExtra("cannotOpenFileMessage"));
		
		// The downloader runs on its own thread, so onCreate returns at once and the UI thread
		// stays free to show the spinner.
		Thread fileViewerThread = new Thread(new FileDownloader(urlParam, messages, OpenDoc.this));
		fileViewerThread.start();
	}	
	
	@Override
	public void onBackPressed() {
		// Disables the back button
	}
	
	@Override
	protected void onPause() {
		super.onPause();

		// Finishing on pause means the activity is not resumed after the user leaves. hideSpinner
		// is called from the UI thread here, so the dialog is dismissed right away.
		finish();
		hideSpinner();
	}
	
	public void showSpinner(final String message) {
		final Activity act = this;
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A single dialog is created lazily and reused by later calls. It cannot be
				// cancelled by the user, so only hideSpinner closes it.
				if(spinner == null) {
					spinner = new ProgressDialog(act);
					spinner.setCancelable(false);
				}
				// A null or empty message keeps whatever text the dialog showed before.
				if(message != null && !message.equals("")) {
					spinner.setMessage(message);
				}
				spinner.show();
			}
		});
	}
	
	public void hideSpinner() {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(spinner != null) {
					spinner.dismiss();
				}
			}
		});
	}
}
