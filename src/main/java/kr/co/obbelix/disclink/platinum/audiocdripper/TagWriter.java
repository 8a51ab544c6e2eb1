/*
 * Writes track metadata into an audio file in two separate saves: artist and title from trackInfo
 * first, then, if the disc's album is cached with a cover, the cover as embedded PNG artwork. The
 * three fields are filled in by a subclass before writeTags is called. Each save catches and
 * prints its own exceptions, so neither step stops the other.
 */
package kr.co.obbelix.disclink.platinum.audiocdripper;

import android.content.Context;
import android.graphics.Bitmap;

import album.AlbumCache;

import java.io.ByteArrayOutputStream;
import java.io.File;

import app.audio.playback.DiscController;

import album.AlbumSearcher;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.TagField;
import org.jaudiotagger.tag.flac.FlacTag;
import org.jaudiotagger.tag.images.AndroidArtwork;
import org.jaudiotagger.tag.images.Artwork;
import org.jaudiotagger.tag.reference.PictureTypes;

import metadata.AlbumInfo;
import metadata.TrackInfo;

public class TagWriter {
    TrackInfo trackInfo;
    DiscController discController;
    Context context;

    void writeTags(File file) {

        try {
            AudioFile f = AudioFileIO.read(file);
            Tag tag = f.getTagOrCreateAndSetDefault();
            // The artist and title tags are saved on their own, so they are kept even if the cover
            // step later fails.
            tag.setField(FieldKey.ARTIST, trackInfo.artist);
            tag.setField(FieldKey.TITLE, trackInfo.title);
            f.commit();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        byte[] byteArray = null;

        int width = 0;
        int height = 0;

        // Without a controller or context, no cover is looked up and only the artist and title are
        // written.
        if (discController != null && context != null) {
            final String title = discController.getDiscKey();

            // The album is loaded only when the cache already holds the disc key.
            if (AlbumCache.getInstance(context).contains(title)) {
                AlbumInfo albumInfo = AlbumSearcher.getInstance(context).loadAlbum(title);

                if (albumInfo.cover != null) {
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality value of 100 has no effect on the output.
                    albumInfo.cover.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    byteArray = stream.toByteArray();

                    width = albumInfo.cover.getWidth();
                    height = albumInfo.cover.getHeight();
                }
            }
        }

        if (byteArray != null) {
            try {
                AudioFile f = null;

                // Takes the text after the last dot, so "track.flac" gives "flac"; with no dot,
                // lastIndexOf is -1 and the whole name is used.
                String ext = file.getName().substring(file.getName().lastIndexOf(".")+1);

                // The comparison is case-sensitive, so "FLAC" goes to the generic branch.
                if (ext.equals("flac")) {
                    f = AudioFileIO.read(file);

                    Tag tag = f.getTag();

                    FlacTag flacTag = (FlacTag) tag;

                    // Builds a FLAC picture block from the PNG bytes and bitmap size, with a
                    // colour depth of 24 and 0 indexed colours.
                    TagField imagePart = flacTag.createArtworkField(
                            byteArray, PictureTypes.DEFAULT_ID, "image/png", "DISCLINK",
                            width, height, 24, 0);

                    flacTag.setField(imagePart);
                }
                else {
                    f = AudioFileIO.read(file);

                    Tag tag = f.getTag();

                    // Other formats get artwork holding only the image bytes, with no size or MIME
                    // type set here.
                    Artwork artwork = new AndroidArtwork();

                    artwork.setBinaryData(byteArray);

                    tag.setField(artwork);
                }

                f.commit();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
