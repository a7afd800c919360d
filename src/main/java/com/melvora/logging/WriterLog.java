package com.melvora.logging;

import java.io.PrintWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

/** 
 * A simple logging class that writes logs to some Writer.
 */
public class WriterLog implements Log {

    private boolean _debug = false;
    private final SimpleDateFormat _dateFormat;

    private static final PrintWriter OUT = new PrintWriter(System.out, true);

    private static final String DEBUG = "DEBUG ";
    private static final String INFO  = "INFO  ";
    private static final String WARN  = "WARN  ";
    private static final String ERROR = "ERROR ";
    private static final String FATAL = "FATAL ";
    private volatile PrintWriter _writer = null;

    /**
     * Default WriterLog constructor: uses a default timestamp format and System.out writer.
     */
    public WriterLog() {
        this(true);
    }

    /**
     * Creates a WriterLog with timestamp either activated or not.
     *
     * @param useTimestamp controls the display of the timestamp. If true, a default format will be used.
     */
    public WriterLog(boolean useTimestamp) {
        _dateFormat = useTimestamp ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS ") : null;
    }

    /**
     * Set the writer used for this log. 
     */
    protected final void setWriter(Writer w) {
        if (w != null) {
            _writer = new PrintWriter(w, true);
        } else {
            _writer = null;
        }
    }

    private synchronized void log(String prefix, String message, Throwable t) {
        preLog();
        PrintWriter writer = _writer == null ? OUT : _writer;
        if (_dateFormat != null) {
            writer.println(_dateFormat.format(new Date()) + prefix + message);
        } else {
            writer.println(prefix + message);
        }
        if (t != null) {
            t.printStackTrace(writer);
        }
    }

    /** 
     * A method that gets called immediately before each log message is written.
     * Allows a subclass of this to do things before a message is logged. 
     */
    protected void preLog() {
    }

    public final void debug(String message) {
        if (_debug) {
            log(DEBUG, message, null);
        }
    }

    public final void info(String message) {
        log(INFO, message, null);
    }

    public final void warn(String message) {
        log(WARN, message, null);
    }

    public final void warn(String message, Throwable t) {
        log(WARN, message, t);
    }

    public final void error(String message) {
        log(ERROR, message, null);
    }

    public final void error(String message, Throwable t) {
        log(ERROR, message, t);
    }    

    public final void fatal(String message) {
        log(FATAL, message, null);
    }

    public final void fatal(String message, Throwable t) {
        log(FATAL, message, t);
    }

    public final void setDebug(boolean debugOn) {
        _debug = debugOn;
    }

    public final boolean isDebugEnabled() {
        return _debug;
    }
}
