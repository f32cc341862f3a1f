/*
 * Mutable holder pairing an int code c with a details array b; both fields are set by the
 * constructor and can be reassigned later.
 */
package com.selrotor.guardsquare.dexguard.runtime.detection;

public final class j_2
{
    public int c;
    public String[] b;

    public j_2(final int code, final String[] details)
    {
        this.c    = code;
        this.b = details;
    }
}
