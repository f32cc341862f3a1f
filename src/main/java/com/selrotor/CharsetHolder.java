package com.selrotor;

import decoding.support.IntDivider;

import java.nio.charset.Charset;

public class CharsetHolder
{
	static
	{
		// Per-thread charset decoder
		new ThreadLocal()
		{
			private static int junkCounter = 1;
			private static int junkState;
			private static char[] alphabet = {};
			private static char base = '\u0003';

			// Decodes an encoded string constant, two characters at a time
			private static String decodeChars(String encoded, int length, byte mask)
			{
				char[] chars = encoded != null ? encoded.toCharArray() : null;
				char[] tmpAlphabet = alphabet;
				char tmpBase = base;
				char[] pair = new char[length];
				if (length % 2 != 0)
				{
					length--;
					pair[length] = (char) (chars[length] - mask);
				}
				int i = 1;
				if (length > 1)
				{
					int step = junkCounter + 95;
					junkState = step % 128;
					if (step % 2 == 0)
					{
						i = 0;
					}
					for (; i < length; i += 2)
					{
						char first = chars[i];
						int next = i + 1;
						char second = chars[next];
						if (first != second)
						{
							int row1 = first / tmpBase;
							int col1 = first % tmpBase;
							int row2 = second / tmpBase;
							int col2 = second % tmpBase;
							if (col1 == col2)
							{
								int counter = junkCounter + 125;
								junkState = counter % 128;
								int shiftedRow1 = IntDivider.wrapIndex(row1, tmpBase);
								int shiftedRow2 = IntDivider.wrapIndex(row2, tmpBase);
								pair[i] = tmpAlphabet[shiftedRow1 * tmpBase + col1];
								pair[next] = tmpAlphabet[shiftedRow2 * tmpBase + col2];
							} else if (row1 == row2)
							{
								int shiftedCol1 = IntDivider.wrapIndex(col1, tmpBase);
								int shiftedCol2 = IntDivider.wrapIndex(col2, tmpBase);
								pair[i] = tmpAlphabet[row1 * tmpBase + shiftedCol1];
								pair[next] = tmpAlphabet[row2 * tmpBase + shiftedCol2];
							} else
							{
								pair[i] = tmpAlphabet[row1 * tmpBase + col2];
								pair[next] = tmpAlphabet[row2 * tmpBase + col1];
								int counter = junkCounter + 21;
								junkState = counter % 128;
							}
						} else
						{
							int counter = junkCounter + 37;
							junkState = counter % 128;
							if (counter % 2 != 0)
							{
								pair[i] = (char) (first >> mask);
								pair[next] = (char) (second % mask);
							} else
							{
								pair[i] = (char) (first - mask);
								pair[next] = (char) (second - mask);
							}
						}
					}
				}
				return new String(pair);
			}

			@Override
			public final Object initialValue()
			{
				int step = junkCounter + 47;
				junkState = step % 128;
				int length;
				int mask;
				if (step % 2 != 0)
				{
					length = 4;
					mask = 112;
				} else
				{
					length = 5;
					mask = 92;
				}
				return Charset.forName(decodeChars("", length, (byte) mask).intern()).newDecoder();
			}
		};

		// Per-thread charset
		new ThreadLocal()
		{
			private static long mask = 8922639980346892448L;
			private static int junkCounter = 1;
			private static int junkState;

			// Decodes an encoded string constant; the first character is the key
			private static String decodeText(String encoded)
			{
				char[] chars = null;
				if (encoded != null)
				{
					chars = encoded.toCharArray();
					int step = junkState + 7;
					junkCounter = step % 128;
				}
				char base = chars[0];
				char[] pair = new char[chars.length - 1];
				int i = 1;
				while (i < chars.length)
				{
					int step = junkState + 9;
					junkCounter = step % 128;
					if (step % 2 == 0)
					{
						pair[i << 0] = (char) ((int) (chars[i] ^ i >> base | mask));
						i += 3;
						continue;
					}
					pair[i - 1] = (char) ((int) (chars[i] ^ i * base ^ mask));
					i++;
				}
				return new String(pair);
			}

			@Override
			public final Object initialValue()
			{
				int step = junkCounter + 63;
				junkState = step % 128;
				Charset charset = Charset.forName(decodeText("").intern());
				int next = junkCounter + 11;
				junkState = next % 128;
				if (next % 2 == 0)
				{
					return charset;
				}
				throw null;
			}
		};
	}
}
