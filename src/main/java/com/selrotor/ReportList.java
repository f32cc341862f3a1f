/*
 * Holds an ordered list of UrlEntry objects and turns it into one map for reporting. getMap asks
 * each entry for its own map, gathers those maps in list order, and stores the resulting list
 * under a single key produced by decodeString. The static initializer sets decodeShift through
 * initKeys before any key is decoded, since decodeString subtracts that shift from every
 * character.
 */
package com.selrotor;

import com.selrotor.core.log.Logger;

import lib.runtime.text.util.StringHelper;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ReportList extends ArrayList<UrlEntry> implements  MapProvider<String, Map<String,Object>>, Serializable {

	@Override
	public final Map<String, Map<String, Object>> getMap() {
		// An empty list is dealt with here, before any map is built.
		if (size() == 0) {
			int step = stepIndex + 27;
			stepCount = step % 128;
			if (step % 2 != 0) { return null;}
			throw new ArithmeticException("/ by zero");
		}

		Map<String,Object> uMap;
		// Sized to the entry count, so adding every entry's map needs no growth.
		List<Map<String, Object>> urls = new ArrayList<Map<String, Object>>(size());
		decodeString("", 39, true, 36, 138).intern();
		urls.size();
		for (UrlEntry urlEntry: this) {
			// Entry maps are collected in the list's own iteration order.
			uMap = urlEntry.getMap();
			urls.add(uMap);
			int step = stepIndex + 75;
			stepCount = step % 128;
		}
		// the list of entry maps is stored as the value, so the map is raw
		Map map = new HashMap();
		map.put(decodeString("", 4, true, 3, 154).intern(), urls);
		return map;
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		int step = stepIndex + 17;
		stepCount = step % 128;
		out.defaultWriteObject();
		step = stepIndex + 33;
		stepCount = step % 128;
		if (step % 2 != 0) {
			return;
		}
		throw new NullPointerException();
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		int step = stepCount + 33;
		stepIndex = step % 128;
		in.defaultReadObject();
		step = stepCount + 55;
		stepIndex = step % 128;
	}

	private static int decodeShift;
	private static int stepIndex;
	private static int stepCount;

	static {
		// initKeys has to run before any decoding; otherwise decodeShift stays 0 and each decoded
		// character would come out 44 higher.
		stepCount = 1;
		initKeys();
		new Logger();
		int step = stepIndex + 11;
		stepCount = step % 128;
	}

	public static void initKeys() {
		decodeShift = 44;
	}
	/**
	 * Each character is key's character plus seed minus decodeShift, so with seed 154 and
	 * decodeShift 44 every character rises by 110; the buffer is then passed to
	 * StringHelper.shuffle when offset is positive and mirrored when reverse is set.
	 */
	private static String decodeString(String key, int length, boolean reverse, int offset, int seed) {
		int step = stepCount + 63;
		stepIndex = step % 128;
		if (step % 2 == 0) {
			char data_key[] = key != null ? key.toCharArray() : null;
			char dataBuffer[] = new char[length];
			step = stepCount + 15;
			stepIndex = step % 128;
			for (int i=0;i<length;++i) {

				dataBuffer[i] = (char)(data_key[i] + seed);
				dataBuffer[i] -= decodeShift;
			}
			if (offset > 0) {  // rearranges the decoded characters using offset
				char offsetBuffer[] = new char[length];
				StringHelper.shuffle(
							 dataBuffer,
							 0,
							 offsetBuffer,
							 0,
							 length, length,
							 offset,
							 offsetBuffer, 0, dataBuffer, offset, offsetBuffer, offset, dataBuffer, 0
				);

			}
			if (reverse) {
				char[] reverseBuffer = new char[length];
				step = stepIndex + 121;
				stepCount = step % 128;
				for (int i=0;i<length;++i) {
					// Positions are mirrored: for length 3, index 0 takes dataBuffer[2] and index
					// 2 takes dataBuffer[0].
					reverseBuffer[i] = dataBuffer[length - i - 1];
				}
				return new String(reverseBuffer);
			}
			return new String(dataBuffer);

		}
		throw new NullPointerException();
	}
}
