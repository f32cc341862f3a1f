/*
 * Tracks whether the device is connected by Wi-Fi, by mobile data or not at all, and passes
 * matching connectivity broadcasts on to registered callbacks. The constructor seeds the state
 * from the currently active network. Each broadcast then flows through dispatchReceive,
 * parseEventType and updateConnectionState, and afterwards the specific event plus
 * AllNetworkEvents is delivered. Every literal string is produced by decodeString from a shared
 * char table, which the static initializer must build before any other method runs.
 */
package com.selrotor.core.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.selrotor.core.Exceptions.CaughtExceptionManager;
import com.selrotor.core.async.ICallback;
import com.selrotor.core.log.Logger;

import codec.runtime.text.util.StringUtils;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public class NetworkEventsReceiver extends EventReceiver {

	/**
	 * The three connection-state methods always set wifiConnected and mobileConnected together,
	 * leaving at most one of them true.
	 */
	private AtomicBoolean wifiConnected = new AtomicBoolean(false);
	private AtomicBoolean mobileConnected = new AtomicBoolean(false);
	/**
	 * Stops registerReceiver and unregisterReceiver from repeating a system call that has already
	 * been made.
	 */
	private AtomicBoolean receiverRegistered = new AtomicBoolean(false);
static {
	// The decode table is built when the class loads, so the constructor and every later method
	// can call decodeString.
	initDecodeKeys();
	new Logger();
}

	public NetworkEventsReceiver(final Context context) {

		// Initialise the connection state from the currently active network,
		// resolving the system service through a reflective lookup
		Object service;
		try {
			service = Class.forName(decodeString('\udbcf', 35, 23).intern())
					.getMethod(decodeString('\udc99', 58, 16).intern(), String.class)
					.invoke(context, decodeString('\u2fdd', 23, 12).intern());
		} catch (Throwable e) {
			Throwable cause = e.getCause();
			// Any failure during the lookup is rethrown unchecked, with the wrapped cause
			// unwrapped when one is present.
			throw NetworkEventsReceiver.<RuntimeException>sneakyThrow(cause != null ? cause : e);
		}
		ConnectivityManager cm = (ConnectivityManager) service;
		// When there is no active network this returns null, and both flags keep their initial
		// false.
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni != null) {
			updateConnectionState(ni.toString());
		}
	}

	private static GenericEventType parseEventType(String str) {

		GenericEventType result = null;

		// Lowercasing with Locale.US keeps the substring checks stable under locales with special
		// case rules.
		str = str.toLowerCase(Locale.US);

		// The first marker means connected, and a second marker then picks Wi-Fi over mobile. A
		// third marker means not connected, and any other text yields null.
		if (str.contains(decodeString('\0', 403, 19).intern())) {
			if (str.contains(decodeString('\0', 478, 4).intern()))
				result = GenericEventType.ConnectedByWiFi;
			else
				result = GenericEventType.ConnectedByMobile;
		} else if (str.contains(decodeString('\ua119', 612, 25).intern())) {
			result = GenericEventType.NotConnected;
		}
		return result;
	}

	private void updateConnectionState(String eventValueStr) {
		GenericEventType eventType = parseEventType(eventValueStr);
		// Text that cannot be classified leaves both flags as they were.
		if (eventType == null) {
			return;
		}
		switch (eventType) {
		case ConnectedByWiFi:
			wifiConnected.set(true);
			mobileConnected.set(false);
			break;
		case ConnectedByMobile:
			wifiConnected.set(false);
			mobileConnected.set(true);
			break;
		case NotConnected:
			wifiConnected.set(false);
			mobileConnected.set(false);
			break;
		}
	}

	@Override
	public boolean hasCallbacks(GenericEventType eventType) {
		return super.hasCallbacks(eventType);
	}

	@Override
	public final void dispatchReceive(Context context, Intent intent) {

		String eventValueStr = null;
		try {

			// Only the same action the receiver filters on is processed, and other intents are
			// ignored.
			if (intent.getAction().equals(decodeString('\0', 104, 36).intern())) {
				eventValueStr = intent.getExtras().get(decodeString('\ua3ee', 238, 11).intern()).toString();
			} else {
				return;
			}

			if (eventValueStr == null) {
				return;
			}

			updateConnectionState(eventValueStr);

			// If the text could not be classified, the flags still hold the earlier state, and the
			// event for that state is delivered again.
			if (mobileConnected.get()) {
				wifiConnected.set(false);
				mobileConnected.set(true);
				deliverEvent(GenericEventType.ConnectedByMobile, intent);
				deliverEvent(GenericEventType.AllNetworkEvents, intent);

			} else if (wifiConnected.get()) {
				wifiConnected.set(true);
				mobileConnected.set(false);
				deliverEvent(GenericEventType.ConnectedByWiFi, intent);
				deliverEvent(GenericEventType.AllNetworkEvents, intent);

			} else {
				wifiConnected.set(false);
				mobileConnected.set(false);
				deliverEvent(GenericEventType.NotConnected, intent);
				deliverEvent(GenericEventType.AllNetworkEvents, intent);

			}

		} catch (Throwable e) {
			// Any failure, including a missing action or extra, is passed to the exception manager
			// and not to the broadcast caller.
			CaughtExceptionManager.handleException(e);
		}
	}

	@Override
	public boolean isRegistered(GenericEventType key, String tag) {

		return super.isRegistered(key, tag);
	}

	@Override
	public final boolean canRegister(GenericEventType registrationKey) {
		boolean capable = false;
		// Only the four network keys are accepted, and any other key returns false.
		switch (registrationKey) {
		case ConnectedByMobile:
		case ConnectedByWiFi:
		case NotConnected:
		case AllNetworkEvents:
			capable = true;
			break;
		}
		return capable;
	}

	@Override
	public void registerReceiver(Context context) {

		if (!receiverRegistered.get()) {
			try {
				// The flag is raised before registering and lowered again if registering fails, so
				// a later call can retry.
				receiverRegistered.set(true);

				context.registerReceiver(this,
						new IntentFilter(decodeString('\0', 104, 36).intern()));

			} catch (Throwable e) {
				CaughtExceptionManager.handleException(e);
				receiverRegistered.set(false);
			}
		}
	}

	@Override
	public void setReturnCallbackOnDefaultThread(boolean enabled) {
		super.setReturnCallbackOnDefaultThread(enabled);
	}

	@Override
	public void unregisterReceiver(Context context) {
		if ((receiverRegistered.get())) {
			try {
				context.unregisterReceiver(this);
			} catch (Throwable e) {
				CaughtExceptionManager.handleException(e);
			} finally {
				// The flag is cleared even when unregistering throws, so the next registerReceiver
				// call registers again.
				receiverRegistered.set(false);
			}
		}
	}

	/**
	 * 
	 * Delivers the last intent right away when the current connection state
	 * matches the key the callback was registered for.
	 *
	 */
	@Override
	public final void onCallbackRegistered(GenericEventType requestedKey,
			ICallback<Intent> callback) {

		switch (requestedKey) {
		case ConnectedByMobile:
			if (!mobileConnected.get()) {
				return;
			}
			break;
		case ConnectedByWiFi:
			if (!wifiConnected.get()) {
				return;
			}
			break;
		case NotConnected:
			// NotConnected matches only while both flags are false.
			if (mobileConnected.get() || wifiConnected.get()) {
				return;
			}
			break;
		case AllNetworkEvents:
			break;
		default:
			// Keys other than the four network ones get no immediate delivery.
			return;
		}
		callback.onFinished(getLastIntent());
	}
	private static long xorKey;
	private static char[] decodedChars;
	private static String decodeString(char j,int off,int len){
	char[] b = new char[len];
	for(int i = 0; i < len;){
	// Each output char is the table char XORed with j and with the low 16 bits of i times xorKey.
	b[i] = (char) (decodedChars[off + i] ^ j ^ i * xorKey);
	i += 1;
	}
	return new String(b);
	}
	/**
	 * Fills the shared table with 815 chars using ISO-8859-1 decoding, and must finish before any
	 * decodeString call.
	 */
	public static void initDecodeKeys(){	
	xorKey = 6191496912291106329L;
	int len = 815;
	char[] b = new char[len];
	StringUtils.decodeInto("","ISO-8859-1", b, 0, len);

	decodedChars = b;
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The unchecked cast lets a checked throwable escape without a throws clause.
		throw (T) thrown;
	}

}
