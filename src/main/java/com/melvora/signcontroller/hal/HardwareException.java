/*
 * Checked exception carrying a message that describes a failed hardware or native call.
 */
package com.melvora.signcontroller.hal;

public class HardwareException extends Exception {
    private static final long serialVersionUID = 4746144583369695436L;

    public HardwareException(String msg) {
        super(msg);
    }
}
