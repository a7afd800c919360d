package com.melvora.logging;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.FilterWriter;
import java.io.IOException;
import java.io.Writer;

/** 
 * A File logger that rotates the file after a specified number of bytes have
 * been written. 
 *
 * Note that this log is not thread safe across JVMs, i.e. it is assumed that
 * a single instance of this log is writing to the file at a time.
 */
public class RotatingFileLog extends WriterLog {
    
    private CountWriter _countWriter;
    private final int _maxSize;
    private final String _filename;
    
    /**
     * Create a RotatingFileLog that logs to filename.
     *
     * @param filename the filename to write logs to.
     * @param maxSize the maximum file size allowed.  When the file size reaches
     * maxSize, the current log file is renamed to filename.1
     * @throws IOException if logger could not be created, i.e. could not
     * open filename for logging.
     */
    public RotatingFileLog(String filename, int maxSize) throws IOException {
        super(true);
        _filename = filename;
        _maxSize = maxSize;
        createWriter();
    }
    
    private void createWriter() throws IOException {
        File f = new File(_filename);
        long len = 0;
        if (f.exists()) {
            len = f.length();
        }
        try {
            _countWriter = new CountWriter(len, new BufferedWriter(
                new FileWriter(_filename, true)));
        } finally {
            super.setWriter(_countWriter);
        }
    }
    
    protected synchronized void preLog() {
        if (_countWriter != null) {
            long count = _countWriter.getCount();
            if (count < _maxSize) {
                return;
            } else {
                try {
                    _countWriter.close();
                } catch (IOException e) {
                }
                finally {
                    _countWriter = null;
                }
            }
        }
        File file = new File(_filename);
        File rotFile = new File(_filename + ".1");
        if (file.exists() && rotFile.exists()) { // no new file after a failed reopen: keep the last one
            rotFile.delete();
        }
        file.renameTo(rotFile);
        try {
            createWriter();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    class CountWriter extends FilterWriter {
        private long count=0;
        
        CountWriter(long currCount, Writer w) {
            super(w);
            count = currCount;
        }
        
        public long getCount() {
            return count;
        }
        
        public void close() throws IOException {
            super.close();
        }
        public void flush() throws IOException {
            super.flush();
        }
        public void write(char[] cbuf, int off, int len) throws IOException {
            super.write(cbuf, off, len);
            count += len;
        }
        public void write(int c) throws IOException {
            super.write(c);
            count++;
        }
        public void write(String str, int off, int len) throws IOException {
            super.write(str,off,len);
            count+=len;
        }
        
    }
}
