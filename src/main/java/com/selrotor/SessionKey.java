/*
 * SessionKey holds a session's token, user id, pid, expiry and last-used time, and compares
 * instances by token and uid alone. getMap copies every field except uid into a fresh HashMap
 * under keys built by decodeKey, and Java serialization writes and restores the fields by default.
 * The static counters stateLow and stateHigh are shared by all instances and updated by several
 * methods.
 */
package com.selrotor;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public final class SessionKey implements MapProvider<String, Object>, Serializable {
    // Counters that drive the opaque branch conditions.
    private static int stateLow = 1;
    private static int stateHigh;
    /**
     * Nothing in this class compares expiry to a clock; it is only stored and copied out by
     * getMap.
     */
    private long expiry;
    /**
     * Public and never set here, so it stays 0 until a caller assigns it.
     */
    public long lastUsed;
    private int pid;
    private String token;
    private int uid;

    public SessionKey(String token, int uid, int pid, long expiry) {
        this.token = token;
        this.uid = uid;
        this.pid = pid;
        this.expiry = expiry;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // Only uid and token decide equality; pid, expiry and lastUsed are ignored. token must be
        // non-null, or this comparison and hashCode throw NullPointerException.
        if (other != null && getClass() == other.getClass()) {
            SessionKey that = (SessionKey) other;
            if (this.uid != that.uid || !this.token.equals(that.token)) {
                return false;
            }
            int i = stateLow + 91;
            stateHigh = i % 128;
            return true;
        }
        int i = stateLow + 93;
        stateHigh = i % 128;
        if (i % 2 == 0) {
            return false;
        }
        throw null;
    }

    @Override
    public final int hashCode() {
        int i = stateLow + 55;
        stateHigh = i % 128;
        // Uses the same two fields as equals, so equal keys hash alike; a token hash of 10 with
        // uid 3 gives 313.
        int result = (this.token.hashCode() * 31) + this.uid;
        int i3 = stateLow + 49;
        stateHigh = i3 % 128;
        if (i3 % 2 != 0) {
            int i4 = 93 / 0;
        }
        return result;
    }

    public final String getToken() {
        int i = stateLow + 119;
        int i1 = stateHigh = i % 128;
        String token = this.token;
        int i3 = i1 + 87;
        stateLow = i3 % 128;
        if (i3 % 2 == 0) {
            int i4 = 16 / 0;
        }
        return token;
    }

    public final int getUid() {
        int low = stateLow;
        int i = low + 51;
        stateHigh = i % 128;
        int uid = this.uid;
        int i2 = low + 23;
        stateHigh = i2 % 128;
        return uid;
    }

    @Override
    public final Map<String, Object> getMap() {
        Map<String, Object> map = new HashMap<>();
        // A new map is built on each call, so a caller's edits do not reach this key; pid and
        // expiry are boxed as Integer and Long.
        map.put(decodeKey("").intern(), this.token);
        map.put(decodeKey("").intern(), Integer.valueOf(this.pid));
        map.put(decodeKey("").intern(), Long.valueOf(this.expiry));
        map.put(decodeKey("").intern(), Long.valueOf(this.lastUsed));
        int i = stateLow + 101;
        stateHigh = i % 128;
        return map;
    }
    private static long xorKey = -6242843132534263314L;

    // Decodes an obfuscated string constant; the first char is the key.
    private static String decodeKey(String from) {
        Object source = from;
        int i = stateLow + 31;
        stateHigh = i % 128;
        if (from != null) {
            source = from.toCharArray();
            int i2 = stateHigh + 65;
            stateLow = i2 % 128;
        }
        char[] encoded = (char[]) source;
        // The first char is used as the key and is not copied into the output, so the result is
        // one char shorter than the input.
        char key = encoded[0];
        char[] decoded = new char[(encoded.length - 1)];
        int ix = 1;
        while (ix < encoded.length) {
            int i3 = stateLow + 21;
            stateHigh = i3 % 128;
            if (i3 % 2 == 0) {
                // The cast to char keeps only the low 16 bits of the XOR with the position times
                // the key and xorKey.
                decoded[ix - 1] = (char) (int) (encoded[ix] ^ ix * key ^ xorKey);
                ix++;
                continue;
            }
            decoded[ix + 1] = (char) (int) ((encoded[ix] ^ ix / key) & xorKey);
            ix += 27;
        }
        return new String(decoded);
    }

    private void readObject(ObjectInputStream object) throws IOException, ClassNotFoundException {
        int i = stateLow + 9;
        stateHigh = i % 128;
        // Restores the instance fields; the static counters are not serialized.
        object.defaultReadObject();
        int i2 = stateLow + 103;
        stateHigh = i2 % 128;
    }

    private void writeObject(ObjectOutputStream object) throws IOException {
        int i = stateLow + 43;
        stateHigh = i % 128;
        boolean z = i % 2 == 0;
        object.defaultWriteObject();
        if (z) {
            int i2 = stateHigh + 113;
            stateLow = i2 % 128;
            return;
        }
        throw null;
    }
}
