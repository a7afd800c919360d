package com.melvora.signcontroller.audio;

import static org.junit.jupiter.api.Assertions.*;

import com.melvora.logging.NullLog;
import com.melvora.signcontroller.mvc.MessageInfo;
import com.melvora.signcontroller.mvc.SoundPayload;
import com.melvora.signcontroller.mvc.StateModel;
import com.melvora.signprotocol.HexUtils;
import com.melvora.signprotocol.msg.ContentMsg;
import com.melvora.signprotocol.msg.StopCfg;
import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileRetrieverTest {
    @TempDir File tmp;
    File dir;
    FileRetriever retriever;

    @BeforeEach
    void start() {
        dir = new File(tmp, "audio");
        dir.mkdir();
        retriever = new FileRetriever(new NullLog(), dir.getPath());
        retriever.init();
    }

    /** A server-side sound file whose URL ends in "=key", as the server's sound URLs do. */
    String url(String key, String content) throws Exception {
        File f = new File(tmp, "snd=" + key);
        Files.writeString(f.toPath(), content);
        return f.toURI().toURL().toString();
    }

    static String md5(String s) throws Exception {
        return HexUtils.bytesToHex(MessageDigest.getInstance("MD5").digest(s.getBytes()));
    }

    MessageInfo message(String key, String content, String md5) throws Exception {
        return new MessageInfo(new ContentMsg((short) 1, (byte) 1, "Detour", "", url(key, content),
                md5, "", null, false, false, (short) 0, ContentMsg.PRIORITY_NORMAL));
    }

    /** Waits for the worker to write the file with that content. */
    File await(String name, String content) throws Exception {
        File f = new File(dir, name);
        for (int i = 0; i < 100 && !(f.exists() && Files.readString(f.toPath()).equals(content)); i++) {
            Thread.sleep(50);
        }
        assertEquals(content, Files.readString(f.toPath()));
        return f;
    }

    @Test
    void fetchesMessageAndStopSoundsUnderTheirIds() throws Exception {
        StateModel model = new StateModel(null, (byte) 0, null);
        model.addStopConfig(new StopCfg((byte) 4, "Main St", "", "", "5", md5("stop"), url("s4", "stop")));
        SoundPayload stop = model.getPrediction((byte) 4);
        retriever.retrieve(message("a1", "message", md5("message")));
        retriever.retrieve(stop);
        await("m_a1", "message");
        await("r_s4", "stop");
    }

    @Test
    void keepsOnlyFilesWithTheRightMd5() throws Exception {
        File kept = new File(dir, "m_keep");
        Files.writeString(kept.toPath(), "old");
        long twoDaysAgo = System.currentTimeMillis() - 2 * 86400000L;
        kept.setLastModified(twoDaysAgo);
        Files.writeString(new File(dir, "m_stale").toPath(), "junk");

        retriever.retrieve(message("keep", "new", md5("old")));
        retriever.retrieve(message("stale", "good", md5("good")));
        retriever.retrieve(message("bad", "data", md5("other")));
        retriever.retrieve(message("last", "done", md5("done")));
        await("m_last", "done");

        assertEquals("old", Files.readString(kept.toPath()));
        assertTrue(kept.lastModified() > twoDaysAgo, "kept file is touched for the weekly cleanup");
        assertEquals("good", Files.readString(new File(dir, "m_stale").toPath()));
        assertFalse(new File(dir, "m_bad").exists());
    }
}
