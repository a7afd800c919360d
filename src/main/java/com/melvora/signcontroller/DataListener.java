package com.melvora.signcontroller;

import java.io.IOException;

/**
 * An object that handles data from a Transceiver.
 */
public interface DataListener {
    public void handleData(byte[] data, int length) throws IOException;
}
