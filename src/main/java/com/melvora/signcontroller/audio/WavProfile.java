package com.melvora.signcontroller.audio;

/**
 * Container class for the WAV file header.
 */
 
public class WavProfile {

  private final String CHUNK_ID = "RIFF"; // big endian
  private final String FORMAT = "WAVE"; // big endian
  private final String SUBCHUNK_1_ID = "fmt "; // big endian
  private final int SUBCHUNK_1_SIZE = 16; // fmt length
  private final short AUDIO_FORMAT = 1; // PCM = 1 (ie linear quantization), little endian
  private final short NUM_CHANNELS = 1; // little endian
  private final int SAMPLE_RATE = 8000; // little endian 
  private final short BITS_PER_SAMPLE = 16; // little endian
  private final String SUBCHUNK_2_ID = "data"; // big endian

  public String getChunkId() { return CHUNK_ID; }
  public String getFormat() { return FORMAT; }
  public String getSubchunk1Id() { return SUBCHUNK_1_ID; }
  public int getSubchunk1Size() { return SUBCHUNK_1_SIZE; }
  public short getAudioFormat() { return AUDIO_FORMAT; }
  public short getNumChannels() { return NUM_CHANNELS; }
  public int getSampleRate() { return SAMPLE_RATE; }
  public short getBitsPerSample() { return BITS_PER_SAMPLE; }
  public String getSubchunk2Id() { return SUBCHUNK_2_ID; }
  public int getByteRate() { return SAMPLE_RATE * NUM_CHANNELS * (BITS_PER_SAMPLE / 8); }
  public short getBlockAlign() { return (short)(NUM_CHANNELS * (BITS_PER_SAMPLE / 8)); }
}
