package com.melvora.logging;

/** 
 * Simple log utility class that wraps another object that implements
 * the Log interface. It logs with a string prefix that is prepended
 * to all statements logged with the LogWrapper class.
 */
public class LogWrapper implements Log {

    private final String _prefix;
    private final Log _log;
    
    public LogWrapper(Log log, String prefix) {
        _log = log;
        _prefix = prefix;
    }
    
    public void debug(String line) {
        _log.debug(_prefix + line);
    }

    public void error(String line, Throwable t) {
        _log.error(_prefix + line, t);
    }

    public void error(String line) {
        _log.error(_prefix + line);
    }

    public void fatal(String line, Throwable t) {
        _log.fatal(_prefix + line, t);
    }

    public void fatal(String line) {
        _log.fatal(_prefix + line);
    }

    public void info(String line) {
        _log.info(_prefix + line);
    }

    public boolean isDebugEnabled() {
        return _log.isDebugEnabled();
    }

    public void setDebug(boolean debugOn) {
        _log.setDebug(debugOn);
    }

    public void warn(String line, Throwable t) {
        _log.warn(_prefix + line, t);
    }

    public void warn(String line) {
        _log.warn(_prefix + line);
    }
}
