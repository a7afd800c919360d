/*
 * Passes every write through to a wrapped stream and, when the log has debug enabled, records the
 * written bytes as a hex debug line; close and flush only delegate.
 */
package com.melvora.signcontroller;

import com.melvora.logging.Log;
import com.melvora.signprotocol.HexUtils;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Wraps an OutputStream and writes data that is written
 * as a DEBUG line to a Log object.
 */
public class LoggingOutputStream extends OutputStream {
    
    private final Log _log;
    private final OutputStream _out;
    
    public LoggingOutputStream(OutputStream out, Log log) {
        _out = out;
        _log = log;
    }
    
    public void close() throws IOException {
        _out.close();
    }
    
    public void flush() throws IOException {
        _out.flush();
    }
    
    public void write(byte[] b, int off, int len) throws IOException {
        _out.write(b, off, len);
        // Logging follows the write, so bytes are logged only after the wrapped stream accepted
        // them without throwing.
        log(b, off, len);
    }
    
    public void write(byte[] b) throws IOException {
        _out.write(b);
        log(b, 0, b.length);
    }
    
    public void write(int b) throws IOException {
        _out.write(b);
        // Checked here so no one-byte buffer is allocated when debug is off; the cast keeps only
        // the int's low eight bits.
        if (_log.isDebugEnabled()) {
            byte[] buf = new byte[1];
            buf[0] = (byte)b;
            log(buf, 0, 1);
        }
    }
    
    private final void log(byte[] b, int off, int len) {
        if (_log.isDebugEnabled()) {
            _log.debug("wrote " + len + " bytes: " + HexUtils.printBytes(b, off, len));
        }        
    }
}
