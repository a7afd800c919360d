/*
 * Watchdog that does nothing: enabling, feeding and setting the scratch bit are ignored, the
 * timeout always reads 0 and the scratch bit always reads false.
 */
package com.melvora.signcontroller.hal;

public class NullWatchdog implements WatchdogInterface {
    public void enableWatchdog(boolean on) throws HardwareException {
    }

    public int getWatchdogTimeoutMillis() throws HardwareException {
        return 0;
    }

    public void feedWatchdog() throws HardwareException {
    }

    public boolean getWatchdogScratchBit() throws HardwareException {
        return false;
    }

    public void setWatchdogScratchBit(boolean on) throws HardwareException {
    }
}
