/*
 * Robolectric tests of ViewTask. A task page loads its URL in a web view under a custom action bar
 * title, shows a spinner dialog between page start and finish, then runs script that disables
 * pointer events. An image task instead renders an HTML page whose img tag carries the URL with
 * its quote escaped.
 */
package com.ibm.concert.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ViewTaskTest {

	/**
	 * taskType selects the display mode, task or image here; title and backText fill the action
	 * bar.
	 */
	private ViewTask start(String taskType, String url) {
		Intent intent = new Intent().putExtra("title", "Task 7").putExtra("url", url)
				.putExtra("taskType", taskType).putExtra("backText", "Back");
		return Robolectric.buildActivity(ViewTask.class, intent).setup().get();
	}

	@Test
	public void taskPageShowsSpinnerWhileLoadingThenHidesPageChrome() {
		ViewTask task = start("task", "https://server.example.com/task/7");
		WebView webView = (WebView) task.findViewById(R.id.viewtask);
		assertEquals("https://server.example.com/task/7", shadowOf(webView).getLastLoadedUrl());
		TextView title = (TextView) task.getActionBar().getCustomView().findViewById(R.id.view_task_action_bar_text);
		assertEquals("Task 7", title.getText().toString());

		WebViewClient client = shadowOf(webView).getWebViewClient();
		client.onPageStarted(webView, "https://server.example.com/task/7", null);
		// Runs queued main-thread work so the dialog state is settled before the check.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog spinner = ShadowDialog.getLatestDialog();
		assertTrue(spinner.isShowing());
		client.onPageFinished(webView, "https://server.example.com/task/7");
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(spinner.isShowing());
		// Setting pointerEvents to none makes the loaded page ignore taps, leaving it view-only.
		assertEquals("document.documentElement.style.pointerEvents='none';",
				shadowOf(webView).getLastEvaluatedJavascript());

		// The back menu item must finish the task.
		shadowOf(task).clickMenuItem(R.id.back_menu_item);
		assertTrue(task.isFinishing());
	}

	@Test
	public void imageTaskShowsTheEscapedUrlAsItsImage() {
		ViewTask task = start("image", "https://server.example.com/a\"b.png");
		WebView webView = (WebView) task.findViewById(R.id.viewtask);
		String page = shadowOf(webView).getLastLoadDataWithBaseURL().data;
		// The double quote in the URL must appear as &quot; so it cannot end the src attribute
		// early.
		assertTrue(page, page.contains("<img src=\"https://server.example.com/a&quot;b.png\""));
	}
}
