/*
 * Robolectric tests of Login, which shows the concert URL in a web view, lets other pages load
 * inside that same view, and on returning to the concert URL finishes with RESULT_OK and one
 * string extra per cookie held for that URL. A cookie set before startup must not reach the
 * result. A second test drives LoginWebViewClientBelowKitKat directly, capturing what it posts, to
 * check the form encoding of credentials and the token; a third checks that only the action bar
 * back item closes the screen.
 */
package com.ibm.concert.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	private static final String CONCERT = "https://server.example.com/app";
	private Login login;
	private WebView webView;

	@Before
	public void startLogin() {
		// A cookie that exists before startup; the first test asserts it is absent from the
		// result.
		CookieManager.getInstance().setCookie(CONCERT + "/", "stale=1");
		Intent intent = new Intent().putExtra("concertURL", CONCERT)
				.putExtra("loginTitle", "Sign in").putExtra("backText", "Back");
		login = Robolectric.buildActivity(Login.class, intent).setup().get();
		webView = (WebView) login.findViewById(R.id.login);
	}

	@Test
	public void showsTheLoginPageAndReturnsTheCookiesOnTheRedirect() {
		assertEquals(CONCERT, shadowOf(webView).getLastLoadedUrl());
		TextView title = (TextView) login.getActionBar().getCustomView().findViewById(R.id.view_task_action_bar_text);
		assertEquals("Sign in", title.getText().toString());

		WebViewClient client = shadowOf(webView).getWebViewClient();
		// Returning true means the client handled the identity provider URL itself by loading it
		// into the same web view.
		assertTrue(client.shouldOverrideUrlLoading(webView, "https://idp.example.com/login"));
		assertEquals("https://idp.example.com/login", shadowOf(webView).getLastLoadedUrl());
		assertFalse(login.isFinishing());

		// Parsing cases: spaces around name and value are trimmed, a value containing = signs is
		// kept whole, and a cookie with no = yields an empty string.
		CookieManager.getInstance().setCookie(CONCERT + "/", " JSESSIONID = abc ");
		CookieManager.getInstance().setCookie(CONCERT + "/", "token=dGVzdA==");
		CookieManager.getInstance().setCookie(CONCERT + "/", "flag");
		// Reaching the concert URL again is not overridden and ends the login with the collected
		// cookies.
		assertFalse(client.shouldOverrideUrlLoading(webView, CONCERT + "/"));

		ShadowActivity shadow = shadowOf(login);
		assertTrue(login.isFinishing());
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		Intent result = shadow.getResultIntent();
		assertEquals("abc", result.getStringExtra("JSESSIONID"));
		assertEquals("dGVzdA==", result.getStringExtra("token"));
		assertEquals("", result.getStringExtra("flag"));
		assertEquals(null, result.getStringExtra("stale"));
	}

	@Test
	public void identityProviderSignInEncodesTheCredentialsAndKeepsTheWholeToken() {
		final String[] posted = new String[1];
		// Overrides postUrl to record the URL and body instead of sending them.
		WebView view = new WebView(login) {
			@Override
			public void postUrl(String url, byte[] postData) {
				posted[0] = url + " " + new String(postData);
			}
		};
		LoginWebViewClientBelowKitKat client = new LoginWebViewClientBelowKitKat(login, CONCERT,
				"https://idp.example.com", "a+b@example.com", "p&ss%1");
		// Pointing lastLoadedUrl at the SSORedirect page makes
		// afterFieldsFromLoginPageWereReceived post the sign-in form.
		client.lastLoadedUrl = "https://idp.example.com/sso/SSORedirect/metaAlias/idp";
		client.afterFieldsFromLoginPageWereReceived(view);
		assertTrue(posted[0], posted[0].startsWith("https://idp.example.com/sso/UI/Login IDToken1=a%2Bb%40example.com&IDToken2=p%26ss%251&"));

		client.currentView = view;
		client.executeEmail();
		assertTrue(shadowOf(view).getLastLoadedUrl().endsWith("/execute?emailAddress=a%2Bb%40example.com"));

		// The csrfToken in the finishRedirect body comes from this cookie, and its trailing =
		// signs must survive.
		CookieManager.getInstance().setCookie("https://idp.example.com/", "token=dGVzdA==");
		client.executeRememberMe("https://idp.example.com/");
		assertTrue(posted[0], posted[0].endsWith("/finishRedirect csrfToken=dGVzdA==&rememberMe=true"));
	}

	@Test
	public void backItemClosesWithoutResultAndBackKeyDoesNothing() {
		// The hardware back key is ignored.
		login.onBackPressed();
		assertFalse(login.isFinishing());
		View bar = login.getWindow().getDecorView();
		assertEquals("Back", ((TextView) bar.findViewById(R.id.action_bar_back_button_text)).getText().toString());
		// Only the action bar back button closes Login, and it returns RESULT_CANCELED.
		bar.findViewById(R.id.action_bar_back_button).performClick();
		assertTrue(login.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(login).getResultCode());
	}
}
