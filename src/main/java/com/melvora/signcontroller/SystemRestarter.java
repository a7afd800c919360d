package com.melvora.signcontroller;

import com.melvora.logging.Log;
import com.melvora.signcontroller.hal.HardwareException;
import com.melvora.signcontroller.hal.WatchdogInterface;
import com.melvora.signcontroller.hal.WatchdogUtils;
import com.melvora.signcontroller.mvc.StateModel;
import com.melvora.signcontroller.mvc.StateSaver;

/**
 * System restart manager.
 */
public class SystemRestarter
{
    private final WatchdogInterface _watchdog;
    private final StateModel _stateModel;
    private final StateSaver _stateSaver;
    private final Log _log;
    
    
    public SystemRestarter(WatchdogInterface watchdog, StateModel stateModel, StateSaver stateSaver, Log log)
    {
        _watchdog = watchdog;
        _stateModel = stateModel;
        _stateSaver = stateSaver;
        _log = log;
    }


    public void restart(byte restartReason, boolean exitJvmWithErrorCode)
    {
        _log.info("System restart requested, cleaning up.  Restart reason: " + restartReason);
        
        // Disable the watchdog so it does not reset the system during cleanup.
        boolean watchdogDisableFailed = false;
        try {
            _watchdog.enableWatchdog(false);
        }
        catch (HardwareException he) {
            _log.error("Could not disable watchdog");
            watchdogDisableFailed = true;
        }
        
        // Clear the watchdog scratch bit.
        try {
            _watchdog.setWatchdogScratchBit(false);
        }
        catch (HardwareException he) {
            _log.error("Could not clear watchdog scratch bit");
        }
        
        _stateModel.setSystemRestarting(true);
        _stateSaver.setRestartReason(restartReason);

        // Pause briefly before exiting.
        WatchdogUtils.sleepSafely(3000, _watchdog, _log);

        // If the watchdog could not be disabled, feed it once more before exiting.
        if (watchdogDisableFailed) {
            try {
                _log.info("Feeding watchdog one last time, since watchdog disable failed");
                _watchdog.feedWatchdog();
            }
            catch (HardwareException he) {
                _log.error("Could not feed watchdog one last time");
            }
        }

        // Exit using a nonzero error code if the "exitJvmWithErrorCode" flag was true.
        final int exitValue = exitJvmWithErrorCode ? 1 : 0;
        System.exit(exitValue);
    }
}
