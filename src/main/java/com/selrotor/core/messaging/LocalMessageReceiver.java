/*
 * Receives broadcasts without acting on them. Each instance takes a distinct uid from a shared
 * static counter, numbered 1, 2, 3 in construction order.
 */
package com.selrotor.core.messaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LocalMessageReceiver extends BroadcastReceiver {

	
	private static int counter = 0;
	public int uid;

	public LocalMessageReceiver() {
	    this.uid = ++counter;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
	}
	
}
