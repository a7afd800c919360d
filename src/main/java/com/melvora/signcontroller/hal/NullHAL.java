/*
 * Simulates the hardware interface without touching any device, for tests. Button and demo-mode
 * states are plain fields: setButtonPressed and setDemoMode change them, and isButtonPressed and
 * isDemoModeEnabled read them back. The watchdog is a NullWatchdog. Power, mute, clock and setup
 * calls do nothing, while both reset methods end the JVM with status 1.
 */
package com.melvora.signcontroller.hal;

import com.melvora.signcontroller.Paths;

/**
 * Null implementation of Technologic TS-7260 hardware interface for
 * testing/simulation.
 */
public class NullHAL implements HardwareInterface {
    /**
     * Read back by isButtonPressed; stays false until setButtonPressed changes it.
     */
    private boolean _buttonPressed = false;
    private boolean _demoMode = false; // JP6

    /**
     * Each NullHAL owns its own instance, unlike the singleton hardware classes.
     */
    private NullWatchdog _watchdog = new NullWatchdog();

    public NullHAL() {
    }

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
        return _demoMode;
    }

    public void setHardwareClock(long millis) throws HardwareException {

    }

    public String getHardwareModel() throws HardwareException {
        return "NullHAL";
    }

    // simulation method only, not part of HardwareInterface
    public void setDemoMode(boolean on) {
        _demoMode = on;
    }

    public boolean isResetFromWatchdog() throws HardwareException {
        return false;
    }

    public void initHardware() throws HardwareException {
    }

    public void setButtonPressed(boolean enabled) {
        _buttonPressed = enabled;
    }

    public void signPower(boolean on) {
    }

    public void mute(boolean on) {
    }

    public boolean isButtonPressed() throws HardwareException {
        return _buttonPressed;
    }

    public Paths getPaths() {
        return new Paths(this);
    }
}
