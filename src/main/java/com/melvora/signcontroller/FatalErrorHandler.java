package com.melvora.signcontroller;

import com.melvora.logging.Log;
import com.melvora.logging.LogWrapper;
import com.melvora.logging.WriterLog;
import com.melvora.signcontroller.hal.HardwareException;
import com.melvora.signcontroller.hal.HardwareInterface;
import com.melvora.signcontroller.hal.NullWatchdog;
import com.melvora.signcontroller.hal.WatchdogInterface;
import com.melvora.signcontroller.hal.WatchdogUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * When a fatal error happens, this object writes a file to disk indicating
 * the fatal error.  If a HardwareInterface object that supports power cycling
 * is passed in, the sign will be power cycled.
 *
 * If no HardwareInterface is specified, the JVM will be exited in handle()
 * only if enableSystemExit() has been invoked.
 */
public class FatalErrorHandler {
    private static boolean _exitSystem = false;
    private static WatchdogInterface _watchdog;

    private static final String NAME = "FatalErrorHandler";

    /**
     * Enables the JVM to be exited when handle() is invoked.
     * By default this exiting is disabled.
     */
    public static void enableSystemExit() {
        _exitSystem = true;
    }

    /**
     * Sets the WatchdogInterface to be disabled and cleared if handle() is called.
     *
     * @param watchdog the WatchdogInterface object that will be disabled / cleared 
     * if handle() is called.  By default, it is initialized to null.  If null when
     * handle() is called, a warning is printed and a NullWatchdog is used.
     */
    public static void setWatchdog(WatchdogInterface watchdog) {
        _watchdog = watchdog;
    }

    /**
     * @return the last fatal error message, or null if no error is found
     * @throws IOException if the file could not be read in some way that the file could exist.
     */
    public static String getLastFatalError() throws IOException {
        try (FileReader f = new FileReader(Paths.FATAL_ERROR_FILE)) {
            char[] buf = new char[1024];
            StringBuffer b = new StringBuffer();
            int len;
            while ((len = f.read(buf)) > 0) {
                b.append(buf, 0, len);
            }
            return b.toString();
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    /**
     * Deletes the last fatal error from the sign's disk.  If no error exists, nothing is done.
     *
     * @throws IOException if an error existed, but could not be deleted
     */
    public static void deleteLastFatalError() throws IOException {
        File f = new File(Paths.FATAL_ERROR_FILE);
        if (!f.exists()) {
            return;
        }
        boolean success = f.delete();
        if (!success) {
            throw new IOException("Fatal error file exists but could not be deleted: " +
                                  Paths.FATAL_ERROR_FILE);
        }
    }

    /**
     * Rename last fatal error, overwriting any previously found fatal error.
     */
    public static void renameLastFatalError() throws IOException {
        File f = new File(Paths.FATAL_ERROR_FILE);
        if (!f.exists()) {
            return;
        }
        File dest = new File(Paths.LAST_FATAL_ERROR_FILE);
        boolean success = f.renameTo(dest);
        if (!success) {
            throw new IOException("Fatal error file exists but could not be renamed: " +
                                  Paths.FATAL_ERROR_FILE);
        }
    }

    /**
     * API method for fatal error.  Calls handle() with null HardwareInterface.  
     * @see #handle(String msg, Throwable cause, Log log, HardwareInterface hal) for details.
     */
    public static void handle(String msg, Throwable cause, Log log) {
        handle(msg, cause, log, null);
    }

    /**
     * This is the API method for fatal error.  It will disable/clear 
     * WatchdogInterface if setWatchdog() has been called.
     * It will write a file indicating
     * a fatal error occurred.  If HardwareInterface is specified, the system's power will be reset.
     * If HardwareInterface is null, the system will exit IF enableSystemExit() has been
     * invoked on this object.
     *
     * If HardwareInterface is specified, power will be cycled.  If power could not
     * be cycled, the system will exit.
     *
     * @param msg the error message that will be written to the log file.
     * @param cause an optional Throwable object whose stack trace will be written, can be null.
     * @param log the Log instance to write messages to, can be null
     * @param hal the HardwareInterface used to power cycle the system. Can be null,
     *  in which case system power will not be reset.
     */
    public static synchronized void handle(String msg, Throwable cause, Log log, HardwareInterface hal) {
        if (log == null) {
            log = new WriterLog();
        }
        log = new LogWrapper(log, NAME + ": ");
        
        WatchdogInterface watchdog = _watchdog;
        if (watchdog == null) {
            log.warn("WatchdogInterface not used in " + NAME + ", using NullWatchdog");
            watchdog = new NullWatchdog();
        }

        try {
            log.info("disabling watchdog");
            try {
                watchdog.enableWatchdog(false);
            } catch (HardwareException e) {
                log.error("Could not disable watchdog");
            }
            
            log.info("clearing watchdog scratch bit");
            try {
                watchdog.setWatchdogScratchBit(false);
            } catch (HardwareException e) {
                log.error("Could not clear watchdog scratch bit");
            }
            
            // Note the errors here are ignored: we do not want to fail to write the fatalerror.txt file.
        } catch (Throwable t) {
            // We need to make sure this method is not going to throw an exception.
            // Log the issue and move on.
            log.fatal("FatalErrorHandler Unexpected error: " + t);
        }
        
        try {
            String timestamp = "At unknown time";
            try {
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                df.setTimeZone(TimeZone.getTimeZone("GMT"));
                timestamp = df.format(new Date());
            } catch (Exception ignore) {
            }
            
            msg = timestamp + ": " + msg;
            if (hal != null) {
                msg = msg + " (will reset system power)";
            } else if (_exitSystem) {
                msg = msg + " (will exit system)";
            }
            log.fatal("fatal error handler invoked, reason: " + msg, cause);
            PrintWriter f = new PrintWriter(
                new FileWriter(Paths.FATAL_ERROR_FILE));
            f.println(msg);
            if (cause != null) {
                cause.printStackTrace(f);
            }
            f.close();
        } catch (IOException e) {
            System.err.println("Could not write error to disk: " + e);
            return;
        } catch (Throwable t) {
            // We need to make sure this method is not going to throw an exception.
            // Log the issue and move on.
            System.err.println("Unexpected error in FatalErrorHandler: " + t);
            return;
        } finally {
            log.info("Finishing fatal error handling...");
            if (hal != null) {
                try {
                    log.info("Resetting system power in 10 sec...");
                    // Wait 10 seconds to give time so other threads can read and update the fatal
                    // error file before we shutdown.
                    WatchdogUtils.sleepSafely(10000, watchdog, log);        
                    hal.resetSystemPower();        
                } catch (HardwareException e) {
                    log.fatal("Problem resetting power to system (will exit JVM)" +
                              ": " + e);
                } finally {
                    // Assume power did not reset.  Wait another 10 seconds,
                    // and at that time kill the JVM.
                    WatchdogUtils.sleepSafely(10000, watchdog, log);
                    log.info("Power still not reset.  As last resort exiting JVM in 2 sec...");
                    WatchdogUtils.sleepSafely(2000, watchdog, log);
                    System.exit(1);
                }
            }
            if (_exitSystem) {
                log.info("Exiting JVM in 10 sec");
                WatchdogUtils.sleepSafely(10000, watchdog, log);
                System.exit(1);
            }
        }
    }
}
