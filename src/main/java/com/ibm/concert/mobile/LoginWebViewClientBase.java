/*
 * Drives a WebView through an identity-provider login and detects when navigation returns to the
 * app URL. Subclass methods scrape page values into the public fields. The after* methods then
 * post the credentials to the login endpoint and the OAuth authorization form. When a navigation
 * targets playUrl, its cookies go as a map to Login.returnToApp, which ends the activity.
 */
package com.ibm.concert.mobile;

import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;

import org.apache.http.util.EncodingUtils;

public class LoginWebViewClientBase extends WebViewClient {
	// Tracks the current state of the id provider login process
	protected enum loginState {
		BEGIN,
		EXECUTE_EMAIL,
		WAITING_FOR_REMEMBER_ME,
		REMEMBER_ME,
		FINISH_REDIRECT,
		OAUTH,
		END
	};
	
	protected Login webAct;

	protected loginState currentState = loginState.BEGIN;
	
	// Urls that are being used
	protected String playUrl;
	protected String idpRootURL;
	protected String idpOAuthURL;
	protected String idpRememberMeURL;
	protected String theEndUrl;
	protected String lastLoadedUrl;
	protected String camUrl;
	
	// Email address used for the federated identity request
	public String authEmail;
	
	// Login Data
	protected String loginUsername;
	protected String loginPassword;
	protected HashMap<String,String> returnDataList;
	protected String tokenCookieValue;
	
	// Web view elements from login page
	public String idButton;
	/**
	 * None of the page fields here or below are assigned in this class. They must be filled before
	 * the matching after* method reads them; a null one is concatenated as the text null.
	 */
	public String gotoString;
	public String gotoOnFail;
	public String sunQueryParamsString;
	public String encoded;
	public String gxCharset;

	// Web view elements from redirect page
	public String csrfToken;
	public String callbackUrl;
	public String scName;
	public String oAuthVerifier;
	public String oAuthToken;
	public String code;
	
	// Login error message, if there is one
	public String loginErrorMsg;
	
	/**
	 * executeEmail, executeRememberMe and the subclass scraping methods all use this view, so it
	 * must be set first.
	 */
	protected WebView currentView;
	
	protected void setupUrls(Login webAct, String playBaseUrl, String idpBaseUrl, String username, String password) {
		// Set the URLs for the various requests that need to be made in the idp login sequence
		this.webAct = webAct;
		this.playUrl= playBaseUrl + "/"; 
		this.idpRootURL = idpBaseUrl;
		this.loginUsername = username;
		this.loginPassword = password;
		
		this.idpOAuthURL= idpRootURL + "/manage/oauth2/authorize";
		this.idpRememberMeURL = idpRootURL + "/manage/account/public/federatedIdentity/redirect";
		this.theEndUrl= playBaseUrl + "/oauth";
		this.camUrl= playBaseUrl + "/cam";
	}
	
	/**
	 * Only webAct and playUrl are set; the IdP URLs and credentials stay null, so only completion
	 * detection works.
	 */
	protected void setupUrls(Login webAct, String playBaseUrl) {
		// Set the URLs for the various requests that need to be made in the idp login sequence
		this.webAct = webAct;
		this.playUrl = playBaseUrl + "/"; 
	}
	
	/**
	 * Returning true means the explicit loadUrl is the only load. A URL exactly equal to playUrl,
	 * trailing slash included, counts as success: cookies go to Login and false lets the WebView
	 * load it.
	 */
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		boolean loadPage = true;
		
		// Determine if the post is returning while auth still in progress
		if(!this.playUrl.equals(url)) {
			// All conditions else result in a load url
			view.loadUrl(url);
		}
		else {
			// We have determined that this is success
			this.returnToApp(url);
			loadPage = false;
		}

