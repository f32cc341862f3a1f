/*
 * Holds PackageEvent objects in a private ArrayList and answers the list operations of EventBatch
 * and ItemList by forwarding them to that list, casting incoming Object arguments to PackageEvent.
 * getMap walks the events through iterator(), collects each event's own getMap() result in order,
 * and stores that list in a one-entry HashMap under a key built by setAndClean. The static
 * seedCounter and seedLast fields are shared by every instance and are rewritten by most methods,
 * each time as a sum modulo 128. Which branch many methods take depends on their parity, so
 * behaviour depends on the order of calls across all instances. Serialization writes and reads
 * only the records list.
 */
package com.selrotor;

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

// 包事件的可序列化列表。
public final class RecordList implements EventBatch<String, Map<String, Object>>, ItemList, Serializable {
	/**
	 * Offset added to args to give the first character that setAndClean emits.
	 */
	private static int charBase = -659794408;
	/**
	 * Offset added to charLength to index byteKeys or shortKeys; getMap passes charLength
	 * 969027612, so the table read starts at index 0.
	 */
	private static int indexBase = -969027612;
	/**
	 * Shared parity counter; like seedLast it is only assigned a non-negative sum modulo 128, so
	 * after the first assignment it stays within 0..127.
	 */
	private static int seedCounter = 0x00000001;
	private static int seedLast = 0x00000000;
	/**
	 * Added to joinometry to give the output length in setAndClean, and added to a table entry
	 * when the length comes from the table.
	 */
	private static int decodeOffset = 0x00000025;
	/**
	 * Key table read by setAndClean; shortKeys is consulted only when this is null.
	 */
	private static byte[] byteKeys = { -33, -76, -79, -64 };
	private static short[] shortKeys;

	/**
	 * Backing store for the list operations; readObject replaces it with the deserialized list.
	 */
	private ArrayList<PackageEvent> records = new ArrayList<>();

	/**
	 * Restores the backing list as the single object that writeObject wrote; the unchecked cast
	 * assumes the stream holds an ArrayList of PackageEvent.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		int point = seedCounter + 21;
		seedLast = point % 128;
		boolean lat = (point % 2 != 0);
		records = (ArrayList<PackageEvent>) in.readObject();
		if (lat) {
			int zero = 64 / 0;
		}
	}

	/**
	 * Both branches write only the backing list as one object, so readObject must read exactly one
	 * object back.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		int lat = seedCounter + 35;
		seedLast = lat % 128;
		boolean val = (lat % 2 == 0);
		if (val) {
			out.writeObject(records);
		} else {
			out.writeObject(records);
			int zero = 83 / 0;
		}
	}

	/**
	 * Builds a string one char at a time: the first char is args + charBase, and each later char
	 * adds (table entry + k) XOR xor to the previous char, walking the table backwards from
	 * righta. The length is joinometry + decodeOffset, or, when that sum is -1, the table entry at
	 * indexBase + charLength plus decodeOffset. A length of zero or less yields an empty string.
	 */
	private static String setAndClean(int args, short k, byte xor, int charLength, int joinometry) {
	    StringBuilder key = new StringBuilder();
	    int length = joinometry + decodeOffset;
	    boolean lengthFromTable;
	    if (length == -1) {
	        int lat = seedLast + 59;
	        seedCounter = lat % 128;
	        int point = lat % 2;
	        lengthFromTable = true;
	    } else {
	        lengthFromTable = false;
	    }
	    // 长度为 -1 时，实际长度从表中读取
	    if (lengthFromTable) {
	        int lat = seedCounter + 51;
	        seedLast = lat % 128;
	        if (lat % 2 != 0) {
	            throw null;
	        }
	        // byteKeys takes priority; the narrowing cast keeps a table-read length within byte or
	        // short range.
	        if (byteKeys != null) {
	            length = (byte) (byteKeys[indexBase + charLength] + decodeOffset);
	        } else {
	            length = (short) (shortKeys[indexBase + charLength] + decodeOffset);
	        }
	    }
	    if (length > 0) {
	        // Start of the backward walk; adding 1 when the length came from the table keeps the
	        // length entry out of the walk. For a length of 5 read from index 0, the loop reads
	        // indices 4, 3, 2 and 1 and never touches index 0.
	        int righta = charLength + length - 2 + indexBase + (lengthFromTable ? 1 : 0);
	        char first = (char) (args + charBase);
	        key.append(first);
	        int start = seedCounter + 105;
	        seedLast = start % 128;
	        int startParity = start % 2;
	        for (int i = 1; i < length; i++) {
	            int initialization = seedCounter + 121;
	            seedLast = initialization % 128;
	            int finalization = initialization % 2;
	            short delta;
	            if (byteKeys != null) {
	                int reset = seedLast + 55;
	                seedCounter = reset % 128;
	                int finish = reset % 2;
	                // The byte cast wraps the sum into -128..127 before it is XORed into the
	                // running char.
	                delta = (byte) (byteKeys[righta] + k);
	            } else {
	                delta = (short) (shortKeys[righta] + k);
	            }
	            righta--;
	            // Each char is built from the one before it, so the entries must be consumed in
	            // this descending order.
	            first += delta ^ xor;
	            key.append(first);
	        }
	    }
	    String newstr = key.toString();
	    return newstr;
	}

