/*
 * Checked exception that carries only a reason message, passed straight to Exception.
 */
package com.melvora.signcontroller.mvc;

public class ConfigException extends Exception
{
    private static final long serialVersionUID = -5848586988893722787L;

    public ConfigException(final String reason)
    {
        super(reason);
    }
}
