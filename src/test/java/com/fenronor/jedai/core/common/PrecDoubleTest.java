/*
 * Checks that PrecDouble rounds to zero decimals rather than cutting: 2.7 gives "3" and -2.7 gives
 * -3.0.
 */
package com.fenronor.jedai.core.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PrecDoubleTest {

    @Test
    public void aValueKeptToWholeUnitsIsRoundedNotCut() {
        assertEquals("3", new PrecDouble(2.7, 0).toString());
        assertEquals(-3.0, new PrecDouble(-2.7, 0).doubleValue(), 0);
    }
}