		return(loadPage);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		return;
	}
	
	@Override
	public void onPageFinished(WebView view, String url) {
		return;
	}

	public void getElementsFromWebView() {
		return;
	}

	public void getFieldsFromLoginPage() {
		return;
	}
	
	public void getLoginErrorMessage() {
		return;
	}

	public void afterFieldsFromLoginPageWereReceived(WebView view) {
		// Post the login form fields to the login endpoint
		
		// Assemble postUrl and postData
		int indexOfString = lastLoadedUrl.indexOf("/SSORedirect/metaAlias");
		String postUrl= lastLoadedUrl.substring(0, indexOfString) + "/UI/Login";
	      
		// Build post data
		String postData = "IDToken1=" + Uri.encode(loginUsername) + "&IDToken2=" + Uri.encode(loginPassword)
				+ "&IDButton=" + idButton + "&goto=" + gotoString
				+ "&gotoOnFail=" + gotoOnFail
				+ "&SunQueryParamsString=" + sunQueryParamsString + "&encoded=" + encoded
				+ "&gx_charset=" + gxCharset;
		
		byte[] postBytes = EncodingUtils.getBytes(Uri.parse(postData).toString(), "BASE64");
		
		// Attempt an Asynchronous method
		view.postUrl(postUrl, postBytes);

		// Set the email to authenticate with
		this.authEmail= loginUsername;
		this.currentState= loginState.EXECUTE_EMAIL;
	}

	public void afterLoginErrorMessageWasReceived() {
		// Save the error message
		if (loginErrorMsg != null) {
			// With no message, nothing changes. With one, the state resets to BEGIN and the text
			// goes back under the key errorMsg.
			returnDataList = new HashMap<String,String>();
			returnDataList.put("errorMsg", loginErrorMsg);
			this.currentState = loginState.BEGIN;

			webAct.returnToApp(returnDataList);

		}
	}

	public void afterElementsWereReceivedFromWebView(WebView webView) {
		// Prepare for end of login process
		if ( (this.csrfToken != null) && (this.callbackUrl != null)) {
			// Build postUrl and postData
			String postUrl = this.idpRootURL + "/manage/oauth2/authorize/allow";
			// The form is posted only when csrfToken and callbackUrl were found, but the state
			// advances either way.
			String postData = "csrfToken=" + this.csrfToken + "&callbackUrl=" + this.callbackUrl
					+ "&scName=" + this.scName + "&oAuthVerifier=" + this.oAuthVerifier
					+ "&oAuthToken=" + this.oAuthToken + "&code=" + this.code;

			byte[] postBytes = EncodingUtils.getBytes(postData, "BASE64"); 

			// Attempt an Asynchronous method
			webView.postUrl(postUrl, postBytes);
		}
		
		incrementCurrentState();
	}
	
	protected void executeEmail() {
		currentView.loadUrl(idpRootURL + "/manage/account/public/federatedIdentity/execute"
				+ "?emailAddress=" + Uri.encode(this.authEmail));

		incrementCurrentState();
	}
	
	protected void executeRememberMe(String url) {
		tokenCookieValue= getCookieValue(url, "token");

		// Build postUrl and postData
		String postUrl= idpRootURL + "/manage/account/public/federatedIdentity/finishRedirect";
		String postData= "csrfToken=" + this.tokenCookieValue + "&rememberMe=true";

		byte[] postBytes = EncodingUtils.getBytes(postData, "BASE64"); 

		// Attempt an Asynchronous method
		currentView.postUrl(postUrl, postBytes);
		
		incrementCurrentState();
	}

	protected void returnToApp(String url){
		// The map is built from the cookies of playUrl, not of the url argument.
		this.returnDataList = getCookieList(url);
		webAct.returnToApp(returnDataList);
	}
	
	private String getCookieValue(String url, String cookieName){
		String cookieValue = null;
		CookieManager cm = CookieManager.getInstance();
		// Takes the first entry containing cookieName as a substring and splits at the first '='
		// only. For a=1; token=ab=c the result is ab=c; with no match it is null.
		String[] cookieList = cm.getCookie(url).split("[;]");
		for(String cookie : cookieList){
			if(cookie.contains(cookieName)){
				String[] nameValuePair = cookie.split("[=]", 2);
				cookieValue = nameValuePair.length > 1 ? nameValuePair[1] : "";
				break;
			}
		}
		
		return cookieValue;
	}
	
	private HashMap<String,String> getCookieList(String url){
		HashMap<String,String> cookieMap = new HashMap<String,String>();
		CookieManager cm = CookieManager.getInstance();
		String[] cookieList = cm.getCookie(this.playUrl).split("[;]");
		// Names after the first keep a leading space, so a=1; b=2 gives the keys a and ' b'. An
		// entry without '=' maps to an empty value.
		for(String s : cookieList) {
			String[] nameValuePair = s.split("[=]", 2);
			String cookieName = nameValuePair[0];
			String cookieValue = nameValuePair.length > 1 ? nameValuePair[1] : "";
			
			cookieMap.put(cookieName, cookieValue);
		}
		return cookieMap;
	}

	protected void incrementCurrentState() {
		// Advances one constant, e.g. EXECUTE_EMAIL (ordinal 1) to WAITING_FOR_REMEMBER_ME (2).
		// Calling it at END indexes past the array and throws.
		this.currentState= loginState.values()[this.currentState.ordinal() + 1];
	}

}
