/*
 * Runs a JavaScript string in a WebView. On KitKat and later it uses evaluateJavascript. Older
 * versions load the script as a javascript: URL instead.
 */
package com.ibm.concert.mobile;

import android.annotation.TargetApi;
import android.os.Build;
import android.webkit.WebView;

public class ApiWrapper
{
    public static void runJavascript(WebView webView, String script)
    {
        // Run javascript using optimal api based on android version
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            runJavascriptKitKatPlus(webView, script);
        } else {
            runJavascriptPreKitKat(webView, script);
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static void runJavascriptKitKatPlus(WebView webView, String script)
    {
        // Passing a null callback discards whatever the script returns.
        webView.evaluateJavascript(script, null);
    }

    private static void runJavascriptPreKitKat(WebView webView, String script)
    {
        // The scheme prefix makes the WebView run the script inside the current page instead of
        // navigating away.
        webView.loadUrl("javascript:" + script);
    }
}
