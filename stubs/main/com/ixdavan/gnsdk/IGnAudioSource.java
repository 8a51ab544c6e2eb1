package com.ixdavan.gnsdk;

/**
 * Stands in for the SDK's IGnAudioSource (the SDK is not available here): the audio source the SDK reads PCM
 * from.
 */
public interface IGnAudioSource {
  long sourceInit();

  long samplesPerSecond();

  long sampleSizeInBits();

  long numberOfChannels();

  void sourceClose();

  long getData(java.nio.ByteBuffer audioBuffer, long bufferSize);
}
