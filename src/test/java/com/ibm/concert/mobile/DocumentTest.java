/*
 * Robolectric tests of document viewing against a local HTTP server that serves a small PDF,
 * recording the Cookie header it receives, and a route that drops the connection mid-body.
 * OpenDoc, and ViewTask with taskType doc, are started against it, and awaitChooser pumps the main
 * looper while their download runs on another thread. The saved file, the chooser intent and the
 * forwarded cookie are then checked. Failed downloads must end with the activity finishing, its
 * dialog closed and a toast carrying the cannotOpenFileMessage extra.
 */
package com.ibm.concert.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.CookieManager;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DocumentTest {
	private HttpServer server;
	private String base;
	/**
	 * Written on the server thread when the report route is hit and read by the test afterwards;
	 * stays null if the request never arrives.
	 */
	private String cookieSeen;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the OS pick a free port; base is built from the bound address once the
		// server has started.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/docs/report.pdf", exchange -> {
			cookieSeen = exchange.getRequestHeaders().getFirst("Cookie");
			byte[] body = "%PDF-1.4 report".getBytes("UTF-8");
			exchange.getResponseHeaders().set("Content-Type", "application/pdf");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.createContext("/docs/cut.pdf", exchange -> {
			// A length of 0 selects a chunked body, so throwing after four bytes leaves the
			// response unterminated and the client sees a download cut short rather than an error
			// status.
			exchange.sendResponseHeaders(200, 0);
			exchange.getResponseBody().write("%PDF".getBytes("UTF-8"));
			exchange.getResponseBody().flush();
			throw new IOException("connection dropped");
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
		// Supplies the four message extras that the assertions match against, such as Open with
		// for the chooser title and Cannot open for the failure toast.
		intent.putExtra("loadingDocMessage", "Loading").putExtra("selectAppMessage", "Open with")
				.putExtra("appNotFoundMessage", "No app").putExtra("cannotOpenFileMessage", "Cannot open");
		return Robolectric.buildActivity(type, intent).setup();
	}

	// Idles the main looper until the download thread has started the chooser or finished the activity
	private Intent awaitChooser(Activity activity) throws InterruptedException {
		// Polls up to 500 times with 10 ms sleeps, about five seconds, and stops early once the
		// activity is finishing; a null result means no chooser was started.
		for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent started = shadowOf(activity).getNextStartedActivity();
			if (started != null) {
				return started;
			}
			Thread.sleep(10);
		}
		// One last idle so that whatever the finishing activity queued on the main thread, which
		// the callers then check, has run.
		shadowOf(Looper.getMainLooper()).idle();
		return null;
	}

	private void assertChooserForTheSavedFile(Intent chooser) throws Exception {
		assertNotNull(chooser);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Open with", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		assertEquals("report.pdf", view.getData().getLastPathSegment());
		// The viewer intent must point at a local file holding exactly the bytes the server sent.
		assertEquals("%PDF-1.4 report", new String(Files.readAllBytes(new File(view.getData().getPath()).toPath()), "UTF-8"));
		// Proves that the download request carried the cookie set in CookieManager for the
		// server's URL.
		assertEquals("session=42", cookieSeen);
	}

	@Test
	public void openDocDownloadsTheFileAndOffersItToAViewer() throws Exception {
		CookieManager.getInstance().setCookie(base, "session=42");
		ActivityController<OpenDoc> controller = start(OpenDoc.class, new Intent().putExtra("url", base + "/docs/report.pdf"));
		OpenDoc openDoc = controller.get();
		// Back during the download must not finish the activity, or awaitChooser would return null
		// and the chooser check would fail.
		openDoc.onBackPressed();
		assertChooserForTheSavedFile(awaitChooser(openDoc));
		// After offering the chooser, OpenDoc must be finishing by the time it is paused.
		controller.pause();
		assertTrue(openDoc.isFinishing());
	}

	@Test
	public void openDocToastsAndClosesWhenTheDownloadFails() throws Exception {
		// No context is registered for missing.pdf, so the server answers 404.
		OpenDoc openDoc = start(OpenDoc.class, new Intent().putExtra("url", base + "/docs/missing.pdf")).get();
		assertEquals(null, awaitChooser(openDoc));
		assertTrue(openDoc.isFinishing());
		assertEquals("Cannot open", ShadowToast.getTextOfLatestToast());

		ShadowToast.reset();
		openDoc = start(OpenDoc.class, new Intent().putExtra("url", base + "/docs/cut.pdf")).get();
		assertEquals(null, awaitChooser(openDoc));
		assertTrue(openDoc.isFinishing());
		// The dialog must be closed on a cut-off download too, not left showing over the finishing
		// activity.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("Cannot open", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void docTaskDownloadsTheFileAndOffersItToAViewer() throws Exception {
		CookieManager.getInstance().setCookie(base, "session=42");
		// ViewTask with taskType doc must take the same path as OpenDoc, forwarded cookie and
		// chooser included.
		ViewTask task = start(ViewTask.class, new Intent().putExtra("taskType", "doc")
				.putExtra("url", base + "/docs/report.pdf")).get();
		assertChooserForTheSavedFile(awaitChooser(task));
	}
}
