/*
 * Compresses and decompresses byte arrays and strings in memory, using either GZIP or zlib
 * (deflate) streams from java.util.zip. The public wrappers each pick a fixed stream class and
 * pass it to the two generic compress and decompress methods. Those methods build the stream by
 * reflection through its one-argument stream constructor. The wrappers turn any exception into a
 * null return. Strings are converted to and from bytes with a charset name produced by
 * decodeString, so the static initializer must have set charShift before any string method runs.
 */
package com.selrotor.core.util;

import com.selrotor.core.log.Logger;

import support.text.codec.util.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.InflaterInputStream;

public class CompressionLibrary {

    // Value subtracted from every character while decoding string constants.
    private static int charShift;
    // Counters advanced by most methods; their parity decides the guarded branches below.
    private static int lastSequence = 1;
    private static int sequenceCounter;

    /******                                          ******/
    /******           COMPRESSION FUNCTIONS          ******/
    /******                                          ******/

    public static byte[] compress(String data, Class<? extends java.io.OutputStream> clazz)
            throws IOException, InstantiationException, IllegalAccessException, IllegalArgumentException,
            InvocationTargetException, NoSuchMethodException, SecurityException {
        int next = sequenceCounter + 69;
        lastSequence = next % 128;
        if (next % 2 == 0) {
            throw null;
        }
        byte[] retval = null;
        // A null string returns null without reaching the byte overload. Otherwise getBytes throws
        // UnsupportedEncodingException, an IOException, if the decoded charset name is unknown,
        // and that exception propagates to the caller.
        if (data != null) {
            retval = compress(data.getBytes(CompressionLibrary.decodeString(3, 5, "", 150, true).intern()), clazz);
        } else {
            lastSequence = (sequenceCounter + 43) % 128;
        }
        return retval;
    }

    /**
     * Compresses the text with GZipStream
     */
    public static byte[] compressGzip(String data) {
        int next = sequenceCounter + 11;
        lastSequence = next % 128;
        byte[] result;
        try {
            // Any exception from conversion, reflection or compression is swallowed here and
            // becomes null. Callers therefore get the same null for null input and for failure.
            result = compress(data, GZIPOutputStream.class);
        } catch (Exception e) {
            CompressionLibrary.decodeString(7, 14, "", 179, true).intern();
            return null;
        }
        if (next % 2 != 0) {
            return result;
        }
        CompressionLibrary.decodeString(7, 14, "", 179, true).intern();
        return null;
    }

    /**
     * Compresses the data with GZipStream
     */
    public static byte[] compressGzip(byte[] data) {
        int next = lastSequence + 83;
        sequenceCounter = next % 128;
        byte[] result;
        try {
            // Unlike the String overload, no charset lookup happens, so only reflective or stream
            // errors can reach the catch.
            result = compress(data, GZIPOutputStream.class);
        } catch (Exception e) {
            CompressionLibrary.decodeString(7, 14, "", 179, true).intern();
            return null;
        }
        next = sequenceCounter + 89;
        lastSequence = next % 128;
        if (next % 2 == 0) {
            throw null;
        }
        return result;
    }

    /**
     * decompress the data with a GZipStream
     */
    public static byte[] decompressGzipToByteArray(byte[] data) {
        int next = sequenceCounter + 69;
        lastSequence = next % 128;
        byte[] responseData;
        try {
            // GZIPInputStream reads and checks the GZIP header in its constructor. Malformed input
            // therefore already fails while decompress creates the stream, arriving here wrapped
            // in InvocationTargetException and returned as null.
            responseData = decompress(data, GZIPInputStream.class);
        } catch (Exception e) {
            CompressionLibrary.decodeString(20, 27, "", 181, false).intern();
            return null;
        }
        if (next % 2 == 0) {
            CompressionLibrary.decodeString(20, 27, "", 181, false).intern();
            return null;
        }
        next = lastSequence + 47;
        sequenceCounter = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
        return responseData;
    }

