/*
 * Drives a login page in a WebView that can evaluate JavaScript directly: small scripts read
 * hidden form values and error text out of the loaded page, and each returned string is stored in
 * an inherited field through a setter looked up by reflection. Values arrive in three groups: the
 * login form fields, the elements of the page that follows the login, and the error message. The
 * setter whose script is queued last in each group also calls the matching base-class step that
 * goes on with the login. Page start and finish events are filtered so the base client sees them
 * as alternating pairs.
 */
package com.ibm.concert.mobile;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.JsonReader;
import android.util.JsonToken;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.io.StringReader;
import java.lang.reflect.Method;

public class LoginWebViewClientKitKatAndAbove extends LoginWebViewClientBase{
	
	//Alternates so that only one page start / page finish pair is passed on to the base client.
	private Boolean isStart = true;
	
	/**
	 * All URL and credential state lives in the base class. This constructor only hands the
	 * arguments to setupUrls and keeps no state of its own.
	 */
	public LoginWebViewClientKitKatAndAbove(Login webAct, String playUrl, String idpRootURL, String loginUsername, String loginPassword) {
		setupUrls(webAct, playUrl, idpRootURL, loginUsername, loginPassword);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		// With the events start, start, finish, finish, only the first start and the first finish
		// reach the base class. The first start turns isStart false, so the second start is
		// dropped; the first finish sets it back to true, so the second finish is dropped. A
		// finish that comes before any start is also dropped.
		if (isStart) {
			super.onPageStarted(view, url, favicon);
			isStart = !isStart;
		}
	}
	
	@Override
	public void onPageFinished(WebView view, String url) {
		if (!isStart) {			
			super.onPageFinished(view, url);
			isStart = !isStart;
		}
	}
	
	/* Functions called when the callbacks are invoked */
	
	public void setIdButton (String idButton) {
		this.idButton = idButton;
	}
	
	public void setGoTo (String goTo) {
		this.gotoString = goTo;
	}
	
	public void setGoToOnFail(String goToOnFail) {
		this.gotoOnFail = goToOnFail;
	}
	
	public void setSunQueryParams(String sunQueryParams) {
		this.sunQueryParamsString = sunQueryParams;
	}
	
	public void setEncoded(String encoded) {
		this.encoded = encoded;
	}

	public void setGxCharset(String gxCharset) {
		this.gxCharset = gxCharset;
		
		// gx_charset is the last of the six form fields queued in getFieldsFromLoginPage, so
		// receiving it is the signal to go on with the login form.
		afterFieldsFromLoginPageWereReceived(currentView);	
	}
	
	public void setErrorMsg(String error) {
		this.loginErrorMsg = error;
		
		// The error message is the only value in its group, so it is passed on at once.
		afterLoginErrorMessageWasReceived();
    }
	
	public void setCsrfToken(String csrfToken) {
		this.csrfToken = csrfToken;
		
		// csrfToken is queued last in getElementsFromWebView, so its arrival starts the next
		// base-class step.
		afterElementsWereReceivedFromWebView(currentView);	
	}
	
	public void setCallbackUrl(String callbackUrl) {
		this.callbackUrl = callbackUrl;
	}

	public void setScName(String scName) {
		this.scName = scName; 
	}
	
	public void setOauthVerifier(String oauthVerifier) {
		this.oAuthVerifier = oauthVerifier;
	}
	
	public void setOauthToken(String oauthToken) {
		this.oAuthToken = oauthToken; 
	}
	
	public void setCode(String code) {
		this.code = code;
	}
	
