/*
 * Wraps an ArrayList of PackageEntry so it can be used as a list, mostly by forwarding each call
 * to that list, and builds a nested map view of its rows. getMap turns every row into its own map
 * and returns them as a list under a single decoded key. The methods also advance the static
 * counters cursorA and cursorB, keeping them in 0..127, and these counters are shared by every
 * instance and thread. Serialization writes and reads only the row list.
 */
package com.selrotor;

import base.codec.IntDivider;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * Because the methods are final and take Object where the interfaces allow it, callers may pass
 * any object, but rows only accepts PackageEntry, so a wrong type fails at the cast.
 */
public final class RowList implements MapProvider<String, Map<String, Object>>, ItemList, Serializable {
    /**
     * keyA, keyB, keyC and keyD are passed to IntDivider.decodePair in the order C, A, B, D, so
     * changing any of them or that order changes every decoded string.
     */
    private static char keyA = 0x4ef3;
    // cursorA and cursorB are mixing counters updated on every call
    private static int cursorA = 1;
    private static char keyB = 0x62EE;
    private static int cursorB = 0;
    private static char keyC = 0xbc0a;
    private static char keyD = 0x92f6;

    /**
     * The only per-instance state. Static fields are never serialized, so this list is all that
     * writeObject and readObject carry.
     */
    private ArrayList<PackageEntry> rows = new ArrayList<PackageEntry>();

    /**
     * Decodes an obfuscated string, two chars at a time.
     */
    private static String decodeText(String text) {
        // Kept as Object so the same variable can hold either the String or the char array that
        // comes from it.
        Object source = text;
        // With the starting cursorA of 1, step is 80, so cursorB becomes 80 and the even branch
        // below runs.
        int step = cursorA + 79;
        cursorB = step % 128;
        if ((step % 2 != 0 ? 0 : 1) == 1) {
            // Input is read two chars at a time with no bounds check on index + 1, so an
            // odd-length text throws ArrayIndexOutOfBoundsException.
            char[] input = (char[]) ((text != null ? 0 : 1) == 0 ? text.toCharArray() : source);
            char[] output = new char[input.length];
            char[] pair = new char[2];
            int index = 0;
            // Each pass copies one pair into the scratch array, decodes it, and writes both chars
            // back to the same positions in output.
            while (index < input.length) {
                int loopStep = cursorA + 41;
                cursorB = loopStep % 128;
                pair[0] = input[index];
                int nextIndex = index + 1;
                pair[1] = input[nextIndex];
                // The code reads pair[0] and pair[1] back after this call, so it relies on
                // decodePair rewriting the array in place.
                IntDivider.decodePair(pair, keyC, keyA, keyB, keyD);
                output[index] = pair[0];
                output[nextIndex] = pair[1];
                index += 2;
                int counterStep = cursorB + 107;
                cursorA = counterStep % 128;
            }
            // the first decoded char holds the length of the text
            char length = output[0];
            // The decoded length must be at most output.length - 1, or the String constructor
            // throws. For example, a 6-char input can yield at most 5 chars of text.
            return new String(output, 1, length);
        }
        throw null;
    }

    @Override
    public final boolean add(Object obj) {
        // The counter updates come before and after the real work but do not change what gets
        // stored.
        int step = cursorA + 7;
        cursorB = step % 128;
        // The cast throws ClassCastException for anything that is not a PackageEntry, so the list
        // never holds another type.
        boolean added = this.rows.add((PackageEntry) obj);
        int next = cursorB + 33;
        cursorA = next % 128;
        return added;
    }

    @Override
    public final void add(int i, Object obj) {
        // The shared counter parity decides which branch runs, and it is set by whatever method
        // ran last on any instance.
        int step = cursorB + 23;
        cursorA = step % 128;
        if ((step % 2 == 0 ? 91 : 18) != 91) {
            this.rows.add(i, (PackageEntry) obj);
        } else {
            this.rows.add(i, (PackageEntry) obj);
            int trap = 70 / 0;
        }
        int next = cursorA + 39;
        cursorB = next % 128;
        if ((next % 2 != 0 ? 0 : 1) != 1) {
            int trap = 89 / 0;
        }
    }

