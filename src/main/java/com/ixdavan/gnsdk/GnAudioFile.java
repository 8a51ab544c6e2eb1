package com.ixdavan.gnsdk;

import android.annotation.TargetApi;
import android.media.AudioManager;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * This class implements IGnAudioSource and therefore allows audio to be read from a file.
 */

public class GnAudioFile implements IGnAudioSource {
    /** Underlying object */
    private long      cPtr; 
    
    /** The complete filename and path */
    private File file; 
    
    /** Raw audio data */
    private ByteBuffer rawAudio; 

    /** Decoder object, platform specific, null if not used */
    private Decoder decoder = null;
    
    /** Retrieves the filename and path*/
    public String filename(){ return file.getAbsolutePath(); }
    
    /** Constructs GnAudioFile object */
    public GnAudioFile(File file, boolean safeMode) {
        this.file = file;
        this.safeMode = safeMode; 
    }
    /** Constructs GnAudioFile object */
    public GnAudioFile(File file) {
        this.file = file;
        this.safeMode = true;
    }
    
    private static List<String> mp3TypeExtenstions = Arrays.asList(".mp3");
    private static List<String> aacTypeExtenstions = Arrays.asList(".mp4", ".m4a", ".3gp", ".3gpp", ".3gpp2", ".3g2");
    private static List<String> wavTypeExtenstions = Arrays.asList(".wav");
    
    private static enum GnFileType{
        SRC_UNKNOWN,
        SRC_WAV,
        SRC_MP3,
        SRC_AAC
    }
    
    /**
     * Classifies by extension only, never by content. The text from the last dot is lowercased and
     * matched, so "Song.M4A" gives ".m4a" and SRC_AAC. A null or empty name, or one with no dot,
     * gives SRC_UNKNOWN.
     */
    private static GnFileType getFileType(String filename) {
        GnFileType fileType = GnFileType.SRC_UNKNOWN;
        if (filename != null && filename.length() > 0) {
            int lastIndex = filename.lastIndexOf(".");
            if (lastIndex != -1) {
                // Locale.US keeps the lowercasing independent of the device locale, so the
                // extension lists always match.
                String suffix = filename.substring(lastIndex, filename.length()).toLowerCase(Locale.US);
                if (suffix!= null && suffix.length() > 0) {
                    if (wavTypeExtenstions.contains(suffix))  fileType = GnFileType.SRC_WAV;
                    else if (mp3TypeExtenstions.contains(suffix))  fileType = GnFileType.SRC_MP3;
                    else if (aacTypeExtenstions.contains(suffix))  fileType = GnFileType.SRC_AAC;
                }
            }
        } 
        return fileType;
    }
    
    /** Returns whether or not the file format is supported or not supported at a file level.
     * @param filename the filename to check
     * @return boolean true if the file format is supported and false if the file format is not supported 
     */
    public static boolean isFileFormatSupported(String filename) {
        GnFileType fileType = getFileType(filename);
        return fileType != GnFileType.SRC_UNKNOWN; 
    }
    
    
    /*
     *  Native code to read audio source (backed up by C code)
     */
    
    private native long    audioFileOpen              (String filename, int fileType);
    private native int     audioFileClose              (long cPtr);
    private native int     audioFileGetSampleRate      (long cPtr);
    private native int     audioFileGetSampleSize      (long cPtr);
    private native int     audioFileGetNumChannels     (long cPtr);
    private native ByteBuffer audioFileGetRawAudio        (long cPtr);
    
    /**
     * The native reader is told 1 for WAV and 0 for everything else. Only WAV files ever reach
     * audioFileOpen.
     */
    private int typeToNativeInt(GnFileType fileType) {
        switch (fileType) {
            case SRC_WAV:
                return 1;
            case SRC_MP3:
            case SRC_AAC:
            default:
                return 0;
        }
    }

    /**
     * Releases whichever of the native handle or decoder is still open when the object is
     * collected. Any error is swallowed.
     */
    @Override
    public void finalize() {
        try {
            super.finalize();
            sourceClose();
        } catch (Throwable e) {}
    }
    
    /**
     * Initializes the audio source.
     * @return 0 on success, non-zero on failure
     */
    @Override
    public long sourceInit() { 
        // WAV is read by native code through cPtr, and MP3 and AAC by the platform Decoder. An
        // unknown extension, or a WAV file the native reader cannot open, returns 1.
        GnFileType fileType = getFileType(file.getAbsolutePath());
        if (fileType != GnFileType.SRC_UNKNOWN) {
            if(fileType == GnFileType.SRC_WAV) {
                cPtr = audioFileOpen(file.getAbsolutePath(), typeToNativeInt(fileType));
                if (cPtr == 0) return 1;
            }
            else {
                decoder = new Decoder();
                return decoder.sourceInit(file);    
            }
        }
        else {
            return 1;
        }
        return 0; 
    }
    
