/*
 * MapConfig wraps a caller-supplied Map of keyed values and serves it through typed getters that
 * return null for absent keys and convert between Number widths or from strings where the getter
 * allows. Nested values may themselves be MapConfig instances, each holding a weak link to its
 * parent that relinkParents can re-point. Serialization writes only the entries, and equality
 * compares the entries deeply, walking into arrays element by element and into nested maps.
 */
package com.selrotor;

import com.selrotor.core.log.Logger;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.lang.reflect.Array;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

public final class MapConfig implements ValueBundle, Serializable {

    /**
     * The map passed to the constructor is stored as is, and getAll and keySet hand it back, so
     * changes made through either side are visible to the other.
     */
    private Map entries;
    /**
     * Weak, so a child never keeps its parent reachable; it stays null when the constructor gets
     * no parent and is not written by writeObject.
     */
    private WeakReference<ValueBundle> parentRef;
    private static char[] keyChars;
    private static long xorKey;
    static {
        MapConfig.initConstants();
        new Logger();
    }

    /**
     * Only the entries are required; a null entries map is rejected here, so the getters can call
     * entries.get without a null check.
     */
    public MapConfig(Map entries, ValueBundle parent) {
        if (entries == null) {
            throw new NullPointerException(decryptString(23 + 4, '\u2b5e', 0).intern());
        }
        this.entries = entries;
        if (parent != null) {
            this.parentRef = new WeakReference<>(parent);
        }
    }

    /**
     * Null maps are equal only to each other, and maps of different sizes are never equal; after
     * that, every key of map1 must have a matching value in map2.
     */
    private boolean mapsEqual(Map map1, Map map2) {
        if (map1 == null && map2 == null) {
            return true;
        }
        if (map1 == null || map2 == null) {
            return false;
        }
        if (map1.size() != map2.size()) {
            return false;
        }
        try {
            for (Object key : map1.keySet()) {
                Object value1 = map1.get(key);
                Object value2 = map2.get(key);
                // A null from get is ambiguous, so containsKey separates a key mapped to null from
                // a missing key; {a=null} against {b=null} passes the size check but fails here.
                if (value2 == null) {
                    if (value1 != null || !map2.containsKey(key)) {
                        return false;
                    }
                    continue;
                }
                if (!valuesEqual(value1, value2)) {
                    return false;
                }
            }
        } catch (ClassCastException | NullPointerException e) {
            return false;
        }
        return true;
    }

    /**
     * Arrays go through java.lang.reflect.Array so primitive arrays work too; nested maps recurse
     * through mapsEqual; anything else falls back to equals.
     */
    private boolean valuesEqual(Object a, Object b) {
        if (a != null && a.getClass().isArray() && b != null && b.getClass().isArray()) {
            Object arrA = a;
            Object arrB = b;
            if (arrA == null || arrB == null) {
                return false;
            }
            // For int[]{1,2} against int[]{1,2}, both lengths are 2 and each element comes back
            // boxed as an Integer, so equals matches them and the result is true.
            int len = Array.getLength(arrA);
            if (len != Array.getLength(arrB)) {
                return false;
            }

            for (int i = 0; i < len; i++) {
                Object elemA = Array.get(arrA, i);
                Object elemB = Array.get(arrB, i);

                if (elemA == null || !valuesEqual(elemA, elemB)) {
                    return false;
                }
            }
            return true;
        } else if (a instanceof Map && b instanceof Map) {
            if (!mapsEqual((Map) a, (Map) b)) {
                return false;
            }
        } else if (!a.equals(b)) {
            return false;
        }
        return true;
    }

    /**
     * Only the entries are restored, so parentRef is null on every deserialized instance.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        entries = (Map) in.readObject();

    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeObject(entries);
    }

    /**
     * Goes one level deep over the parent's values, and only re-points children that already hold
     * a parent reference; children built without a parent are left alone.
     */
    public static void relinkParents(MapConfig parent) {
        if (parent == null) return;
        for (Object value : parent.entries.values()) {
            if (!(value instanceof MapConfig)) continue;
            MapConfig child = (MapConfig) value;
            if (child.parentRef != null) {
                child.parentRef = new WeakReference<>(parent);
            }
        }
    }

    /**
     * Called from the static initializer before any instance exists; it sets the two statics that
     * decryptString reads.
     */
    public static void initConstants() {
        keyChars  = new char[] {};
        xorKey  = -8326213899811070660L;
    }

    // Decodes a string stored in keyChars starting at the given offset.
    private static String decryptString(int len, char key, int offset) {
        char[] result = new char[len];
        for (int i = 0; i < len; i++) {
            result[i] = (char) (keyChars[offset + i] ^ (i * xorKey) ^ key);
        }
        return new String(result);
    }

