/*
 * Links files on removable storage to Storage Access Framework tree uris, which are kept as
 * strings in the private "DocumentFileUtils" preferences, keyed by a storage root path or a volume
 * name. requestVolumeAccess and requestTreeAccess open the system folder picker only when nothing
 * is saved under their key, and the granted uri comes back later through the activity result for
 * the given request code. persistWritableUri stores such a uri, and needsWritePermission,
 * getSavedUri and findDocumentFile read it back. findDocumentFile then walks that tree to a file,
 * and openOutputStream writes through it.
 */
package app.callback;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.DocumentsContract;
import android.system.StructStatVfs;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.List;

import app.dialog.ExtStoragePermissionDialog;
import androidx.documentfile.provider.DocumentFile;
import kr.co.obbelix.disclink.platinum.HLDS;
import kr.co.obbelix.disclink.platinum.R;
import kr.co.obbelix.disclink.platinum.util.Utils;

public class DocumentFileUtils {
    /**
     * Column set for querying document rows through a content resolver.
     */
    public static final String[] DOCUMENT_PROJECTION = {
            DocumentsContract.Document.COLUMN_DOCUMENT_ID,
            DocumentsContract.Document.COLUMN_DISPLAY_NAME,
            DocumentsContract.Document.COLUMN_SIZE,
            DocumentsContract.Document.COLUMN_LAST_MODIFIED,
            DocumentsContract.Document.COLUMN_MIME_TYPE,
            DocumentsContract.Document.COLUMN_FLAGS};


    /**
     * True when the key has no saved uri (the default "" counts as missing), or when the saved
     * tree resolves to null or can no longer be written.
     */
    public static boolean needsWritePermission(Context context, String name) {
        boolean ret = false;

        SharedPreferences prefs = context.getSharedPreferences("DocumentFileUtils", Context.MODE_PRIVATE);
        String saved = prefs.getString(name, "");
        if (TextUtils.isEmpty(saved)) {
            ret = true;
        } else {
            Uri uri = Uri.parse(saved);
            DocumentFile uriFile;
            uriFile = DocumentFile.fromTreeUri(context, uri);
            if (uriFile == null || !uriFile.canWrite()) {
                ret = true;
            }
        }

        return ret;
    }

