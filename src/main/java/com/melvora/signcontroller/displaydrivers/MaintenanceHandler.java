package com.melvora.signcontroller.displaydrivers;

/**
 * Called back by the driver factories while they wait for the display to answer.
 */
public interface MaintenanceHandler {
    void doMaintenance();
}
