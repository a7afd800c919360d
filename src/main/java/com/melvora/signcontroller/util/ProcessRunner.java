package com.melvora.signcontroller.util;

import com.melvora.logging.Log;
import com.melvora.signcontroller.Paths;
import com.melvora.signcontroller.hal.WatchdogInterface;
import com.melvora.signcontroller.hal.WatchdogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Runs a command line through the shell, feeding the watchdog while it waits.
 */
public class ProcessRunner {

    /**
     * Runs cmd with Paths.SHELL_COMMAND -c, checking every pollMillis; a command
     * still running after timeoutMillis is destroyed.
     */
    public static ProcessResults exec(String cmd, int pollMillis, int timeoutMillis,
                                      WatchdogInterface watchdog, Log log) throws IOException {
        Process p = Runtime.getRuntime().exec(new String[] {Paths.SHELL_COMMAND, "-c", cmd});
        p.getOutputStream().close();
        StreamReader out = new StreamReader(p.getInputStream());
        StreamReader err = new StreamReader(p.getErrorStream());
        long start = System.currentTimeMillis();
        while (p.isAlive()) {
            WatchdogUtils.feedWatchdog(watchdog, log);
            if (System.currentTimeMillis() - start > timeoutMillis) {
                log.warn("Command timed out after " + timeoutMillis + " ms, stopping it: " + cmd);
                Object[] children = p.descendants().toArray();
                p.destroyForcibly();
                for (int i = 0; i < children.length; i++) {
                    ((ProcessHandle) children[i]).destroyForcibly();
                }
                break;
            }
            try {
                Thread.sleep(pollMillis);
            } catch (InterruptedException e) {
                // keep polling
            }
        }
        int exitValue;
        try {
            exitValue = p.waitFor();
            out.join();
            err.join();
        } catch (InterruptedException e) {
            throw new IOException("Interrupted waiting for " + cmd);
        }
        return new ProcessResults(exitValue, out.getText(), err.getText());
    }

    private static class StreamReader extends Thread {
        private final InputStream _in;
        private final ByteArrayOutputStream _buf = new ByteArrayOutputStream();

        StreamReader(InputStream in) {
            _in = in;
            setDaemon(true);
            start();
        }

        public void run() {
            byte[] b = new byte[1024];
            int n;
            try {
                while ((n = _in.read(b)) != -1) {
                    _buf.write(b, 0, n);
                }
            } catch (IOException e) {
                // process ended
            }
        }

        String getText() {
            return _buf.toString();
        }
    }
}