    /**
     * decompress the data with a GZipStream
     */
    public static String decompressGzip(byte[] zipInflated) {
        String resultString;
        try {
            byte[] resultBytes = decompress(zipInflated, GZIPInputStream.class);
            // If decompress returned null for null input, this String constructor throws
            // NullPointerException, which the catch also turns into null.
            resultString = new String(resultBytes, CompressionLibrary.decodeString(3, 5, "", 150, true).intern());
        } catch (Exception e) {
            CompressionLibrary.decodeString(9, 16, "", 180, true).intern();
            return null;
        }
        sequenceCounter = (lastSequence + 69) % 128;
        return resultString;
    }

    /**
     * Compresses the data with Zip
     */
    public static byte[] compress(byte[] data) {
        int next = lastSequence + 27;
        sequenceCounter = next % 128;
        byte[] retval;
        try {
            // DeflaterOutputStream writes zlib-format data, which only the
            // InflaterInputStream-based methods below can read, not the GZIP ones.
            retval = compress(data, DeflaterOutputStream.class);
        } catch (Exception e) {
            CompressionLibrary.decodeString(5, 10, "", 177, false).intern();
            return null;
        }
        if (next % 2 == 0) {
            return retval;
        }
        CompressionLibrary.decodeString(5, 10, "", 177, false).intern();
        return null;
    }

    /**
     * Compresses the data with Zip
     */
    public static byte[] compress(String data) {
        int next = lastSequence + 57;
        sequenceCounter = next % 128;
        byte[] retval;
        try {
            retval = compress(data, DeflaterOutputStream.class);
        } catch (Exception e) {
            CompressionLibrary.decodeString(5, 10, "", 177, false).intern();
            return null;
        }
        if (next % 2 == 0) {
            return retval;
        }
        CompressionLibrary.decodeString(5, 10, "", 177, false).intern();
        return null;
    }

    /**
     * decompress the data into a array of byte.
     */
    public static byte[] decompressToByteArray(byte[] data) {
        int next = lastSequence + 109;
        sequenceCounter = next % 128;
        byte[] responseData;
        try {
            // InflaterInputStream expects zlib-format input as produced by the Deflater-based
            // compress methods; GZIP data fails here and yields null.
            responseData = decompress(data, InflaterInputStream.class);
        } catch (Exception e) {
            CompressionLibrary.decodeString(6, 23, "", 180, false).intern();
            return null;
        }
        if (next % 2 == 0) {
            return responseData;
        }
        CompressionLibrary.decodeString(6, 23, "", 180, false).intern();
        return null;
    }

    /**
     * decompress the data.
     */
    public static String decompress(byte[] data) {
        String retval;
        try {
            retval = new String(decompress(data, InflaterInputStream.class),
                    CompressionLibrary.decodeString(3, 5, "", 150, true).intern());
        } catch (Exception exception) {
            CompressionLibrary.decodeString(11, 12, "", 178, true).intern();
            return null;
        }
        int next = lastSequence + 1;
        sequenceCounter = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
        return retval;
    }

    /**
     * Writes the whole input through a new clazz instance that wraps a ByteArrayOutputStream, then
     * returns the collected bytes. clazz needs an accessible constructor taking a single
     * OutputStream, otherwise getDeclaredConstructor or newInstance throws one of the declared
     * reflective exceptions.
     */
    public static byte[] compress(byte[] uncompressed, Class<? extends java.io.OutputStream> clazz)
            throws IOException, InstantiationException, IllegalAccessException, IllegalArgumentException,
            InvocationTargetException, NoSuchMethodException, SecurityException {

        int next = lastSequence + 99;
        sequenceCounter = next % 128;
        if (null == uncompressed) {
            return null;
        }
        ByteArrayOutputStream byteout = new ByteArrayOutputStream();
        // The compressing stream owns byteout, so everything written to out reaches byteout only
        // in compressed form.
        OutputStream out = clazz.getDeclaredConstructor(java.io.OutputStream.class).newInstance(byteout);
        try {
            out.write(uncompressed);
            out.flush();
        } finally {
            // close runs even when write fails. For deflating streams it finishes the data,
            // flushing remaining output and, for GZIP, the trailer. Reading byteout before this
            // point would give truncated output.
            out.close();
        }
        next = lastSequence + 95;
        sequenceCounter = next % 128;
        if (next % 2 != 0) {
            byteout.toByteArray();
            throw null;
        }
        return byteout.toByteArray();
    }

