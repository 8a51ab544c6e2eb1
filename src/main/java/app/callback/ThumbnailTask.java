/*
 * Holds one thumbnail request: the views it targets, the handler that receives its messages, its
 * list position, its type and its size. ThumbnailLoader's worker calls loadBitmap, which picks a
 * generator by type and keeps the result in bitmap for the handler to read.
 */
package app.callback;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.ImageView;

import filesystem.Device;
import app.server.DiscExplorer;
import kr.co.obbelix.disclink.platinum.util.Utils;

public class ThumbnailTask {

    private Context context;
    private Device item;
    public ImageView imageView;
    public ImageView iconView;
    public Bitmap bitmap;
    public int type;
    public Handler handler;
    public String path;
    public int position;
    public int thumbSize;
    private DiscExplorer explorer;

    public ThumbnailTask(Context context, String path, ImageView imageView, ImageView iconView, Handler handler, int position, int type,
                         DiscExplorer explorer, Device item) {
        init(context, path, imageView, iconView, handler, position, type, explorer, item);
        // Default size when none is given.
        this.thumbSize = 96;
    }

    public ThumbnailTask(Context context, String path, ImageView imageView, ImageView iconView, Handler handler, int position, int type,
                         DiscExplorer explorer, Device item, int thumbSize) {
        init(context, path, imageView, iconView, handler, position, type, explorer, item);
        this.thumbSize = thumbSize;
    }

    private void init(Context context, String path, ImageView imageView, ImageView iconView, Handler handler, int position, int type,
                      DiscExplorer explorer, Device item) {
        this.context = context;
        this.path = path;
        this.imageView = imageView;
        this.iconView = iconView;
        this.handler = handler;
        this.position = position;
        this.type = type;
        this.explorer = explorer;
        this.item = item;
        // Starts null until loadBitmap runs.
        this.bitmap = null;
    }

    /**
     * Types 105 and 502 both build a disc thumbnail from the explorer, item and thumbSize. Type
     * 501 builds a file thumbnail from the path alone, ignoring thumbSize. Any other type leaves
     * bitmap null and returns null.
     */
    public Bitmap loadBitmap() {
        if (type == 105) {
            this.bitmap = Utils.createDiscThumbnail(context, path, explorer, item, thumbSize);
        } else if (type == 501) {
            this.bitmap = Utils.createFileThumbnail(context, path);
        } else if (type == 502) {
            this.bitmap = Utils.createDiscThumbnail(context, path, explorer, item, thumbSize);
        }

        return this.bitmap;
    }
}
