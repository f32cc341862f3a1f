/*
 * Keeps a bounded map whose values are dropped, least recently used first, once the summed entry
 * sizes exceed the capacity. It also counts hits, misses, puts, creates and evictions. get, put
 * and remove change the map and the running size while holding the object's monitor. get and put
 * then call trimToSize, which takes entries from the front of the access-ordered map until the
 * size fits. Entry sizes come from sizeOf through entrySize, and create can supply a value for a
 * missing key. The create and entryRemoved hooks are always called without the lock held.
 */
package com.selrotor.core.util;

import app.prefs.IntDivider;

import java.util.LinkedHashMap;
import java.util.Map;

public class LruCache<K, V> implements ICache<K, V> {
    // Rolling counters used by the opaque branch checks below.
    private static int stateIndex = 1;
    private static int sharedState = 0;
    private static int[] decodeTable = {};
    private int creates;
    private int evictions;
    private int hits;
    private int misses;
    private final LinkedHashMap<K, V> map;
    /**
     * Upper bound for size that trimToSize enforces after each put and after each newly created
     * value. It is fixed at construction and always positive.
     */
    private int capacity;
    private int puts;
    /**
     * Running total of entrySize over all entries in map. trimToSize compares it with the limit
     * and treats a negative total, or a non-zero total with an empty map, as an inconsistent
     * state.
     */
    private int size;

    public LruCache(int maxSize) {
        // A zero or negative limit is rejected here with IllegalArgumentException, so capacity is
        // always at least 1.
        if (maxSize <= 0) {
            throw new IllegalArgumentException(decodeString(new int[]{}, 12).intern());
        }
        this.capacity = maxSize;
        // The third argument turns on access order, so each get or put moves its key to the end.
        // The iterator's first entry is then the least recently used one, which is the entry
        // trimToSize evicts.
        this.map = new LinkedHashMap(0, 0.75f, true);
    }

    // Decodes an encrypted string constant.
    private static String decodeString(int[] encoded, int length) {
        char[] ch;
        char[] buffer;
        int[] temp;
        int index;
        stateIndex = (sharedState + 43) % 128;
        if (((stateIndex % 2 != 0) ? 'E' : ')') != 'E') {
            ch = new char[5];
            buffer = new char[(encoded.length + 0)];
            temp = (int[]) decodeTable.clone();
            index = 1;
        } else {
            ch = new char[4];
            buffer = new char[(encoded.length << 1)];
            temp = (int[]) decodeTable.clone();
            index = 0;
        }
        // Consumes two ints per pass and splits each into its high and low 16 bits, giving four
        // chars. These are transformed in place and written to buffer starting at twice the int
        // index, so ints 0 and 1 fill chars 0 to 3.
        while ((index < encoded.length ? 1 : 0) == 1) {
            stateIndex = (sharedState + 77) % 128;
            int localIndex = stateIndex % 2;
            ch[0] = (char) (encoded[index] >> 16);
            ch[1] = (char) encoded[index];
            ch[2] = (char) (encoded[index + 1] >> 16);
            ch[3] = (char) encoded[index + 1];
            // The block routine receives a fresh clone of decodeTable, so changes it makes to its
            // table argument never reach the static array.
            IntDivider.blowfishBlock(ch, temp, false);
            int i2 = index << 1;
            buffer[i2] = ch[0];
            buffer[i2 + 1] = ch[1];
            buffer[i2 + 2] = ch[2];
            buffer[i2 + 3] = ch[3];
            index += 2;
        }
        // Chars past length are dropped from the result.
        return new String(buffer, 0, length);
    }

    /**
     * Every amount added to or subtracted from size passes through here. A negative size from
     * sizeOf raises IllegalStateException naming the key and value, because it would corrupt the
     * running total.
     */
    private int entrySize(K key, V value) {
        stateIndex = (sharedState + 91) % 128;
        if ((stateIndex % 2 == 0 ? (char) 1 : 31) == 31) {
            try {
                int result = sizeOf(key, value);
                if (result >= 0) {
                    sharedState = (stateIndex + 1) % 128;
                    if ((sharedState % 2 == 0 ? '-' : ')') == '-') {
                        return result;
                    }
                    throw null;
                }
                throw new IllegalStateException(new StringBuilder().append(decodeString(new int[]{}, 15).intern()).append(key).append(decodeString(new int[]{}, 1).intern()).append(value).toString());
            } catch (Throwable th) {
                throw th;
            }
        } else {
            sizeOf(key, value);
            throw null;
        }
    }

