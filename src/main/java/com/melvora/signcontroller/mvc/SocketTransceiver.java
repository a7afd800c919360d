/*
 * Keeps a TCP connection to a server open on a background thread, passing received bytes to a
 * listener and letting callers send bytes over the same socket. startReceiveLoop starts a thread
 * that keeps running mainLoop, which connects, reads, pings when the link goes quiet and
 * reconnects after failures, waiting as the reconnect strategy says. The socket, output stream,
 * host and port are shared between that thread and callers of sendData, redirect and destroy, with
 * _socketLock guarding the socket and stream. redirect and destroy close the socket so that the
 * blocked read fails. If the server stays silent past the non-communication window plus a grace
 * period, the loop asks the fatal error handler to reset hardware power.
 */
package com.melvora.signcontroller.mvc;

import com.melvora.logging.Log;
import com.melvora.signcontroller.ConnectListener;
import com.melvora.signcontroller.DataListener;
import com.melvora.signcontroller.FatalErrorHandler;
import com.melvora.signcontroller.LoggingOutputStream;
import com.melvora.signcontroller.SignStateConfig;
import com.melvora.signcontroller.hal.HardwareInterface;
import com.melvora.signprotocol.HexUtils;
import com.melvora.signprotocol.msg.Ping;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class SocketTransceiver implements Transceiver {

    private final Log _log;
    private final ReconnectStrategy _reconnect;
    private final ConfigParams _configParams;
    private final HardwareInterface _hal;
    private final StateModel _stateModel;

    /**
     * Written by caller threads in startReceiveLoop and destroy and read by the receive thread, so
     * clearing it ends both the read loop and the reconnect loop.
     */
    private volatile boolean _keepRunning;
    private volatile DataListener _dataListener;
    private volatile ConnectListener _connectListener;

    /**
     * Endpoint for the next connection attempt; mainLoop copies it at the start of each attempt,
     * so a redirect takes effect on the following connect.
     */
    private String _host;
    private int _port;

    private Socket _socket;
    private LoggingOutputStream _outStream;
    // guards _socket,_host,_port,_outStream
    private final Object _socketLock;

    private static final int RCV_BUF_SIZE = 1500;
    private static final int MIN_IN_MS = 60 * 1000;
    /**
     * socket read timeout
     **/
    private static final int SO_TIMEOUT = 60000;
    /**
     * how long to wait after seeing no traffic before socket is reconnected
     */
    private static int GRACE_PERIOD_BEFORE_SOCKET_RECONNECT = 0;

    static {
        // 2 * 60000 = 120000 ms of extra silence, past the non-communication window, before the
        // socket is dropped and reopened.
        GRACE_PERIOD_BEFORE_SOCKET_RECONNECT = 2 * MIN_IN_MS;
    }

    /**
     * how long to wait after seeing no traffic before hard-reset is ran
     */
    private static int GRACE_PERIOD_BEFORE_HARD_RESET = 0;

    static {
        // 4 * 60000 = 240000 ms, used only when SignStateConfig supplies no network device grace
        // time.
        GRACE_PERIOD_BEFORE_HARD_RESET = 4 * MIN_IN_MS;
    }

    public SocketTransceiver(String remoteHost, int port, ReconnectStrategy reconnectStrategy,
                             ConfigParams configParams, HardwareInterface hal,
                             StateModel stateModel, Log log) {
        _log = log;
        _reconnect = reconnectStrategy;
        _configParams = configParams;
        _hal = hal;
        _stateModel = stateModel;

        _keepRunning = false;

        _host = remoteHost;
        _port = port;

        _dataListener = null;
        _socket = null;

        _socketLock = new Object();
    }

    public int getPort() {
        return _port;
    }

    public String getHost() {
        return _host;
    }

    public void setDataListener(DataListener listener) {
        _dataListener = listener;
    }

    public void setConnectListener(ConnectListener listener) {
        _connectListener = listener;
    }

    public boolean supportsConnectListener() {
        return true;
    }

    /**
     * Closing the socket makes the receive thread's blocked read throw, so it reaches its finally
     * block and then sees _keepRunning false.
     */
    public synchronized void destroy() {
        _keepRunning = false;

        // force socket to close
        synchronized (_socketLock) {
            try {
                if (_socket != null) {
                    _socket.close();
                }
            } catch (IOException ioe) {
                // ignore
            }
        }
    }

    /**
     * The stream is read under the lock, but the write happens outside it, so a slow write does
     * not hold up redirect or destroy. Before the first connection the stream is null and the call
     * fails.
     */
    public void sendData(byte[] data, int start, int len) throws IOException {
        OutputStream os = null;
        synchronized (_socketLock) {
            os = _outStream;
        }
        if (os == null) {
            throw new IOException("TCP Connection not established");
        } else {
            os.write(data, start, len);
        }
    }

    /**
     * A second call while running does nothing. Any Throwable escaping mainLoop is reported, and
     * mainLoop is entered again while _keepRunning is still set.
     */
    public synchronized void startReceiveLoop() {
        if (_keepRunning) {
            return;
        }
        _keepRunning = true;

        Thread t = new Thread("SocketTransceiver") {
            public void run() {
                while (_keepRunning) {
                    try {
                        mainLoop();
                    } catch (Throwable t) {
                        String msg = "Unexpected error in SocketTransceiver mainLoop(): " +
                                     t.getMessage();
                        FatalErrorHandler.handle(msg, t, _log);
                    }
                }
            }
        };
        t.start();
    }

    /**
     * Closing the socket breaks the current read. mainLoop's finally block then sees the new
     * endpoint and reconnects without waiting.
     */
    public void redirect(String host, int port) {
        synchronized (_socketLock) {
            _host = host;
            _port = port;
            try {
                if (_socket != null) {
                    _socket.close();
                }
            } catch (IOException e) {
            }
        }
    }

    public void resetReconnectStrategy() {
        _reconnect.reset();
    }

    /**
     * lastDataFromServer is declared outside the reconnect loop, so silence keeps adding up across
     * failed reconnects, which is what lets the hard-reset check fire.
     */
    private void mainLoop() {
        byte[] buffer = new byte[RCV_BUF_SIZE];

        String curHost = _host;
        int curPort = _port;

        long lastDataFromServer = System.currentTimeMillis();
        byte pingSeqNum = 0;

        while (_keepRunning) {
            try {
                // get a copy of the current params
                curHost = _host;
                curPort = _port;
                _log.info("Establishing connection to: " + curHost + ":" + curPort);
                synchronized (_socketLock) {
                    // A refused or unreachable connection throws IOException here and takes the
                    // same path as a broken read: close, wait, check for hard reset, retry.
                    _socket = new Socket(curHost, curPort);
                    _socket.setKeepAlive(true);
                    _socket.setSoTimeout(SO_TIMEOUT);
                    OutputStream out = _socket.getOutputStream();
                    _outStream = new LoggingOutputStream(out, _log);
                }
                _stateModel.setConnectedToServer(true);
                _log.info("Connected to server: " + curHost + ":" + curPort);

                if (_connectListener != null) {
                    _connectListener.handlePeerConnect();
                }

                InputStream is = _socket.getInputStream();
                while (_keepRunning) {
                    int bytesRead = 0;

                    try {
                        // A timed-out read leaves bytesRead at 0, which sends control to the idle
                        // check below.
                        bytesRead = is.read(buffer);
                    } catch (SocketTimeoutException ste) {
                        // ignore timeout
                    }

                    // End of stream ends the inner loop without an exception. The finally block
                    // still closes the socket and schedules the reconnect.
                    if (bytesRead == -1) {
                        _log.info("Server disconnected socket");
                        break;
                    }
                    long now = System.currentTimeMillis();

                    // if we didn't receive data in read
                    if (bytesRead == 0) {
                        // With a window of 300000 ms, silence from 300001 to 420000 ms sends one
                        // ping per timed-out read. Beyond 420000 ms an IOException forces a
                        // reconnect. A zero window turns off both.
                        long nonCommWindow = _configParams.getSignNonCommunicationWindowMillis();
                        long delta = now - lastDataFromServer;
                        if (nonCommWindow != 0) {
                            if (delta > (nonCommWindow + GRACE_PERIOD_BEFORE_SOCKET_RECONNECT)) {
                                _log.info("No data from server in " + delta +
                                             "ms, reconnecting");
                                throw new IOException("No communication from server");
                            } else if (delta > nonCommWindow) {
                                _log.info("No data from server in " + delta + "ms, sending ping");
                                // The byte counter wraps from 127 to -128 after enough pings.
                                Ping ping = new Ping(pingSeqNum++);
                                byte[] pingbuf = ping.encode();
                                sendData(pingbuf, 0, pingbuf.length);
                            }
                        }
                    } else {
                        lastDataFromServer = now;
                        _stateModel.setLastDataFromServer(now);

                        // The copy is made only if a listener or debug logging will use it. The
                        // listener gets its own array, since the buffer is reused by the next
                        // read.
                        if ((_dataListener != null) || _log.isDebugEnabled()) {
                            byte socketData[] = new byte[bytesRead];
                            System.arraycopy(buffer, 0, socketData, 0, bytesRead);
                            if (_log.isDebugEnabled()) {
                                String debug = "read " + bytesRead + " bytes: " +
                                               HexUtils.printBytes(socketData, 0, bytesRead);
                                _log.debug(debug);
                            }
                            if (_dataListener != null) {
                                _dataListener.handleData(socketData, bytesRead);
                            }
                        }
                    }
                }
            } catch (IOException ioe) {
                _log.warn("Network exception, closing connection and waiting: " + ioe);
            } finally {
                synchronized (_socketLock) {
                    try {
                        if (_socket != null) {
                            _socket.close();
                        }
                    } catch (IOException ioe) {
                        // ignore
                    }
                }

                _stateModel.setConnectedToServer(false);
                // The endpoint counts as changed when redirect has replaced host or port since
                // this attempt copied them.
                boolean endpointChanged = (curPort != _port || !curHost.equals(_host));
                // only sleep if endpoints haven't changed
                if (!endpointChanged) {
                    long wait = _reconnect.getReconnectWaitMillis();
                    _log.info("Waiting " + (wait / 1000) + " seconds before reconnecting...");
                    try {
                        Thread.sleep(wait);
                    } catch (Exception e) {
                        // ignore
                    }
                }
                // This runs after every disconnect, once the reconnect wait is over. For example,
                // with a 300000 ms window and no configured grace, power is reset once silence
                // exceeds 540000 ms.
                long nonCommWindow = _configParams.getSignNonCommunicationWindowMillis();
                long now = System.currentTimeMillis();
                long delta = now - lastDataFromServer;
                if (nonCommWindow != 0) {
                    Integer grace = SignStateConfig.getInstance().getNetworkDeviceGraceTimeMillis();
                    if (delta > (nonCommWindow + (grace != null ? grace.intValue() : GRACE_PERIOD_BEFORE_HARD_RESET))) {
                        _log.error("No data from server in " + delta + "millis, " +
                                      "executing hard reset.");
                        String errMsg = "No communication from server, resetting system power";
                        FatalErrorHandler.handle(errMsg, null, _log, _hal);
                    }
                }
            }
        }
    }
}
