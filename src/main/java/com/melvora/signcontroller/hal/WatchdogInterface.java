package com.melvora.signcontroller.hal;

/**
 * Hardware Watchdog interface
 */
public interface WatchdogInterface {
    void enableWatchdog(boolean on) throws HardwareException;

    // to set the scratch bit used to tell a watchdog reset
    void setWatchdogScratchBit(boolean on) throws HardwareException;

    // to read the scratch bit
    boolean getWatchdogScratchBit() throws HardwareException;

    int getWatchdogTimeoutMillis() throws HardwareException;

    void feedWatchdog() throws HardwareException;
}
