/*
 * Checked exception holding only a message, with no cause.
 */
package com.melvora.signcontroller.mvc;

public class NoSoundException extends Exception {
	private static final long serialVersionUID = 5304952554267940117L;

	/**
	 * Callers must catch or declare it.
	 */
	public NoSoundException(String msg) {
		super(msg);
	}
}
