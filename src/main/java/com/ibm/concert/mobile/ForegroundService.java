/*
 * Subclasses the Worklight foreground service without adding any behavior.
 */
package com.ibm.concert.mobile;

import com.worklight.androidgap.WLForegroundService;

public class ForegroundService extends WLForegroundService {
}
