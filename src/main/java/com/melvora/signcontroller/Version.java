package com.melvora.signcontroller;

/**
 * Version of the sign application, sent to the server and shown at startup.
 */
public class Version {
    public static final String APP_VERSION = "1.0";
}
