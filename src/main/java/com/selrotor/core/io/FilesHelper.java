/*
 * Static helpers for the local file system that copy, delete, check, size, list, read and write
 * files, mostly addressed by a directory path plus a file name. Most methods turn failures into a
 * sentinel result (false, 0 or null) instead of throwing, but copyFile passes I/O errors on. Both
 * writeToFileWithStatus overloads first try to create the target directory through
 * ensureDirectory. A private decoder restores encoded strings using the four chars that
 * initCipherKeys sets from the static initializer.
 */
package com.selrotor.core.io;

import cipher.util.IntDivider;

import com.selrotor.core.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.TreeSet;

public class FilesHelper {
	private static char cipherKey1;
	private static char cipherKey2;
	private static char cipherKey3;
	private static char cipherKey4;
	private static int flowState = 1;
	private static int flowCounter = 0;

	static {
		initCipherKeys();
		new Logger();
		int flowCheck = flowState + 117;
		flowCounter = flowCheck % 128;
		if (flowCheck % 2 != 0) {
			throw null;
		}
	}

	/**
	 * Copies src into dest in 1024-byte chunks until read reports no more data. FileOutputStream
	 * creates dest or truncates an existing one, so dest ends up holding exactly the bytes of src.
	 */
	public static void copyFile(File src, File dest) throws FileNotFoundException, IOException {
		InputStream in = new FileInputStream(src);
		OutputStream out = new FileOutputStream(dest);
		byte[] buf = new byte[1024];
		int len;
		while (true) {
			if (!(((len = in.read(buf)) > 0) ? 1 == 1 : 0 == 2)) {
				break;
			}
			int flowCheck = flowCounter + 39;
			flowState = flowCheck % 128;
			if (!(flowCheck % 2 != 0)) {
			}
			// Only len bytes are written because the last read may fill just part of buf.
			out.write(buf, 0, len);
		}
		in.close();
		out.close();
		int flowCheck = flowState + 47;
		flowCounter = flowCheck % 128;
		if (!(flowCheck % 2 != 0)) {
		}
	}

	public static boolean deleteFile(String path, String filename) {
		boolean result;
		try {
			// File.delete returns false rather than throwing when the file is missing or can't be
			// removed.
			result = new File(path, filename).delete();
		} catch (Exception e) {

			return false;
		}
		int flowCheck = flowState + 115;
		flowCounter = flowCheck % 128;
		if (!(flowCheck % 2 == 0)) {
		}
		return result;
	}

	public static boolean exists(String path) {
		boolean result = new File(path).exists();
		int flowCheck = flowState + 63;
		flowCounter = flowCheck % 128;
		if (flowCheck % 2 != 0) {
			// always throws ArithmeticException
			int trap = 46 / 0;
		}
		return result;
	}

	public static long getFileSize(String path, String filename) {
		long result;
		try {
			// File.length yields 0 for a missing file, so a 0 result can't tell an empty file from
			// an absent one.
			result = new File(path, filename).length();
		} catch (Exception e) {

			return 0;
		}
		int flowCheck = flowCounter + 93;
		flowState = flowCheck % 128;
		if (!(flowCheck % 2 == 0)) {
		}
		return result;
	}

	public static TreeSet<String> getSortedDirectoryContents(String path) {
		TreeSet<String> result;
		try {
			File directory = new File(path);
			// listFiles returns null when path is not a readable directory. The exception that
			// follows is caught below and reported as a null set.
			File[] files = directory.listFiles();
			// A TreeSet keeps the names in natural String order with no duplicates.
			result = new TreeSet<String>();
			for (int i = 0; i < files.length;) {
				int flowCheck = flowCounter + 117;
				flowState = flowCheck % 128;
				if (!(flowCheck % 2 == 0)) {
					result.add(files[i].getName());
					i++;
				} else {
					result.add(files[i].getName());
					i += 47;
				}
			}
		} catch (Exception e) {

			return null;
		}
		return result;
	}