    // Walks the saved tree uri down to the given file, creating missing directories and the file itself.
    public static DocumentFile findDocumentFile(Context context, File file, boolean isDirectory) {

        // A file outside every listed storage root has no tree to walk, so the result is null.
        String rootPath = findStorageRootPath(context, file);
        if (rootPath == null) return null;

        String absolutePath = file.getAbsolutePath();
        // Example: root "/storage/vol" and file "/storage/vol/Music/a.mp3" give "/Music/a.mp3",
        // which splits into "", "Music" and "a.mp3"; the empty leading part is skipped below.
        String relativePath = absolutePath.substring(rootPath.length(), absolutePath.length());

        SharedPreferences prefs = context.getSharedPreferences("DocumentFileUtils", Context.MODE_PRIVATE);
        // The key is the root path itself, so a uri saved under any other string is not found
        // here.
        String saved = prefs.getString(rootPath, null);

        Uri uri = null;
        if (saved != null) {
            uri = Uri.parse(saved);
        }

        if (uri == null) return null;

        DocumentFile d = null;
        try {
                String[] names = relativePath.split("/");

                d = DocumentFile.fromTreeUri(context, uri);

                for (int i = 0; i < names.length; i++) {
                    // Each part is sanitized before the lookup, so lookup and creation use the
                    // same name, for example "a:b" becomes "a_b".
                    String name = FileUtils.sanitizeFileName(names[i]);

                    if (!TextUtils.isEmpty(name)) {
                        DocumentFile f = d.findFile(name);

                        if (f == null) {
                            // Every part before the last is made as a directory; the last part is
                            // a directory only when isDirectory is set, otherwise a file typed by
                            // its extension.
                            if (i < names.length - 1 || isDirectory) {
                                f = d.createDirectory(name);
                            } else {
                                String mime = Utils.getMimeType(name);
                                f = d.createFile(mime, name);
                            }
                        }

                        // If createDirectory or createFile returned null, d becomes null, and the
                        // next findFile throws, which is caught below, so the method returns null.
                        d = f;
                    }
                }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return d;
    }

    /**
     * Builds the document uri of the tree's own root document, the form requestTreeAccess passes
     * as the picker's initial location.
     */
    public static Uri toDocumentUri(Uri uri) {
        return DocumentsContract.buildDocumentUriUsingTree(uri, DocumentsContract.getTreeDocumentId(uri));
    }

    /**
     * Returns the first listed storage path that is a string prefix of the file path, so the order
     * of Utils.getExternalStoragePaths decides between overlapping prefixes.
     */
    public static String findStorageRootPath(Context context, File file) {
        // Null when the path list is null or no entry is a prefix of the file's absolute path.
        String ret = null;

        List<String> items = Utils.getExternalStoragePaths(context);
        if (items != null) {
            for (String path : items) {
                if (file.getAbsolutePath().startsWith(path)) {
                    ret = path;
                    break;
                }
            }
        }

        return ret;
    }

    /**
     * Opens the document read-only and runs fstatvfs on its descriptor. Free bytes are available
     * blocks times block size, e.g. 1000 × 4096 = 4,096,000. A null descriptor or any failure
     * gives 0. The app context is used, not a passed one.
     */
    public static long getFreeSpace(DocumentFile document) {
        long size = 0L;
        try (ParcelFileDescriptor pfd = HLDS.getAppContext().getContentResolver().openFileDescriptor(document.getUri(), "r")) {
            if(pfd != null){
                StructStatVfs stats = android.system.Os.fstatvfs(pfd.getFileDescriptor());
                size = stats.f_bavail * stats.f_bsize;
            }
        } catch (Exception ioe) {
            ioe.printStackTrace();
        }

        return size;
    }

    /**
     * Splits the whole uri string on '/', keeps the last piece and URL-decodes it, e.g.
     * "ABCD-1234%3AMusic" gives "ABCD-1234:Music". Any failure gives "".
     */
    private static String decodeLastPathSegment(Uri uri) {
        String path = "";
        try {
            String[] urisplit = uri.toString().split("/");
            String pathSegment = urisplit[urisplit.length - 1];
            path = URLDecoder.decode(pathSegment, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }

    /**
     * Missing directories and the file are created on the way. The result is null when there is no
     * saved grant, the path cannot be resolved, or the provider cannot open the file. The caller
     * must close the stream.
     */
    public static OutputStream openOutputStream(Context context, File file) {
        OutputStream os = null;

        DocumentFile document = findDocumentFile(context, file, false);
        if (document != null) {
            try {
                os = context.getContentResolver().openOutputStream(document.getUri());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        return os;
    }

    public static Uri buildTreeUri(String volUuid) {

        Uri uri = Uri.parse(String.format("content://com.android.externalstorage.documents/tree/%s", Uri.encode(volUuid + ":")));
        return uri;
    }

    private static StorageVolume findStorageVolume(Context context, File file) {
        StorageVolume ret = null;

        StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        // First asks the system for the volume that holds the file.
        ret = sm.getStorageVolume(file);

        // Fallback for a file named after a volume uuid, e.g. "/storage/ABCD-1234", matched
        // against each volume's uuid; null when none match.
        if (ret == null) {
            String name = file.getName();
            for (StorageVolume vol : sm.getStorageVolumes()) {
                if (vol != null && vol.getUuid() != null && vol.getUuid().equals(name)) {
                    ret = vol;
                    break;
                }
            }
        }

        return ret;
    }

    public static String getVolumeDescription(Context context, String name) {
        // Label lookup in three steps: a volume whose uuid equals name gives "description (name)";
        // otherwise the last component of the primary external storage directory gives the primary
        // volume's description; anything else gives "USB drive (name) " with a trailing space.
        String ret = "";
        StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        List<StorageVolume> svList = sm.getStorageVolumes();
        for (StorageVolume item : svList) {
            if (name.equals(item.getUuid())) {
                ret = item.getDescription(context) + " (" + name + ")";
                break;
            }
        }
        if (ret.isEmpty() && name.equals(Environment.getExternalStorageDirectory().getName())) {
            ret = sm.getPrimaryStorageVolume().getDescription(context);
        } else if (ret.isEmpty()) {
            ret = "USB drive (" + name + ") ";
        }

        return ret;
    }

    public static String getSavedUri(Activity activity, String path) {
        SharedPreferences prefs = activity.getSharedPreferences("DocumentFileUtils", Context.MODE_PRIVATE);
        // Null when nothing was saved under path.
        return prefs.getString(path, null);
    }

    /**
     * A tree id that ends with ':' names a whole volume, e.g. "ABCD-1234:" is a root and
     * "ABCD-1234:Music" is not.
     */
    public static boolean isVolumeRootUri(Uri uri) {
        String segment = decodeLastPathSegment(uri);
        if (segment.endsWith(":")) {
            return true;
        }
        return false;
    }

    public static boolean isUsbVolume(Context context, String name) {
        // The optical drive label from resources is never a USB volume.
        if (context.getString(R.string.optical_disc_drive).equals(name)) {
            return false;
        }

        StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        List<StorageVolume> svList = sm.getStorageVolumes();

        for (StorageVolume item : svList) {
            HLDS.log("DocumentFileUtils", "name : " + name + " uuid : " +item.getUuid() );
            // From API 31 on, a uuid match counts as USB only if its description contains "USB".
            // Otherwise a volume whose directory path contains name decides: USB only if that path
            // lacks "storage". A volume matching neither test lets the loop go on.
            if (Build.VERSION.SDK_INT >= 31) {
                if (name.equals(item.getUuid()) && item.getDescription(context).contains("USB")) {
                    return true;
                }else if(item.getDirectory() != null && item.getDirectory().getPath().contains(name)){
                    return !item.getDirectory().getPath().contains("storage");
                }
            } else {
                // Before API 31, any uuid match means a non-USB volume.
                if(name.equals(item.getUuid())){
                    return false;
                }
            }
        }
        // The primary external storage directory's last component is never USB.
        if(name.equals(Environment.getExternalStorageDirectory().getName())){
            return false;
        }
        // Below Android 12 any unmatched volume name is treated as USB
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S;
    }

    /**
     * The uri is stored when the tree can be written, or else at least read, and the result is
     * then true. It is false, and nothing is stored, when the tree is null, not readable, or
     * fromTreeUri throws. The stored value is the one needsWritePermission, getSavedUri and
     * findDocumentFile read back.
     */
    public static boolean persistWritableUri(Context context, String name, Uri uri) {
        boolean ret = false;

        try {
            DocumentFile doc = DocumentFile.fromTreeUri(context, uri);
            if (doc != null && doc.canWrite()) {
                context.getSharedPreferences("DocumentFileUtils", Context.MODE_PRIVATE)
                        .edit().putString(name, uri.toString()).apply();
                ret = true;
            } else if (doc != null && doc.canRead()) {
                context.getSharedPreferences("DocumentFileUtils", Context.MODE_PRIVATE)
                        .edit().putString(name, uri.toString()).apply();
                ret = true;
            } else {
                HLDS.log("DocumentFileUtils", "no write permission " + name);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Does nothing when a uri is already saved under the file's storage root path.
     */
    public static void requestVolumeAccess(Activity activity, File file, int requestCode, ActionCallback callback) {

        String rootPath = findStorageRootPath(activity, file);

        if (rootPath == null) {
            HLDS.getInstance();
            HLDS.showToast("\uc678\uc7a5 \uc2a4\ud1a0\ub9ac\uc9c0\ub97c \ucc3e\uc744 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.");
            return;
        }

        SharedPreferences prefs = activity.getSharedPreferences("DocumentFileUtils", Context.MODE_PRIVATE);
        String saved = prefs.getString(rootPath, null);

        Uri uri = null;
        if (saved != null) {
            uri = Uri.parse(saved);
        }

        if (uri == null) {
            int sdkVersion = android.os.Build.VERSION.SDK_INT;
            // On API 24 to 28 the volume's access intent asks for the whole volume with no dialog
            // first. Other versions show the explanation dialog and open the tree picker only when
            // the user continues.
            if (sdkVersion >= Build.VERSION_CODES.N && sdkVersion < Build.VERSION_CODES.Q) {
                StorageVolume volume = findStorageVolume(activity, file);
                if (volume != null) {
                    Intent intent = volume.createAccessIntent(null);
                    try {
                        activity.startActivityForResult(intent, requestCode);
                    } catch (Exception e) {
                        HLDS.logError(e);
                    }
                } else {
                    HLDS.log("DocumentFileUtils", "storage volume is null");
                }
            } else {
                ExtStoragePermissionDialog dlg = new ExtStoragePermissionDialog(activity);
                dlg.show();
                // Closing the dialog runs the caller's callback; continuing opens the picker.
                dlg.setCloseCallback(callback);
                dlg.setContinueCallback(new ActionCallback() {
                    @Override
                    public void onAction() {
                        try {
                            StorageManager sm = (StorageManager) activity.getSystemService(Context.STORAGE_SERVICE);
                            List<StorageVolume> svList = sm.getStorageVolumes();

                            for (StorageVolume item : svList) {
                                HLDS.log("DocumentFileUtils", "file.name : " + file.getName() + " vol.uuid : " + item.getUuid());

                                // A volume is matched only when the file's name equals its uuid,
                                // so the file should be a volume root; with no match no picker
                                // opens.
                                if (file.getName().equals(item.getUuid())) {
                                    Intent intent = item.createOpenDocumentTreeIntent();
                                    activity.startActivityForResult(intent, requestCode);
                                    break;
                                }
                            }
                        } catch (ActivityNotFoundException e) {
                            HLDS.logError(e);
                            HLDS.showToast("\uc678\uc7a5 \uc2a4\ud1a0\ub9ac\uc9c0\ub97c \ucc3e\uc744 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.");
                        }
                    }
                });
            }
        }
    }

    /**
     * Returns the saved uri at once when there is one. Otherwise it shows the dialog and returns
     * null, and a granted uri arrives later through the activity result for requestCode.
     */
    public static Uri requestTreeAccess(Activity activity, String volUuid, int requestCode, ActionCallback callback) {
        Uri uri = null;

        String saved = getSavedUri(activity, volUuid);
        if (saved != null) {
            uri = Uri.parse(saved);
        }

        if (uri == null) {
            ExtStoragePermissionDialog dlg = new ExtStoragePermissionDialog(activity);
            dlg.show();
            dlg.setCloseCallback(callback);
            dlg.setContinueCallback(new ActionCallback() {
                @Override
                public void onAction() {
                    try {
                        // volUuid is a path here, and its part after the last '/' is taken as the
                        // uuid, e.g. "/storage/ABCD-1234" gives "ABCD-1234". With no '/' or only a
                        // leading one nothing is started. The preference key is still the full
                        // string.
                        int index = volUuid.lastIndexOf("/");
                        if(index > 0){
                            Uri initialUri = toDocumentUri(buildTreeUri(volUuid.substring(index+1)));
                            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, initialUri);
                            intent.putExtra("android.content.extra.SHOW_ADVANCED", true);
                            activity.startActivityForResult(intent, requestCode);
                        }
                    } catch (ActivityNotFoundException e) {
                        HLDS.logError(e);
                        HLDS.showToast("\uc678\uc7a5 \uc2a4\ud1a0\ub9ac\uc9c0\ub97c \ucc3e\uc744 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.");
                    }
                }
            });
        }

        return uri;
    }
}
