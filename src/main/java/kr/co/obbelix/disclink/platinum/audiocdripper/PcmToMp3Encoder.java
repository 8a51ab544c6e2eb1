/*
 * Turns each track into an MP3 on a worker thread and reports each stage to an optional Handler as
 * numbered messages. Per track, the source file is exported to a temporary WAV, encoded by the
 * native library into "<name>.mp3", and the WAV is deleted. A successful MP3 is then tagged by the
 * inherited writeTags and either left on disk for the media scanner or copied into the caller's
 * stream and removed. The handler, the public cancelled flag and the running progress total are
 * shared between the worker thread and setProgress.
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

public class PcmToMp3Encoder extends TagWriter {
    static {
        // Runs once when the class is first loaded, so the native method below can be called.
        System.loadLibrary("mp3Encoding");
    }

    Handler handler;
    int bitrate;
    int progress;

    /**
     * Checked only before each track and when deciding whether to send 15, so setting it lets the
     * current encode finish and stops the loop before the next track.
     */
    public boolean cancelled = false;

    public PcmToMp3Encoder(Handler handler, int bitrate, final TrackInfo trackInfo, final Context context, final DiscController discController) {
        this.handler = handler;
        // Stored in bits per second, so 192 becomes 192000 before it reaches the native encoder.
        this.bitrate = bitrate*1000;
        this.trackInfo = trackInfo;
        this.context = context;
        this.discController = discController;
    }

    private native int nativeStartMp3Encoding(String wavPath, String mp3Path, int bitrate);

    /**
     * The two lists are matched by index and the loop runs over outputFiles, so audioFiles must
     * hold at least as many entries.
     */
    private void encodeFiles(final ArrayList<File> audioFiles, final ArrayList<String> outputFiles, final OutputStream outputStream) {
        final ArrayList<File> preparedFiles = new ArrayList<File>();
        final ArrayList<String> preparedOutputs = new ArrayList<String>();

        final WavExporter exportToWav = new WavExporter(null);

        for (int i=0; i<outputFiles.size(); i++) {
            if (cancelled)
                break;

            // Resets the running total that setProgress adds to, so each track's progress starts
            // from zero.
            progress = 0;

            final String finalOutputName = outputFiles.get(i);



            final String output = outputFiles.get(i) + ".mp3";

            preparedFiles.add(audioFiles.get(i));
            preparedOutputs.add(finalOutputName);

            exportToWav.export(preparedFiles, preparedOutputs, null);

            // The exporter is expected to leave the WAV at the output base name plus ".wav", next
            // to the ".mp3" path built above.
            final String input = finalOutputName + ".wav";
            File wavFile = new File(input);

            if (handler != null) {
                // WAV file of track i is ready
                Message msg = handler.obtainMessage();
                msg.what = 7;
                msg.arg1 = i;
                // arg2 carries the WAV size in bytes, read after export and before encoding.
                msg.arg2 = (int)wavFile.length();
                handler.sendMessage(msg);
            }


            final File mp3File = new File(output);

            // Zero means success; any other return value takes the failure branch below.
            int result = nativeStartMp3Encoding(input, output, bitrate);

            // The temporary WAV is removed whether or not encoding succeeded.
            wavFile.delete();

            if (handler != null) {
                // track encoded
                Message msg = handler.obtainMessage();
                msg.what = 9;
                handler.sendMessage(msg);
            }

            // A failed encode is reported with code 15 after 9 (unless cancelled), and the track is
            // neither tagged nor delivered.
            if (result != 0) {
                if (handler != null && !cancelled) handler.sendEmptyMessage(15);
                continue;
            }

            writeTags(mp3File);

            // With no stream, the MP3 stays on disk and the scan broadcast lets the media library
            // pick it up.
            if (outputStream == null) {
                Uri uri = Uri.fromFile(mp3File);

                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);

                context.sendBroadcast(intent);
            }
            else {
                FileInputStream fileInputStream = null;

                try {
                    fileInputStream = new FileInputStream(mp3File);

                    byte[] buffer = new byte[4096];

                    int length;

                    // The loop ends when read returns -1 at end of file.
                    while ((length = fileInputStream.read(buffer)) > 0) {
                        outputStream.write(buffer, 0, length);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                    // 15: the track did not reach the stream
                    if (handler != null) handler.sendEmptyMessage(15);
                }
                finally {
                    mp3File.delete();
                    // Removing the parent folder only succeeds if it is empty after the MP3 is
                    // deleted.
                    mp3File.getParentFile().delete();

                    try {
                        // If opening the MP3 failed, fileInputStream is null, so this throws and
                        // is caught.
                        fileInputStream.close();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // The stream takes every track and is closed once, after the last.
        if (outputStream != null) {
            try {
                outputStream.close();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * All work runs on a new thread. Messages 6, then 7, 9 (and 15 for a failed track) per track,
     * then 10 reach the handler in that order.
     */
    public void startEncoding(final ArrayList<File> audioFiles, final ArrayList<String> outputFiles, final OutputStream outputStream) {
        new Thread( new Runnable() {
            @Override
            public void run() {
                // encoding started
                if (handler != null) handler.sendEmptyMessage(6);

                // Runs synchronously on this thread, so message 10 follows the last track or the
                // cancel.
                encodeFiles(audioFiles, outputFiles, outputStream);

                if (handler != null) {
                    // all tracks encoded
                    Message msg = handler.obtainMessage();
                    msg.what = 10;
                    handler.sendMessage(msg);
                }

            }
        }).start();
    }

    /**
     * Adds the increment to the track's total and sends the sum as code 8; calls of 10 then 15
     * report 10 and then 25. The handler must be non-null here, since it is not checked.
     */
    public void setProgress(int progress) {
        this.progress += progress;

        Message msg = handler.obtainMessage();
        msg.what = 8;
        msg.arg1 = this.progress;
        handler.sendMessage(msg);
    }

}
