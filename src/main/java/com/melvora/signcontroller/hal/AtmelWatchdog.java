/*
 * Controls the Atmel watchdog through the static native calls on AtmelHAL and tracks in a
 * three-state field whether it has been configured. enableWatchdog may succeed only once, applying
 * either a fixed 16-second timeout or 0 to disable. Afterwards, feeding and timeout queries reach
 * the native layer only if the watchdog was enabled, and otherwise return quietly. Negative native
 * results are reported as HardwareException.
 */
package com.melvora.signcontroller.hal;

public class AtmelWatchdog implements WatchdogInterface {
    /**
     * null means no enableWatchdog call has succeeded yet; TRUE or FALSE records the one setting
     * applied, and any non-null value makes later enableWatchdog calls throw.
     */
    private Boolean _watchdogEnabled = null;

    private static final int DEFAULT_WATCHDOG_TIMEOUT_MILLIS = 16000;

    public AtmelWatchdog() {
    }

    // can only be called once, later calls throw
    public synchronized void enableWatchdog(boolean on) throws HardwareException {
        if (_watchdogEnabled != null) {
            String status = _watchdogEnabled.booleanValue() ? "enabled" : "disabled";
            throw new HardwareException("Could not enableWatchdog(" + on + "): "
                    + "Atmel watchdog cannot be set more than once, " + "current status is " + status);
        }
        // on selects 16000 ms and off passes 0. The field is assigned only after the native call
        // reports no error, so a failed attempt leaves it null and can be retried.
        int valueMillis = on ? DEFAULT_WATCHDOG_TIMEOUT_MILLIS : 0;
        int status = AtmelHAL.setWatchdogTimeoutJNI(valueMillis);
        if (status < 0) {
            String msg = "setWatchdogTimeoutJNI(" + on + ") returned error, " + "valueMillis=" + valueMillis
                    + ", return status=" + status;
            throw new HardwareException(msg);
        }
        _watchdogEnabled = new Boolean(on);
    }

    public int getWatchdogTimeoutMillis() throws HardwareException {
        // Only the enabled check holds the lock; the native timeout read runs outside it.
        synchronized (this) {
            if (_watchdogEnabled == null || !_watchdogEnabled.booleanValue()) {
                return 0;
            }
        }
        int valueMillis = AtmelHAL.getWatchdogTimeoutJNI();
        if (valueMillis < 0) {
            throw new HardwareException("getWatchdogTimeoutJNI() returned error: " + valueMillis);
        }
        return valueMillis;
    }

    public synchronized void feedWatchdog() throws HardwareException {
        // if watchdog timer has not been set, we don't have to bother feeding
        // it
        if (_watchdogEnabled == null || !_watchdogEnabled.booleanValue()) {
            return;
        }
        int status = AtmelHAL.feedWatchdogJNI();
        if (status < 0) {
            throw new HardwareException("feedWatchdogJNI() returned error: " + status);
        }
    }

    /**
     * Maps the native boot status to a boolean: 0 gives false, 1 gives true, and negative or any
     * other value throws.
     */
    public boolean getWatchdogScratchBit() throws HardwareException {
        int value = AtmelHAL.getWatchdogBootStatusJNI();
        if (value < 0) {
            throw new HardwareException("getWatchdogScratchBitJNI() returned error: " + value);
        } else if (value == 0) {
            return false;
        } else if (value == 1) {
            return true;
        } else {
            throw new HardwareException("getWatchdogScratchBitJNI() returned invalid value: " + value);
        }
    }

    public void setWatchdogScratchBit(boolean on) throws HardwareException {
        return;
    }
}