    /**
     * Returns the sample rate of the stream in samples per second.
     * @return  sample rate
     */
    @Override
	public long samplesPerSecond() { 
        // A nonzero cPtr means the WAV path. Decoder values are reported only after its init
        // succeeded; otherwise the result is 0.
        if(cPtr != 0) return audioFileGetSampleRate(cPtr);
        else if(decoder != null && decoder.initError == 0) return decoder.samplesPerSecond();
        return 0;
	}
    /**
     * Returns the sample size of the stream in bits.
     * @return  the sample size
     */
    @Override
	public long sampleSizeInBits() {
        if(cPtr != 0) return audioFileGetSampleSize(cPtr);
        else if(decoder != null && decoder.initError == 0) return decoder.sampleSizeInBits();
        return 0;
	}
    /**
     * Returns the number of channels in the stream.
     * @return  the number of channels
     */
    @Override
	public long numberOfChannels() { 
        if(cPtr != 0) return audioFileGetNumChannels(cPtr);
        else if(decoder != null && decoder.initError == 0) return decoder.numberOfChannels();
        return 0;
	}
    /**
     * Releases resources for a data state.
     */
    @Override
	public void sourceClose() {
        // cPtr is zeroed so a second close, such as the one from finalize, does not close the
        // native handle twice.
        if(cPtr != 0) {
            audioFileClose(cPtr);
            cPtr = 0;
        }
        else if(decoder != null) {
            decoder.close();
        }
	}
    
    /**
     * Fills an audio buffer with samples from a data state.
     * @param  audioBuffer   The buffer containing the input sample data
     * @param  bufferSize    The length of the buffer
     * @return               The size of the filled buffer | 0 for done
     */
    @Override
	public long getData(ByteBuffer audioBuffer, long bufferSize) {
        //Decoder case
        if(decoder != null && decoder.initError == 0) {
            try
            {
                // NOTE: assume buffer size is always valid
                return decoder.getData(audioBuffer, bufferSize);
            }
            catch(Exception e)
            {
                // Any decoder exception is reported as 0, the same as end of data.
                return 0;
            }
        }

        //Wav case
        if (0 == cPtr) {
            // Not initialized
            return 0;
        }

        // rawAudio is fetched from native code once and then drained across calls, with its
        // position carried between them.
        audioBuffer.position(0);
        if (null == rawAudio) {
            rawAudio = audioFileGetRawAudio(cPtr);
        }

        // A null from native code ends the stream, and 0 is returned.
        if (null == rawAudio) {
            // No more audio to return
            return 0;
        }
        
        // Set rawAudio limit to desired bufferSize and handle all byte consumption
        int originalPosition = rawAudio.position();
        int originalLimit    = rawAudio.limit();
        int amountOfData     = 0;

        // The limit is narrowed so put copies at most bufferSize bytes. audioBuffer must have room
        // for that much, or put throws BufferOverflowException. Example: 10000 bytes left and
        // bufferSize 4096 gives three calls returning 4096, 4096 and 1808.
        if (bufferSize < originalLimit - originalPosition) 
            rawAudio.limit(originalPosition + (int)bufferSize);
        
        audioBuffer.put(rawAudio);
        
        // Compute length written
        amountOfData = rawAudio.position() - originalPosition;
        // Restoring the limit keeps the bytes not yet copied readable on the next call.
        rawAudio.limit(originalLimit);

        // Once drained, rawAudio is cleared, and the next call asks native code again.
        if (!rawAudio.hasRemaining())
            rawAudio = null;

        return amountOfData;
    }

 // ============== //
 // Private members //
 // =============  //
  // load native gnsdk library
     static { 
         String libNames[]= {"gnmc_decoder"};
         final String version = GnManager.productVersion();
         
        for (String libname: libNames)  {
            // The library name takes the version without its last dotted part, so version "a.b.c"
            // loads "gnmc_decoder.a.b", and a version without a dot is taken whole. An empty
            // version loads the plain name.
            if(version.length() != 0) libname += "."+(version.lastIndexOf(".") < 0 ? version : version.substring(0,version.lastIndexOf(".")));
            try {
                // Attempt to load the library.
                System.loadLibrary(libname);
            } catch( UnsatisfiedLinkError ex ) {
                // A load failure is only logged. The native methods then throw
                // UnsatisfiedLinkError when first called.
                Log.e("JNI", "WARNING: Could not load lib" + libname + ".so  " + ex.getMessage());
            }
        }
      }

