/*
 * Shows the login web page and returns the resulting cookies to the caller as result extras.
 * onCreate clears all cookies, reads the URL and UI text from the starting intent, configures the
 * WebView and action bar, and installs a client that watches for the return to the app URL. That
 * client passes the cookie map to returnToApp, which sets RESULT_OK and finishes. The action-bar
 * back item finishes without a result, so the caller gets RESULT_CANCELED.
 */
package com.ibm.concert.mobile;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

// Defines the display for the initial login screen, where the user enters username/password
public class Login extends Activity {
	
	private WebView webView;
	private String loginTitle;
	private String backText;
	private String loadingText;
	private MenuItem backButton;
	private ProgressDialog spinner;
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Clear any existing cookies. This "logs out" of the application
		CookieSyncManager.createInstance(this); 
		CookieManager cookieManager = CookieManager.getInstance();
		// Clearing first ensures the cookies collected at the end come only from this login.
		cookieManager.removeAllCookie();
		
		setContentView(R.layout.login);
		
		String concertURL = getIntent().getStringExtra("concertURL");
		loginTitle = getIntent().getStringExtra("loginTitle");
		backText = getIntent().getStringExtra("backText");

		// Setup browser settings
		webView = (WebView) findViewById(R.id.login);
		// The page starts at 70 percent zoom.
		webView.setInitialScale(70);
		setDefaultSettings();
		setActionBarSettings();
		
		// Prevent ui being asked to remember login credentials
		if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2){
			// Cannot set to 'deny', but this will prevent the dialogue from displaying on devices < 19
			webView.getSettings().setSavePassword(false);
		}
		
		// This will allow us to detect a redirect back to the web-app
		webView.setWebViewClient(new LoginWebViewClientBelowKitKat(this, concertURL));
		
		// The client gets only the app URL. Completion is therefore a navigation to concertURL
		// plus a trailing slash.
		webView.loadUrl(concertURL);
	}
	
	private void setDefaultSettings(){
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
	}
	
	private void setActionBarSettings() {
		
		// Set action-bar UI
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		// Reuses the view-task action bar layout to show loginTitle as a custom title.
		actionBar.setCustomView(R.layout.view_task_action_bar);
		TextView actionBarTextView = (TextView) actionBar.getCustomView().findViewById(R.id.view_task_action_bar_text);
		actionBarTextView.setText(loginTitle);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// Get menu - has a back button in it
		getMenuInflater().inflate(R.menu.action_bar_menu, menu);
		
		// Get back button text object and set to provided value
		MenuItem mi = menu.findItem(R.id.back_menu_item);
		TextView tv = (TextView) mi.getActionView().findViewById(R.id.action_bar_back_button_text);
		tv.setText(backText);
		
		// Add click listener for the back button
		final Menu m = menu;
		final MenuItem back = menu.findItem(R.id.back_menu_item);
		// Tapping a menu item with an action view does not reach onOptionsItemSelected. This
		// listener forwards the click through performIdentifierAction so the back handling there
		// runs.
		back.getActionView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m.performIdentifierAction(back.getItemId(), 0);
			}
		});
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		boolean result;
		if(item.getItemId() == R.id.back_menu_item)
		{
			// Back button has been pressed - return to the app
			returnToApp();
			result = true;
		}
		else
		{
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	
	/**
	 * Left empty so the hardware back key does nothing; only the action-bar back item leaves this
	 * screen.
	 */
	@Override
	public void onBackPressed(){

	}
	
	// Return the provided data to the calling activity and finish
	public void returnToApp(HashMap<String,String> dataList){
		// Keys and values are trimmed because cookie names after the first keep the space that
		// follows each semicolon.
		Intent returnData = new Intent();
		
		for(Map.Entry<String,String> item : dataList.entrySet()){
			returnData.putExtra(item.getKey().trim(), item.getValue().trim());
		}
		
		setResult(Activity.RESULT_OK, returnData);
		returnToApp();
	}
	
	// Finish the activity
	private void returnToApp(){
		// Without a prior setResult call, the caller receives RESULT_CANCELED.
		this.finish();
	}
	
	private void showSpinner(){
		// The dialog is created at most once per activity. hideSpinner dismisses it but leaves the
		// field set.
		if(this.spinner == null){
			this.spinner = ProgressDialog.show(this, "", loadingText, false, false);
		}
	}
	
	private void hideSpinner(){
		if(this.spinner != null)
		{
			this.spinner.dismiss();
		}
	}
}