    @Override
    public void clearAll() {
        stateIndex = (sharedState + 105) % 128;
        boolean condition = stateIndex % 2 == 0;
        evictAll();
        if (condition) {
            throw null;
        }
    }

    /**
     * Called by get on a miss, outside the lock. A null result means nothing is stored and get
     * returns null.
     */
    public V create(K key) {
        stateIndex = (sharedState + 107) % 128;
        if ((stateIndex % 2 == 0 ? '\'' : '\t') != '\t') {
            throw null;
        }
        return null;
    }

    public final synchronized int createCount() {
        int result;
        stateIndex = (sharedState + 109) % 128;
        if ((stateIndex % 2 == 0 ? '\b' : 31) != 31) {
            result = this.creates;
            throw null;
        } else {
            result = this.creates;
        }
        sharedState = (stateIndex + 37) % 128;
        if ((sharedState % 2 == 0 ? 'C' : '-') == 'C') {
            return result;
        }
        throw null;
    }

    /**
     * Passes -1 to trimToSize. Since size is never negative there, size <= -1 never holds and
     * entries are evicted until the map is empty.
     */
    public final void evictAll() {
        sharedState = (stateIndex + 71) % 128;
        boolean b = sharedState % 2 != 0;
        trimToSize(-1);
        if (b) {
            throw new ArithmeticException("/ by zero");
        }
        stateIndex = (sharedState + 25) % 128;
    }

    public final synchronized int evictionCount() {
        int result;
        sharedState = (stateIndex + 55) % 128;
        if ((sharedState % 2 == 0 ? (char) 0 : 31) == 31) {
            result = this.evictions;
            throw null;
        } else {
            result = this.evictions;
        }
        return result;
    }

    @Override
    public final V get(K key) {
        if (key == null) {
            return null;
        }
        synchronized (this) {
            // A non-null lookup counts as a hit and, through the access-ordered map, also marks
            // the key as most recently used.
            V mapValue = this.map.get(key);
            if (mapValue != null) {
                this.hits++;
                return mapValue;
            }
            this.misses++;
        }
        // create runs without the lock, so another thread may store the same key in the meantime;
        // the next block handles that race.
        V createValue = create(key);
        if (createValue == null) {
            return null;
        }
        V previous;
        synchronized (this) {
            this.creates++;
            // If put finds an existing value, another thread got there first. That value is put
            // back and size is left unchanged. The created value is then reported to entryRemoved
            // as discarded, and the existing value is returned.
            previous = this.map.put(key, createValue);
            if (previous != null) {
                this.map.put(key, previous);
            } else {
                this.size += entrySize(key, createValue);
            }
        }
        if (previous != null) {
            entryRemoved(false, key, createValue, previous);
            return previous;
        }
        // Only a newly added value can push size over capacity, so trimming happens on this path
        // alone.
        trimToSize(this.capacity);
        return createValue;
    }

    public final synchronized int hitCount() {
        stateIndex = (sharedState + 121) % 128;
        int result = this.hits;
        sharedState = (stateIndex + 15) % 128;
        return result;
    }

    public final synchronized int maxSize() {
        sharedState = (stateIndex + 1) % 128;
        int result = this.capacity;
        sharedState = (stateIndex + 97) % 128;
        if ((sharedState % 2 != 0 ? 'U' : 27) == 27) {
            return result;
        }
        throw null;
    }

    public final synchronized int missCount() {
        int result;
        sharedState = (stateIndex + 109) % 128;
        if ((sharedState % 2 == 0 ? 'H' : 23) == 23) {
            throw null;
        }
        result = this.misses;
        return result;
    }

    @Override
    public final void put(K key, V value) {
        if (key == null || value == null) {
            throw new NullPointerException(decodeString(new int[]{}, 28).intern());
        }
        V previous;
        synchronized (this) {
            this.puts++;
            // The new entry's size is added before the map put, and the replaced entry's size is
            // subtracted after it. Replacing a key of size 1 with a value of size 1 therefore
            // leaves size unchanged.
            this.size += entrySize(key, value);
            previous = this.map.put(key, value);
            if (previous != null) {
                this.size -= entrySize(key, previous);
            }
        }
        if (previous != null) {
            // The replaced value is reported with evicted false, after the lock has been released.
            entryRemoved(false, key, previous, value);
        }
        // Trimming runs outside the lock, and each pass of trimToSize takes the lock again.
        trimToSize(this.capacity);
    }

    public final synchronized int putCount() {
        int result;
        stateIndex = (sharedState + 29) % 128;
        if ((stateIndex % 2 == 0 ? ' ' : (char) 0) != 0) {
            result = this.puts;
            throw new ArithmeticException("/ by zero");
        } else {
            result = this.puts;
        }
        sharedState = (stateIndex + 53) % 128;
        return result;
    }