  // Returns the first decoder supporting the given MIME type, or null if there is none
     @TargetApi(16)
     private static MediaCodecInfo selectCodec(String mimeType) {
         final int numCodecs = MediaCodecList.getCodecCount();
         for (int i = 0; i < numCodecs; i++) {
             final MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);

             if (codecInfo.isEncoder())
                 continue;

             final String[] types = codecInfo.getSupportedTypes();
             for (int j = 0; j < types.length; j++) {
                 if (types[j].equalsIgnoreCase(mimeType)) {
                     return codecInfo;
                 }
             }
         }
         return null;
     }


     /**
      * This initializer runs before the constructor body, so the constructor's value is the one in
      * effect: true for the one-argument form.
      */
     private boolean safeMode = false; //turn on media player audio file validation
    
    /**
     * Decodes MP3 and AAC through MediaExtractor and MediaCodec, using the indexed buffer arrays.
     * remainder holds decoded bytes not yet handed out.
     */
    class Decoder {

         FileInputStream fileInputStream = null;
         ByteBuffer remainder = null;
         MediaExtractor extractor = null;
         MediaCodec codec = null;
         MediaFormat format = null;
         ByteBuffer[] codecInputBuffers  = null;
         ByteBuffer[] codecOutputBuffers = null;
         
         /**
          * Every getter and getData check this. It becomes 0 only after the codec has started.
          */
         long initError = 1; //failed until initialization succeeds
         @TargetApi(16)
         public void close() {
             // The codec is stopped before it is released.
             if(codec != null) {
                 codec.stop();
                 codec.release();
             }
             
             if(extractor != null) extractor.release();

             try {
                 if(fileInputStream != null) fileInputStream.close();
             }catch(IOException e){}
         }
        
        @TargetApi(16)
        long getData(ByteBuffer audioBuffer, long bufferSize) {
            
            // Copies decoded PCM into audioBuffer, up to bufferSize bytes. Returns the count
            // written; 0 means end of stream or error.
            if(initError != 0) return 0;

            MediaCodec.BufferInfo outBuffInfo = new MediaCodec.BufferInfo();
            
            try {
                long totalRead = 0;
                boolean outputDone = false;
                boolean inputDone = false;
                int tryCount = 0;
               
                //feed buffer with any data pulled previously
                if(remainder != null) {
                    // Leftover bytes go out first. If they fill the request, the codec is not
                    // touched. A partly drained remainder always returns here, so remainder is
                    // null inside the loop.
                    if(remainder.remaining() <= bufferSize) {
                        totalRead += remainder.remaining();
                        audioBuffer.put(remainder);
                        remainder = null;
                    }
                    else {
                        int originalLimit = remainder.limit();
                        remainder.limit(remainder.position() + (int)bufferSize);
                        totalRead += bufferSize;
                        audioBuffer.put(remainder);
                        remainder.limit(originalLimit);
                    }
                    
                    if(totalRead == bufferSize)
                        return totalRead;
                }
                
              // The loop ends at end of stream, when the request is filled, or after 50 rounds in
              // a row with no output bytes. Each round can wait 5 ms for input and 5 ms for
              // output, so a stall gives up within about 500 ms. A short count is therefore not
              // proof of end of stream.
              while (!outputDone && tryCount < 50 && totalRead < bufferSize)
              {
                    tryCount++;
                    if (!inputDone) {
                    
                        int inputBufIndex = codec.dequeueInputBuffer(5000);
                        
                        if (inputBufIndex >= 0) {
                            ByteBuffer dstBuf = codecInputBuffers[inputBufIndex];
                            
                            int sampleSize =
                                extractor.readSampleData(dstBuf, 0);
                            long presentationTimeUs = 0;
                            
                            // A negative size means no samples are left. An empty buffer flagged
                            // END_OF_STREAM is queued so the codec can flush its last output.
                            if (sampleSize < 0) {
                                inputDone = true;
                                sampleSize = 0;
                            } else {
                                presentationTimeUs = extractor.getSampleTime();
                            }

                            codec.queueInputBuffer(
                                    inputBufIndex,
                                    0,
                                    sampleSize,
                                    presentationTimeUs,
                                    inputDone ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                            
                            // The extractor moves on only after a real sample has been queued.
                            if (!inputDone) extractor.advance();
                        }
                    }      
                    
                    int res = codec.dequeueOutputBuffer(outBuffInfo, 5000);

                    if (res >= 0) {
                        // Any output carrying data resets the stall counter.
                        if (outBuffInfo.size > 0) 
                            tryCount = 0;
                      
                        ByteBuffer outBuffer = codecOutputBuffers[res];

                        if (outBuffInfo.size > 0) {                        
                            // If the whole output buffer fits, it is copied. Otherwise only what
                            // fits is copied and the rest is kept in remainder. Example: 4096
                            // decoded bytes and 1000 free gives 1000 copied and 3096 kept.
                            if (audioBuffer.remaining() >= outBuffInfo.size)
                            {
                                outBuffer.limit(outBuffInfo.size);
                                audioBuffer.put(outBuffer);
                                totalRead = totalRead + outBuffInfo.size;
                            }
                            else
                            {
                                outBuffer.limit(audioBuffer.remaining());
                                totalRead += audioBuffer.remaining();
                                
                                audioBuffer.put(outBuffer);
                               
                                outBuffer.limit(outBuffInfo.size);
                                remainder = ByteBuffer.allocate(outBuffer.remaining());
                                remainder.put(outBuffer);
                                remainder.position(0);
                            }
                            
                            // After release the buffer belongs to the codec again and must not be
                            // read.
                            outBuffer.clear();
                            codec.releaseOutputBuffer(res, false);
                        }
                        if ((outBuffInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            outputDone = true;
                        }
                    }
                    else if (res == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                        // The indexed output buffers must be fetched again here, or later indexes
                        // would point at stale buffers.
                        codecOutputBuffers = codec.getOutputBuffers();
                    } 
                    else if (res == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        // The output format replaces the track format, so the rate and channel
                        // count describe the decoded PCM.
                        format = codec.getOutputFormat();
                    }
                    else {
                        Log.d("Decoder", "dequeueOutputBuffer returned " + res);
                    }
                }
               
                return totalRead;
            } catch(Exception e) {
                e.printStackTrace();
                return 0;//end of stream
            }
        }

        @TargetApi(16)
        long numberOfChannels() {
            if(format != null) return format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            return 0;
        }

        long sampleSizeInBits() {
            // 16 is reported without asking the codec.
            if(initError == 0) return 16; //output from MediaCodec is 16-bit signed PCM
            return 0;
        }

        @TargetApi(16)
        long samplesPerSecond() {
            if(format != null) return format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            return 0;
        }
        
        @TargetApi(16)
        long sourceInit(File file) {

            //bail if the file cannot be opened by the media player
            if(safeMode) {
                // With safeMode on, a file the MediaPlayer rejects as a data source aborts init
                // with error 1.
                MediaPlayer mp = null;
                try{
                    mp = new MediaPlayer();
                    mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mp.setDataSource(file.getAbsolutePath());
                }catch(Exception e) { //error creating the player, the file is not valid
                    Log.e("GnAudioFile", "MediaPlayer could not be created from audio file " + file.getAbsolutePath() + ", \"" + e.getMessage() + "\"");
                    Log.e("GnAudioFile", "Decoding aborted");
                    return initError;
                } finally {
                    if(mp != null) mp.release(); // only a check: the player is not used further
                }
            }

            try
            {
                fileInputStream = new FileInputStream(file);
                extractor = new MediaExtractor();
                extractor.setDataSource(fileInputStream.getFD());
                format = extractor.getTrackFormat(0);

                // abort if there is more than 1 track
                if(extractor.getTrackCount() != 1) throw new Exception(); 
              
                codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
                codec.configure(format, null, null, 0);
                codec.start();
                
                codecInputBuffers  = codec.getInputBuffers();
                codecOutputBuffers = codec.getOutputBuffers();
                
                extractor.selectTrack(0);
                
                // This must be set before priming, because getData returns 0 while initError is
                // nonzero.
                initError = 0;

                //prime the decoder
                ByteBuffer initBuf = ByteBuffer.allocate(1000);
                // Priming decodes up to 1000 bytes, so a reported output format change is seen
                // before the rate or channels are read. The bytes are kept in remainder, so none
                // are lost.
                long readBytes = getData(initBuf, 1000);
                initBuf.position(0);
                initBuf.limit((int)readBytes); //set limit to actual data read
                
                if(remainder == null) remainder = initBuf;
                else //combine primer buffer with remainder (if not null)
                {
                    // Primer bytes go first and the leftover after, keeping decode order. Example:
                    // 1000 read plus 3096 leftover makes 4096.
                    ByteBuffer combinedBuffer = ByteBuffer.allocate((int)readBytes+remainder.remaining());
                    combinedBuffer.put(initBuf).put(remainder);
                    remainder=combinedBuffer;
                    remainder.position(0);
                }
            }
            catch(Exception e) { }//file or codec error
           // Returns 0 on success and 1 on any failure.
           return initError;
        }
    }
}
