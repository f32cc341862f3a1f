/*
 * Installs a process-wide crash handler that turns an uncaught throwable into a report map of
 * stack trace, app and device details. The map is then either handed to a shared dedup sender or
 * passed to CaughtExceptionManager, and after that the process is ended. getInstance builds a
 * single instance, whose constructor reads the app name, version and id by reflection from the
 * context, and the device details from Build, into static fields. initIdentity sets the identity
 * and creates the SelectiveExceptionHandler, loadRemoteConfig picks the remote path, and
 * setPreferences enables launch bookkeeping. The static counters stateIndex and stateSeed are
 * rewritten by many of the methods.
 */
package com.selrotor;

import android.content.Context;
import android.os.Build;

import support.codec.IntDivider;

import com.selrotor.core.Exceptions.CaughtExceptionManager;
import com.selrotor.core.Exceptions.SelectiveExceptionHandler;
import com.selrotor.core.io.payload.ObjectPayload;
import com.selrotor.core.log.ILogger;
import com.selrotor.core.log.Logger;
import com.selrotor.core.storage.ISharedPreferences;
import com.selrotor.core.util.ReportHelper;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class CrashReporter {
	/**
	 * Static, so it is shared by every instance; the first constructor creates it, and it stays
	 * null if that creation throws IOException, which sends the listener down the local handling
	 * path.
	 */
	private static RequestDedupCache sender;
	// Key material for the string table
	private static long xorKey;
	private static char[] keyChars;
	// Counters driving the opaque branch checks
	private static int stateSeed;
	private static int stateIndex;
	private static final ILogger logger;
	/**
	 * Null until setPreferences is called; recordLaunch skips its bookkeeping while it is null.
	 */
	private ISharedPreferences preferences;
	private Set<String> ignoredPackages;
	private SelectiveExceptionHandler exceptionHandler;
	/**
	 * Stays false unless loadRemoteConfig reads a value of exactly 1; the listener checks it to
	 * choose between the sender and CaughtExceptionManager.
	 */
	private boolean remoteEnabled;
	/**
	 * Set only after both identity and exceptionHandler were created, so initIdentity does its
	 * work once.
	 */
	private boolean started;
	private String identity;
	/**
	 * Holds the application context weakly, so get() can return null once it is collected.
	 */
	private WeakReference<Context> contextRef;

	/**
	 * These static app and device fields are filled by the constructor and copied into every
	 * report; the app ones stay null if a reflective lookup fails.
	 */
	private static String versionCode;
	private static String appId;
	private static String appName;
	private static String osVersion;
	private static String deviceModel;
	private static String deviceManufacturer;

	private static CrashReporter instance;

	/**
	 * Returns the static Logger built in the static initializer; the listener calls it at each of
	 * its logging points.
	 */
	public static ILogger getLogger() {
		int index = stateIndex;
		int i = index + 121;
		stateSeed = i % 128;
		ILogger result;
		if (i % 2 != 0) {
			result = logger;
			int unused = 52 / 0;
		} else {
			result = logger;
		}
		index += 55;
		stateSeed = index % 128;
		if (index % 2 == 0) {
			return result;
		}
		throw null;
	}

	/**
	 * Entry point the listener uses to turn a throwable into a report; the map itself comes from
	 * collectDeviceInfo.
	 */
	public static Map buildReport(Throwable error) {
		int i = stateIndex + 23;
		stateSeed = i % 128;
		boolean odd = i % 2 != 0;
		Map<String, Object> report = collectDeviceInfo(error);
		if (odd) {
			int unused = 7 / 0;
		}
		int j = stateSeed + 59;
		stateIndex = j % 128;
		if (j % 2 != 0) {
			return report;
		}
		throw null;
	}

	private CrashReporter(Context context) {

		this.remoteEnabled = false;
		this.started = false;
		// Because sender is static, only the first construction creates it.
		if (sender == null) {
			try {
				sender = new RequestDedupCache(context, decodeString('\u46a4', 0, 3).intern());
			} catch (IOException e) {
				decodeString('\u7605', 3, 10).intern();
			}
		}
		this.ignoredPackages = new HashSet<>();
		// The reporter's own package is always among the names handed to
		// SelectiveExceptionHandler, next to one table entry.
		this.ignoredPackages.add(CrashReporter.class.getPackage().getName());
		this.ignoredPackages.add(decodeString('\0', 13, 23).intern());
		this.contextRef = new WeakReference<>(context.getApplicationContext());

		Object lookupTarget;

		// The first two reflective calls read values from the context, and the third invokes a
		// method on the first result with the second value and flag 0. Any failure returns early
		// and leaves the app fields null.
		try {
			lookupTarget = Class.forName(decodeString('\0', 91, 23).intern())
					.getMethod(decodeString('\0', 114, 17).intern(), (Class<?>[]) null)
					.invoke(context, (Object[]) null);
		} catch (Throwable e) {
			decodeString('\u4465', 36, 29).intern();
			return;
		}

		Object lookupName;

		try {
			lookupName = Class.forName(decodeString('\0', 91, 23).intern())
					.getMethod(decodeString('\uc6ab', 131, 14).intern(), (Class<?>[]) null)
					.invoke(context, (Object[]) null);
		} catch (Throwable e) {
			decodeString('\u4465', 36, 29).intern();
			return;
		}

		Object lookupResult;

		try {
			lookupResult = Class.forName(decodeString('\0', 145, 33).intern())
					.getMethod(decodeString('\u618f', 178, 14).intern(), String.class, Integer.TYPE)
					.invoke(lookupTarget, lookupName, 0);
		} catch (Throwable e) {
			decodeString('\u4465', 36, 29).intern();
			return;
		}

		// Reads two string fields and one int field from the lookup result; the int becomes text
		// by concatenation, so 42 becomes "42".
		try {
			appName = (String) Class.forName(decodeString('\0', 192, 30).intern()).getField(decodeString('\u2fa2', 222, 11).intern()).get(lookupResult);
			versionCode = Class.forName(decodeString('\0', 192, 30).intern()).getField(decodeString('\u639e', 233, 11).intern()).getInt(lookupResult) + "";
			appId = (String) Class.forName(decodeString('\0', 192, 30).intern()).getField(decodeString('\0', 244, 11).intern()).get(lookupResult);
			osVersion = Build.VERSION.RELEASE;
			deviceModel = Build.MODEL;
			deviceManufacturer = Build.MANUFACTURER;
		} catch (Throwable e) {
			decodeString('\u4465', 36, 29).intern();
		}

	}

	/**
	 * Creates the instance on the first call; the context of any later call is ignored.
	 */
	public static CrashReporter getInstance(Context context) {
		int i = stateIndex + 83;
		stateSeed = i % 128;
		if (i % 2 == 0) {
			if (instance == null) {
				instance = new CrashReporter(context);
				int j = stateSeed + 7;
				stateIndex = j % 128;
			}

			return instance;
		}
		throw null;
	}

	/**
	 * Puts eleven entries: a Date, the static app and device fields, the stack trace text, a
	 * random UUID, the Android id and the protocol version. An exception stops the filling, so a
	 * partial map is returned.
	 */
	private static Map<String, Object> collectDeviceInfo(Throwable error) {
		HashMap<String, Object> map = new HashMap<>();

		try {
			StringWriter writer = new StringWriter();
			// Renders the full stack trace, causes included, into the StringWriter as text.
			error.printStackTrace(new PrintWriter(writer));
			map.put(decodeString('\uc488', 323, 4).intern(), new Date());
			map.put(decodeString('\u5551', 327, 7).intern(), appName);
			map.put(decodeString('\0', 334, 10).intern(), writer.toString());
			map.put(decodeString('\0', 344, 12).intern(), versionCode);
			map.put(decodeString('\u67ce', 356, 8).intern(), appId);
			map.put(decodeString('\0', 364, 2).intern(), osVersion);
			map.put(decodeString('\ua7c3', 366, 4).intern(), deviceManufacturer);
			map.put(decodeString('\0', 370, 5).intern(), deviceModel);
			// A fresh UUID on each call, so two reports of the same error still differ.
			map.put(decodeString('\uba10', 375, 4).intern(), UUID.randomUUID().toString());
			map.put(decodeString('\0', 379, 3).intern(), DeviceProfile.getInstance().getAndroidId());
			String key = decodeString('\u9dd2', 382, 11).intern();
			// getInstance is called for its effect before the static getProtocolVersion is read.
			DeviceProfile.getInstance();
			map.put(key, DeviceProfile.getProtocolVersion());
		} catch (Exception e) {
			decodeString('\0', 393, 18).intern();
		}
		int i = stateIndex + 21;
		stateSeed = i % 128;
		if (i % 2 == 0) {
			return map;
		}
		throw null;
	}

	public final boolean isStarted() {
		int i = stateIndex + 77;
		stateSeed = i % 128;
		if (i % 2 == 0) {
			return this.started;
		}
		throw null;
	}

	/**
	 * The identity is the summary followed directly by the subtitle, with no separator; "ab" and
	 * "cd" give "abcd". If either step throws, started stays false, so a later call tries again.
	 */
	public final void initIdentity(Labeled labeled) {
		int i = stateIndex + 105;
		stateSeed = i % 128;

		if (!this.started) {
			try {
				this.identity = new StringBuilder().append(labeled.getSummary()).append(labeled.getSubtitle()).toString();
				this.exceptionHandler = new SelectiveExceptionHandler(this.uncaughtListener, this.ignoredPackages);
				this.started = true;
				return;
			} catch (Throwable e) {
				decodeString('\0', 84, 7).intern();
			}

		}
		int j = stateSeed + 103;
		stateIndex = j % 128;
		if (j % 2 != 0) {
			return;
		}
		int unused = 31 / 0;
	}

	/**
	 * Callback passed to SelectiveExceptionHandler; it runs the whole report path and then ends
	 * the process.
	 */
	private SelectiveExceptionHandler.Listener uncaughtListener = new SelectiveExceptionHandler.Listener() {
		private static long key = 5074909196261147953L;
		private static int stateIndex = 1;
		private static int stateSeed;

		// Decodes a string protected with the listener's key.
		private static String decode(String text) {
			char[] chars = null;
			if (text != null) {
				chars = text.toCharArray();
				int i = stateSeed + 47;
				stateIndex = i % 128;
			}
			char[] decoded = IntDivider.expand(key, chars);
			// From index 4 on, each char is XORed with one of the first four chars, chosen by i
			// mod 4, and with (i-4)*key. The first four chars only feed this step and are left out
			// of the result.
			for (int i = 4; i < decoded.length; i++) {
				decoded[i] = (char) (decoded[i] ^ decoded[i % 4] ^ (i - 4) * key);
				int j = stateIndex + 71;
				stateSeed = j % 128;
			}
			String result = new String(decoded, 4, decoded.length - 4);
			int j = stateSeed + 3;
			stateIndex = j % 128;
			return result;
		}

		@Override
		public final void traceUncaughtException(Thread thread, Throwable error) {
			// With remote enabled and a sender present, the payload text is stored through the
			// sender under this reporter's identity. Otherwise the error is wrapped in a new
			// Exception and passed to CaughtExceptionManager.
			try {
				Map report = CrashReporter.buildReport(error);

				try {
					ObjectPayload payload = ReportHelper.to(report);
					CrashReporter.getLogger();
					decode("").intern();
					payload.toString();
					if (CrashReporter.isRemoteEnabled(CrashReporter.this) && CrashReporter.getSender() != null) {
						int i = stateSeed + 115;
						stateIndex = i % 128;
						CrashReporter.getSender().tryStore(payload.toString(), CrashReporter.getIdentity(CrashReporter.this));
					} else {
						CrashReporter.getLogger();
						decode("").intern();
						String message = decode("").intern();
						int i = stateIndex + 5;
						stateSeed = i % 128;
						Throwable wrapped = new Exception(message, error);
						CaughtExceptionManager.handleException(wrapped);
					}

					if (CrashReporter.getContextRef(CrashReporter.this) != null) {
						int i = stateIndex + 107;
						stateSeed = i % 128;
						if (CrashReporter.getContextRef(CrashReporter.this).get() != null) {
							int j = stateSeed + 61;
							stateIndex = j % 128;
							CrashReporter.getLogger();
							decode("").intern();
						}
					}

					// Waits 1500 ms before falling through to the process kill below.
					Thread.sleep(1500L);
				} catch (PayloadFailureException failure) {
					// A payload failure is reported and the method returns, so the kill below is
					// skipped; recordLaunch still runs from the finally block.
					CaughtExceptionManager.handleException(failure);
					CrashReporter.getLogger();
					decode("").intern();
					return;
				} catch (OutOfMemoryError outOfMemory) {
					CaughtExceptionManager.handleException(outOfMemory);
					CrashReporter.getLogger();
					decode("").intern();
					return;
				} finally {
					// Runs on every exit from the inner try, the early returns included.
					CrashReporter.recordLaunch(CrashReporter.this);
				}
			} catch (Throwable failure) {
				// Any other throwable, including one from buildReport or recordLaunch, is
				// swallowed and falls through to the kill.
				CrashReporter.getLogger();
				decode("").intern();
			}

			// Kills the current process by its pid, then calls System.exit(10) as a second step.
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(10);
			int i = stateSeed + 45;
			stateIndex = i % 128;
			if (i % 2 != 0) {
				return;
			}
			throw null;
		}
	};


	/**
	 * Static accessors like this one let the listener read the instance fields through
	 * CrashReporter.this.
	 */
	public static boolean isRemoteEnabled(CrashReporter reporter) {
		int i = stateSeed + 55;
		stateIndex = i % 128;
		boolean enabled = reporter.remoteEnabled;
		if (i % 2 != 0) {
			return enabled;
		}
		throw null;
	}

	public static RequestDedupCache getSender() {
		int i = stateSeed + 83;
		int index = i % 128;
		stateIndex = index;
		if (i % 2 != 0) {
			RequestDedupCache current = sender;
			index += 93;
			stateSeed = index % 128;
			return current;
		}
		throw null;
	}

	public static WeakReference getContextRef(CrashReporter reporter) {
		int i = stateSeed + 121;
		stateIndex = i % 128;
		WeakReference<Context> ref = reporter.contextRef;
		if (i % 2 == 0) {
			int unused = 72 / 0;
		}
		return ref;
	}

	/**
	 * Null until initIdentity succeeds, in which case the sender gets a null identity.
	 */
	public static String getIdentity(CrashReporter reporter) {
		int i = stateIndex + 99;
		int seed = stateSeed = i % 128;
		String identity = reporter.identity;
		int j = seed + 15;
		stateIndex = j % 128;
		return identity;
	}

	// Decodes an entry of the string table.
	private static String decodeString(char seed, int offset, int length) {
		int i = stateSeed + 25;
		stateIndex = i % 128;
		char[] chars;
		int pos;
		if (i % 2 != 0) {
			chars = new char[length];
			pos = 0;
		} else {
			chars = new char[length];
			pos = 1;
		}

		// Each char is the table char at offset+pos XORed with pos*xorKey and the seed, cut to 16
		// bits by the cast; at pos 0 the product is 0, so the result is just keyChars[offset] ^
		// seed. When the loop starts at 1, index 0 stays '\0'.
		for (; pos < length; pos++) {
			int j = stateIndex + 91;
			stateSeed = j % 128;
			chars[pos] = (char) (keyChars[offset + pos] ^ pos * xorKey ^ seed);
		}

		return new String(chars);
	}

	static {
		// initKeys has to run before any decodeString call, and the constructor and
		// collectDeviceInfo make such calls.
		stateIndex = 1;
		initKeys();
		logger = new Logger();
		versionCode = null;
		appId = null;
		appName = null;
		osVersion = null;
		deviceModel = null;
		deviceManufacturer = null;
		instance = null;
		int i = stateSeed + 115;
		stateIndex = i % 128;
		if (i % 2 == 0) {
			throw null;
		}
	}

	public final void setPreferences(ISharedPreferences preferences) {
		int i = stateSeed + 125;
		int index = stateIndex = i % 128;
		// Once this is set, every recordLaunch call writes to these preferences.
		this.preferences = preferences;
		int j = index + 115;
		stateSeed = j % 128;
		if (j % 2 == 0) {
			return;
		}
		throw null;
	}

	public final void loadRemoteConfig(ValueBundle config) {
		try {
			// remoteEnabled changes only when the config has the entry; a value of exactly 1
			// enables it, so 0 or 2 set it to false. On any throwable the error goes to
			// CaughtExceptionManager and remoteEnabled keeps its old value.
			if (config.has(decodeString('\0', 65, 3).intern())) {
				int i = stateIndex + 39;
				stateSeed = i % 128;
				this.remoteEnabled = i % 2 == 0
						? config.getInteger(decodeString('\0', 65, 3).intern()).intValue() == 1
						: config.getInteger(decodeString('\0', 89, 4).intern()).intValue() == 1;
			}
		} catch (Throwable e) {
			decodeString('\0', 68, 16).intern();
			CaughtExceptionManager.handleException(e);
			return;
		}
		int i = stateIndex + 99;
		stateSeed = i % 128;
	}

	/**
	 * Stores the current time in ms under one key and increments an int counter under another,
	 * default 0, so a stored 3 becomes 4; then all values are committed.
	 */
	public static void recordLaunch(CrashReporter reporter) {
		int i = stateIndex + 11;
		int seed = i % 128;
		stateSeed = seed;
		if (i % 2 == 0) {
			ISharedPreferences prefs = reporter.preferences;
			if (prefs != null) {
				seed += 85;
				stateIndex = seed % 128;
				prefs.putLongValue(decodeString('\u06ab', 255, 7).intern(), System.currentTimeMillis());
				int launchCount = reporter.preferences.getInt(decodeString('\ue820', 262, 8).intern(), Integer.valueOf(0)).intValue();
				decodeString('\u8630', 270, 53).intern();
				String.valueOf(launchCount);
				reporter.preferences.putIntValue(decodeString('\ue820', 262, 8).intern(), launchCount + 1);
				reporter.preferences.commitAllValues();
			}

			int j = stateIndex + 125;
			stateSeed = j % 128;
			return;
		}
		ISharedPreferences prefs = reporter.preferences;
		throw null;
	}

	/**
	 * Sets the XOR key and the char table that decodeString reads; the static initializer calls it
	 * before anything else is decoded.
	 */
	public static void initKeys() {
		xorKey = -8176097522866135706L;
		keyChars = new char[]{};
	}
}
