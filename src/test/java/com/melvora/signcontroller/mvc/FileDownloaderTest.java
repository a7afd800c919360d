package com.melvora.signcontroller.mvc;

import static org.junit.jupiter.api.Assertions.*;

import com.melvora.logging.NullLog;
import com.melvora.signcontroller.hal.NullWatchdog;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileDownloaderTest {
    @TempDir File tmp;

    @Test
    void downloadPastItsTimeoutFails() throws Exception {
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            FileDownloader d = new FileDownloader(new URL("http://127.0.0.1:" + silent.getLocalPort() + "/snd"),
                                                  new File(tmp, "snd").getPath());
            assertThrows(IOException.class,
                () -> d.startFileDownloadAndWaitSafely(300, 50, new NullWatchdog(), new NullLog()));
        }
    }
}
