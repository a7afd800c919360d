package com.melvora.signcontroller.audio;

import com.melvora.logging.Log;
import com.melvora.logging.LogWrapper;
import com.melvora.signcontroller.Paths;
import com.melvora.signcontroller.SignStateConfig;
import com.melvora.signcontroller.hal.HardwareInterface;
import com.melvora.signcontroller.mvc.ConfigParams;
import com.melvora.signcontroller.mvc.HybridSpeechGenerator;
import com.melvora.signcontroller.mvc.StateModel;
import com.melvora.signcontroller.mvc.StateSaver;
import com.melvora.signcontroller.util.ProcessResults;
import com.melvora.signcontroller.util.ProcessRunner;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

/**
 * Speaks the sign's predictions, time, title and messages into a WAV file
 * with the sign's speech synthesizer (Paths.TEXT_TO_SPEECH_CMD), which is
 * called as: launch.sh <volume> <text file> <raw PCM output file>.
 */
public class AudioAssembler {

    private final HardwareInterface _hal;
    private final Log _log;
    private final ConfigParams _config;
    private final HybridSpeechGenerator _generator;

    private final static int CMD_INTERVAL_MILLIS = 100;
    private final static int CMD_TIMEOUT_MILLIS = 60 * 1000;

    public AudioAssembler(HardwareInterface hal, Log log, StateModel stateModel, StateSaver stateSaver,
                          ConfigParams config, SignStateConfig signStateConfig) {
        _hal = hal;
        _log = new LogWrapper(log, "AudioAssembler: ");
        _config = config;
        _generator = new HybridSpeechGenerator(stateModel, stateSaver);
    }

    /**
     * Writes outputFile as a WAV file of the profile's format holding the
     * synthesized speech.
     * @throws IOException if the synthesizer fails or produces nothing
     */
    public void generateAudio(String outputFile, WavProfile profile) throws IOException {
        String text = _generator.generateTextToSpeak();
        File textFile = new File(outputFile + ".txt");
        File rawFile = new File(outputFile + ".raw");
        Files.write(textFile.toPath(), text.getBytes("UTF-8"));
        rawFile.delete();
        String cmd = Paths.TEXT_TO_SPEECH_CMD + " " + _config.getSynthVolume() + " " + textFile + " " + rawFile;
        _log.debug("Synthesizing: " + text);
        ProcessResults result = ProcessRunner.exec(cmd, CMD_INTERVAL_MILLIS, CMD_TIMEOUT_MILLIS,
                                                   _hal.getWatchdog(), _log);
        if (result.getExitValue() != 0 || rawFile.length() == 0) {
            throw new IOException("Speech synthesizer failed, exit code " + result.getExitValue()
                                  + ", stderr: " + result.getStderr());
        }
        byte[] pcm = Files.readAllBytes(rawFile.toPath());
        int fmtSize = profile.getSubchunk1Size();
        ByteBuffer b = ByteBuffer.allocate(28 + fmtSize + pcm.length).order(ByteOrder.LITTLE_ENDIAN);
        b.put(profile.getChunkId().getBytes("US-ASCII")).putInt(20 + fmtSize + pcm.length);
        b.put(profile.getFormat().getBytes("US-ASCII"));
        b.put(profile.getSubchunk1Id().getBytes("US-ASCII")).putInt(fmtSize);
        b.putShort(profile.getAudioFormat()).putShort(profile.getNumChannels());
        b.putInt(profile.getSampleRate()).putInt(profile.getByteRate());
        b.putShort(profile.getBlockAlign()).putShort(profile.getBitsPerSample());
        b.put(profile.getSubchunk2Id().getBytes("US-ASCII")).putInt(pcm.length).put(pcm);
        Files.write(new File(outputFile).toPath(), b.array());
    }
}
