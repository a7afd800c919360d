/*
 * Provides the hardware interface for an Atmel board by loading the native AtmelHAL library in a
 * private constructor and handing out one shared instance. The static native methods are
 * package-visible so AtmelWatchdog can drive the watchdog through them. setHardwareClock splits
 * milliseconds into seconds and nanoseconds for the native clock call. Most other operations
 * return fixed values or do nothing, and both reset methods end the JVM with status 1.
 */
package com.melvora.signcontroller.hal;

import com.melvora.signcontroller.Paths;

/**
 * Sign Controller implementation of the AtmelMegaAVR hardware abstraction
 * interface.
 */
public class AtmelHAL implements HardwareInterface {
    /**
     * Built in the constructor after the native library is loaded and returned unchanged by
     * getWatchdog, so every caller shares one watchdog state.
     */
    private final WatchdogInterface _watchdog;

    // singleton
    private static final AtmelHAL _singleton = new AtmelHAL();

    public synchronized static AtmelHAL getInstance() {
        return _singleton;
    }

    private AtmelHAL() {
        // Must run before any native method here or in AtmelWatchdog is called; because the
        // singleton is created in a static initializer, a load failure makes initialization of
        // this class fail.
        System.loadLibrary("AtmelHAL");
        _watchdog = new AtmelWatchdog();
    }

    // JNI methods
    static native int setClockJNI(int sec, int nano);

    // native watchdog methods
    static native int setWatchdogTimeoutJNI(int millis);

    static native int getWatchdogTimeoutJNI();

    static native int feedWatchdogJNI();

    static native int getWatchdogBootStatusJNI();

    /**
     * Ends the JVM with status 1 instead of touching hardware; resetController does the same.
     */
    public void resetSystemPower() {
        System.exit(1);
    }

    public void resetController() {
        System.exit(1);
    }

    public int getModemFirmwareVersion() {
        return 0;
    }

    public int getModemRSSI() {
        return 0;
    }

    public WatchdogInterface getWatchdog() {
        return _watchdog;
    }

    public boolean isDemoModeEnabled() {
        return false;
    }

    /**
     * Splits the time into whole seconds and a nanosecond remainder, e.g. 1234567 ms gives sec
     * 1234 and 567 * 1000000 = 567000000 ns; any nonzero native return becomes a HardwareException
     * carrying that code.
     */
    public void setHardwareClock(long millis) throws HardwareException {
        int sec = (int) (millis / 1000);
        int ms = (int) (millis % 1000);
        int ret = setClockJNI(sec, ms * 1000000);
        if (ret != 0) {
            throw new HardwareException("setClock() returned " + ret);
        }

    }

    public String getHardwareModel() throws HardwareException {
        return "Atmel";
    }

    public boolean isResetFromWatchdog() throws HardwareException {
        return false;
    }

    public void initHardware() throws HardwareException {
    }

    public void setButtonPressed(boolean enabled) {
    }

    public void signPower(boolean on) {
    }

    public void mute(boolean on) {
    }

    public boolean isButtonPressed() throws HardwareException {
        return false;
    }

    public Paths getPaths() {
        return new Paths(this);
    }
}
