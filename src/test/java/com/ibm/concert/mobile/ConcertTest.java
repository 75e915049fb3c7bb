/*
 * Robolectric tests of the app's entry points. The package's launch intent must name Concert, and
 * once Concert is set up its web view must have loaded the main web file, which must also exist
 * among the packaged assets; a second test checks that both services are declared and can be
 * created.
 */
package com.ibm.concert.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConcertTest {

	@Test
	public void launcherLoadsTheMainWebFileOnceInitCompletes() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.ibm.concert.mobile");
		assertEquals(Concert.class.getName(), launch.getComponent().getClassName());
		Concert concert = Robolectric.buildActivity(Concert.class, launch).setup().get();
		// Takes the first child of the content frame, so this breaks if anything is ever placed
		// ahead of the web view there.
		WebView webView = (WebView) ((ViewGroup) concert.findViewById(android.R.id.content)).getChildAt(0);
		String mainFile = concert.getWebMainFilePath();
		assertEquals(mainFile, shadowOf(webView).getLastLoadedUrl());
		assertNotNull(concert.getAssets().open(mainFile.replace("file:///android_asset/", "")));
	}

	@Test
	public void servicesAreDeclaredAndStart() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// getServiceInfo throws NameNotFoundException for a service missing from the manifest, so
		// these lines fail the test without an assert.
		context.getPackageManager().getServiceInfo(new ComponentName(context, ForegroundService.class), 0);
		context.getPackageManager().getServiceInfo(new ComponentName(context, GCMIntentService.class), 0);
		assertNotNull(Robolectric.buildService(ForegroundService.class).create().get());
		assertNotNull(Robolectric.buildService(GCMIntentService.class).create().get());
	}
}
