/*
 * Looks up installed Android packages through the PackageManager of an IContext and turns their
 * PackageInfo into PackageEntry objects. Class and member names used in reflection are produced at
 * run time by decodeString from the shared decodeKey and encodedChars, so initKeys must run first;
 * the static initializer calls it. lookupAppInfo calls getInstalledAppInfo, which fetches the
 * PackageInfo reflectively and passes it to buildAppInfo, which calls getAppLabel. Every method
 * also updates the static counters stateA and stateB, whose parity chooses some branches.
 */
package com.selrotor;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.selrotor.core.Exceptions.CaughtExceptionManager;
import com.selrotor.core.log.Logger;
import com.selrotor.core.util.IContext;

import java.util.Set;

public final class AccessChecker {

	/**
	 * Key mixed into every decoded char; the shown code assigns it only in initKeys.
	 */
	private static long decodeKey;
	/**
	 * Shared table that decodeString slices: a call reads entries startIndex through startIndex +
	 * length - 1.
	 */
	private static char[] encodedChars;
	// Counters that drive the opaque branch conditions below.
	private static int stateA;
	private static int stateB;

	static {
		stateB = 1;
		// Must come before any decodeString call, because decodeString reads decodeKey and
		// encodedChars.
		AccessChecker.initKeys();
		new Logger();
		int counter = stateA + 19;
		// The counter is reduced modulo 128, so for non-negative sums the state stays in 0..127;
		// with stateA at 0 the counter is 19 and stateB becomes 19.
		stateB = counter % 128;
		if(counter % 2 == 0) {
			throw null;
		}
	}

	public static PackageEntry lookupAppInfo(IContext mContext, String packageName) {
		int counter = AccessChecker.stateA + 87;
		AccessChecker.stateB = counter % 128;
		// Parity is taken from the counter before the lookup runs, so the branch below does not
		// depend on the lookup result.
		final boolean v4 = counter % 2 != 0;
		final PackageEntry packageEntry = AccessChecker.getInstalledAppInfo(mContext, packageName);
		if(!v4) {
			// Deliberately fails with an ArithmeticException on this branch.
			int trap = 79 / 0;
		}

		// Null when the package is not installed or the entry could not be built.
		return packageEntry;
	}