	/**
	 * The cast runs before the list is touched, so a non-PackageEvent argument throws
	 * ClassCastException and leaves the list unchanged.
	 */
	@Override
	public final void add(int o, Object one) {
		int lat = seedCounter + 81;
		seedLast = lat % 128;
		int point = lat % 2;
		PackageEvent row = (PackageEvent) one;
		records.add(o, row);
		int lat1 = seedCounter + 57;
		seedLast = lat1 % 128;
		boolean point2 = (lat1 % 2 != 0);
		if (point2) {
			throw null;
		}
	}

	/**
	 * Inserting at o shifts the existing events right; an index outside 0..size() throws
	 * IndexOutOfBoundsException from ArrayList.
	 */
	@Override
	public final boolean addAll(int o, Collection<? extends PackageEvent> o2) {
		int point = seedLast + 39;
		seedCounter = point % 128;
		boolean vertex = (point % 2 != 0);
		if (vertex) {
			boolean added = records.addAll(o, o2);
			int lat = seedLast + 7;
			seedCounter = lat % 128;
			boolean temp = (lat % 2 != 0);
			if (temp) {
				return added;
			}
			throw null;
		} else {
			records.addAll(o, o2);
			throw null;
		}
	}

	@Override
	public final void clear() {
		int lat = seedLast + 93;
		seedCounter = lat % 128;
		int point = lat % 2;
		if (point == 0) {
			records.clear();
			int zero = 34 / 0;
		} else {
			records.clear();
		}
		int lat2 = seedCounter + 41;
		seedLast = lat2 % 128;
		boolean temp = (lat2 % 2 != 0);
		if (temp) {
			throw null;
		}
	}

	/**
	 * Membership is decided by ArrayList.contains, which uses the elements' equals.
	 */
	@Override
	public final boolean contains(Object o) {
		int point = seedCounter + 87;
		seedLast = point % 128;
		boolean edges = (point % 2 != 0);
		if (edges) {
			records.contains(o);
			throw null;
		}
		boolean record = records.contains(o);
		int lat = seedLast + 107;
		seedCounter = lat % 128;
		boolean temp = (lat % 2 != 0);
		return record;
	}

	@Override
	public final boolean containsAll(Collection<?> o) {
		int point = seedCounter + 49;
		seedLast = point % 128;
		boolean verts = (point % 2 == 0);
		if (verts) {
			return records.containsAll(o);
		} else {
			records.containsAll(o);
			throw null;
		}
	}

	/**
	 * For a RowList argument this delegates to ArrayList.equals, which is true only for a List
	 * with equal elements in the same order; any other argument falls back to Object identity.
	 */
	@Override
	public final boolean equals(Object o) {
		int point = seedLast + 77;
		seedCounter = point % 128;
		boolean coincidence = (point % 2 != 0);
		if (coincidence) {
			if (o instanceof RowList) {
				return records.equals((RowList) o);
			}
			boolean s = super.equals(o);
			int lat = seedCounter + 11;
			seedLast = lat % 128;
			boolean coi = (lat % 2 == 0);
			return s;
		} else {
			boolean k = o instanceof RowList;
			throw null;
		}
	}

	@Override
	public final Object get(int o) {
		int point = seedLast + 123;
		seedCounter = point % 128;
		boolean relation = (point % 2 != 0);
		if (relation) {
			PackageEvent packageEvent = records.get(o);
			int lat = seedCounter + 57;
			seedLast = lat % 128;
			boolean point2 = (lat % 2 != 0);
			return packageEvent;
		} else {
			PackageEvent packageEvent = records.get(o);
			throw null;
		}
	}

	@Override
	public final int hashCode() {
		int point = seedLast + 55;
		seedCounter = point % 128;
		boolean m = (point % 2 == 0);
		int b = seedCounter + 115;
		seedLast = b % 128;
		if (b % 2 != 0) {
			throw null;
		}
		return m ? 1 : 0;
	}

