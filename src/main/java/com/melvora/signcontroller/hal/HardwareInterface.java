/*
 * Declares the operations the controller needs from any board: sign power and mute, demo-mode and
 * button reads, watchdog access, power reset, clock setting, model name, one-time setup and path
 * lookup. AtmelHAL, NullHAL and TechnologicHAL implement it.
 */
package com.melvora.signcontroller.hal;

import com.melvora.signcontroller.Paths;

/**
 * Common interface for sign controller hardware
 */
public interface HardwareInterface {

    void signPower(boolean on);

    void mute(boolean on);

    boolean isDemoModeEnabled() throws HardwareException;

    WatchdogInterface getWatchdog();

    void resetSystemPower() throws HardwareException;

    void setHardwareClock(long millis) throws HardwareException;

    String getHardwareModel() throws HardwareException;

    void initHardware() throws HardwareException;

    boolean isButtonPressed() throws HardwareException;

    Paths getPaths();
}
