/*
 * Rips a list of tracks to M4A on a background thread, sending each stage to a Handler.
 * startEncoding brackets encodeFiles with start and done messages. encodeFiles exports each track
 * to WAV, encodes it natively at the configured bitrate, then tags it and either requests a media
 * scan or copies it into the given stream. The public cancelled flag is checked only before each
 * track. progress restarts at 0 for each track and grows through setProgress.
 */
package kr.co.obbelix.disclink.platinum.audiocdripper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import app.audio.playback.DiscController;

import app.audio.ripping.WavExporter;

import metadata.TrackInfo;

@SuppressWarnings("unused")
public class PcmToM4aEncoder extends TagWriter {

    /**
     * Messages on this handler use codes 6 start, 7 track start, 8 progress, 9 track end, 15 track
     * failed, 10 done.
     */
    Handler handler;
    /**
     * Held in bits per second: the constructor multiplies its argument by 1000, so 128 becomes
     * 128000.
     */
    int bitrate;
    public boolean cancelled = false;
    int progress;

    static {
        System.loadLibrary("m4aEncoding");
    }

    public PcmToM4aEncoder(Handler handler, int bitrate,
                           TrackInfo trackInfo, Context context, DiscController discController) {
        this.handler = handler;
        this.bitrate = bitrate * 1000;
        this.trackInfo = trackInfo;
        this.context = context;
        this.discController = discController;
    }

    private native int nativeStartM4aEncoding(String inFilePath, String outFilePath, int bitrate);

    /**
     * Returns at once; the work runs on a new thread. files and outputFiles are paired by index,
     * and the loop runs outputFiles.size() times.
     */
    public void startEncoding(final ArrayList<File> files, final ArrayList<String> outputFiles, final OutputStream externalStorageOutputStream) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 6: encoding started
                if (handler != null) handler.sendEmptyMessage(6);
                encodeFiles(files, outputFiles, externalStorageOutputStream);
                if (handler != null) {
                    Message msg2 = handler.obtainMessage();
                    // 10: all tracks done
                    msg2.what = 10;
                    handler.sendMessage(msg2);
                }
            }
        }).start();
    }

    private void encodeFiles(ArrayList<File> files, ArrayList<String> outputFiles, OutputStream externalStorageOutputStream) {

        // Both lists keep growing, so for track i the exporter receives tracks 0 through i.
        ArrayList<File> preparedFiles = new ArrayList<>();
        ArrayList<String> preparedOutputs = new ArrayList<>();
        WavExporter exporter = new WavExporter(null);

        for(int i = 0; i < outputFiles.size(); i++) {

            if (cancelled) {
                break;
            }

            progress = 0;

            // The output base doubles as the WAV base, so for /m/track01 the WAV is /m/track01.wav
            // and the result is /m/track01.m4a.
            String input = outputFiles.get(i);
            String output = outputFiles.get(i) + ".m4a";

            preparedFiles.add(files.get(i));
            preparedOutputs.add(input);

            exporter.export(preparedFiles, preparedOutputs, null);

            String wavPath = input + ".wav";
            File wavFile = new File(wavPath);

            if (handler != null) {
                Message msg = handler.obtainMessage();
                // 7: track started
                msg.what = 7;
                msg.arg1 = i;
                // WAV size in bytes, cast to int.
                msg.arg2 = (int)wavFile.length();
                handler.sendMessage(msg);
            }

            // Zero means success; any other value counts as a failed track.
            int result = nativeStartM4aEncoding(wavPath, output,bitrate);

            // The intermediate WAV is deleted regardless of the encode result.
            wavFile.delete();

            if (handler != null) {
                Message msg2 = handler.obtainMessage();
                // 9: track finished
                msg2.what = 9;
                handler.sendMessage(msg2);
            }

            // A failed encode is reported with code 15 after 9 (unless cancelled), and the track is
            // neither tagged nor delivered.
            if (result != 0) {
                if (handler != null && !cancelled) handler.sendEmptyMessage(15);
                continue;
            }

            File m4aFile = new File(output);

            writeTags(m4aFile);

            // With no stream, the M4A is kept and a media scan requested. Otherwise it is copied
            // into the stream, then the local file and, if now empty, its folder are deleted.
            if (externalStorageOutputStream == null) {
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(m4aFile)));
            } else {

                FileInputStream fis = null;
                int len = 0;
                byte[] buffer = new byte[1024 * 4];

                try {
                    fis = new FileInputStream(m4aFile);
                    // Copies in 4 KiB chunks until read returns -1.
                    while ((len = fis.read(buffer)) > 0) {
                        externalStorageOutputStream.write(buffer, 0, len);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // 15: the track did not reach the stream
                    if (handler != null) handler.sendEmptyMessage(15);
                } finally {
                    m4aFile.delete();
                    m4aFile.getParentFile().delete();

                    try {
                        fis.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // The stream takes every track and is closed once, after the last.
        if (externalStorageOutputStream != null) {
            try {
                externalStorageOutputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds a delta to the current track's running total and reports the total. For example, 30
     * then 20 sends 50 in arg1.
     */
    public void setProgress(int progress) {
        this.progress += progress;

        if (handler != null) {
            Message msg2 = handler.obtainMessage();
            // 8: progress update
            msg2.what = 8;
            msg2.arg1 = this.progress;
            this.handler.sendMessage(msg2);
        }
    }

}
