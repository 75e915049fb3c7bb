/*
 * Downloads a document with the WebView's cookies, saves it to the root of external storage and
 * opens it through an app chooser. The host activity must be an OpenDoc or a ViewTask, which shows
 * a spinner around the download and is finished on any failure. The message map supplies every
 * text shown to the user.
 */
package com.ibm.concert.mobile;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.webkit.CookieManager;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

public class FileDownloader implements Runnable
{
	private final String url;
	private final Map<String, String> messages;
	private final Activity myActivity;

	public FileDownloader(String url, Map<String, String> messages, Activity myActivity)
	{
		this.url = url;
		this.messages = messages;
		this.myActivity = myActivity;
	}

	@Override
	public void run()
	{
		Intent intent = null;
		try
		{
			// Any activity that is not an OpenDoc is cast to ViewTask.
			if (myActivity instanceof OpenDoc) ((OpenDoc)myActivity).showSpinner(messages.get("loadingDocMessage")); else ((ViewTask)myActivity).showSpinner(messages.get("loadingDocMessage"));

			// Load CookieManager
			CookieManager cookieManager = CookieManager.getInstance();

			// Get cookies and URL connection object
			String cookie = cookieManager.getCookie(url);
			URL urlObj = new URL(url);

			// Get the file name
			String fileFullName = url.substring(url.lastIndexOf("/")+1);

			// Open URL connection to the file
			URLConnection urlConnection = urlObj.openConnection();

			// Build request
			urlConnection.setRequestProperty("Cookie", cookie);

			InputStream in;
			try {
				// Get file
				in = urlConnection.getInputStream();
			}
			catch(Exception e) {
				// A failure to open the stream ends the same way as the outer catch: the spinner
				// is hidden, a toast is posted to the UI thread and the activity finishes.
				e.printStackTrace();
				System.out.println("Error message: " + messages.get("cannotOpenFileMessage"));
				if (myActivity instanceof OpenDoc) ((OpenDoc)myActivity).hideSpinner(); else ((ViewTask)myActivity).hideSpinner();
				myActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(myActivity, messages.get("cannotOpenFileMessage"), Toast.LENGTH_LONG).show();
					}
				});
				myActivity.finish();
				return;
			}

			ByteArrayOutputStream tmpOut;
			int contentLength = urlConnection.getContentLength();
			// getContentLength returns -1 when the size is unknown, so the buffer starts at 15000
			// bytes and grows as needed.
			if (contentLength != -1) {
				tmpOut = new ByteArrayOutputStream(contentLength);
			} else {
				tmpOut = new ByteArrayOutputStream(15000);
			}

			//Write bytes from the input stream to the output stream.
			byte[] buf = new byte[512];
			// Copies in 512-byte chunks until read returns -1, so the whole file is held in memory
			// before anything is written.
			while (true) {
				int len = in.read(buf);
				if (len == -1) {
					break;
				}
				tmpOut.write(buf, 0, len);
			}

			// Close connection
			in.close();

			// Create file in local storage
			File myFile = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/" + fileFullName);
			// A file of the same name already in the storage root is truncated and overwritten.
			FileOutputStream fos = new FileOutputStream(myFile);
			tmpOut.writeTo(fos);
			fos.close();

			if (myActivity instanceof OpenDoc) ((OpenDoc)myActivity).hideSpinner(); else ((ViewTask)myActivity).hideSpinner();

			// Build a view intent and send
			intent = new Intent(Intent.ACTION_VIEW);
			// The MIME type comes from the server's Content-Type, so the chooser offers apps that
			// handle that type.
			intent.setDataAndType(Uri.fromFile(myFile), urlConnection.getContentType());
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		catch(Exception e)
		{
			System.out.println(e.toString());
			if (myActivity instanceof OpenDoc) ((OpenDoc)myActivity).hideSpinner(); else ((ViewTask)myActivity).hideSpinner();
			myActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(myActivity, messages.get("cannotOpenFileMessage"), Toast.LENGTH_LONG).show();
				}
			});
			myActivity.finish();
			return;
		}

		// This point is reached only when the try block completed, so intent is never null here.
		Intent chooser = Intent.createChooser(intent, messages.get("selectAppMessage"));
		try
		{
			myActivity.startActivity(chooser);
		}
		catch(Exception e)
		{
			// If no activity can be started, only a short toast is shown and the activity stays
			// open.
			myActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(myActivity, messages.get("appNotFoundMessage"), Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
}
