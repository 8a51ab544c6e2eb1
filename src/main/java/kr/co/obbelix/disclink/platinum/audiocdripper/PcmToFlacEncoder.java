/*
 * Rips a list of tracks to FLAC on a background thread, reporting each stage to a Handler.
 * startEncoding wraps encodeFiles between the start and done messages. encodeFiles handles tracks
 * in order and checks the public cancelled flag only before each track, so a track already in
 * native encoding runs to its end. progress is reset per track and grown by setProgress, while the
 * inherited TagWriter fields set in the constructor supply the tags.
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

import kr.co.obbelix.disclink.platinum.HLDS;

import app.audio.playback.DiscController;

import app.audio.ripping.WavExporter;

import metadata.TrackInfo;

/**
 * Per track: export a WAV, encode it to FLAC natively, delete the WAV, write tags, then either
 * request a media scan or copy to the given stream. Handler codes are 6 start, 7 track start, 8
 * progress, 9 track end, 15 track failed, 10 done.
 */
@SuppressWarnings("unused")
public class PcmToFlacEncoder extends TagWriter {

    /**
     * May be null; every send checks it first.
     */
    Handler handler;
    /**
     * Handed unchanged to the native encoder for every track.
     */
    int bitDepth;
    public boolean cancelled = false;
    int progress;

    static {
        System.loadLibrary("flacEncoding");
    }

    public PcmToFlacEncoder(Handler handler, int bitDepth,
                            TrackInfo trackInfo, Context context, DiscController discController) {
        this.handler = handler;
        this.bitDepth = bitDepth;
        this.trackInfo = trackInfo;
        this.context = context;
        this.discController = discController;
    }

    private native int nativeStartFlacEncoding(String inFilePath, String outFilePath, int bitDepth);

    /**
     * Returns immediately; the work runs on a new thread. files and outputFiles are paired by
     * index, and the loop runs outputFiles.size() times, so files must hold at least that many
     * entries.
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

            } }).start();
    }

    private void encodeFiles(ArrayList<File> files, ArrayList<String> outputFiles, OutputStream externalStorageOutputStream) {

        // Both lists keep growing, so for track i the exporter is handed tracks 0 through i.
        ArrayList<File> preparedFiles = new ArrayList<>();
        ArrayList<String> preparedOutputs = new ArrayList<>();
        WavExporter exporter = new WavExporter(null);

        for (int i = 0; i < outputFiles.size(); i++) {

            if (cancelled) {
                break;
            }

            progress = 0;

            String input = files.get(i).getAbsolutePath();
            // Drops the extension to form the WAV base. For example, /a/track01.cda becomes
            // /a/track01, and the WAV is then looked for at /a/track01.wav.
            input = input.substring(0, input.lastIndexOf("."));
            String output = outputFiles.get(i) + ".flac";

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

            // Zero means success; any other value is treated as a failed track.
            int result = nativeStartFlacEncoding(wavPath, output, bitDepth);

            // The intermediate WAV is removed whether or not the encode succeeded.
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

            File flacFile = new File(output);

            writeTags(flacFile);

            // With no stream, the FLAC stays where it was written and a media scan is requested.
            // Otherwise it is copied to the stream, and the local file is removed.
            if (externalStorageOutputStream == null) {
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(flacFile)));
            } else {

                FileInputStream fis = null;
                int len = 0;
                byte[] buffer = new byte[1024 * 4];

                try {
                    fis = new FileInputStream(flacFile);
                    // Copies in 4 KiB chunks until read returns -1 at end of file.
                    while ((len = fis.read(buffer)) > 0) {
                        externalStorageOutputStream.write(buffer, 0, len);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // 15: the track did not reach the stream
                    if (handler != null) handler.sendEmptyMessage(15);
                } finally {
                    flacFile.delete();
                    // File.delete on a folder succeeds only if it is empty, so this removes the
                    // output folder only when nothing else remains in it.
                    flacFile.getParentFile().delete();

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
     * Adds a delta to the running total for the current track. For example, calls with 10 then 15
     * send 25 in arg1. The total goes back to 0 when the next track starts, and the log line shows
     * the delta, not the total.
     */
    public void setProgress(int progress) {
        this.progress += progress;
        HLDS.log("FLACENCODER", "progress : " + progress);


        if (handler != null) {
            Message msg2 = handler.obtainMessage();
            // 8: progress update
            msg2.what = 8;
            msg2.arg1 = this.progress;
            this.handler.sendMessage(msg2);
        }
    }

}
