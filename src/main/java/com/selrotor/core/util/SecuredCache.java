/*
 * Keeps values in an LRU cache only in encrypted, serialized form. put serializes a value,
 * encrypts the bytes and stores them in a ByteArrayWrapper under the key; get and remove decrypt
 * and deserialize in reverse order. The LRU's sizeOf decrypts and deserializes each entry to ask
 * its ISizable for a weight, so capacity is counted in those units. The untyped ICache methods
 * cast their arguments and forward to the String-keyed overloads. Serialization failures go to
 * CaughtExceptionManager and end in no stored entry or a null result.
 */
package com.selrotor.core.util;

import com.selrotor.core.Exceptions.CaughtExceptionManager;
import com.selrotor.core.security.ISecureUtility;
import com.selrotor.core.security.SecureUtility;

/**
 * Cache that encrypts/encodes the values placed in it's memory. This cache will
 * serialize incoming objects, store their encrypted bytes and, when requested,
 * decrypt and deserialize them.
 *
 * @param <V> Value object for this Cache to contain.
 */
public class SecuredCache<V extends ISizable> implements ICache {

    /**
     * The same instance writes and reads, so the byte format stays consistent between put and the
     * reading paths.
     */
    private final ISerialize<V> serializer;
    /**
     * Built from the constructor's keyString; encrypt in put and decrypt in the reading paths rely
     * on the same key.
     */
    private final ISecureUtility secureUtility;
    private ICache<String, ByteArrayWrapper> lruCache;

    @Override
    public void clearAll() {
        int next = stateB + 1;
        stateA = next % 128;
        lruCache.clearAll();
        int step = stateA + 17;
        stateB = step % 128;
        if (step % 2 != 0) {
            return;
        }
        throw null;
    }

    /**
     * Returns whatever the underlying LRU reports as its size.
     */
    @Override
    public int size() {
        int next = stateA + 77;
        stateB = next % 128;
        int size = lruCache.size();
        if (next % 2 == 0) {
            // deliberately raises ArithmeticException
            int trap = 18 / 0;
        }
        int step = stateA + 69;
        stateB = step % 128;
        return size;
    }

    /**
     * Null keys and null values both throw NullPointerException; the key is checked first. A value
     * is serialized, encrypted, wrapped and stored under the key. If toBytes returns null, nothing
     * is stored.
     */
    public void put(String key, V value) {
        int next = stateA + 85;
        stateB = next % 128;
        if (key == null) {
            throw new NullPointerException(
                    decodeText(0x7F, null, null, "").intern());
        }
        int step = stateA + 43;
        stateB = step % 128;
        if (step % 2 == 0) {
            throw null;
        }
        if (value != null) {
            byte[] bytes = new byte[0];
            try {
                bytes = serializer.toBytes(value);
                int after = stateB + 25;
                stateA = after % 128;
            } catch (SerializeException e) {
                CaughtExceptionManager.handleException(e);
            }
            if (bytes != null) {
                byte[] encrypt = secureUtility.encrypt(bytes);
                ByteArrayWrapper wrapper = new ByteArrayWrapper(encrypt);
                lruCache.put(key, wrapper);
            }
            return;
        }
        throw new NullPointerException(
                decodeText(0x7F, null, null, "").intern());
    }

    /**
     * A key that is not a String throws ClassCastException. The (V) cast erases to ISizable, so a
     * value that is not ISizable also fails here rather than later.
     */
    @Override
    public void put(Object key, Object value) throws NullPointerException {
        int next = stateA + 61;
        stateB = next % 128;
        boolean odd = next % 2 != 0;
        put((String) key, (V) value);
        if (odd) {
            int step = stateA + 119;
            stateB = step % 128;
            return;
        }
        throw null;
    }

    /**
     * Casts the key to String and forwards the call, so a missing key, a null key or a
     * deserialization failure all come back as null.
     */
    @Override
    public Object get(Object key) {
        int next = stateA + 35;
        stateB = next % 128;
        V value = get((String) key);
        int step = stateB + 101;
        stateA = step % 128;
        return value;
    }

    /**
     * A null key throws. The wrapper is removed before decryption, so if deserialization fails,
     * the entry is already gone and null is returned. A missing key also returns null.
     */
    public V remove(String key) {
        int next = stateB + 33;
        stateA = next % 128;
        if (key == null) {
            throw new NullPointerException(
                    decodeText(0x7F, null, null, "").intern());
        }
        ByteArrayWrapper wrapper = lruCache.remove(key);
        if (wrapper == null) {
            return null;
        }
        V value;
        try {
            byte[] decrypt = secureUtility.decrypt(wrapper.getBytes());
            value = serializer.fromBytes(decrypt);
        } catch (SerializeException e) {
            CaughtExceptionManager.handleException(e);
            return null;
        }
        int step = stateA + 27;
        stateB = step % 128;
        if (step % 2 == 0) {
            // deliberately raises ArithmeticException
            int trap = 35 / 0;
        }
        return value;
    }

    /**
     * Null keys and absent entries return null without touching the serializer. A present entry is
     * decrypted and deserialized on every call. If that throws SerializeException, the exception
     * is handed to CaughtExceptionManager and the method falls through to the final return null.
     */
    public V get(String key) {
        int next = stateA + 49;
        stateB = next % 128;
        if (key != null) {
            ByteArrayWrapper wrapper = lruCache.get(key);
            if (wrapper != null) {
                try {
                    byte[] decrypt = secureUtility.decrypt(wrapper.getBytes());
                    return serializer.fromBytes(decrypt);
                } catch (SerializeException e) {
                    CaughtExceptionManager.handleException(e);
                }
            } else {
                int step = stateB + 33;
                stateA = step % 128;
                if (step % 2 != 0) {
                    // deliberately raises ArithmeticException
                    int trap = 6 / 0;
                }
                return null;
            }
        } else {
            int step = stateA + 53;
            stateB = step % 128;
            if (step % 2 == 0) {
                throw null;
            }
            return null;
        }
        return null;
    }

