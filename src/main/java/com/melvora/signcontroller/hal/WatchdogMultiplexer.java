package com.melvora.signcontroller.hal;

import java.util.HashSet;
import java.util.Set;

public class WatchdogMultiplexer implements WatchdogInterface {
    private final WatchdogInterface _actualWatchdog;
    private final Set _allUserThreads;
    private final Set _userThreads;
    private volatile boolean _enabled;

    public WatchdogMultiplexer(WatchdogInterface actualWatchdog) {
        _actualWatchdog = actualWatchdog;
        _allUserThreads = new HashSet();
        _userThreads = new HashSet();
        _enabled = false;
    }

    public synchronized void enableWatchdog(boolean on) throws HardwareException {
        if (_enabled && on) {
            return;
        }
        _actualWatchdog.enableWatchdog(on);
        _enabled = on;
    }

    public synchronized void feedWatchdog() throws HardwareException {
        // record this calling thread in list of all possible users of the
        // watchdog
        final Thread t = Thread.currentThread();
        _allUserThreads.add(t);

        // record this calling thread in list that called since last feed.
        _userThreads.add(t);

        // when all threads that could call feedWatchdog() have called
        // feedWatchdog() then we feed the watchdog and reset our list
        if (_allUserThreads.size() == _userThreads.size()) {
            _actualWatchdog.feedWatchdog();
            _userThreads.clear();
        }
    }

    public int getWatchdogTimeoutMillis() throws HardwareException {
        return _actualWatchdog.getWatchdogTimeoutMillis();
    }

    public synchronized boolean getWatchdogScratchBit() throws HardwareException {
        return _actualWatchdog.getWatchdogScratchBit();
    }

    public void setWatchdogScratchBit(boolean on) throws HardwareException {
        _actualWatchdog.setWatchdogScratchBit(on);
    }
}
