package com.melvora.signcontroller.audio;

import com.melvora.logging.Log;
import com.melvora.logging.LogWrapper;
import com.melvora.signcontroller.mvc.FileDownloader;
import com.melvora.signcontroller.mvc.MessageFileManager;
import com.melvora.signcontroller.mvc.SoundPayload;
import com.melvora.signprotocol.HexUtils;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Fetches the sounds of stops and messages into the audio directory, one
 * at a time on its own thread, and keeps only those whose MD5 matches.
 */
public class FileRetriever {

    private final Log _log;
    private final String _dir;
    private final LinkedBlockingQueue _queue = new LinkedBlockingQueue();

    public FileRetriever(Log log, String dir) {
        _log = new LogWrapper(log, "FileRetriever: ");
        _dir = dir;
    }

    /**
     * Starts the thread that fetches the queued sounds.
     */
    public void init() {
        Thread t = new Thread("FileRetriever") {
            public void run() {
                while (true) {
                    try {
                        fetch((SoundPayload) _queue.take());
                    } catch (Exception e) {
                        _log.error("Could not retrieve sound: " + e);
                    }
                }
            }
        };
        t.setDaemon(true);
        t.start();
    }

    public static String createFilePath(String dir, String name) {
        return (dir.length() == 0 || dir.endsWith("/")) ? dir + name : dir + "/" + name;
    }

    /**
     * Queues the sound of the payload for fetching and returns at once.
     */
    public void retrieve(SoundPayload payload) {
        _queue.add(payload);
    }

    private void fetch(SoundPayload payload) throws Exception {
        File f = new File(createFilePath(_dir, payload.getSoundId()));
        if (f.exists() && md5(f).equalsIgnoreCase(payload.getSoundChecksum())) {
            MessageFileManager.updateAccess(f);
            return;
        }
        _log.info("Downloading " + payload.getSoundUrl() + " to " + f);
        new FileDownloader(new URL(payload.getSoundUrl()), f.getPath()).fileDownloadBlocking();
        if (!md5(f).equalsIgnoreCase(payload.getSoundChecksum())) {
            _log.warn("MD5 mismatch, deleting " + f + " (expected " + payload.getSoundChecksum() + ")");
            f.delete();
        }
    }

    private static String md5(File f) throws IOException, NoSuchAlgorithmException {
        return HexUtils.bytesToHex(MessageDigest.getInstance("MD5").digest(Files.readAllBytes(f.toPath())));
    }
}
