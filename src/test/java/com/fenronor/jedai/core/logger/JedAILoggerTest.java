/*
 * Checks that getLogger returns one shared logger per name, whether it is given a class or the
 * class's name string, and a different logger for another name.
 */
package com.fenronor.jedai.core.logger;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class JedAILoggerTest {

    @Test
    public void oneLoggerPerName() {
        JedAILogger logger = JedAILogger.getLogger(JedAILoggerTest.class);
        assertSame(logger, JedAILogger.getLogger(JedAILoggerTest.class.getName()));
        assertNotSame(logger, JedAILogger.getLogger("other"));
    }
}
