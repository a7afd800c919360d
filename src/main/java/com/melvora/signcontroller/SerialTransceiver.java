package com.melvora.signcontroller;

import com.melvora.logging.Log;
import com.melvora.logging.LogWrapper;
import com.melvora.signcontroller.mvc.Transceiver;
import com.melvora.signprotocol.HexUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.CommConnection;
import javax.microedition.io.Connector;

/** 
 * Transceiver that uses CLDC10 comm connection.
 */
public class SerialTransceiver implements Transceiver {

    private CommConnection _commConn = null;
    private final Log _log;
    private final String _protocol;
    private final boolean _logSerialData;
    private final InputStream _in;
    private final OutputStream _out;
    private volatile DataListener _listener;
    private volatile boolean _keepRunning;

    private static final int READ_BUF_LEN = 1024;
    
    /**
     * Creates a Transceiver using a CommConnection from the given portName.
     *
     * @param portName the port to open up e.g. COM1
     * @param baudRate the baud rate to use for using the serial port.
     * @param log the Log instance to write messages to.
     * @param logSerialData if true all output written to the serial port
     * and all data read from it will be written as DEBUG messages on
     * log.  If false, only messages regarding the startup of the serial port
     * will be written to log.
     */
    public SerialTransceiver(String portName, int baudRate, Log log, 
                             boolean logSerialData) throws IOException {
        _log = new LogWrapper(log, "SerialPort: ");
        _logSerialData = logSerialData;
        _keepRunning = true;

        // property listing the comm ports available to the runtime
        String prop = "microedition.commports";
        String ports = System.getProperty(prop);
        _log.info("Available serial ports: " + prop + "=" + ports);
        
        _protocol = "comm:" + portName + ";baudrate=" + baudRate;
        _log.info("Opening serial port using protocol: " + _protocol);
        CommConnection conn = 
            (CommConnection)Connector.open(_protocol, Connector.READ_WRITE);
        OutputStream serialOut = conn.openDataOutputStream();
        _commConn = conn;

        if (logSerialData) {
            _out = new LoggingOutputStream(serialOut, _log);
        } else {
            _out = serialOut;           
        }
        _in = conn.openDataInputStream();
        _log.info("Opened serial port");
    }

    /**
     * Gets the OutputStream for this Transceiver.
     */
    public OutputStream getOutputStream() {
        return _out;
    }
    
    /**
     * @inheritDoc
     */
    public void sendData(byte[] buffer, int offset, int length) throws IOException {
        _out.write(buffer, offset, length);
    }

    /**
     * @inheritDoc
     */
    public void setDataListener(DataListener listener) {
        _listener = listener;
    }
    
    /**
     * @inheritDoc
     */
    public void setConnectListener(ConnectListener listener) {
    }
    
    /**
     * @inheritDoc
     */
    public boolean supportsConnectListener() {
        return false;
    }
    
    /**
     * @inheritDoc
     */
    public void init() {
        Thread t = new Thread("SerialTransceiver-" + _protocol) {
                public void run() {
                    try {
                        mainLoop();
                    } catch (Throwable t) {
                        String msg = "Unexpected problem in SerialTransceiver mainLoop(): " + t.getMessage();
                        FatalErrorHandler.handle(msg, t, _log);
                    }
                }
            };
        t.start();
    }
    
    /**
     * @inheritDoc
     */
    public void destroy() {
        _keepRunning = false;
        if (_commConn != null) {
            try {
                _commConn.close();
            } catch (IOException e) {}
        }
        try {
            _in.close();
        } catch (IOException e) {}
        try {
            _out.close();
        } catch (IOException e) {}
    }
    
    private void mainLoop() {
        _log.info("mainLoop() started");
        byte[] readbuf = new byte[READ_BUF_LEN];
        int length;
        while (_keepRunning) {
            try {
                length = _in.read(readbuf);
                if (length == 0) {
                    // If we get 0 bytes (not an exception, not an EOF), start again
                    continue;
                } else if (length != -1) {
                    if (_log.isDebugEnabled() && _logSerialData) {
                        String bytesFmt = HexUtils.printBytes(readbuf, 0, length);
                        _log.debug("read " + length + " bytes " + bytesFmt);
                    }
                    DataListener listener = _listener;
                    if (listener != null) {
                        listener.handleData(readbuf, length);
                    }
                } else {
                    _log.error("EOF detected from serial port read, exiting mainLoop()");
                    break;
                }
            } catch (IOException e) {
                _log.error("problem reading from serial port: " + e);
                try {
                    Thread.sleep(1000); // wait before reading again, so a failing port does not spin
                } catch (InterruptedException ie) {}
            }
        }
    }
}