	/**
	 * Each element is read by id through its value property, and the result is routed to the
	 * setter of the same meaning. getMethod needs each setter to stay public and take exactly one
	 * String. If a lookup throws NoSuchMethodException, the scripts after it are never queued.
	 */
	public void getElementsFromWebView() {
		Class[] parameterTypes = new Class[1];
		parameterTypes[0] = String.class;
		
		try {
			Method setCallbackUrlMethod = LoginWebViewClientKitKatAndAbove.class.getMethod("setCallbackUrl", parameterTypes);
			loadJavascript("(function() { return document.getElementById('callbackUrl').value; })();", setCallbackUrlMethod);
			
			Method setScNameMethod = LoginWebViewClientKitKatAndAbove.class.getMethod("setScName", parameterTypes);
			loadJavascript("(function() { return document.getElementById('scName').value; })();", setScNameMethod);
			
			Method setOauthVerifierMethod = LoginWebViewClientKitKatAndAbove.class.getMethod("setOauthVerifier", parameterTypes);
			loadJavascript("(function() { return document.getElementById('oAuthVerifier').value; })();", setOauthVerifierMethod);
			
			Method setOauthTokenMethod = LoginWebViewClientKitKatAndAbove.class.getMethod("setOauthToken", parameterTypes);
			loadJavascript("(function() { return document.getElementById('oAuthToken').value; })();", setOauthTokenMethod);
			
			Method setCodeMethod = LoginWebViewClientKitKatAndAbove.class.getMethod("setCode", parameterTypes);
			loadJavascript("(function() { return document.getElementById('code').value; })();", setCodeMethod);
			
			Method setCsrfTokenMethod = LoginWebViewClientKitKatAndAbove.class.getMethod("setCsrfToken", parameterTypes);
			loadJavascript("(function() { return document.getElementById('csrfToken').value; })();", setCsrfTokenMethod);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Form fields are read by name, and only the first element with each name is used.
	 */
	public void getFieldsFromLoginPage() {
		Class[] parameterTypes = new Class[1];
		parameterTypes[0] = String.class;
		
		try {
			Method setIdButtonMethod = LoginWebViewClientKitKatAndAbove.class.getMethod("setIdButton", parameterTypes);
			loadJavascript("(function() { return document.getElementsByName('IDButton')[0].value; })();", setIdButtonMethod);
			
			Method setGoToMethod = LoginWebViewClientKitKatAndAbove.class.getMethod("setGoTo", parameterTypes);
			loadJavascript("(function() { return document.getElementsByName('goto')[0].value; })();", setGoToMethod);
			
			Method setGoToOnFailMethod = LoginWebViewClientKitKatAndAbove.class.getMethod("setGoToOnFail", parameterTypes);
			loadJavascript("(function() { return document.getElementsByName('gotoOnFail')[0].value })();", setGoToOnFailMethod);
			
			Method setSunQueryParamsMethod = LoginWebViewClientKitKatAndAbove.class.getMethod("setSunQueryParams", parameterTypes);
			loadJavascript("(function() { return document.getElementsByName('SunQueryParamsString')[0].value })();", setSunQueryParamsMethod);
			
			Method setEncodedMethod = LoginWebViewClientKitKatAndAbove.class.getMethod("setEncoded", parameterTypes);
			loadJavascript("(function() { return document.getElementsByName('encoded')[0].value })();", setEncodedMethod);
			
			Method setGxCharsetMethod = LoginWebViewClientKitKatAndAbove.class.getMethod("setGxCharset", parameterTypes);
			loadJavascript("(function() { return document.getElementsByName('gx_charset')[0].value })();", setGxCharsetMethod);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * innerText is used here, so the visible text of the error element is returned rather than a
	 * form value.
	 */
	public void getLoginErrorMessage() {
		Class[] parameterTypes = new Class[1];
		parameterTypes[0] = String.class;
		
		try {
			Method setErrorMsgMethod = LoginWebViewClientKitKatAndAbove.class.getMethod("setErrorMsg", parameterTypes);
			loadJavascript("(function() { return document.getElementById('errorMsg').innerText; })();", setErrorMsgMethod);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Evaluates javascript in the current view and passes the returned string value back to the java side. 
	 * @param javascript The javascript code to be evaluated. 
	 * @param method The method to be called on this client in case a string value is returned. 
	 */
	private void loadJavascript(String javascript, final Method method) {
		// Inside the anonymous callback, this would mean the callback itself, so the client is
		// captured here to be the target of method.invoke.
		final LoginWebViewClientKitKatAndAbove client = this;
		
		// evaluateJavascript needs KitKat or later, which is what sets this class apart from the
		// below-KitKat client. The result reaches the callback asynchronously, not before this
		// method returns.
		this.currentView.evaluateJavascript(javascript, new ValueCallback<String>() {

			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			@Override
			public void onReceiveValue(final String value) {
				// The result comes back JSON-encoded: a page value abc arrives as "abc" with the
				// quotes. Lenient mode lets the reader accept that lone string at the top level,
				// and nextString then yields abc.
				JsonReader reader = new JsonReader(new StringReader(value));
		        reader.setLenient(true);
		        
		        try {
		        	// Only a string token calls the setter. A null, a number, a boolean, or a
		        	// missing element leaves the field as it was and does not fire any follow-up
		        	// step.
		        	if(reader.peek() != JsonToken.NULL) {
		                if (reader.peek() == JsonToken.STRING) {
		                    String msg = reader.nextString();
		                    if (msg != null) {
		                    	Object parameters[] = new Object[1];
	                            parameters[0] = msg;
	                            
	                            // An exception thrown by the setter, or by a base step it
	                            // triggers, comes back wrapped by invoke and is caught and printed
	                            // below.
	                            method.invoke(client, parameters);
		                    }
		                }
		        	}
		        } catch (Exception e) {
					e.printStackTrace();
				} finally {
		            try {
		              reader.close();
		            } catch (Exception e) {
		              e.printStackTrace();
		            }
		        }
			}
		});
	}
}
