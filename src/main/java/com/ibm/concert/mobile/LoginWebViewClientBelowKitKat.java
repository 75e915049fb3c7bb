/*
 * Scrapes the login and redirect pages by loading javascript: URLs. Each URL reads one DOM value
 * and passes it to a method of window.ConcertAndroid; the base class drives the login sequence.
 */
package com.ibm.concert.mobile;

public class LoginWebViewClientBelowKitKat extends LoginWebViewClientBase {

	public LoginWebViewClientBelowKitKat(Login webAct, String playBaseUrl, String idpBaseUrl, String username, String password)
	{
		setupUrls(webAct, playBaseUrl, idpBaseUrl, username, password);
	}
	
	public LoginWebViewClientBelowKitKat(Login webAct, String playBaseUrl)
	{
		setupUrls(webAct, playBaseUrl);
	}
	
	// Used to retrieve elements from the Web View DOM through javascript: urls
	@Override
	public void getElementsFromWebView() {
		// Load elements associated with CallbackUrl on the redirect page
		this.currentView.loadUrl("javascript:window.ConcertAndroid.getCsrfToken(document.getElementById('csrfToken').value)");
		// Each script runs asynchronously, so the fields fill in one at a time after this method
		// returns.
		this.currentView.loadUrl("javascript:window.ConcertAndroid.getCallbackUrl(document.getElementById('callbackUrl').value)");
		this.currentView.loadUrl("javascript:window.ConcertAndroid.getScName(document.getElementById('scName').value)");
		this.currentView.loadUrl("javascript:window.ConcertAndroid.getOAuthVerifier(document.getElementById('oAuthVerifier').value)");
		this.currentView.loadUrl("javascript:window.ConcertAndroid.getOAuthToken(document.getElementById('oAuthToken').value)");
		this.currentView.loadUrl("javascript:window.ConcertAndroid.getCode(document.getElementById('code').value)");
	}
	
	@Override
	public void getFieldsFromLoginPage() {
		// Load elements IDs associated with Login Page Body
		this.currentView.loadUrl("javascript:window.ConcertAndroid.getIdButton(document.getElementsByName('IDButton')[0].value)");
		// [0] reads the first element with that name. If none exists, reading .value throws and
		// that value is never delivered.
		this.currentView.loadUrl("javascript:window.ConcertAndroid.getGotoString(document.getElementsByName('goto')[0].value)");
		this.currentView.loadUrl("javascript:window.ConcertAndroid.getGotoOnFail(document.getElementsByName('gotoOnFail')[0].value)");
		this.currentView.loadUrl("javascript:window.ConcertAndroid.getSunQueryParamsString(document.getElementsByName('SunQueryParamsString')[0].value)");
		this.currentView.loadUrl("javascript:window.ConcertAndroid.getEncoded(document.getElementsByName('encoded')[0].value)");
		this.currentView.loadUrl("javascript:window.ConcertAndroid.getGxCharset(document.getElementsByName('gx_charset')[0].value)");
	}
	
	@Override
	public void getLoginErrorMessage() {
		// innerText gives the rendered text of the errorMsg element; a page without that element
		// delivers nothing.
		this.currentView.loadUrl("javascript:window.ConcertAndroid.getLoginErrorMsg(document.getElementById('errorMsg').innerText)");
	}
	
}