    /**
     * Does the same as add(Object) but takes a typed argument, so no cast is needed.
     */
    public final boolean append(PackageEntry entry) {
        int step = cursorB + 1;
        cursorA = step % 128;
        boolean added = this.rows.add(entry);
        int next = cursorB + 19;
        cursorA = next % 128;
        return added;
    }

    @Override
    public final boolean addAll(Collection<? extends PackageEntry> collection) {
        // Returns true only if the collection was non-empty, since ArrayList.addAll reports
        // whether the list changed.
        int step = cursorB + 71;
        cursorA = step % 128;
        boolean added;
        if ((step % 2 == 0 ? 44 : 94) != 94) {
            added = this.rows.addAll(collection);
            int trap = 67 / 0;
        } else {
            added = this.rows.addAll(collection);
        }
        return added;
    }

    @Override
    public final boolean addAll(int i, Collection<? extends PackageEntry> collection) {
        // Inserts the whole collection at i and shifts later rows right. An i outside 0..size
        // throws IndexOutOfBoundsException.
        int step = cursorA + 109;
        cursorB = step % 128;
        if ((step % 2 != 0 ? 1 : 0) != 1) {
            return this.rows.addAll(i, collection);
        }
        this.rows.addAll(i, collection);
        throw null;
    }

    @Override
    public final void clear() {
        // Clears the rows, while the static counters keep their values.
        int step = cursorB + 83;
        cursorA = step % 128;
        if ((step % 2 == 0 ? 4 : 64) != 64) {
            this.rows.clear();
            int trap = 63 / 0;
        } else {
            this.rows.clear();
        }
        int next = cursorA + 15;
        cursorB = next % 128;
        if ((next % 2 != 0 ? 0 : 1) != 0) {
            return;
        }
        int trap = 56 / 0;
    }

    @Override
    public final boolean contains(Object obj) {
        // Uses PackageEntry.equals through ArrayList.contains, so a match is by equality, not
        // identity.
        int step = cursorB + 67;
        cursorA = step % 128;
        if ((step % 2 == 0 ? 99 : 64) != 99) {
            boolean contains = this.rows.contains(obj);
            int next = cursorB + 121;
            cursorA = next % 128;
            if ((next % 2 == 0 ? 0 : 1) == 1) {
                return contains;
            }
            throw null;
        }
        this.rows.contains(obj);
        throw null;
    }

    @Override
    public final boolean containsAll(Collection<?> collection) {
        // An empty argument gives true even when rows is empty.
        int step = cursorA + 55;
        cursorB = step % 128;
        boolean containsAll = this.rows.containsAll(collection);
        int next = cursorA + 97;
        cursorB = next % 128;
        return containsAll;
    }

    @Override
    public final boolean equals(Object obj) {
        // A non-RowList argument falls back to Object.equals, which is identity.
        int step = cursorB + 63;
        cursorA = step % 128;
        if ((step % 2 == 0 ? 1 : 0) == 0) {
            if ((obj instanceof RowList ? 1 : 0) != 1) {
                boolean equals = super.equals(obj);
                int next = cursorA + 31;
                cursorB = next % 128;
                return equals;
            }
            return this.rows.equals((RowList) obj);
        }
        throw null;
    }

    @Override
    public final Object get(int i) {
        // Returns the stored PackageEntry typed as Object. An index outside 0..size-1 throws
        // IndexOutOfBoundsException.
        int step = cursorB + 85;
        cursorA = step % 128;
        PackageEntry entry = this.rows.get(i);
        int next = cursorB + 83;
        cursorA = next % 128;
        return entry;
    }

    @Override
    public final int hashCode() {
        // The result comes from rows.hashCode, so it changes whenever the contents change.
        int step = cursorA + 27;
        int next = step % 128;
        cursorB = next;
        int hash;
        if ((step % 2 != 0 ? 35 : 52) != 35) {
            hash = this.rows.hashCode();
        } else {
            hash = this.rows.hashCode();
        }
        next += 103;
        cursorA = next % 128;
        if ((next % 2 == 0 ? 1 : 0) != 1) {
            return hash;
        }
        int trap = 46 / 0;
        return hash;
    }

