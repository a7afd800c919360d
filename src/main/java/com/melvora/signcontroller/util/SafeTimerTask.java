package com.melvora.signcontroller.util;

import java.util.TimerTask;

/**
 * TimerTask whose failures do not kill its Timer: subclasses implement runSafe().
 */
public abstract class SafeTimerTask extends TimerTask {

    public final void run() {
        try {
            runSafe();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public abstract void runSafe();
}
