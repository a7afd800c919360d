/*
 * Declares leveled logging from debug to fatal, where warn, error and fatal can also take a
 * Throwable, plus a debug switch callers can query.
 */
package com.melvora.logging;

/**
 * A very simple logging interface.
 *
 * Implementations must be thread-safe.
 */
public interface Log {
    public void debug(String line);
    public void info(String line);
    public void warn(String line);
    public void warn(String line, Throwable t);
    public void error(String line);
    public void error(String line, Throwable t);
    public void fatal(String line);
    public void fatal(String line, Throwable t);

    public void setDebug(boolean debugOn);
    public boolean isDebugEnabled();
}
