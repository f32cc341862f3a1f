/*
 * Immutable pair of a name b and a values array a; the varargs array is stored as passed, so a
 * caller holding it can still change its contents.
 */
package com.selrotor.guardsquare.dexguard.runtime.detection;

@SuppressWarnings("WeakerAccess")
public final class g_2
{
    public final String   b;

    public final String[] a;

    public g_2(final String name, final String... values)
    {
        this.b = name;
        this.a = values;
    }
}
