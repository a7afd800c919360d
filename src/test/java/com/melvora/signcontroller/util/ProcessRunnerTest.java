package com.melvora.signcontroller.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melvora.logging.NullLog;
import com.melvora.signcontroller.hal.NullWatchdog;
import org.junit.jupiter.api.Test;

class ProcessRunnerTest {

    @Test
    void returnsExitValueAndOutput() throws Exception {
        ProcessResults r = ProcessRunner.exec("echo out; echo err >&2; exit 3", 10, 5000,
                new NullWatchdog(), new NullLog());
        assertEquals(3, r.getExitValue());
        assertEquals("out\n", r.getStdout());
        assertEquals("err\n", r.getStderr());
    }

    @Test
    void stopsCommandPastTimeout() throws Exception {
        long start = System.currentTimeMillis();
        ProcessResults r = ProcessRunner.exec("echo started; sleep 30; echo finished", 10, 300,
                new NullWatchdog(), new NullLog());
        assertTrue(System.currentTimeMillis() - start < 5000);
        assertNotEquals(0, r.getExitValue());
        assertEquals("started\n", r.getStdout());
    }
}