    @Override
    public final V remove(K key) {
        if (key == null) {
            throw new NullPointerException(decodeString(new int[]{}, 11).intern());
        }
        V previous;
        synchronized (this) {
            // remove does not call trimToSize, because removing an entry can only lower size.
            previous = this.map.remove(key);
            if (previous != null) {
                this.size -= entrySize(key, previous);
            }
        }
        if (previous != null) {
            entryRemoved(false, key, previous, null);
        }
        return previous;
    }

    @Override
    public final synchronized int size() {
        stateIndex = (sharedState + 121) % 128;
        char c = (char) (stateIndex % 2);
        int result = this.size;
        sharedState = (stateIndex + 107) % 128;
        return result;
    }

    public int sizeOf(K key, V value) {
        int base = sharedState;
        stateIndex = (base + 95) % 128;
        int result = stateIndex % 2 == 0 ? 0 : 1;
        stateIndex = (base + 45) % 128;
        return result;
    }

    public final synchronized Map<K, V> snapshot() {
        // Copies the entries in their current access order, so callers can iterate over the copy
        // without holding the lock.
        Map<K, V> snapshot = new LinkedHashMap(this.map);
        stateIndex = (sharedState + 75) % 128;
        boolean add = stateIndex % 2 == 0;
        if (add) {
            throw new ArithmeticException("/ by zero");
        }
        return snapshot;
    }

    @Override
    public final synchronized String toString() {
        int accesses;
        int hitRate;
        stateIndex = (sharedState + 77) % 128;
        if ((stateIndex % 2 == 0 ? 'L' : '\'') != '\'') {
            accesses = this.hits * this.misses;
            hitRate = accesses == 0 ? 0 : (this.hits * 100) / accesses;
        } else {
            // The hit rate is a whole percentage: 3 hits and 1 miss give 300 / 4 = 75. With no
            // accesses at all it is 0, which avoids dividing by zero.
            accesses = this.hits + this.misses;
            hitRate = accesses == 0 ? 0 : (this.hits * 100) / accesses;
        }
        String result = String.format(decodeString(new int[]{}, 51).intern(), new Object[]{Integer.valueOf(this.capacity), Integer.valueOf(this.hits), Integer.valueOf(this.misses), Integer.valueOf(hitRate)});
        sharedState = (stateIndex + 33) % 128;
        return result;
    }

    public void trimToSize(int maxSize) {
        while (true) {
            K key;
            V value;
            synchronized (this) {
                // Each pass first checks the bookkeeping. A negative size, or an empty map with a
                // non-zero size, means the running total no longer matches the entries, and raises
                // IllegalStateException prefixed with the class name.
                if ((this.size < 0 ? '0' : 'U') == 'U') {
                    if (!this.map.isEmpty() || this.size == 0) {
                        boolean isNotEmpty;
                        // The loop stops once size fits the limit or the map is empty. For
                        // example, with limit 3 and five entries of size 1, two passes evict the
                        // two eldest entries.
                        if (this.size <= maxSize) {
                            isNotEmpty = true;
                        } else {
                            isNotEmpty = this.map.isEmpty();
                        }
                        if ((!isNotEmpty ? 17 : 28) != 17) {
                            return;
                        }
                        // In access order, the first entry is the least recently used one.
                        Map.Entry<K, V> entry = (Map.Entry) this.map.entrySet().iterator().next();
                        key = entry.getKey();
                        value = entry.getValue();
                        this.map.remove(key);
                        this.size -= entrySize(key, value);
                        this.evictions++;
                    } else {
                        throw new IllegalStateException(new StringBuilder().append(getClass().getName()).append(decodeString(new int[]{}, 44).intern()).toString());
                    }
                } else {
                    throw new IllegalStateException(new StringBuilder().append(getClass().getName()).append(decodeString(new int[]{}, 44).intern()).toString());
                }
            }
            // Each evicted entry is reported with evicted true and no new value, outside the lock,
            // before the loop takes the lock again.
            entryRemoved(true, key, value, null);
        }
    }

    /**
     * Callback for entries that leave the map through replacement, removal, a discarded creation
     * or eviction. The evicted flag separates eviction from the other cases.
     */
    public void entryRemoved(boolean evicted, K key, V oldValue, V newValue) {
        sharedState = (stateIndex + 93) % 128;
        if (sharedState % 2 != 0) {
            throw null;
        }
    }
}
