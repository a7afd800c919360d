package com.melvora.signcontroller.displaydrivers;

import com.melvora.logging.Log;
import com.melvora.signcontroller.DataListener;
import com.melvora.signprotocol.HexUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * This class returns a Driver that is correct for the host display.
 * 
 * it does a display query internal to the function call.
 *
 * Also acts as the listener for incoming data from the display controller
 *
 * @see DataListener
 */
public class NoritakeDriverFactory implements DataListener {
    private final DataHandoff _dataHandoff = new DataHandoff();
    private static String handoff;
    private Log _log;

    public NoritakeDriverFactory(Log log) {
        this._log = log;
    }

    public void handleData(byte[] dataFromDisplay, int length) throws IOException {
        if (length <= 0) {
            return;
        }

        String text = null;
        try {
            text = new String(dataFromDisplay, 0, length, "US-ASCII");
        } catch (UnsupportedEncodingException e) {
            String hex = HexUtils.bytesToHex(dataFromDisplay, length);
            String msg = "Unsupported characters found in data: " + hex + ": " + e;
            throw new IOException(msg);
        }

        text = text.trim();

        // handle the response, this string is data returned from the nori8064
        // 1b 2875400000000023 02ff012400025ab5 5a3f5a010000340006001b2873 (e@19768
        if (text.startsWith("(e@")) {
            if (text.length() >= 4) {
                synchronized (_dataHandoff) {
                    handoff = text.substring(3);
                    _dataHandoff.notify();
                }
            }
        }
    }

    public DisplayDriver queryDisplay(OutputStream out, int timeoutMS, MaintenanceHandler maintHandler) {
        // query what kind of display it is
        byte[] FormPacket = NoritakeDriverUtils.framePacket(NoritakeDriverUtils.N_STOCK_XPX);
        String result = null;
        try {
            result = sendQuery(out, FormPacket, timeoutMS);
        } catch (IOException e) {
            result = null;
        }
        // factory part of this method
        if (result != null) {
            if (result.equals("384")) {
                return new Noritake384x32Driver();
            } else if (result.equals("256")) {
                return new Noritake256x64Driver();
            }
        }
        // if this point is reached there wasn't a correct match during
        // the xpx query
        if (maintHandler != null) {
            // no listener for the NullDriver so no xpx response
            maintHandler.doMaintenance();
        }
        return null; // returning a null from the factory sends an
                     // odd message to the maintenances
    }

    // query method
    private String sendQuery(OutputStream o, byte[] command, int timeout) throws IOException {
        String result = null;
        synchronized (_dataHandoff) {
            // Clear handoff first.
            handoff = null;
            o.write(command);
            try {
                _dataHandoff.wait(timeout);
            } catch (InterruptedException e) {
                // Interrupted normally.
                Thread.currentThread().interrupt();
            }
            result = handoff;
            if (_log.isDebugEnabled()) {
                _log.debug("Noritake factory handoff is: " + handoff);
            }
        }
        return result;
    }

    /**
     * Private class purely for notify wait logic
     */
    private static class DataHandoff {

    }
}