	/**
	 * Creates a PackageEntry using the given context and Package Info.
	 * 
	 * @param aContext
	 *            The context to use when fetching the application label.
	 * @param aPackageInfo
	 *            The Package Info to use when creating the Package Entry.
	 * @param isSocialEntry
	 *            The value passed on to the package entry.
	 * @param socialIds
	 *            A set of package names; the entry is marked when its package
	 *            is contained in it.
	 * 
	 * @return Returns the Package Entry, or null if it could not be built.
	 */
	public static PackageEntry buildAppInfo(IContext aContext, PackageInfo aPackageInfo, boolean isSocialEntry,
			Set<String> socialIds) {

		final PackageInfo2 packageInfo2;
		// Any Throwable in this outer block goes to CaughtExceptionManager and the method returns
		// null instead of a partial entry.
		try {
			final String packageInfoClass = decodeString('\ueb04', 104, 30).intern();
			// The icon is read only to decide the enabled state at the end.
			final int icon = ((ApplicationInfo) Class.forName(packageInfoClass)
					.getField(decodeString('\ueb0a', 134, 15).intern()).get(aPackageInfo)).icon;
			final boolean enabled = true;

			boolean hasFlag;
			// These defaults stay in place when the inner block fails before assigning them, so
			// the entry is still built.
			String label = "";
			String infoText = "";
			Exception failure = null;

			try {
				label = getAppLabel(aContext, aPackageInfo);
				final Object appInfo = Class.forName(decodeString('\ueb04', 104, 30).intern())
						.getField(decodeString('\ueb0a', 134, 15).intern()).get(aPackageInfo);
				// Tests only bit 0 of an int field of the application info object: a value of 5
				// gives 5 & 1 = 1, so hasFlag is true.
				hasFlag = (Class.forName(decodeString('\0', 313, 34).intern())
						.getField(decodeString('\u57e8', 347, 5).intern()).getInt(appInfo) & 1) != 0;
				try {
					// Uses the string field when it is non-empty, otherwise the decimal text of an
					// int field, so 42 becomes "42".
					if(!TextUtils.isEmpty((CharSequence) Class.forName(decodeString('\ueb04', 104, 30).intern())
							.getField(decodeString('\u3f90', 352, 11).intern()).get(aPackageInfo))) {
						infoText = (String) Class.forName(decodeString('\ueb04', 104, 30).intern())
								.getField(decodeString('\u3f90', 352, 11).intern()).get(aPackageInfo);
					}else {
						infoText = String.valueOf(Class.forName(decodeString('\ueb04', 104, 30).intern())
								.getField(decodeString('\0', 363, 11).intern()).getInt(aPackageInfo));
					}
				}catch(final Exception e) {
					// A failure here keeps the hasFlag value already read, unlike the outer catch.
					failure = e;
				}
			}catch(final Exception e) {
				failure = e;
				// If the label or flag read fails, hasFlag falls back to false.
				hasFlag = false;
			}

			if(failure != null) {
				// The reads here are discarded; if one throws, the outer catch makes the method
				// return null.
				decodeString('\u8c4d', 149, 58).intern();
				Class.forName(packageInfoClass).getField(decodeString('\u44cd', 207, 11).intern()).get(aPackageInfo);
				failure.getMessage();
			}

			final long firstTime = Class.forName(packageInfoClass)
					.getField(decodeString('\0', 218, 16).intern())
					.getLong(aPackageInfo);
			final long lastTime = Class.forName(packageInfoClass)
					.getField(decodeString('\0', 234, 14).intern())
					.getLong(aPackageInfo);

			final boolean inSet;
			// inSet is true only when socialIds is non-null and contains the value of the same
			// field that becomes the entry's first constructor argument.
			if(socialIds == null || !socialIds.contains(
					Class.forName(packageInfoClass).getField(decodeString('\u44cd', 207, 11).intern()).get(aPackageInfo))) {
				inSet = false;
			}else {
				int counter = AccessChecker.stateA + 39;
				AccessChecker.stateB = counter % 128;
				inSet = true;
			}

			packageInfo2 = new PackageInfo2((String) Class.forName(packageInfoClass)
					.getField(decodeString('\u44cd', 207, 11).intern())
					.get(aPackageInfo), label, infoText, firstTime, lastTime, hasFlag, isSocialEntry, inSet);
			// A zero icon disables the entry; otherwise it is enabled.
			packageInfo2.setEnabled(icon == 0 ? false : enabled);
		}catch(final Throwable ex) {
			CaughtExceptionManager.handleException(ex);
			return null;
		}

		int counter = AccessChecker.stateB + 57;
		AccessChecker.stateA = counter % 128;
		return packageInfo2;
	}

	public static boolean isPackageInstalled(IContext aContext, String aPackageName) {
		int counter = AccessChecker.stateB + 65;
		AccessChecker.stateA = counter % 128;

		// Look for the app if it is installed
		final PackageManager packageManager = aContext.getPackageManager();

		counter = AccessChecker.stateB + 101;
		AccessChecker.stateA = counter % 128;

		Object info;
		try {
			Object[] objArr = new Object[2];
			objArr[1] = 128;
			objArr[0] = aPackageName;
			// Invoked reflectively with the package name and the int 128 in the order the
			// parameter types declare.
			info = Class.forName(decodeString('\u081b', 0, 33).intern())
					.getMethod(decodeString('\0', 33, 14).intern(), String.class, int.class)
					.invoke(packageManager, objArr);
		}catch(final Throwable ex) {
			try {
				// Reflection wraps the callee's exception, so the cause is rethrown to let the
				// NameNotFoundException catch match it.
				final Throwable cause = ex.getCause();
				if(cause != null) {
					throw cause;
				}
				throw ex;
			}catch(final PackageManager.NameNotFoundException notFound) {
				decodeString('\0', 47, 57).intern();
				return false;
			}catch(final Throwable other) {
				// Any other failure escapes unchecked through sneakyThrow rather than returning
				// false.
				throw sneakyThrow(other);
			}
		}

		counter = AccessChecker.stateA + 19;
		int next = counter % 128;
		AccessChecker.stateB = next;
		if(counter % 2 != 0) {
			// A non-null result from the reflective call means the package is installed.
			if(info != null) {
				return true;
			}
			next += 75;
			AccessChecker.stateA = next % 128;
			if(next % 2 != 0) {
				// Deliberately fails with an ArithmeticException on this branch.
				int trap = 2 / 0;
				return false;
			}
			return false;
		}

		throw null;
	}