    @Override
    public Object remove(Object key) throws NullPointerException {
        int next = stateB + 37;
        stateA = next % 128;
        V value = remove((String) key);
        int step = stateA + 71;
        stateB = step % 128;
        if (step % 2 != 0) {
            return value;
        }
        throw null;
    }

    /**
     * Constructor method.
     *
     * @param cacheSize size handed to the underlying LruCache
     * @param keyString key for the SecureUtility
     */
    public SecuredCache(int cacheSize, final String keyString) {
        // Weights each entry by the decoded object's own sizeOf; an entry that cannot be
        // deserialized counts as 0. Each weight calculation costs a full decrypt and deserialize.
        lruCache = new LruCache<String, ByteArrayWrapper>(cacheSize) {
            @Override
            public final int sizeOf(String key, ByteArrayWrapper value) {
                ISizable obj = null;
                try {
                    // deserializeEntry is static, so SecuredCache.this supplies this instance's
                    // key and serializer.
                    obj = deserializeEntry(SecuredCache.this, value);
                } catch (SerializeException e) {
                    CaughtExceptionManager.handleException(e);
                }
                return obj != null ? obj.sizeOf() : 0;
            }
        };
        // secureUtility and serializer are assigned after lruCache is created, and sizeOf reads
        // them, so sizeOf must not run before the constructor finishes.
        secureUtility = new SecureUtility(keyString);
        serializer = new SerializeUtility<V>();
    }

    /**
     * Takes a stored byte array and decrypts + deserializes it into a full
     * object.
     *
     * @param cache  The cache whose key and serializer are used.
     * @param object An encrypted, serialized byte array to decrypt + deserialize.
     * @return the value that was deserialized from the source entry
     * @throws SerializeException If the source entry can't be deserialized for any
     *                            reason!
     */
    public static ISizable deserializeEntry(SecuredCache cache, ByteArrayWrapper object) throws SerializeException {
        // The cache's own decrypt and serializer are applied in the same order as in get. The
        // result is cast to ISizable, so an entry that decodes to another type throws
        // ClassCastException.
        int next = stateB + 119;
        stateA = next % 128;
        byte[] entryObject = cache.secureUtility.decrypt(object.getBytes());
        ISizable value = (ISizable) cache.serializer.fromBytes(entryObject);
        int step = stateB + 65;
        stateA = step % 128;
        if (step % 2 == 0) {
            return value;
        }
        throw null;
    }

    // Rolling counters; their parity decides whether some calls throw.
    private static int stateA;
    private static int stateB = 1;

    private static char[] charTable = {};

    private static int charOffset = 14;

    /**
     * Neither flag is reassigned anywhere in this class, so decodeText, as declared, always takes
     * its byte branch.
     */
    private static boolean primaryFlag = true;

    private static boolean secondaryFlag = true;

    /**
     * Picks one input source by the flags: the bytes of inputTextEscapedString when secondaryFlag
     * is set, otherwise the chars of inputTextString when primaryFlag is set, otherwise
     * inputNumberArray. Each output char is a charTable entry minus charOffset, and the input is
     * read back to front. For len 3, strBuff[0] comes from input[2]. The byte branch adds
     * codeNumber to the index; the other two branches subtract it.
     */
    private static String decodeText(
            int codeNumber,
            String inputTextString,
            int[] inputNumberArray,
            String inputTextEscapedString) {
        try {
            byte[] byteArray = null;
            if (inputTextEscapedString != null) {
                byteArray = inputTextEscapedString.getBytes("");
                int next = stateB + 117;
                stateA = next % 128;
            }
            char[] charArray = null;
            if (inputTextString != null) {
                int next = stateA + 71;
                stateB = next % 128;
                charArray = inputTextString.toCharArray();
            }

            String result;
            if (secondaryFlag) {
                //secondary code decoding
                int next = stateA + 23;
                stateB = next % 128;
                int len = byteArray.length;
                char[] strBuff = new char[len];
                // When the counter is even, the loop starts at 1, so strBuff[0] keeps the char
                // value zero.
                int start = next % 2 == 0 ? 1 : 0;
                for (int i = start; i < len; i++) {
                    strBuff[i] = (char) (charTable[byteArray[len - 1 - i] + codeNumber] - charOffset);
                }
                result = new String(strBuff);

            } else if (primaryFlag) {
                //primary code decoding
                int next = stateB + 47;
                stateA = next % 128;
                int len = charArray.length;
                char[] strBuff = new char[len];
                for (int i = 0; i < len; i++) {
                    strBuff[i] = (char) (charTable[charArray[len - 1 - i] - codeNumber] - charOffset);
                }
                result = new String(strBuff);

            } else {
                //tertiary code decoding
                int len = inputNumberArray.length;
                char[] strBuff = new char[len];
                for (int i = 0; i < len; i++) {
                    strBuff[i] = (char) (charTable[inputNumberArray[len - 1 - i] - codeNumber] - charOffset);
                }
                result = new String(strBuff);

            }

            return result;
        } catch (Throwable thrown) {
            // Any failure, checked exceptions included, is rethrown unchanged, so the method needs
            // no throws clause.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable propagates as is.
        throw (T) thrown;
    }
}