    /**
     * Reads the entire decompressed stream into memory, with no size limit, and returns it as one
     * array. A null input returns null before any stream is built.
     */
    public static byte[] decompress(byte[] compressed, Class<? extends java.io.InputStream> clazz)
            throws IOException, InstantiationException, IllegalAccessException, IllegalArgumentException,
            InvocationTargetException, NoSuchMethodException, SecurityException {
        if (null == compressed) {
            lastSequence = (sequenceCounter + 59) % 128;
            return null;
        }

        InputStream in = null;
        in = new ByteArrayInputStream(compressed);
        in = clazz.getDeclaredConstructor(java.io.InputStream.class).newInstance(in);

        // The initial capacity equals the compressed length. ByteArrayOutputStream grows as
        // needed, so output larger than the input only causes reallocations.
        OutputStream byteout = new ByteArrayOutputStream(compressed.length);
        byte[] buffer = new byte[4096];
        lastSequence = (sequenceCounter + 41) % 128;
        int read;

        try {
            // Each read returns at most 4096 bytes, and -1 at end of stream. For 10,000
            // decompressed bytes the loop runs at least three times, for example reading 4096,
            // 4096 and 1808.
            while (-1 != (read = in.read(buffer))) {
                sequenceCounter = (lastSequence + 23) % 128;
                byteout.write(buffer, 0, read);
            }

            byteout.flush();
        } finally {
            // Closing the decompressing stream also closes the wrapped ByteArrayInputStream.
            // byteout holds only memory and is not closed.
            in.close();
        }
        // The cast is valid because byteout was created as a ByteArrayOutputStream.
        return ((ByteArrayOutputStream) byteout).toByteArray();
    }

    /**
     * Sets the offset that decodeString subtracts from every character, so every decoded constant
     * depends on this value.
     */
    public static void initCharShift() {
        charShift = 82;
    }

    static {
        // Runs first so charShift is set before anything can call decodeString. With the default
        // of zero, every decoded character would come out 82 higher.
        initCharShift();
        new Logger();
        int next = sequenceCounter + 65;
        lastSequence = next % 128;
        if (next % 2 == 0) {
            int fail = 1 / 0;
        }
    }

    // Decodes one of the class's obfuscated string constants.
    private static String decodeString(int rotation, int len, String key, int add, boolean wrap) {
        int next = lastSequence + 57;
        sequenceCounter = next % 128;

        // The key supplies one source character per output position, so it must hold at least len
        // characters.
        final char[] buffer = key == null ? null : key.toCharArray();

        final char[] encoded = new char[len];
        next = sequenceCounter + 21;
        lastSequence = next % 128;
        // Each output character is key[i] + add - charShift. For example, a key character of 100
        // with add 150 and charShift 82 gives 168.
        for (int i = 0; i < len; i++) {
            encoded[i] = (char) (buffer[i] + add);
            encoded[i] -= charShift;
        }

        // StringUtils.rotate is called only for a positive rotation; zero or a negative value
        // skips it.
        if (rotation > 0) {
            final char[] rotated = new char[len];
            StringUtils.rotate(encoded, 0, rotated, 0, len, len, rotation, rotated, 0, encoded, rotation, rotated,
                    rotation, encoded, 0);
        }

        char[] revertedArray = encoded;
        if (wrap) {
            next = lastSequence + 23;
            sequenceCounter = next % 128;
            revertedArray = new char[len];
            int index = 0;
            while (len > index) {
                next = lastSequence + 53;
                sequenceCounter = next % 128;
                if (next % 2 == 0) {
                    // Copies from the end, reversing the order. With len 3, output positions 0, 1
                    // and 2 take encoded[2], encoded[1] and encoded[0].
                    revertedArray[index] = encoded[len - index - 1];
                    index++;
                } else {
                    revertedArray[index] = encoded[len * index / 0];
                    index += 33;
                }
            }
        }

        String decoded = new String(revertedArray);

        next = lastSequence + 69;
        sequenceCounter = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
        return decoded;
    }
}
