/*
 * Converts an input audio file through a native routine and writes the resulting bytes to an
 * output file. encode opens the output stream, then makes the blocking native call, which hands
 * data back through savePcmData, and finally closes the stream. The stream must therefore be open
 * before the native call starts.
 */
package kr.co.obbelix.disclink.platinum.audioburner;

import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;

import kr.co.obbelix.disclink.platinum.HLDS;

public class AudioPcmEncoder {

    FileOutputStream outputStream;
    File outputFile;
    Handler handler;

    static {
        System.loadLibrary("pcmEncoding");
    }

    public AudioPcmEncoder(Handler handler) {
        this.handler = handler;
    }

    public void encode(String input, String output) {
        outputFile = new File(output);

        try {
            outputStream = new FileOutputStream(outputFile);
        } catch (Exception e) {e.printStackTrace();}

        // the native encoder hands the decoded data back through savePcmData()
        nativeStartPcmEncoding(input,new byte[30000]);

        try {
            HLDS.log("AudioPcmEncoder","FILE CLOSE");
            outputStream.close();
        } catch (Exception e) {e.printStackTrace();}
    }

    /**
     * Appends only the first length bytes of data. A write failure is printed, and later chunks
     * are still attempted.
     */
    public void savePcmData(byte[] data, int length) {
        try {
            outputStream.write(data,0,length);
        } catch (Exception e) {e.printStackTrace();}
    }

    private native int nativeStartPcmEncoding (String filePath, byte[] data);
}
