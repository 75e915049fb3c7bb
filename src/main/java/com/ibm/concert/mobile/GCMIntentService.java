/*
 * Subclasses the Worklight push intent service without adding any behavior.
 */
package com.ibm.concert.mobile;

public class GCMIntentService extends com.worklight.androidgap.push.GCMIntentService {
}
