package com.melvora.signcontroller;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes strings byte for byte (ISO-8859-1) and flushes; like PrintStream it
 * never throws, so a failing display port does not stop the caller.
 */
public class SafePrintStream {
    private final OutputStream _out;

    public SafePrintStream(OutputStream out) {
        _out = out;
    }

    public synchronized void print(String s) {
        try {
            _out.write(s.getBytes("ISO-8859-1"));
            _out.flush();
        } catch (IOException e) {
            // ignored, as PrintStream does
        }
    }
}
