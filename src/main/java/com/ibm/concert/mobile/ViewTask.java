/*
 * Shows a task in one of three ways, chosen by the taskType extra. For doc, the URL goes to a
 * FileDownloader on a new thread. For image, the URL is wrapped in a small HTML page with an img
 * tag. For anything else, the URL is loaded straight into the WebView. For the WebView cases, the
 * action bar is replaced with a custom title view and a back item whose tap finishes the activity;
 * the hardware back button is ignored, so that item is the only way out. ViewTaskWebViewClient
 * shows and hides the spinner around each page load.
 */
package com.ibm.concert.mobile;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class ViewTask extends Activity {	
	private ProgressDialog spinner;
	private WebView webView;
	private String backText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_task);
		
		String titleParam = getIntent().getStringExtra("title");
		String urlParam = getIntent().getStringExtra("url");
		String taskType = getIntent().getStringExtra("taskType");
		backText = getIntent().getStringExtra("backText");
		Map<String, String> messages = new HashMap<String, String>();
		messages.put("loadingDocMessage", getIntent().getStringExtra("loadingDocMessage"));
		messages.put("selectAppMessage", getIntent().getStringExtra("selectAppMessage"));
		messages.put("appNotFoundMessage", getIntent().getStringExtra("appNotFoundMessage"));
		messages.put("cannotOpenFileMessage", getIntent().getStringExtra("cannotOpenFileMessage"));
		
		// The client is created even for doc, but it is attached only in the WebView branch.
		ViewTaskWebViewClient client = new ViewTaskWebViewClient(this);
		
		// For "doc", webView stays null and the action bar is not customised.
		if("doc".equals(taskType)) {
			//Documents are handed to the FileDownloader instead of being shown in the web view.
			Thread fileViewerThread = new Thread(new FileDownloader(urlParam, messages, ViewTask.this));
			fileViewerThread.start();
		} 
		else {
			webView = (WebView) findViewById(R.id.viewtask);
			// An initial scale of 100 means the page starts at 100 percent zoom.
			webView.setInitialScale(100);
			
			// Settings and the client are set before any load call, so the first page already has
			// JavaScript and gets the client's page callbacks.
			setDefaultSettings();
			setActionBarSettings(titleParam);
			
			webView.setWebViewClient(client);
			if("image".equals(taskType)) {
				// Escaping keeps characters such as " from breaking out of the src attribute, so "
				// becomes &quot;. A null URL is written as the text "null".
				String safeUrl = urlParam == null ? null : TextUtils.htmlEncode(urlParam);
				String image = "<html><body><img src=\"" + safeUrl + "\" alt=\"URL not found\"></body></html>";
				String mime = "text/html";
				String encoding = "utf-8";
				// The HTML is given as a literal string with no base URL, so the img src must be
				// an absolute URL to resolve.
				webView.loadDataWithBaseURL(null, image, mime, encoding, null);
			} 
			else {
				webView.loadUrl(urlParam);
			}
		}
	}
	
	private void setDefaultSettings() {
		WebSettings webSettings = webView.getSettings();
		// JavaScript must be on for the scripts that ViewTaskWebViewClient runs after each page
		// finishes.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		// Overview mode together with a wide viewport fits the page's full width on screen at
		// first.
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
	}
	
	private void setActionBarSettings(String titleParam) {
		ActionBar actionBar = getActionBar();	
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		// setDisplayOptions replaces every display flag, so after this call only the custom view
		// is shown.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.view_task_action_bar);
		
		// The custom view exists from the setCustomView call above. The title may be null when the
		// intent has no title extra.
		TextView textView = (TextView) actionBar.getCustomView().findViewById(R.id.view_task_action_bar_text);
		textView.setText(titleParam);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.action_bar_menu, menu);
	    
	    MenuItem mi = menu.findItem(R.id.back_menu_item);
	    // The back item is an action view, so its label is set on the text view inside that
	    // layout.
	    TextView tv = (TextView) mi.getActionView().findViewById(R.id.action_bar_back_button_text);
	    tv.setText(backText);
	    
	    final Menu actionMenu = menu;
	    final MenuItem back = menu.findItem(R.id.back_menu_item);
	    
	    // A tap on an action view does not reach onOptionsItemSelected by itself. This listener
	    // forwards it through performIdentifierAction so that both paths lead to returnToApp.
	    back.getActionView().setOnClickListener(new View.OnClickListener() {
	    	@Override
	    	public void onClick(View v) {
	    		actionMenu.performIdentifierAction(back.getItemId(), 0);
	    	}
	    });
	    
	    return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
	    switch (item.getItemId()) {
	    case R.id.back_menu_item:
	    	// Finishing returns to the previous activity. Since the hardware back button does
	    	// nothing, this is the only exit.
	    	returnToApp();
	        return true;
	    default:
	        return super.onOptionsItemSelected(item);
	    }
	}
	
	@Override
	public void onBackPressed() {
		//Disables the back button 
	}
	
	public void returnToApp() {
		finish();
	}
	
	public void showSpinner(final String message) {
		final Activity act = this;
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(spinner == null) {
					spinner = new ProgressDialog(act);
					spinner.setCancelable(false);
				}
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