	private static PackageEntry getInstalledAppInfo(IContext aContext, String aPackageName) {
		// The inner catch handles not-found quietly with null, and every other Throwable reaches
		// CaughtExceptionManager before null is returned.
		try {
			try {
				// Look for the app if it is installed
				final PackageManager packageManager = aContext.getPackageManager();
				int counter = AccessChecker.stateA + 45;
				AccessChecker.stateB = counter % 128;
				final PackageInfo packageInfo;
				try {
					final Object[] objArr = new Object[2];
					objArr[1] = 128;
					objArr[0] = aPackageName;
					packageInfo = (PackageInfo) Class.forName(decodeString('\u081b', 0, 33).intern())
							.getMethod(decodeString('\0', 33, 14).intern(), String.class, int.class)
							.invoke(packageManager, objArr);
				}catch(final Throwable ex) {
					// Same unwrapping as in isPackageInstalled, so a missing package reaches the
					// NameNotFoundException catch.
					final Throwable cause = ex.getCause();
					if(cause != null) {
						throw cause;
					}
					throw ex;
				}

				counter = AccessChecker.stateB + 25;
				AccessChecker.stateA = counter % 128;
				// false and null mark the entry as not social and make inSet false.
				final PackageEntry packageEntry = AccessChecker.buildAppInfo(aContext, packageInfo, false, null);
				counter = AccessChecker.stateB + 61;
				AccessChecker.stateA = counter % 128;
				return packageEntry;
			}catch(final PackageManager.NameNotFoundException ex) {
				decodeString('\0', 47, 57).intern();
				return null;
			}

		}catch(final Throwable ex) {
			CaughtExceptionManager.handleException(ex);
		}

		return null;
	}

	private static String decodeString(char key, int startIndex, int length) {
		final int current = AccessChecker.stateA;
		int counter = current + 81;
		AccessChecker.stateB = counter % 128;

		char[] value = new char[length];

		counter = current + 101;
		AccessChecker.stateB = counter % 128;

		for(int i = 0; i < length; ++i) {
			// Each char is the table entry XOR i * decodeKey XOR key; the long product may wrap,
			// and the char cast keeps only its low 16 bits. With key 0 and i 0 the product is 0,
			// so the char equals the table entry.
			value[i] = (char) (encodedChars[startIndex + i] ^ i * decodeKey ^ key);
		}

		return new String(value);
	}

	public static boolean hasLaunchIntent(IContext aContext, String aPackageName) {
		int counter = AccessChecker.stateB + 91;
		AccessChecker.stateA = counter % 128;

		final Intent launchIntent;
		try {
			// The branch is chosen by the counter's parity before the package manager is queried.
			if(counter % 2 != 0) {
				aContext.getPackageManager().getLaunchIntentForPackage(aPackageName);
				throw null;
			}
			launchIntent = aContext.getPackageManager().getLaunchIntentForPackage(aPackageName);
		}catch(final Throwable ex) {
			decodeString('\u6b10', 248, 65).intern();
			// Any failure while querying the launch intent is reported as no launch intent.
			return false;
		}

		counter = AccessChecker.stateB + 79;
		AccessChecker.stateA = counter % 128;
		// True exactly when the package manager returned a launch intent.
		return launchIntent != null;
	}

	private static String getAppLabel(IContext context, PackageInfo pInfo) throws ClassNotFoundException,
	IllegalAccessException, NoSuchFieldException {
		int counter = AccessChecker.stateB + 81;
		AccessChecker.stateA = counter % 128;
		String string;

		try {
			// Prefers the label from getApplicationLabel; any Exception there falls back to a
			// string field of the application info object.
			string = context.getPackageManager()
					.getApplicationLabel((ApplicationInfo) Class.forName(decodeString('\ueb04', 104, 30).intern())
							.getField(decodeString('\ueb0a', 134, 15).intern()).get(pInfo)).toString();
		}catch(final Exception e) {
			// Reflection errors in this fallback propagate to buildAppInfo, whose inner catch
			// records them as the failure.
			final Object appInfo = Class.forName(decodeString('\ueb04', 104, 30).intern())
					.getField(decodeString('\ueb0a', 134, 15).intern()).get(pInfo);
			return (String) Class.forName(decodeString('\0', 313, 34).intern())
					.getField(decodeString('\u44cd', 207, 11).intern()).get(appInfo);
		}

		counter = AccessChecker.stateA + 67;
		AccessChecker.stateB = counter % 128;

		return string;
	}

	public static void initKeys() {
		// Public and callable again later; every decodeString result depends on these two values.
		decodeKey = -7876151768395890865L;
		encodedChars = new char[] {};
	}

	// Rethrows any throwable without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased, so the original throwable is thrown unchanged; the
		// RuntimeException return type only lets callers write throw sneakyThrow(...).
		throw (T) thrown;
	}

}
