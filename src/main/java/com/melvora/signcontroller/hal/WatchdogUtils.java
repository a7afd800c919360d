package com.melvora.signcontroller.hal;

import com.melvora.logging.Log;

public class WatchdogUtils {

    /*
     * sleep for delayMillis while ensuring that the watchdog never times out.
     * This works by breaking the sleep up into smaller sleep calls and then
     * feeding the watchdog inbetween each call.
     */
    public static void sleepSafely(int delayMillis, WatchdogInterface watchdog, Log log) {
        int halfWD = delayMillis;
        int delayRemaining = delayMillis;

        try {
            int wdDelay = watchdog.getWatchdogTimeoutMillis();
            halfWD = (wdDelay == 0 ? delayMillis : wdDelay / 2);
        } catch (HardwareException e) {
            log.error("problem with getWatchdogTimeoutMillis(): " + e);
        }
        while (delayRemaining > 0) {
            int delay = (delayRemaining > halfWD ? halfWD : delayRemaining);
            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                // keep going
            }
            delayRemaining -= delay;
            feedWatchdog(watchdog, log);
        }
    }

    public static void feedWatchdog(WatchdogInterface watchdog, Log log) {
        try {
            watchdog.feedWatchdog();
        } catch (HardwareException e) {
            log.error("feedWatchdog() failed: " + e);
        }
    }
}
