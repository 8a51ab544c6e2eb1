package kr.co.obbelix.disclink.platinum.util;

/** Static helpers shared across the app: product tables, file types, sizes, views. */
public final class Utils {
    private Utils() {
    }

    // --- application and logging
    /** The hidden log panel in About needs external storage to write the log files to. */
    public static boolean canShowLogger(android.content.Context context) {
        // Only the mount state of external storage is checked; the context is unused.
        return android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState());
    }


    // --- drive, product tables and USB

    // Product ids are INQUIRY bytes 23-30 (DiscController.readDiscId). The tables hold only the ids
    // the app names: "GPM2MK10" is the product ContainerFragment assumes when none is stored.
    private static final java.util.List<String> MEDIA_PRODUCTS = java.util.Arrays.asList("GPM2MK10");
    /**
     * Empty tables never match, so those checks are always false.
     */
    private static final java.util.List<String> AUDIO_PRODUCTS = java.util.Collections.emptyList();
    private static final java.util.List<String> DATA_PRODUCTS = java.util.Collections.emptyList();
    /** Products without the ripper tab. */
    private static final java.util.List<String> SPECIAL_PRODUCTS = java.util.Collections.emptyList();
    private static final java.util.List<String> GENERIC_PRODUCTS = java.util.Collections.emptyList();
    private static final java.util.List<String> IODATA_PRODUCTS = java.util.Collections.emptyList();

    /**
     * Exact, case-sensitive match; null never matches.
     */
    public static boolean isMediaProduct(String productId) {
        return MEDIA_PRODUCTS.contains(productId);
    }

    public static boolean isAudioProduct(String productId) {
        return AUDIO_PRODUCTS.contains(productId);
    }

    public static boolean isDataProduct(String productId) {
        return DATA_PRODUCTS.contains(productId);
    }

    public static boolean isSpecialProduct(String productId) {
        return SPECIAL_PRODUCTS.contains(productId);
    }

    public static boolean isGenericProduct(String productId) {
        return GENERIC_PRODUCTS.contains(productId);
    }

    public static boolean isIoDataProduct(String productId) {
        return IODATA_PRODUCTS.contains(productId);
    }

    /** The maker's logo drawable for a product, -1 for none (no product of the app has one). */
    public static int getCompanyLogoResource(String productId) {
        return -1;
    }

    /**
     * Request codes that tell the two permission results apart.
     */
    public static final int MEDIA_PERMISSION_REQUEST = 100;
    public static final int STORAGE_PERMISSION_REQUEST = 101;


    /** An optical drive is attached: ripping needs one. */
    public static boolean isAvailable(android.content.Context context) {
        return usb.UsbDeviceHelper.getInstance(context).findDrive() != null;
    }

    /** Names of the attached USB devices. */
    public static java.util.List<String> getUsbIds(android.content.Context context) {
        android.hardware.usb.UsbManager manager = (android.hardware.usb.UsbManager) context.getSystemService(android.content.Context.USB_SERVICE);
        java.util.List<String> ids = new java.util.ArrayList<>();
        // Keys of getDeviceList are device names. Without the USB service the list is empty.
        if (manager != null) ids.addAll(manager.getDeviceList().keySet());
        return ids;
    }


    // --- disc files, file types and MIME types
    /** File kinds by extension: 500 audio, 501 video, 502 image, 503 document, 504 subtitle. */
    private static final java.util.Map<String, Integer> fileTypes = new java.util.HashMap<>();
    /** MIME type by lower-case extension. */
    public static final java.util.Map<String, String> mimeTypes = new java.util.HashMap<>();

    static {
        // Each row holds a kind code followed by extension and MIME type pairs, so rows must have
        // odd length. If an extension appears twice, the later pair wins in both maps. "iso" gets
        // kind 0 like unknown files, but keeps its own MIME type.
        String[][] kinds = {
                {"500", "mp3", "audio/mpeg", "wav", "audio/x-wav", "flac", "audio/flac", "ogg", "audio/ogg",
                        "m4a", "audio/mp4", "aac", "audio/aac", "wma", "audio/x-ms-wma", "ape", "audio/x-ape",
                        "opus", "audio/opus", "amr", "audio/amr"},
                {"501", "mp4", "video/mp4", "m4v", "video/x-m4v", "mkv", "video/x-matroska", "avi", "video/x-msvideo",
                        "mov", "video/quicktime", "wmv", "video/x-ms-wmv", "asf", "video/x-ms-asf", "3gp", "video/3gpp",
                        "mpg", "video/mpeg", "mpeg", "video/mpeg", "vob", "video/mpeg", "ts", "video/mp2t",
                        "m2ts", "video/mp2t", "mts", "video/mp2t", "flv", "video/x-flv", "webm", "video/webm"},
                {"502", "jpg", "image/jpeg", "jpeg", "image/jpeg", "png", "image/png", "gif", "image/gif",
                        "bmp", "image/bmp", "webp", "image/webp"},
                {"503", "pdf", "application/pdf", "txt", "text/plain", "rtf", "application/rtf",
                        "doc", "application/msword",
                        "docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
                        "xls", "application/vnd.ms-excel",
                        "xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
                        "ppt", "application/vnd.ms-powerpoint",
                        "pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation",
                        "hwp", "application/x-hwp"},
                {"504", "srt", "application/x-subrip", "smi", "application/smil", "sub", "text/plain",
                        "idx", "text/plain", "ass", "text/x-ssa", "ssa", "text/x-ssa", "vtt", "text/vtt"},
                {"0", "iso", "application/x-iso9660-image"}};
        for (String[] kind : kinds) {
            for (int i = 1; i < kind.length; i += 2) {
                fileTypes.put(kind[i], Integer.valueOf(kind[0]));
                mimeTypes.put(kind[i], kind[i + 1]);
            }
        }
    }

    /** Lower-case extension of a name or path without the dot, "" when it has none. */
    public static String getExtension(String name) {
        int dot = name.lastIndexOf('.');
        // A dot before the last slash belongs to a folder, so "a.b/c" has no extension. "name."
        // gives "".
        if (dot < 0 || dot < name.lastIndexOf('/')) {
            return "";
        }
        // The root locale makes "MP3" match "mp3" under any default locale.
        return name.substring(dot + 1).toLowerCase(java.util.Locale.ROOT);
    }

    /** Kind of a file by its name or path (see fileTypes), 0 for other files and for null. */
    public static int getFileType(String name) {
        if (name == null) {
            return 0;
        }
        Integer type = fileTypes.get(getExtension(name));
        return type == null ? 0 : type;
    }

    public static String getMimeType(String name) {
        String mime = mimeTypes.get(getExtension(name));
        // Unknown extensions fall back to a generic binary type.
        return mime == null ? "application/octet-stream" : mime;
    }

    /** Files streamed alongside media files: subtitles, which players fetch next to a video. */
    public static boolean isSubtitleFile(String name) {
        return getFileType(name) == 504;
    }

    /**
     * A thumbnail about size pixels wide of the image at path; a disc's image (explorer and item
     * given) is first copied off the disc to path, which is then relative to the app's files
     * folder (the explorer's "/DiscLink/..." cache), unless already there.
     */
    public static android.graphics.Bitmap createDiscThumbnail(android.content.Context context, String path,
            app.server.DiscExplorer explorer, filesystem.Device item, int size) {
        // With an explorer the path is relative to getFilesDir; without one it is used as given.
        java.io.File file = explorer != null ? new java.io.File(context.getFilesDir(), path) : new java.io.File(path);
        // Copies only when the cached file's length differs from the item's size. A missing file
        // has length 0, so it is copied unless the item is empty.
        if (explorer != null && item != null && file.length() != item.getSize()) {
            file.getParentFile().mkdirs();
            try {
                explorer.writeItem(item, null, new java.io.BufferedOutputStream(new java.io.FileOutputStream(file)));
            } catch (java.io.IOException e) {
                // A failed copy gives no thumbnail.
                return null;
            }
        }
        android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
        // The first decode reads only the dimensions.
        options.inJustDecodeBounds = true;
        android.graphics.BitmapFactory.decodeFile(file.getPath(), options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // Halves while the halved width still reaches size. For 4000 px and size 512 this gives 4
        // (1000 px wide), since 8 would give 500.
        while (options.outWidth / (options.inSampleSize * 2) >= size) {
            options.inSampleSize *= 2;
        }
        return android.graphics.BitmapFactory.decodeFile(file.getPath(), options);
    }

    /** A frame of the video at path as its thumbnail. */
    public static android.graphics.Bitmap createFileThumbnail(android.content.Context context, String path) {
        return android.media.ThumbnailUtils.createVideoThumbnail(path, android.provider.MediaStore.Images.Thumbnails.MINI_KIND);
    }

    /** Last part of a path. */
    public static String getFileName(String path) {
        // A path without a slash is returned whole.
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** Sizes as the lists show them: "512 B", "1.5 KB", "4.2 MB", "1.1 GB". */
    public static String formatSize(long size) {
        // 1536 gives "1.5 KB". TB is the top unit, so larger sizes show more than 1024 TB.
        if (size < 1024) {
            return size + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size / 1024.0;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // The US locale keeps a dot as the decimal mark.
        return String.format(java.util.Locale.US, "%.1f %s", value, units[unit]);
    }

    /** Rotation in degrees for an EXIF orientation value. */
    public static int exifToDegrees(int exifOrientation) {
        switch (exifOrientation) {
            case android.media.ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case android.media.ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case android.media.ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            // All other values, mirrored ones included, give 0.
            default:
                return 0;
        }
    }

    // --- storage and documents
    /** A content:// URI other apps may read, through the app's FileProvider (res/xml/file_paths.xml). */
    public static android.net.Uri getUriForFile(android.content.Context context, java.io.File file) {
        // The authority must equal the FileProvider authority declared by the app, which is the
        // package name plus ".fileprovider".
        return androidx.core.content.FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    /** The path names an existing folder. */
    public static boolean isValidPath(String path) {
        return path != null && new java.io.File(path).isDirectory();
    }

    /** Free bytes on the volume holding the path. */
    public static long getAvailableSize(String path) {
        java.io.File dir = new java.io.File(path);
        // Walks up to the nearest existing folder, because getUsableSpace gives 0 for a missing
        // path. The result is 0 when no ancestor exists.
        while (dir != null && !dir.exists()) {
            dir = dir.getParentFile();
        }
        return dir == null ? 0 : dir.getUsableSpace();
    }

    /** Reading storage: the media permissions from Android 13, READ_EXTERNAL_STORAGE before. */
    public static boolean hasStoragePermission(android.content.Context context) {
        // From API 33 the image permission stands for media read access.
        String permission = android.os.Build.VERSION.SDK_INT >= 33 ? android.Manifest.permission.READ_MEDIA_IMAGES
                : android.Manifest.permission.READ_EXTERNAL_STORAGE;
        return context.checkSelfPermission(permission) == android.content.pm.PackageManager.PERMISSION_GRANTED;
    }

    /** A path on the device's own shared storage. */
    public static boolean isInternalStorage(String path) {
        return path.startsWith(android.os.Environment.getExternalStorageDirectory().getAbsolutePath());
    }

    /** Roots of the removable volumes (SD cards, USB storage). */
    public static java.util.List<String> getExternalStoragePaths(android.content.Context context) {
        java.util.List<String> paths = new java.util.ArrayList<>();
        for (java.io.File dir : context.getExternalFilesDirs(null)) {
            if (dir != null && android.os.Environment.isExternalStorageRemovable(dir)) {
                String path = dir.getAbsolutePath();
                // The app folder is <volume>/Android/data/<package>/files, so cutting there leaves
                // the volume root. Null entries are volumes that are not available.
                int end = path.indexOf("/Android/data/");
                if (end > 0) {
                    paths.add(path.substring(0, end));
                }
            }
        }
        return paths;
    }

    /** A path on a removable volume, which apps write through the volume's document tree. */
    public static boolean isExternalStorage(String path) {
        // Any path under /storage/ outside primary shared storage counts as removable.
        return path.startsWith("/storage/")
                && !path.startsWith(android.os.Environment.getExternalStorageDirectory().getAbsolutePath());
    }

    // --- views, colours and dialogs
    public static void setMargins(android.view.View view, int left, int top, int right, int bottom) {
        // The view must already have MarginLayoutParams, or the cast throws.
        android.view.ViewGroup.MarginLayoutParams params = (android.view.ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.setMargins(left, top, right, bottom);
        view.requestLayout();
    }

    /** Scrolls the list so that the row at position (0 when negative) is the first one shown. */
    public static void scrollListTo(android.widget.ListView listView, int position) {
        listView.setSelection(Math.max(position, 0));
    }

    /** Large screens (600 dp and wider) lay the tabs out fixed and centred. */
    public static boolean isTablet(android.content.Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean isTv(android.content.Context context) {
        android.app.UiModeManager uiMode = (android.app.UiModeManager) context.getSystemService(android.content.Context.UI_MODE_SERVICE);
        return uiMode != null && uiMode.getCurrentModeType() == android.content.res.Configuration.UI_MODE_TYPE_TELEVISION;
    }

    /** The image viewer shows no on-screen buttons on TV: a D-pad press on the page runs the slide show. */
    public static boolean isButtonlessMode(android.content.Context context) {
        return isTv(context);
    }

    public static void setPadding(android.view.View view, int left, int top, int right, int bottom) {
        view.setPadding(left, top, right, bottom);
    }

    /** A new background for a dialog button each call: pressed, focused and normal look different. */
    public static android.graphics.drawable.Drawable getButtonBackground(android.content.Context context) {
        // States are matched in order, so pressed beats focused. The empty set matches anything
        // and must stay last.
        android.graphics.drawable.StateListDrawable states = new android.graphics.drawable.StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, roundRect(context, 0xff1b5e20));
        states.addState(new int[]{android.R.attr.state_focused}, roundRect(context, 0xff2e7d32));
        states.addState(new int[0], roundRect(context, 0xff43a047));
        return states;
    }

    private static android.graphics.drawable.GradientDrawable roundRect(android.content.Context context, int color) {
        android.graphics.drawable.GradientDrawable shape = new android.graphics.drawable.GradientDrawable();
        shape.setColor(color);
        // 4 dp converted to pixels.
        shape.setCornerRadius(4 * context.getResources().getDisplayMetrics().density);
        return shape;
    }

    /** Status-bar icons must be one colour, so notifications use the plain symbol rather than the launcher icon. */
    public static boolean useStaticNotificationIcon() {
        return true;
    }

    /** Frame of the animated copy/rip/burn notification icon; the app ships one frame, the status symbol. */
    public static int getProgressIcon(int frame) {
        return kr.co.obbelix.disclink.platinum.R.drawable.stat_notify_hdd_toriphon_symbol;
    }

    /** Battery charge in percent. */
    public static int getBatteryLevel(android.content.Context context) {
        android.os.BatteryManager battery = (android.os.BatteryManager) context.getSystemService(android.content.Context.BATTERY_SERVICE);
        // 0 when there is no battery service.
        return battery == null ? 0 : battery.getIntProperty(android.os.BatteryManager.BATTERY_PROPERTY_CAPACITY);
    }


    // --- audio CD, ripping and burning
    /** Milliseconds as m:ss, for example 125000 as "2:05". */
    public static String formatDuration(int ms) {
        // Minutes are not capped: 3723000 gives "62:03".
        int seconds = ms / 1000;
        return seconds / 60 + ":" + String.format("%02d", seconds % 60);
    }

    /** Length of a music file as m:ss from its metadata ("0:00" when unreadable). */
    public static String getFileDuration(java.io.File file) {
        // An unreadable file gives null metadata, which parses to 0 and shows as "0:00".
        return formatDuration(parseInt(readMetadata(file.getPath(), null, android.media.MediaMetadataRetriever.METADATA_KEY_DURATION)));
    }

    /** Artist of a music file from its metadata, or null. */
    public static String getFileArtist(java.io.File file) {
        return readMetadata(file.getPath(), null, android.media.MediaMetadataRetriever.METADATA_KEY_ARTIST);
    }

    /** Length of a music URI as m:ss from its metadata ("0:00" when unreadable). */
    public static String getUriDuration(android.net.Uri uri) {
        return formatDuration(parseInt(readMetadata(null, uri, android.media.MediaMetadataRetriever.METADATA_KEY_DURATION)));
    }

    /** Length of a music URI in milliseconds from its metadata (0 when unreadable). */
    public static long getDuration(android.net.Uri uri) {
        // Parsed as an int, so durations above about 24.8 days read as 0.
        return parseInt(readMetadata(null, uri, android.media.MediaMetadataRetriever.METADATA_KEY_DURATION));
    }

    /** Artist of a music URI from its metadata, or null. */
    public static String getUriArtist(android.net.Uri uri) {
        return readMetadata(null, uri, android.media.MediaMetadataRetriever.METADATA_KEY_ARTIST);
    }

    private static String readMetadata(String path, android.net.Uri uri, int key) {
        android.media.MediaMetadataRetriever retriever = new android.media.MediaMetadataRetriever();
        try {
            // A file path wins over the URI. URIs open with the application context.
            if (path != null) retriever.setDataSource(path);
            else retriever.setDataSource(kr.co.obbelix.disclink.platinum.HLDS.getAppContext(), uri);
            return retriever.extractMetadata(key);
        } catch (RuntimeException e) {
            return null;
        } finally {
            // release runs on every path. Newer API levels declare it as throwing, so any
            // exception here is only logged.
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static int parseInt(String text) {
        try {
            // A null text also throws NumberFormatException, so missing metadata gives 0.
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }


    // --- gnsdk
}
