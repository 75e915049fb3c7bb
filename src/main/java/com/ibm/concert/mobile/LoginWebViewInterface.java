/*
 * Exposes methods that page JavaScript calls on older WebViews, which lack evaluateJavascript.
 * Each method copies one value into a field of the below-KitKat client. getCode, getGxCharset and
 * getLoginErrorMsg close their groups, and they then post the client's next login step to the UI
 * thread. These methods are called on a WebView background thread, not the UI thread, so the
 * posting is needed before the next step can touch the view.
 */
package com.ibm.concert.mobile;

import android.webkit.JavascriptInterface;

public class LoginWebViewInterface {
	LoginWebViewClientBelowKitKat webViewClient;

	LoginWebViewInterface(LoginWebViewClientBelowKitKat webViewClient)
	{
		this.webViewClient = webViewClient;
	}
	
	@JavascriptInterface
	public void getIDToken(String idToken) {
		webViewClient.authEmail = idToken;
	}
	
	@JavascriptInterface
	public void getCsrfToken(String csrfToken) {
		webViewClient.csrfToken = csrfToken;
	}
	
	@JavascriptInterface
	public void getCallbackUrl(String callbackUrl) {
		webViewClient.callbackUrl = callbackUrl;
	}
	
	@JavascriptInterface
	public void getScName(String scName) {
		webViewClient.scName = scName;
	}
	
	@JavascriptInterface
	public void getOAuthVerifier(String oAuthVerifier) {
		webViewClient.oAuthVerifier = oAuthVerifier;
	}
	
	@JavascriptInterface
	public void getOAuthToken(String oAuthToken) {
		webViewClient.oAuthToken = oAuthToken;
	}
	
	@JavascriptInterface
	public void getCode(String code) {
		webViewClient.code = code;
		
		// The code is the last element of its group. The follow-up is posted to the UI thread
		// because it works with the WebView, which must not be used from this bridge thread.
		webViewClient.webAct.runOnUiThread(new Runnable() {
			public void run() {
				webViewClient.afterElementsWereReceivedFromWebView(webViewClient.currentView);	
			}
		
		});
	}
	
	@JavascriptInterface
	public void getIdButton(String idButton)
	{
		webViewClient.idButton = idButton;
	}

	@JavascriptInterface
	public void getGotoString(String gotoStr)
	{
		webViewClient.gotoString = gotoStr;
	}

	@JavascriptInterface
	public void getGotoOnFail(String gotoOnFail)
	{
		webViewClient.gotoOnFail = gotoOnFail;
	}

	@JavascriptInterface
	public void getSunQueryParamsString(String sunQueryParamsStringStr)
	{
		webViewClient.sunQueryParamsString = sunQueryParamsStringStr;
	}

	@JavascriptInterface
	public void getEncoded(String encodedStr)
	{
		webViewClient.encoded = encodedStr;
	}

	@JavascriptInterface
	public void getGxCharset(String gxCharsetStr)
	{
		webViewClient.gxCharset = gxCharsetStr;

		// gx_charset closes the group of login form fields, so the form step is posted to the UI
		// thread from here.
		webViewClient.webAct.runOnUiThread(new Runnable() {
			public void run() {
				webViewClient.afterFieldsFromLoginPageWereReceived(webViewClient.currentView);	
			}
		
		});
	}
	
	@JavascriptInterface
	public void getLoginErrorMsg(String errorMsg) 
	{
		webViewClient.loginErrorMsg = errorMsg;

		// The error text is passed on at once. It is posted to the UI thread like the other
		// follow-ups.
		webViewClient.webAct.runOnUiThread(new Runnable() {
			public void run() {
				webViewClient.afterLoginErrorMessageWasReceived();		
			}
		
		});
	}
}