	/**
	 * Typed counterpart of add(Object) that appends without a cast; ArrayList.add returns true.
	 */
	public final boolean appendRecord(PackageEvent e) {
		int point = seedCounter + 51;
		seedLast = point % 128;
		int point2 = point % 2;
		boolean matrix = records.add(e);
		int addend = seedCounter + 13;
		seedLast = addend % 128;
		if (addend % 2 != 0) {
			int zero = 33 / 0;
		}
		return matrix;
	}

	@Override
	public final int indexOf(Object o) {
		int point = seedCounter + 91;
		seedLast = point % 128;
		int point2 = point % 2;
		int i = records.indexOf(o);
		int point3 = seedLast + 9;
		seedCounter = point3 % 128;
		if (point3 % 2 == 0) {
			throw null;
		}
		return i;
	}

	@Override
	public final boolean isEmpty() {
		int point = seedLast + 97;
		seedCounter = point % 128;
		int point2 = point % 2;
		boolean matrix = records.isEmpty();
		int addend = seedLast + 107;
		seedCounter = addend % 128;
		if (addend % 2 == 0) {
			int zero = 71 / 0;
		}
		return matrix;
	}

	/**
	 * Returns the backing list's own iterator, so removals through it change this list and
	 * structural changes made elsewhere during iteration make it fail fast.
	 */
	@Override
	public final Iterator<PackageEvent> iterator() {
		int point = seedCounter + 125;
		seedLast = point % 128;
		if (point % 2 == 0) {
			Iterator<PackageEvent> iter = records.iterator();
			int b = seedLast + 23;
			seedCounter = b % 128;
			boolean s = (b % 2 != 0);
			if (s) {
				return iter;
			} else {
				throw null;
			}
		} else {
			records.iterator();
			throw null;
		}
	}

	/**
	 * Returns -1 when no equal event is present.
	 */
	@Override
	public final int lastIndexOf(Object o) {
		int point = seedLast + 125;
		seedCounter = point % 128;
		int point2 = point % 2;
		int j = records.lastIndexOf(o);
		int point3 = seedLast + 77;
		seedCounter = point3 % 128;
		boolean i = (point3 % 2 == 0);
		return j;
	}

	@Override
	public final ListIterator<PackageEvent> listIterator() {
		int point = seedLast + 67;
		seedCounter = point % 128;
		if (point % 2 == 0) {
			records.listIterator();
			throw null;
		} else {
			ListIterator<PackageEvent> ltr = records.listIterator();
			int b = seedLast + 59;
			seedCounter = b % 128;
			boolean f = (b % 2 == 0);
			return ltr;
		}
	}

	/**
	 * The output list is presized to size() and filled in iteration order; an empty list still
	 * produces a map with its single key, mapped to an empty list.
	 */
	@Override
	public final Map<String, Map<String, Object>> getMap() {
		ArrayList<Map<String, Object>> records_a = new ArrayList<>(size());
		Iterator<PackageEvent> iter = iterator();
		int lat2 = seedCounter + 11;
		seedLast = lat2 % 128;
		boolean k = (lat2 % 2 != 0);
		// The 98/9 comparison reduces to iter.hasNext().
		while ((iter.hasNext() ? 98 : 9) == 98) {
			int lat = seedCounter + 55;
			seedLast = lat % 128;
			boolean m = (lat % 2 == 0);
			PackageEvent event = iter.next();
			records_a.add(event.getMap());
		}
		final HashMap matrix = new HashMap<>();
		// joinometry -38 plus decodeOffset 37 gives -1, so both the key's length and its
		// characters come from byteKeys, starting at index 0.
		matrix.put((setAndClean(659794505, (short) 79, (byte) 0, 969027612, -38)).intern(), records_a);
		int f = seedLast + 57;
		seedCounter = f % 128;
		boolean p = (f % 2 == 0);
		return matrix;
	}

	/**
	 * Removes only the first equal event and reports whether one was found; remove(int) removes by
	 * position instead.
	 */
	@Override
	public final boolean remove(Object o) {
		int point = seedLast + 107;
		seedCounter = point % 128;
		int point2 = point % 2;
		boolean are = records.remove(o);
		int addend = seedCounter + 73;
		seedLast = addend % 128;
		int point3 = addend % 2;
		return are;
	}

	/**
	 * Both removeAll and retainAll match elements through ArrayList and the elements' equals, and
	 * return true only if the list changed.
	 */
	@Override
	public final boolean removeAll(Collection<?> o) {
		int point = seedCounter + 85;
		seedLast = point % 128;
		int point2 = point % 2;
		boolean s = records.removeAll(o);
		int addend = seedCounter + 35;
		seedLast = addend % 128;
		int point3 = addend % 2;
		return s;
	}