    @Override
    public final String getString(String key) throws NullPointerException {
        decryptString(30, '\0', 45).intern();
        if (key == null) throw new NullPointerException(decryptString(18, '\uca2b', 27).intern());
        Object value = entries.get(key);
        if (value == null) return null;
        if (value instanceof String) {
            return (String) value;
        }
        return value != null ? String.valueOf(value) : null;
    }

    @Override
    public final Integer getInteger(String key) throws NullPointerException {
        decryptString(30, '\0', 75).intern();
        if (key == null) throw new NullPointerException(decryptString(18, '\uca2b', 27).intern());
        // A non-numeric value throws ClassCastException here; other widths are narrowed, so a Long
        // 4294967297 yields 1 and a Double 3.9 yields 3.
        Number number = (Number) entries.get(key);
        if (number == null) {
            return null;
        }
        if (number instanceof Integer) return (Integer) number;
        return number.intValue();
    }

    @Override
    public final Long getLong(String key) throws NullPointerException {
        decryptString(30, '\ud028', 140).intern();
        if (key == null) throw new NullPointerException(decryptString(18, '\uca2b', 27).intern());
        Number value = (Number) entries.get(key);
        if (value != null) {
            // An Integer 7 becomes 7L and a Double 2.5 becomes 2.
            return value instanceof Long ? (Long) value : value.longValue();
        }
        return null;
    }

    @Override
    public final Double getDouble(String key) throws NullPointerException {
        decryptString(30, '\ufe3b', 170).intern();
        if (key == null) throw new NullPointerException(decryptString(18, '\uca2b', 27).intern());
        Number value = (Number) entries.get(key);
        if (value == null) return null;
        // An Integer 3 becomes 3.0.
        if (value instanceof Double) return (Double) value;
        return value.doubleValue();
    }

    @Override
    public final Boolean getBoolean(String key) throws NullPointerException {
        decryptString(30, '\0', 105).intern();
        if (key == null) throw new NullPointerException(decryptString(18, '\uca2b', 27).intern());
        Object value = entries.get(key);
        // Boolean.valueOf gives true only for "true", ignoring case; a string that parses as false
        // must also match the decoded five-character literal, ignoring case, or a
        // ClassCastException is thrown.
        if (value instanceof String) {
            Boolean booleanValue = Boolean.valueOf((String) value);
            if (!booleanValue && !((String) value).equalsIgnoreCase(decryptString(4 + 1, '\0', 135).intern())) {
                throw new ClassCastException();
            }
            return booleanValue;
        }
        if (value instanceof Boolean) return (Boolean) value;
        // A value that is neither a String nor a Boolean throws ClassCastException from this cast,
        // while a missing key returns null.
        return (Boolean) value;
    }

    @Override
    public final ValueBundle getBundle(String key) throws NullPointerException {
        decryptString(48, '\u8377', 291).intern();
        if (key == null) throw new NullPointerException(decryptString(18, '\uca2b', 27).intern());
        return (ValueBundle) entries.get(key);
    }

    @Override
    public final List<String> getStringList(String key) throws NullPointerException {
        decryptString(42, '\0', 249).intern();
        if (key == null) throw new NullPointerException(decryptString(18, '\uca2b', 27).intern());
        // The generic cast is unchecked, so elements of the wrong type only fail later, where the
        // caller reads them.
        return (List<String>) entries.get(key);
    }

    @Override
    public final List<ValueBundle> getBundleList(String key) throws NullPointerException {
        decryptString(21 + 28, '\u2e3a', 200).intern();
        if (key == null) throw new NullPointerException(decryptString(18, '\uca2b', 27).intern());
        return (List<ValueBundle>) entries.get(key);
    }

    @Override
    public final Map getAll() {
        return entries;
    }

    @Override
    public final Set<String> keySet() {
        return entries.keySet();
    }

    @Override
    public final boolean has(String key) {
        // Returns true only for a key mapped to a non-null value, so a key mapped to null shows up
        // in keySet but not here.
        if (!entries.containsKey(key)) return false;
        if (entries.get(key) != null) return true;
        return false;
    }

    @Override
    public final SortedSet<String> sortedKeys() {
        // A new TreeSet sorted in natural String order, so later changes to the entries do not
        // reach the returned set.
        return new TreeSet<>(entries.keySet());
    }

    @Override
    public final boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof MapConfig)) return false;
        MapConfig otherConfig = (MapConfig) other;
        // The parent link plays no part; two configs with deeply equal entries are equal whatever
        // their parents.
        return mapsEqual(entries, otherConfig.entries);
    }

    @Override
    public final int hashCode() {
        return entries != null ? entries.hashCode() : 0;
    }

}
