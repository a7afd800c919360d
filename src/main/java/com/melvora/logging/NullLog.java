package com.melvora.logging;

/**
 * A log object which does nothing with the entry it is sent.
 */
public class NullLog implements Log {

    public void debug(String line) {
    }

    public void error(String line) {
    }

    public void error(String line, Throwable t) {
    }

    public void fatal(String line) {
    }

    public void fatal(String line, Throwable t) {
    }

    public void info(String line) {
    }

    public boolean isDebugEnabled() {
        return false;
    }

    public void setDebug(boolean debugOn) {
    }

    public void warn(String line) {
    }

    public void warn(String line, Throwable t) {
    }
}