	@Override
	public final boolean retainAll(Collection<?> o) {
		int point = seedLast + 63;
		seedCounter = point % 128;
		boolean finite = (point % 2 != 0);
		if (finite) {
			boolean s = records.retainAll(o);
			int b = seedLast + 7;
			seedCounter = b % 128;
			if (b % 2 != 0) {
				return s;
			} else {
				int zero = 16 / 0;
				return s;
			}
		} else {
			records.retainAll(o);
			throw null;
		}
	}

	/**
	 * Returns the event previously at nums; the cast happens before the replacement, so a wrong
	 * type leaves the slot unchanged.
	 */
	@Override
	public final Object set(int nums, Object one) {
		int point = seedLast + 99;
		seedCounter = point % 128;
		boolean semi = (point % 2 != 0);
		if (semi) {
			PackageEvent eng = records.set(nums, (PackageEvent) one);
			int b = seedCounter + 43;
			seedLast = b % 128;
			boolean s = (b % 2 == 0);
			return eng;
		} else {
			PackageEvent eng = records.set(nums, (PackageEvent) one);
			throw null;
		}
	}

	@Override
	public final int size() {
		int point = seedLast + 107;
		seedCounter = point % 128;
		int point2 = point % 2;
		int g = records.size();
		int point3 = seedCounter + 103;
		seedLast = point3 % 128;
		int point4 = point3 % 2;
		return g;
	}

	/**
	 * The sublist is a view over records, so changes through either one show in the other.
	 */
	@Override
	public final List<PackageEvent> subList(int nums, int o2) {
		int point = seedLast + 73;
		seedCounter = point % 128;
		if (point % 2 == 0) {
			records.subList(nums, o2);
			throw null;
		}
		List<PackageEvent> records_a = records.subList(nums, o2);
		int k = seedCounter + 39;
		seedLast = k % 128;
		boolean r = (k % 2 != 0);
		return records_a;
	}

	/**
	 * Returns a new Object array holding the current events in order.
	 */
	@Override
	public final Object[] toArray() {
		int point = seedLast + 79;
		seedCounter = point % 128;
		boolean nums = (point % 2 == 0);
		if (nums) {
			records.toArray();
			throw null;
		}
		Object[] o = records.toArray();
		int b = seedLast + 59;
		seedCounter = b % 128;
		boolean s = (b % 2 != 0);
		return o;
	}

	@Override
	public final boolean addAll(Collection<? extends PackageEvent> o) {
		int point = seedLast + 53;
		seedCounter = point % 128;
		int point2 = point % 2;
		boolean sci = records.addAll(o);
		int addend = seedLast + 61;
		seedCounter = addend % 128;
		if ((addend % 2 == 0) ? false : true) {
			return sci;
		} else {
			throw null;
		}
	}

	/**
	 * index must lie in 0..size(); the iterator starts just before that position.
	 */
	@Override
	public final ListIterator<PackageEvent> listIterator(int index) {
		int point = seedLast + 47;
		seedCounter = point % 128;
		int point2 = point % 2;
		ListIterator<PackageEvent> itr = records.listIterator(index);
		int addend = seedCounter + 39;
		seedLast = addend % 128;
		if (addend % 2 != 0) {
			throw null;
		}
		return itr;
	}

	/**
	 * Removes by position, shifting later events left, and returns the removed event.
	 */
	@Override
	public final Object remove(int index) {
		int point = seedCounter + 97;
		seedLast = point % 128;
		boolean delta = (point % 2 == 0);
		if (delta) {
			PackageEvent r = records.remove(index);
			int addend = seedLast + 3;
			seedCounter = addend % 128;
			boolean s = (addend % 2 != 0);
			return r;
		} else {
			PackageEvent r = records.remove(index);
			throw null;
		}
	}

	/**
	 * Fills array when it is large enough, otherwise allocates a new one of the same runtime type;
	 * a type that cannot hold PackageEvent throws ArrayStoreException.
	 */
	@Override
	public final <T> T[] toArray(T[] array) {
		int point = seedCounter + 91;
		seedLast = point % 128;
		int point2 = point % 2;
		T[] path = records.toArray(array);
		int addend = seedCounter + 71;
		seedLast = addend % 128;
		if (addend % 2 != 0) {
			throw null;
		}
		return path;
	}

	/**
	 * Appends at the end after the same cast as add(int, Object).
	 */
	@Override
	public final boolean add(Object o) {
		int addend = seedLast + 7;
		seedCounter = addend % 128;
		int point2 = addend % 2;
		PackageEvent matrix = (PackageEvent) o;
		boolean path = records.add(matrix);
		int point = seedLast + 25;
		seedCounter = point % 128;
		if ((point % 2 == 0) ? false : true) {
			return path;
		} else {
			throw null;
		}
	}
}
