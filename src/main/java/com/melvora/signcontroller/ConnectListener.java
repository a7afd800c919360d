package com.melvora.signcontroller;

/**
 * A class which listens for a peer connection.  e.g. A Transceiver has a
 * connect listener that is notified when another peer connects to it.
 */
public interface ConnectListener {
    public void handlePeerConnect();
}
