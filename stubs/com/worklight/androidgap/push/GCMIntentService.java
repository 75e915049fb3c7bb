/*
 * Stand-in for the hybrid framework's push receiver service, which is not available here: a plain
 * service; push and its servers are not rebuilt.
 */
package com.worklight.androidgap.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class GCMIntentService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
