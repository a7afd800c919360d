package com.melvora.signcontroller.util;

/**
 * Exit value and output of a command run by ProcessRunner.
 */
public class ProcessResults {
    private final int _exitValue;
    private final String _stdout;
    private final String _stderr;

    public ProcessResults(int exitValue, String stdout, String stderr) {
        _exitValue = exitValue;
        _stdout = stdout;
        _stderr = stderr;
    }

    public int getExitValue() {
        return _exitValue;
    }

    public String getStdout() {
        return _stdout;
    }

    public String getStderr() {
        return _stderr;
    }
}