    @Override
    public final int indexOf(Object obj) {
        // Returns -1 when no element equals obj.
        int step = cursorA + 79;
        cursorB = step % 128;
        if ((step % 2 != 0 ? 1 : 0) == 0) {
            int indexOf = this.rows.indexOf(obj);
            int next = cursorB + 53;
            cursorA = next % 128;
            return indexOf;
        }
        this.rows.indexOf(obj);
        throw null;
    }

    @Override
    public final boolean isEmpty() {
        // Reads emptiness before the second counter update, so the value returned is the one taken
        // at that point.
        int step = cursorA + 61;
        cursorB = step % 128;
        boolean empty = this.rows.isEmpty();
        int next = cursorA + 5;
        cursorB = next % 128;
        if ((next % 2 != 0 ? 45 : 27) != 27) {
            int trap = 84 / 0;
            return empty;
        }
        return empty;
    }

    @Override
    public final Iterator<PackageEntry> iterator() {
        // The iterator is the ArrayList's own, so structural changes made outside it make it fail
        // fast with ConcurrentModificationException.
        int step = cursorB + 113;
        cursorA = step % 128;
        Iterator<PackageEntry> iterator = this.rows.iterator();
        int next = cursorB + 123;
        cursorA = next % 128;
        if ((next % 2 == 0 ? 41 : 65) == 65) {
            return iterator;
        }
        throw null;
    }

    @Override
    public final int lastIndexOf(Object obj) {
        // Searches from the end, so for duplicates it gives the highest matching index, or -1 when
        // there is none.
        int step = cursorB + 75;
        cursorA = step % 128;
        if ((step % 2 == 0 ? 23 : 39) != 23) {
            int lastIndexOf = this.rows.lastIndexOf(obj);
            int next = cursorB + 13;
            cursorA = next % 128;
            if ((next % 2 == 0 ? 86 : 54) != 86) {
                return lastIndexOf;
            }
            throw null;
        }
        this.rows.lastIndexOf(obj);
        throw null;
    }

    @Override
    public final ListIterator<PackageEntry> listIterator() {
        // Returns an iterator backed by rows, so set and remove through it change this list
        // directly.
        int step = cursorB + 101;
        cursorA = step % 128;
        ListIterator<PackageEntry> iterator = this.rows.listIterator();
        int next = cursorA + 107;
        cursorB = next % 128;
        if ((next % 2 != 0 ? 1 : 0) != 1) {
            return iterator;
        }
        throw null;
    }

    @Override
    public final ListIterator<PackageEntry> listIterator(int i) {
        // An i outside 0..size throws IndexOutOfBoundsException.
        int step = cursorB + 97;
        cursorA = step % 128;
        ListIterator<PackageEntry> iterator;
        if ((step % 2 == 0 ? 91 : 50) != 50) {
            iterator = this.rows.listIterator(i);
            int trap = 7 / 0;
        } else {
            iterator = this.rows.listIterator(i);
        }
        return iterator;
    }

    @Override
    public final Object remove(int i) {
        int step = cursorA + 29;
        cursorB = step % 128;
        // This overload removes by position and returns the removed row, while remove(Object)
        // removes the first equal element.
        PackageEntry removed = this.rows.remove(i);
        int next = cursorA + 95;
        cursorB = next % 128;
        if ((next % 2 != 0 ? 0 : 1) != 0) {
            return removed;
        }
        throw null;
    }

    @Override
    public final boolean remove(Object obj) {
        // Removes only the first equal element and returns whether one was found.
        int step = cursorB + 29;
        cursorA = step % 128;
        if ((step % 2 == 0 ? 1 : 0) == 0) {
            return this.rows.remove(obj);
        }
        this.rows.remove(obj);
        throw null;
    }

    @Override
    public final boolean removeAll(Collection<?> collection) {
        // Returns true if at least one row was removed.
        int step = cursorA + 43;
        cursorB = step % 128;
        if ((step % 2 != 0 ? 37 : 31) == 31) {
            return this.rows.removeAll(collection);
        }
        this.rows.removeAll(collection);
        throw null;
    }

    @Override
    public final boolean retainAll(Collection<?> collection) {
        // Keeps only rows that are also in the collection, so an empty collection clears the list.
        int step = cursorA + 85;
        cursorB = step % 128;
        boolean retained;
        if ((step % 2 != 0 ? 0 : 1) != 1) {
            retained = this.rows.retainAll(collection);
            int trap = 51 / 0;
        } else {
            retained = this.rows.retainAll(collection);
        }
        int next = cursorB + 75;
        cursorA = next % 128;
        return retained;
    }

