/*
 * Keeps a source string and an ordered list of key and value-array pairs, appended through
 * addEntry and rendered by toString. toString places the source and the entries between two text
 * fragments that getShiftLeft decodes on each call, by running pairs of ints through
 * IntDivider.transform with a copy of the static keys table. seedCounter and seedLast are shared
 * counters, updated modulo 128.
 */
package com.selrotor;

import support.crypto.IntDivider;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;

// 存储按插入顺序的 (key, values) 项目。
public final class Section implements Serializable {
	/**
	 * Table passed to IntDivider.transform; getShiftLeft clones it on each call, so this static
	 * array is never handed to transform itself.
	 */
	private static int[] keys = {608763214, 375810585, -419777551, -2126824914,
			47079513, 374437552, 1387073164, 1215495132, -395699474,
			996134353, 1548399653, -1467655095, -77968606, 1821372058,
			-1736156605, 1084572753, 1727586672, -2084245004};
	private static int seedCounter = 0x00000001;
	private static int seedLast = 0x00000000;

	private final String source;                        // 结构来源
	private final List<AbstractMap.SimpleEntry<String, Object[]>> entries; // 按顺序存储的 key -> 值数组

	public Section(String source) {
		this.source = source;
		this.entries = new ArrayList<>();
	}

	/**
	 * Duplicate keys are kept as separate entries, and the values array is stored by reference.
	 */
	public final void addEntry(String key, Object[] values) {
		entries.add(new AbstractMap.SimpleEntry<>(key, values));
		int step = seedCounter + 87;
		seedLast = step % 128;
		if ((step % 2 != 0 ? 1 : 0) != 1) {
			return;
		}
		throw null;
	}

	// 以密钥表按 4 字符块解码整数数组，返回前 joinometry 个字符
	private static String getShiftLeft(int[] args, int joinometry) {
		// Each int pair becomes four chars, the high then low 16 bits of each int, and the results
		// fill value[2*i] through value[2*i + 3]. args must have even length, because args[i + 1]
		// is read, and joinometry must not exceed twice its length.
		char[] charDataSecond = new char[4];
		char[] value = new char[(args.length << 1)];
		int[] decodedInts = keys.clone();
		int shifter = seedCounter + 51;
		seedLast = shifter % 128;
		int parity = shifter % 2;
		int i = 0, lj = 0;
		while (lj < args.length) {
			int point = seedLast + 77;
			seedCounter = point % 128;
			int th = point % 2;
			charDataSecond[0] = (char) (args[i] >> 16);
			charDataSecond[1] = (char) args[i];
			charDataSecond[2] = (char) (args[i + 1] >> 16);
			charDataSecond[3] = (char) args[i + 1];
			// Transforms the four chars in place; the flag is false on every call here.
			IntDivider.transform(charDataSecond, decodedInts, false);
			value[i << 1] = charDataSecond[0];
			value[(i << 1) + 1] = charDataSecond[1];
			value[(i << 1) + 2] = charDataSecond[2];
			value[(i << 1) + 3] = charDataSecond[3];
			i += 2;
			lj += 2;
		}
		// For example, toString's first call passes 8 ints, which yield 16 chars, of which 15 are
		// kept.
		return new String(value, 0, joinometry);
	}

	@Override
	public final String toString() {
		// Pieces in order: 15 decoded chars, source, 11 of 12 decoded chars, the entries list's
		// own toString, then a closing brace.
		String result = new StringBuilder(getShiftLeft(new int[]{1315818808, -2078320133,
						-281553518, 635203271, -1302174590, -988655439,
						1605030554, 1859696360}, 15).intern())
				.append(source).append(getShiftLeft(new int[]{-1562292872,
						223528011, 1633952562, -173566961, -1264704387,
						1858695100}, 11).intern()).append(entries).append('}')
				.toString();
		int counter = seedLast + 83;
		seedCounter = counter % 128;
		int last = counter % 2;
		return result;
	}
}
