/*
 * Base for sources that report a telemetry model type and store data under a path that depends on
 * the subclass. getStoragePath joins the device base path, a decoded one-character string and the
 * subclass's getSalt() value, then hands the builder and a further decoded string to
 * StringHelper.appendAndBuild. Each instance starts with an empty telemetry list.
 */
package com.selrotor;

import com.selrotor.core.log.Logger;
import com.selrotor.core.util.TelemetryModel;

import lib.runtime.text.util.StringHelper;

import java.util.ArrayList;
import java.util.List;

public abstract class TelemetryReporter<T extends MapProvider,E extends TelemetryModel> extends BaseSource<T> {


	@Override
	public final String getStoragePath() {
		StringBuilder builder = new StringBuilder().append(DeviceInfo.getBasePath(getContext().getApplicationContext()))
				.append(decodeString('\0', 1, 0).intern())
				.append(getSalt());
		final String path = StringHelper.appendAndBuild(decodeString('\0', 4, 1), builder);
		int step = stepCount + 51;
		stepIndex = step % 128;
		if (step % 2 == 0) {
			return path;
		}
		throw new NullPointerException();
	}

	/**
	 * Its value ends the built part of the storage path, just before the decoded suffix is added.
	 */
	public abstract String getSalt();


	private static long keyLong;

	private static char [] keyChars;
	private static int stepCount;
	private static int stepIndex;

	static {
		stepCount = 1;
		initDecodeTables();
		new Logger();
		int step = stepIndex + 63;
		stepCount = step % 128;
	}

	public static void initDecodeTables() {
		keyLong = 3676498438209337357L;
		keyChars = new char[]{};
	}

	private static String decodeString(char key, int count, int index) {
		int BUFFER_LEN = count;
		char [] buffer = new char [BUFFER_LEN];
		int step = stepIndex + 29;
		stepCount = step % 128;
		for (int i=0; i<BUFFER_LEN;++i) {

			// Each output character is the table character at index plus i, XOR the low bits of i
			// times keyLong, XOR key.
			buffer[i] = (char) (keyChars[index+i] ^ (i * keyLong) ^ key);
			step = stepIndex + 25;
			stepCount = step % 128;
		}
		final String decoded = new String(buffer);
		step = stepIndex + 115;
		stepCount = step % 128;
		return decoded;
	}




	private final List<E> telemetry;
{
	telemetry = new ArrayList<>();
}

}
