package com.melvora.signcontroller.audio;

import static org.junit.jupiter.api.Assertions.*;

import com.melvora.logging.NullLog;
import com.melvora.signcontroller.Paths;
import com.melvora.signcontroller.SignStateConfig;
import com.melvora.signcontroller.hal.NullHAL;
import com.melvora.signcontroller.mvc.ConfigParams;
import com.melvora.signcontroller.mvc.StateModel;
import com.melvora.signcontroller.mvc.StateSaver;
import com.melvora.signprotocol.msg.Prediction;
import com.melvora.signprotocol.msg.StopCfg;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs with the synthesizer of the base dir that the pom's surefire settings name. */
class AudioAssemblerTest {
    @TempDir File tmp;

    AudioAssembler assembler(String synthesizer) throws Exception {
        File script = new File(Paths.TEXT_TO_SPEECH_CMD);
        script.getParentFile().mkdirs();
        Files.writeString(script.toPath(), "#!/bin/sh\n" + synthesizer);
        script.setExecutable(true);
        StateModel model = new StateModel(null, (byte) 0, null);
        model.addStopConfig(new StopCfg((byte) 4, "Main St", "", "", "5", null, null));
        long now = System.currentTimeMillis();
        model.addPrediction(new Prediction((byte) 4, 3, now, new long[] {now + 330000L}));
        return new AudioAssembler(new NullHAL(), new NullLog(), model,
                new StateSaver(new File(tmp, "sign.state").getPath(), new NullLog()),
                new ConfigParams(), SignStateConfig.getTestInstance(""));
    }

    @Test
    void writesTheSynthesizedSpeechAsWav() throws Exception {
        File said = new File(tmp, "said.txt");
        File wav = new File(tmp, "nb_text");
        assembler("{ echo \"$1\"; cat \"$2\"; } > " + said + "; printf 'PCMDATA!' > \"$3\"\n")
                .generateAudio(wav.getPath(), new WavProfile());

        String text = Files.readString(said.toPath());
        assertTrue(text.startsWith("9\n"), text);
        assertTrue(text.contains("main_st arriving in five minutes"), text);
        WavProfile p = new WavProfile();
        ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(wav.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(44 + 8, b.limit());
        assertEquals(p.getChunkId(), ascii(b));
        assertEquals(b.limit() - 8, b.getInt());
        assertEquals(p.getFormat(), ascii(b));
        assertEquals(p.getSubchunk1Id(), ascii(b));
        assertEquals(p.getSubchunk1Size(), b.getInt());
        assertEquals(p.getAudioFormat(), b.getShort());
        assertEquals(p.getNumChannels(), b.getShort());
        assertEquals(p.getSampleRate(), b.getInt());
        assertEquals(p.getByteRate(), b.getInt());
        assertEquals(p.getBlockAlign(), b.getShort());
        assertEquals(p.getBitsPerSample(), b.getShort());
        assertEquals(p.getSubchunk2Id(), ascii(b));
        assertEquals(8, b.getInt());
        assertEquals("PCMDATA!", ascii(b) + ascii(b));
    }

    @Test
    void failingOrSilentSynthesizerIsAnIOException() throws Exception {
        String out = new File(tmp, "nb_text").getPath();
        assertThrows(IOException.class, () -> assembler("printf 'PCM' > \"$3\"; exit 3\n").generateAudio(out, new WavProfile()));
        assertThrows(IOException.class, () -> assembler("exit 0\n").generateAudio(out, new WavProfile()));
    }

    static String ascii(ByteBuffer b) {
        byte[] four = new byte[4];
        b.get(four);
        return new String(four);
    }
}
