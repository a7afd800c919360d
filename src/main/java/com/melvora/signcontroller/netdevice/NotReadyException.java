package com.melvora.signcontroller.netdevice;

/**
 * Exception signifying that the network device is not ready yet.
 */
public class NotReadyException extends Exception {
    private static final long serialVersionUID = 1872553113076707725L;

    NotReadyException(String msg)
    {
        super(msg);
    }
}
