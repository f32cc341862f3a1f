package com.selrotor;

import common.math.IntDivider;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public final class UrlEntry implements MapProvider<String, Object>, Serializable, Comparable {
    private long rank;
    private boolean secure;
    private String scheme;
    private String mUrl;

    private String label;


    public UrlEntry(String scheme, String url, long rank, boolean secure, String label) throws NullPointerException {
        if (scheme == null || url == null || label == null) {
            throw new NullPointerException(decodeText((byte) 99, 56, "").intern());
        }
        this.scheme = scheme;
        this.mUrl = url;
        this.rank = rank;
        this.secure = secure;
        this.label = label;
    }

    // Decodes an obfuscated string constant, two chars at a time, through the char table.
    private static String decodeText(byte key, int length, String encoded) {
        Object source = encoded;
        if (encoded != null) {
            int i1 = stateHigh + 105;
            stateLow = i1 % 128;
            source = encoded.toCharArray();
        }
        char[] encChars = (char[]) source;
        char[] table = charTable;
        char modulo = shiftKey;
        char[] decoded = new char[length];
        int iteration = 0;
        if (length % 2 != 0) {
            int i3 = stateHigh + 95;
            stateLow = i3 % 128;
            if (i3 % 2 == 0) {
                length += 89;
                decoded[length] = (char) (encChars[length] - key);
            } else {
                length--;
                decoded[length] = (char) (encChars[length] - key);
            }
        }
        if (length > 1) {
            while (iteration < length) {
                char first = encChars[iteration];
                int next = iteration + 1;
                char second = encChars[next];
                if (first == second) {
                    int i4 = stateHigh + 15;
                    stateLow = i4 % 128;
                    if (i4 % 2 == 0) {
                        decoded[iteration] = (char) (first * key);
                        decoded[iteration - 1] = (char) (second / key);
                    } else {
                        decoded[iteration] = (char) (first - key);
                        decoded[next] = (char) (second - key);
                    }
                } else {
                    int rowFirst = first / modulo;
                    int colFirst = first % modulo;
                    int rowSecond = second / modulo;
                    int colSecond = second % modulo;
                    if (colFirst != colSecond) {
                        if (rowFirst == rowSecond) {
                            int shiftedFirst = IntDivider.shift(colFirst, modulo);
                            int shiftedSecond = IntDivider.shift(colSecond, modulo);
                            decoded[iteration] = table[rowFirst * modulo + shiftedFirst];
                            decoded[next] = table[rowSecond * modulo + shiftedSecond];
                        } else {
                            decoded[iteration] = table[rowFirst * modulo + colSecond];
                            decoded[next] = table[rowSecond * modulo + colFirst];
                        }
                    } else {
                        int i8 = stateHigh + 11;
                        stateLow = i8 % 128;
                        int shiftedRowFirst = IntDivider.shift(rowFirst, modulo);
                        int shiftedRowSecond = IntDivider.shift(rowSecond, modulo);
                        decoded[iteration] = table[shiftedRowFirst * modulo + colFirst];
                        decoded[next] = table[shiftedRowSecond * modulo + colSecond];
                    }
                }
                iteration += 2;
                int i4 = stateHigh + 27;
                stateLow = i4 % 128;
            }
        }
        return new String(decoded);
    }
    // Counters that drive the opaque branch conditions.
    private static int stateLow = 1;
    private static int stateHigh;
    private static char shiftKey = '\u0006';
    private static char[] charTable = {};

    private void readObject(ObjectInputStream object) throws IOException, ClassNotFoundException {
        int i = stateHigh + 65;
        stateLow = i % 128;
        if (i % 2 == 0) {
            object.defaultReadObject();
            this.scheme = object.readUTF();
            this.mUrl = object.readUTF();
            this.rank = object.readLong();
            this.secure = object.readBoolean();
            this.label = object.readUTF();
            int i1 = 39 / 0;
        } else {
            object.defaultReadObject();
            this.scheme = object.readUTF();
            this.mUrl = object.readUTF();
            this.rank = object.readLong();
            this.secure = object.readBoolean();
            this.label = object.readUTF();
        }
        int i2 = stateHigh + 93;
        stateLow = i2 % 128;
    }

    private void writeObject(ObjectOutputStream object) throws IOException {
        int i = stateLow + 15;
        stateHigh = i % 128;
        object.defaultWriteObject();
        object.writeUTF(this.scheme);
        object.writeUTF(this.mUrl);
        object.writeLong(this.rank);
        object.writeBoolean(this.secure);
        object.writeUTF(this.label);
        int i2 = stateLow + 39;
        stateHigh = i2 % 128;
        if (i2 % 2 == 0) {
            return;
        }
        throw null;
    }

    @Override
    public final int compareTo(Object another) {
        int i = stateHigh + 23;
        int i1 = i % 128;
        stateLow = i1;
        UrlEntry urlEntry = (UrlEntry) another;
        if (this.rank < urlEntry.rank) {
            i1 += 77;
            stateHigh = i1 % 128;
            return 1;
        }
        return this.rank <= urlEntry.rank ? 0 : -1;
    }

    @Override
    public final boolean equals(Object o) {
        int i = stateHigh + 49;
        int i1 = i % 128;
        stateLow = i1;
        if (this == o) {
            return true;
        }
        if (o != null) {
            i1 += 77;
            stateHigh = i1 % 128;
            if (UrlEntry.class == o.getClass()) {
                UrlEntry urlEntry = (UrlEntry) o;
                if (this.rank != urlEntry.rank) {
                    return false;
                }
                if (this.secure != urlEntry.secure) {
                    return false;
                }
                if (this.mUrl != null) {
                    int i2 = stateHigh + 89;
                    stateLow = i2 % 128;
                    boolean res = this.mUrl.equals(urlEntry.mUrl);
                    if (i2 % 2 == 0) {
                        int i3 = 66 / 0;
                    }
                    int i4 = stateHigh + 25;
                    stateLow = i4 % 128;
                    return res;
                }
                if (urlEntry.mUrl == null) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        int i = stateHigh + 71;
        stateLow = i % 128;
        int result;
        if (i % 2 == 0) {
            result = ((this.mUrl.hashCode() << 13) + ((int) (this.rank * (this.rank << 56)))) % 87;
            if (this.secure) {
                result++;
            }
        } else {
            result = ((this.mUrl.hashCode() * 31) + ((int) (this.rank ^ (this.rank >>> 32)))) * 31;
            if (this.secure) {
                result++;
            }
        }
        int i2 = stateHigh + 29;
        stateLow = i2 % 128;
        if (i2 % 2 != 0) {
            return result;
        }
        throw null;
    }

    public final void rewriteUrl(UrlRewriter rewriter) {
        int i = stateHigh + 69;
        stateLow = i % 128;
        if (i % 2 != 0) {
            this.mUrl = rewriter.rewriteUrl(this.mUrl);
            return;
        }
        this.mUrl = rewriter.rewriteUrl(this.mUrl);
        throw null;
    }

    @Override
    public final Map<String, Object> getMap() {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put(decodeText((byte) 118, 1, "").intern(), this.mUrl);
        hashMap.put(decodeText((byte) 31, 3, "").intern(), this.label);
        hashMap.put(decodeText((byte) 39, 7, "").intern(), this.scheme);
        hashMap.put(decodeText((byte) 51, 2, "").intern(), Long.valueOf(this.rank));
        hashMap.put(decodeText((byte) 75, 2, "").intern(), Boolean.valueOf(this.secure));
        int i = stateLow + 57;
        stateHigh = i % 128;
        return hashMap;
    }
}