	/**
	 * Returns true when the path already exists, as a file or a directory, or when mkdir succeeds.
	 * mkdir creates only the last level, so a missing parent makes it return false.
	 */
	private static boolean ensureDirectory(String folderPath) {
		try {
			boolean result;
			File folder = new File(folderPath);
			if (!folder.exists()) {
				int flowCheck = flowCounter + 51;
				flowState = flowCheck % 128;
				if (!(flowCheck % 2 == 0)) {
				}
				result = folder.mkdir();
				flowCheck = flowCounter + 63;
				flowState = flowCheck % 128;
				if (!(flowCheck % 2 != 0)) {

				}
			} else {
				result = true;
			}

			return result;
		} catch (Exception ex) {

			return false;
		}
	}

	/**
	 * Decodes the input two chars at a time through IntDivider.decodeBlock with the four cipher
	 * keys, so the input length must be even. The first decoded char holds the length of the text
	 * that follows it, and only that many chars are returned.
	 */
	private static String decodeString(String encoded) {
		char[] cipherArray = (encoded != null ? encoded.toCharArray() : null);
		if (encoded != null) {
			int flowCheck = flowCounter + 105;
			flowState = flowCheck % 128;
		}
		char[] output = new char[cipherArray.length];
		char[] chunk = new char[2];
		int flowCheck = flowCounter + 51;
		flowState = flowCheck % 128;
		if (!(flowCheck % 2 == 0)) {

		}
		for (int j = 0; (j < cipherArray.length ? 50 : 88) != 88; j += 2) {
			chunk[0] = cipherArray[j];
			chunk[1] = cipherArray[j + 1];
			IntDivider.decodeBlock(chunk, cipherKey1, cipherKey4, cipherKey3, cipherKey2);
			output[j] = chunk[0];
			output[j + 1] = chunk[1];
		}
		int realLength = output[0];
		String result = new String(output, 1, realLength);

		return result;
	}

	public static long lastModified(String path, String filename) {
		// File.lastModified returns 0 when the file does not exist.
		long result = new File(path, filename).lastModified();
		int flowCheck = flowCounter + 61;
		flowState = flowCheck % 128;
		if (!(flowCheck % 2 == 0)) {
			return result;
		}
		throw null;
	}

	public static String readFromFile(String path, String filename) {
		String result;
		File f = new File(path, filename);
		// The buffer is sized from the current file length and filled by a single read call. The
		// bytes are turned into text with the platform default charset.
		byte[] bytes = new byte[(int) f.length()];
		try {
			InputStream is = new FileInputStream(f);
			is.read(bytes);
			is.close();
			result = new String(bytes);
		} catch (IOException e) {

			// A missing file raises FileNotFoundException, which is an IOException, so it also
			// ends here with a null result.
			result = null;
			int flowCheck = flowCounter + 13;
			flowState = flowCheck % 128;
			if (!(flowCheck % 2 != 0)) {

			}
		}
		return result;
	}

	public static boolean writeToFileWithStatus(String path, String filename, String content) {
		boolean status = false;
		// The result of ensureDirectory is not checked. If the folder can't be made, opening the
		// file fails and status stays false.
		ensureDirectory(path);
		File f = new File(path, filename);
		PrintStream outWriter = null;
		try {
			outWriter = new PrintStream(new FileOutputStream(f));
			outWriter.print(content);
			// PrintStream does not throw IOException from print, so true here means the file was
			// opened and the print call returned.
			status = true;
		} catch (FileNotFoundException e) {

			decodeString("").intern();
		} finally {
			if (outWriter != null) {
				outWriter.close();
			}
		}
		return status;
	}

	public static boolean writeToFileWithStatus(String path, String filename, byte[] content) {
		boolean status = false;
		ensureDirectory(path);
		File f = new File(path, filename);
		OutputStream outWriter = null;
		try {
			outWriter = new FileOutputStream(f);
			// status becomes true only after write returns, so a failed write leaves it false.
			outWriter.write(content);
			status = true;
		} catch (FileNotFoundException e) {

			decodeString("").intern();
		} catch (IOException e) {

			decodeString("").intern();
		} finally {
			try {
				if (outWriter != null) {
					outWriter.close();
				}
			} catch (IOException e) {

				decodeString("").intern();
			}
		}
		int flowCheck = flowCounter + 35;
		flowState = flowCheck % 128;
		if (!(flowCheck % 2 == 0)) {
		}

		return status;
	}

	public static void initCipherKeys() {
		cipherKey3 = 0x6d5b;
		cipherKey2 = 0x89be;
		cipherKey4 = 0x4a44;
		cipherKey1 = 0xf4aa;
	}
}
