/*
 * Builds switch-map arrays at class load that map constants of d_2 and int constants of a_2 to
 * case numbers from 1 to 3. Each slot is written only if reading its constant succeeds, so a
 * missing constant leaves that slot at zero instead of failing initialization.
 */
package com.selrotor.guardsquare.dexguard.runtime.detection;

public final class e_2
{
    public static final int[] $SwitchMap$com$selrotor$guardsquare$dexguard$runtime$detection$d_2;
    private static int e;
    public static final int[] d;

    private static int c = 1;

    static {
        d_2.values();
        // The size is fixed at 4 rather than taken from d_2.values(), so a d_2 with more constants
        // could index past the end.
        $SwitchMap$com$selrotor$guardsquare$dexguard$runtime$detection$d_2 = new int[4];
        try {
            $SwitchMap$com$selrotor$guardsquare$dexguard$runtime$detection$d_2[d_2.c.ordinal()] = 1;
            int state = c;
            // This is c + 37; with c = 1, e becomes 38.
            e = (((state | 0x25) << 1) - (state ^ 0x25)) % 128;
        } catch (NoSuchFieldError ignored) {
        }
        d = new int[a_2.e().length];
        // each read fails with NoSuchFieldError when the constant is missing
        try {
            final int first = a_2.a;
            d[0] = 1;
            int step = e + 44 - 1;
            c = step % 128;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            final int second = a_2.e;
            d[1] = 2;
        } catch (NoSuchFieldError ignored2) {
        }
        try {
            final int third = a_2.d;
            d[2] = 3;
            // With e = 38 the step is 161, so c becomes 33 and the odd step skips the throw.
            int step = e + 124 - 1;
            c = step % 128;
            if (step % 2 == 0) {
                throw null;
            }
        } catch (NoSuchFieldError ignored3) {
        }
    }
}
