/*
 * Tracks page loads for ViewTask: the spinner is shown when a page starts loading and hidden when
 * it finishes. After each page finishes, scripts hide three page elements by id and turn off text
 * selection, the touch callout, and pointer events for the whole document.
 */
package com.ibm.concert.mobile;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class ViewTaskWebViewClient extends WebViewClient {
	
	private ViewTask webAct;
	
	public ViewTaskWebViewClient(ViewTask webAct) {
		this.webAct = webAct;
	}
	
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		// The empty message keeps the spinner's current text, following showSpinner's rule.
		this.webAct.showSpinner("");
	}
	
	@Override
	public void onPageFinished(WebView view, String url) {
		this.webAct.hideSpinner();
		// Each script is a separate call, so if one id is missing from the page, the other scripts
		// still run.
		ApiWrapper.runJavascript(view, "document.getElementById('masthead').style.display='none';");
		ApiWrapper.runJavascript(view, "document.getElementById('subhead').style.display='none';");
		ApiWrapper.runJavascript(view, "document.getElementById('tabCVToolbar').style.display='none';");
		ApiWrapper.runJavascript(view, "document.documentElement.style.webkitUserSelect='none';");
		ApiWrapper.runJavascript(view, "document.documentElement.style.webkitTouchCallout='none';");
		// With pointer events off, the page no longer reacts to taps or clicks, so its content is
		// for viewing only.
		ApiWrapper.runJavascript(view, "document.documentElement.style.pointerEvents='none';");
	}
}
