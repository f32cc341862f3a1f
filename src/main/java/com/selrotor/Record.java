/*
 * Holds one serializable record made of type, name, code, uid and status plus an ordered list of
 * Credential items. getMap flattens it into a HashMap keyed by decoded strings, turning each item
 * into a nested map through its own getMap. toString joins the fields between decoded text pieces.
 * equals and hashCode cover all six fields, including the list, so changing a record after putting
 * it in a hash-based collection changes its hash.
 */
package com.selrotor;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class Record implements MapProvider<String, Object>, Serializable {
    /**
     * Multiplied by the character index in decode, so the same stored char decodes differently at
     * each position.
     */
    private static long decodeSeed = -2736702001931984746L;
    private static char[] encodedChars = {};
    /**
     * Created with the record and never replaced; getItems hands out this same list, so callers'
     * edits show up in equals, hashCode, getMap and toString.
     */
    final private List<Credential> items = new ArrayList();
    private int status;
    private int uid;
    private String name;
    private String type;
    private int code;

    // Decodes an obfuscated string from the shared char table.
    private static String decode(char key, int offset, int length) {
        char[] chars = new char[length];
        for (int index = 0; index < length; index++) {
            // The stored char, the product index*decodeSeed and the key are XORed as longs, and
            // the cast keeps the low 16 bits; at index 0 only the key is applied.
            chars[index] = (char) (encodedChars[offset + index] ^ index * decodeSeed ^ key);
        }
        return new String(chars);
    }

    /**
     * Default serialization writes the non-static fields, items included; the static decode tables
     * are not part of the stream.
     */
    private void writeObject(ObjectOutputStream stream) throws IOException {
        stream.defaultWriteObject();
    }

    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        stream.defaultReadObject();
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // Null or an object of another runtime class skips to the final return false.
        if ((obj == null || this.getClass() != obj.getClass()) ?
                false : true) {
            Record record = (Record) obj;
            // The int fields are checked first and the list last, so the list comparison runs only
            // when everything else already matches.
            if (this.code != record.code) {
                return false;
            }
            if (this.uid != record.uid) {
                return false;
            }
            if (this.status != record.status) {
                return false;
            }
            // Two null types count as equal; one null and one non-null type do not.
            if (this.type != null ? true : false) {
                if (!this.type.equals(record.type)) {
                    return false;
                }
            } else {
                if (record.type != null) {
                    return false;
                }
            }
            if ((this.name != null) ?
                    this.name.equals(record.name) : (record.name == null)) {
                // List equality compares items pairwise in order, so the same credentials in a
                // different order make two records unequal.
                return this.items.equals(record.items);
            }
            return false;
        }
        return false;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getUid() {
        return this.uid;
    }

    @Override
    public int hashCode() {
        // Folds type, name, code, uid, status and items in that order with multiplier 31, with
        // null strings counting as 0. For example, null strings, zero ints and an empty list give
        // 0 at each step plus the empty list's hash of 1, so the result is 1.
        return 31 * (31 * (31 * (31 * (31 * (this.type != null ?
                        this.type.hashCode() :
                        0) +
                        (this.name != null ?
                                this.name.hashCode() :
                                0)) + this.code) + this.uid) + this.status) +
                this.items.hashCode();
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getStatus() {
        return this.status;
    }

    public List<Credential> getItems() {
        return this.items;
    }

    @Override
    public Map<String, Object> getMap() {
        Map<String, Object> map = new HashMap();
        // code and status are autoboxed to Integer, and a null type or name is stored as a null
        // value, which HashMap allows; uid gets no entry in this map.
        String typeKey = decode('\0', 0, 4).intern();
        map.put(typeKey, this.type);
        String nameKey = decode('\0', 4, 2).intern();
        map.put(nameKey, this.name);
        String codeKey = decode('\0', 6, 4).intern();
        map.put(codeKey, this.code);
        String statusKey = decode('\uc1b6', 10, 5).intern();
        map.put(statusKey, this.status);
        // With no items the items key is left out entirely instead of being mapped to an empty
        // list.
        if (this.items.size() > 0) {
            List itemMaps = new ArrayList();
            Iterator it = this.items.iterator();
            while (it.hasNext()) {
                // Each Credential becomes its own map, in list order.
                itemMaps.add(((Credential) it.next())
                        .getMap());
            }
            String itemsKey = decode('\0', 15, 8).intern();
            map.put(itemsKey, itemMaps);
        }
        return map;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    @Override
    public String toString() {
        // Each decoded piece precedes one field. type and name are each followed by a quote
        // character, items is rendered with List.toString, and a closing brace ends the text.
        return decode('\ub05b', 23, 18).intern() +
                this.type +
                '\'' +
                decode('\0', 41, 12).intern() +
                this.name +
                '\'' +
                decode('\0', 53, 13).intern() +
                this.code +
                decode('\u4e42', 66, 6).intern() +
                this.uid +
                decode('\ua3f7', 72, 8).intern() +
                this.status +
                decode('\0', 80, 11).intern() +
                this.items.toString() +
                '}';
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Appends at the end, so insertion order is the order that equals, hashCode and getMap see.
     */
    public void addItem(Credential item) {
        this.items.add(item);
    }
}
