package com.selrotor;

import cipher.block.IntDivider;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class PackageUsage implements EventBatch<String, Object>, Serializable {

    private String packageName;
    private ArrayList<Trace> items;
    private static char keyC = '\u0e90';
    private static char keyD = '\ucfae';
    private static char keyA = '\u6190';
    private static char keyB = '\u9478';

    public final String getPackage() {
        return packageName;
    }


    public final void updateLast(long cls) {

        ArrayList<Trace> cons = items;
        Trace traceEvent = cons.get(cons.size() - 1);
        if (traceEvent != null) {
            traceEvent.close(cls);
        }
    }

    @Override
    public final Map<String, Object> getMap() {

        Map<String, Object> map = new HashMap<>();
        map.put(decodeString("").intern(), packageName);
        List<Map<String, Object>> itemMaps = new ArrayList<>();
        for (Trace item : items) {
            Map<String, Object> itemMap = item.getMap();
            itemMaps.add(itemMap);

        }
        map.put(decodeString("").intern(), itemMaps);
        return map;
    }

    public final ArrayList<Trace> getItems() {
        return items;
    }

    public PackageUsage(String appPackage) throws NullPointerException, IllegalArgumentException {

        if (appPackage == null) {
            throw new NullPointerException(decodeString("").intern());

        }
        packageName = appPackage;
        items = new ArrayList<Trace>();
    }

    public final void mergeFrom(PackageUsage other) {

        if (other == null) {
            return;
        }
        items.addAll(other.items);

    }

    public final void addEvent(Trace event) {
        items.add(event);

    }




    @Override
    public final boolean equals(Object other) {

        if (this == other) {
            return true;
        }
        if (other == null || getClass() != other.getClass()) {
            return false;
        }

        PackageUsage that = (PackageUsage) other;

        if (items != null ? !items.equals(that.items) : that.items != null) {
            return false;
        }
        if (packageName != null ? !packageName.equals(that.packageName) : that.packageName != null) {
            return false;
        }

        return true;
    }

    private void writeObject(ObjectOutputStream stream) throws IOException {
        stream.defaultWriteObject();


    }

    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        stream.defaultReadObject();
    }


    @Override
    public final int hashCode() {

        int result = items != null ? items.hashCode() : 0;
        result = 31 * result + (packageName != null ? packageName.hashCode() : 0);
        return result;
    }

    public final Trace last() {
        return items.get(items.size() - 1);
    }

    // Deciphers the string two chars at a time; the first deciphered char holds the length.
    private static String decodeString(String enc) {
        char[] chars = enc != null ? enc.toCharArray() : (char[]) null;

        int length = chars.length;
        char[] res = new char[length];
        char[] tt1 = new char[2];
        for (int i = 0; i < length; i += 2) {
            tt1[0] = chars[i];
            tt1[1] = chars[i + 1];
            IntDivider.decryptPair(tt1, keyA, keyC, keyD, keyB);
            res[i] = tt1[0];
            res[i + 1] = tt1[1];
        }
        return new String(res, 1, res[0]);
    }
}