    @Override
    public final Object set(int i, Object obj) {
        int step = cursorA + 125;
        cursorB = step % 128;
        // The cast is made before storing, so a non-PackageEntry value throws ClassCastException
        // and leaves the list unchanged.
        PackageEntry previous = this.rows.set(i, (PackageEntry) obj);
        int next = cursorA + 27;
        cursorB = next % 128;
        if ((next % 2 != 0 ? 49 : 19) != 49) {
            return previous;
        }
        throw null;
    }

    @Override
    public final int size() {
        // Reports the current number of rows. The counters only move between calls.
        int step = cursorA + 125;
        cursorB = step % 128;
        int size;
        if ((step % 2 != 0 ? 1 : 0) != 0) {
            size = this.rows.size();
            int trap = 49 / 0;
        } else {
            size = this.rows.size();
        }
        int next = cursorA + 33;
        cursorB = next % 128;
        if ((next % 2 != 0 ? 0 : 1) != 0) {
            return size;
        }
        throw null;
    }

    @Override
    public final List<PackageEntry> subList(int i, int i2) {
        int step = cursorA + 121;
        cursorB = step % 128;
        if ((step % 2 != 0 ? 14 : 69) != 14) {
            // The returned list is a view backed by rows, so changes show in both, and changing
            // rows structurally invalidates the view.
            return this.rows.subList(i, i2);
        }
        this.rows.subList(i, i2);
        throw null;
    }

    @Override
    public final Object[] toArray() {
        // Returns a new array, so changing it does not touch rows.
        int step = cursorB + 79;
        cursorA = step % 128;
        Object[] array = this.rows.toArray();
        int next = cursorA + 81;
        cursorB = next % 128;
        return array;
    }

    @Override
    public final <T> T[] toArray(T[] tArr) {
        int step = cursorA + 3;
        cursorB = step % 128;
        Object[] array;
        if ((step % 2 != 0 ? 0 : 1) != 0) {
            // ArrayList fills tArr if it is large enough, otherwise it allocates a new array of
            // the same runtime type.
            array = this.rows.toArray(tArr);
        } else {
            array = this.rows.toArray(tArr);
            int trap = 70 / 0;
        }
        int next = cursorB + 117;
        cursorA = next % 128;
        return (T[]) array;
    }

    @Override
    public final Map<String, Map<String, Object>> getMap() {
        // Sized from the current row count, so the list is pre-allocated to the number of maps it
        // will hold.
        ArrayList arrayList = new ArrayList(size());
        Iterator<PackageEntry> iterator = iterator();
        int step = cursorB + 123;
        cursorA = step % 128;
        while (true) {
            // The loop ends only when the iterator is exhausted, so an empty list still returns a
            // map whose single value is an empty list.
            if ((iterator.hasNext() ? 40 : 99) != 40) {
                HashMap map = new HashMap<>();
                // The decoded key is interned, so every call uses the same String instance as the
                // key of the one-entry HashMap.
                map.put(decodeText("\u34ce\ub189\u5344\u8b16\ue526\ue916").intern(), arrayList);
                return map;
            }
            // Each row adds its own map in iteration order, so index k of the result matches row
            // k.
            arrayList.add(iterator.next().getMap());
            step = cursorB + 61;
            cursorA = step % 128;
        }
    }

    private void writeObject(ObjectOutputStream objectOutputStream) throws IOException {
        int step = cursorA + 37;
        cursorB = step % 128;
        // Writes the ArrayList as a single object, so its elements must themselves be
        // serializable.
        objectOutputStream.writeObject(this.rows);
        int next = cursorB + 97;
        cursorA = next % 128;
    }

    private void readObject(ObjectInputStream objectInputStream) throws IOException, ClassNotFoundException {
        int step = cursorB + 7;
        cursorA = step % 128;
        int parity = step % 2 == 0 ? 0 : 1;
        // The unchecked cast accepts any ArrayList, so element types are not checked here and a
        // wrong element surfaces later at use.
        this.rows = (ArrayList) objectInputStream.readObject();
        if (parity == 1) {
            return;
        }
        throw null;
    }
}
