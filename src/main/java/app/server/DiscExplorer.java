/*
 * Builds and queries an in-memory tree of a disc's files and copies file contents to storage.
 * getRoot lazily probes the drive, first for a UDF volume and then for ISO 9660, caches the root,
 * and adds a '..' entry at the front of every directory list. Lookups by name path, by index path
 * or by position then walk the children lists of that tree. Every copy ends in writeItem, which
 * hands the item to the reader that detection chose; the ISO 9660 reader streams sectors through
 * writeSectors. The static fileSystemType and active flags are shared by all instances, so
 * detection in one explorer affects createNode and writeItem everywhere.
 */
package app.server;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import app.callback.DocumentFileUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import drive.atapi.CommandResult;
import drive.atapi.CommandService;
import kr.co.obbelix.disclink.platinum.HLDS;
import kr.co.obbelix.disclink.platinum.util.Utils;

import filesystem.Device;
import filesystem.FileNode;
import filesystem.Iso9660Node;

public class DiscExplorer {
    /**
     * udfReader is created on every detection and iso9660Reader only when no UDF volume is found;
     * writeItem uses the one matching fileSystemType.
     */
    UdfExplorer udfReader = null;
    Iso9660Reader iso9660Reader = null;

    /**
     * Static gate checked by writeSectors: while false, sector writes return without reading.
     * writeItem and copyItemToPath set it true, and it is shared by every explorer instance.
     */
    public static boolean active;
    Device root = null;
    /**
     * Set by detectFileSystem and read by createNode and writeItem; it stays null until a volume
     * is detected, and the switch in writeItem throws NullPointerException on null.
     */
    public static FileSystemType fileSystemType;

    public enum FileSystemType{
        UDF, ISO9660;
    }

    CommandService drive;

    public DiscExplorer(CommandService drive){
        this.drive = drive;
    }

    /**
     * Depth-first: subdirectories get their own '..' before this one does, and the new entry is
     * inserted after the loop, so it is never recursed into. A second run on the same tree would
     * recurse into the '..' entries from the first run; getRoot calls this only once per cached
     * root. The '..' node reports sector 0, size 0 and is a directory.
     */
    private void addParentEntries(Device dir) {
        for(Device child : dir.children) {
            if (!child.isFile()) {
                addParentEntries(child);
            }
        }
        Device up = new Device() {
            @Override
            public int getSector() {
                return 0;
            }

            @Override
            public String getName() {
                return "..";
            }

            @Override
            public long getSize() {
                return 0;
            }

            @Override
            public boolean isFile() {
                return false;
            }
        };
        // Index 0 keeps '..' ahead of the sorted entries, and index paths in findItemByIndexPath
        // count it as position 0.
        dir.children.add(0, up);
    }

    /**
     * Reads numSector 2048-byte sectors at baseSector + startSector in one drive request and
     * writes them, trimmed to imageSize, to the stream; a failed read throws IOException naming
     * the first sector. startSector is relative to the file start, so the trim only bites on the
     * file's last chunk.
     */
    public static void writeSectors(int baseSector, int startSector, int numSector, Handler handler, OutputStream bufferedWriter, CommandService drive, long imageSize) throws IOException {
        if (!active) return;
        ByteBuffer buffer = ByteBuffer.allocate(numSector* 2048);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        CommandResult result = drive.readBlocks(baseSector + startSector, numSector);
        if(result.isSuccess()) {
            buffer.put(result.getData());
            buffer.order(ByteOrder.BIG_ENDIAN);
            ((Buffer) buffer).flip();
            byte[] buf = buffer.array();
            int validBytes = buf.length;
            // Truncate possible overflow at the end of image:
            long end = (long) (startSector + numSector) * 2048;
            // Example: imageSize 5000, startSector 0, numSector 3 gives end 6144, so validBytes
            // drops by 1144 to 5000.
            if (end > imageSize) {
                validBytes -= (end - imageSize);
            }
            bufferedWriter.write(buffer.array(), 0, validBytes);
            // The progress message carries the whole buffer length as arg1, not the trimmed count.
            if(handler != null) Message.obtain(handler, 102, buffer.array().length, 0).sendToTarget();
        } else {
            throw new IOException("Read of sectors from " + (baseSector + startSector) + " failed");
        }
    }

    /**
     * Rejects '.', '..' and names containing '/' or the platform separator, so the returned File
     * is always a direct child of dir; a disc name that fails is reported as
     * FileNotFoundException.
     */
    private static File resolveEntry(File dir, String name) throws FileNotFoundException {
        if (name.equals(".") || name.equals("..") || name.indexOf('/') >= 0 || name.indexOf(File.separatorChar) >= 0) {
            throw new FileNotFoundException("Invalid entry name: " + name);
        }
        return new File(dir, name);
    }

    /**
     * Creates a folder named after dir under path, then writes each file and recurses into
     * subfolders; a name that fails resolveEntry or a file that fails to copy is logged and
     * skipped while the rest continue.
     */
    private void saveDirectory(Device dir, Handler handler, String path) {
        File newDir;
        try {
            newDir = resolveEntry(new File(path), dir.getName());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }
        if (!newDir.exists()) {
            newDir.mkdirs();
        }
        for(Device child : dir.children) {
            if(child.getName().equals("..")) {
                continue;
            }
            if (child.isFile()) {
                try {
                    File newFile = resolveEntry(newDir.getAbsoluteFile(), child.getName());
                    BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(newFile));
                    writeItem(child, handler, bufferedOutputStream);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else {
                saveDirectory(child, handler, newDir.getAbsolutePath());
            }
        }
    }

    /**
     * Same walk as saveDirectory but through DocumentFileUtils: file is the already-created target
     * folder, children are written into it, and subfolders recurse with their own resolved path.
     */
    private void extractDirectory(Device dir, Handler handler, Context context, File file) {
        for(Device child : dir.children) {
            if(child.getName().equals("..")) {
                continue;
            }
            File newFile;
            try {
                newFile = resolveEntry(file, child.getName());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                continue;
            }
            if (child.isFile()) {
                OutputStream outputStream = DocumentFileUtils.openOutputStream(context, newFile);
                try {
                    writeItem(child, handler, outputStream);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            else {
                extractDirectory(child, handler, context, newFile);
            }
        }
    }

    /**
     * Resolves a slash-separated path from the root by matching child names exactly, taking the
     * first match. Example: '/Music/a.mp3' splits into '', 'Music', 'a.mp3'; startIndex 1 skips
     * the leading empty part, then each part moves cur one level down. An empty part inside the
     * path, as in 'Music//a.mp3', returns null.
     */
    private Device findItem(String path) {
        HLDS.log("Explorer", "relativePath : " + path);
        String[] f = path.split("/");
        int startIndex = 0;
        if (path.startsWith("/")) {
            startIndex = 1;
        }
        Device cur = getRoot();
        for (int i = startIndex; i < f.length; i ++) {
            String name = f[i];
            if (TextUtils.isEmpty(name)) {
                return null;
            }
            Device dir = cur;
            for (Device x : cur.children) {
                if (x.getName().equals(name)) {
                    cur = x;
                    break;
                }
            }
            // A part that is not on the disc finds nothing; only the first may name the root itself
            if (cur == dir && !(i == startIndex && name.equals(dir.getName()))) {
                return null;
            }
        }
        HLDS.log("Explorer", "item name : " + cur.getName());
        return cur;
    }

    /**
     * Returns the first child whose name matches exactly, or null; getItemByPath stops on that
     * null.
     */
    private Device findChild(String name, Device dir) {
        for (Device x : dir.children) {
            if (name.equals(x.getName())) {
                return x;
            }
        }
        return null;
    }

    /**
     * Reads length bytes as 16-bit chars in ByteBuffer's default big-endian order, so bytes 0x00
     * 0x41 give 'A'. length must be even and within the array, since each step copies two bytes;
     * trim then strips leading and trailing spaces and control chars.
     */
    public static String decodeUcs2(byte[] bytes, int length) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < length; i+=2) {
            ByteBuffer buffer = ByteBuffer.allocate(2);
            buffer.put(bytes, i, 2);
            ((Buffer) buffer).rewind();
            builder.append(buffer.getChar());
        }
        return builder.toString().trim();
    }

    /**
     * Returns an empty node of the type matching the detected file system, or null while
     * fileSystemType is unset.
     */
    public static Device createNode() {
        if (fileSystemType != null) {
            switch (fileSystemType) {
                case UDF:
                    return new FileNode();
                case ISO9660:
                    return new Iso9660Node();
            }
        }
        return null;
    }

    /*
    Reads the sectors starting at baseSector six at a time into dest;
    the last chunk is cut to the remaining length of dest.
     */
    public static void readSectors(int baseSector, byte[] dest, CommandService drive) {
        // Example: a 5000-byte dest needs 3 sectors; the single pass at j 0 reads 6 sectors, and
        // 12288 bytes minus the 7288 past the end leaves 5000 to copy.
        int bufLen = dest.length; // 바이트 크기
        int numSector = bufLen / 2048; // 섹터당 2048바이트
        if (bufLen % 2048 > 0) {
            numSector++;
        }
        for (int j = 0; j < numSector; j += 6) {
            CommandResult cmdResult_ReadBlock = drive.readBlocks(baseSector + j, 6);
            // A failed read is skipped without notice, leaving that part of dest as it was, which
            // is zero for a new array.
            if (cmdResult_ReadBlock.isSuccess()) {
                int startIdx = j * 2048;
                int numToCopy = cmdResult_ReadBlock.getData().length; // 2048 * 6
                if ((j + 6) * 2048 > bufLen) {
                    numToCopy -= (j + 6) * 2048 - bufLen;
                }
                System.arraycopy(cmdResult_ReadBlock.getData(), 0, dest, startIdx, numToCopy);
            }
        }
    }

    /**
     * UDF is tried first, so a disc carrying both is read as UDF; when neither is found this
     * returns null and fileSystemType keeps its previous value.
     */
    private Device detectFileSystem() {
        udfReader = new UdfExplorer(drive);
        if (udfReader.hasUdfVolume()) {
            fileSystemType = FileSystemType.UDF;
            return udfReader.readRoot();
        }
        iso9660Reader = new Iso9660Reader(drive);
        if (iso9660Reader.isValidVolume()) {
            fileSystemType = FileSystemType.ISO9660;
            return iso9660Reader.readVolume();
        }
        return null;
    }

    /**
     * Directories sort before files, then names compare ignoring case. Iso9660Reader sorts each
     * list while building the tree, before getRoot inserts '..', so '..' stays at index 0.
     */
    public static void sortItems(ArrayList<Device> items) {
        Collections.sort(items, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                Device dev1 = (Device) o1;
                Device dev2 = (Device) o2;
                if (!dev1.isFile() && dev2.isFile()) {
                    return -1;
                }
                if (dev1.isFile() && !dev2.isFile()) {
                    return 1;
                }
                return dev1.getName().compareToIgnoreCase(dev2.getName());
            }
        });
    }

    /**
     * Finds the item by name path, empties the TempAudioFilePlay folder under the app files dir
     * and writes the item there under its own name, returning the absolute path; no progress
     * handler is used.
     */
    public String extractToTempFile(String relPath, Context context) throws IOException {
        Device item = findItem(relPath);
        if (item == null) {
            throw new FileNotFoundException("Not on the disc: " + relPath);
        }
        File dir = new File(context.getFilesDir(),"TempAudioFilePlay");
        // listFiles returns null when the folder does not exist yet, hence the check before
        // deleting.
        File []files = dir.listFiles();
        if(files != null) {
            for (File file : files){
                file.delete();
            }
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File dest = resolveEntry(dir, item.getName());
        BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(dest));
		writeItem(item, null, bufferedOutputStream);
        HLDS.log("Explorer", "dest.getAbsolutePath(): " + dest.getAbsolutePath());
        return dest.getAbsolutePath();
    }

    /**
     * Paths on external storage go through DocumentFileUtils, which creates the target folder
     * first; other paths use java.io in saveDirectory. The item is treated as a folder, and only
     * its children are written.
     */
    public void copyItem(Device item, Handler handler, String path, Context context) {
        if (Utils.isExternalStorage(path)) {
            File file;
            try {
                file = resolveEntry(new File(path), item.getName());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return;
            }
            DocumentFileUtils.findDocumentFile(context, file, true);
            extractDirectory(item, handler, context, file);
        }
    	else {
	        saveDirectory(item, handler, path);
        }
    }

    /**
     * Writes one item's content to path through a new buffered file stream.
     */
    public void copyItemToFile(Device item, Handler handler, File path) throws IOException {
        BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(path));
        writeItem(item, handler, bufferedOutputStream);
    }

    /**
     * Precondition: getRoot has already detected a file system, because both the reader and
     * fileSystemType come from detection.
     */
    public void writeItem(Device item, Handler handler, OutputStream outputStream) throws IOException {
        active = true;
        switch (fileSystemType) {
            case UDF:
                udfReader.extract(item, handler, outputStream, drive);
                break;
            case ISO9660:
                iso9660Reader.writeFile(item, handler, outputStream, drive);
                break;
        }
    }

    /**
     * Below API 30, external storage paths use DocumentFileUtils; from API 30, or for any other
     * path, a plain buffered file stream is used.
     */
    public void copyItemToPath(Device item, Handler handler, String path, Context context) throws IOException {
        active = true;
        File file = resolveEntry(new File(path), item.getName());
        OutputStream outputStream;
        if(Utils.isExternalStorage(path) && (Build.VERSION.SDK_INT < 30))
            outputStream = DocumentFileUtils.openOutputStream(context, file);
        else
            outputStream = new BufferedOutputStream(new FileOutputStream(file));
        writeItem(item, handler, outputStream);
    }

    public CommandService getDrive() {
        return drive;
    }

    /**
     * Takes a path like '/0/2.mp3': the first char and the extension are cut, leaving '0/2', and
     * each number indexes the current children list, giving root.children[0].children[2].
     * Positions include the '..' entry at index 0. A non-numeric part throws
     * NumberFormatException, and an out-of-range one throws IndexOutOfBoundsException.
     */
    public synchronized Device findItemByIndexPath(String itemIndex) {
        itemIndex = itemIndex.substring(1, itemIndex.lastIndexOf("."));
        Device dev = null;
        ArrayList<Device> tracks = getRoot().children;
        String[] indexes = itemIndex.split("/");
        for(int i = 0; i < indexes.length; i++) {
            int index = Integer.parseInt(indexes[i]);
            dev = tracks.get(index);
            tracks = dev.children;
        }
        return dev;
    }

    /**
     * Skips the first three parts of the split path; for '/a/b/c/d' that is '', 'a' and 'b', so
     * the walk matches 'c' and then 'd'. Returns null at the first part with no matching child.
     */
    public synchronized Device getItemByPath(String relativePath) {
        Device dir = getRoot();
        String[] parts =  relativePath.split("/");
        for(int i=3; i<parts.length; i++) {
            dir = findChild(parts[i], dir);
            if(dir==null) return null;
        }
        return dir;
    }

    /**
     * Defers to udfReader whenever one exists, and any detection creates one; before detection
     * this is 0.
     */
    public int getPartitionOffset() {
        if(udfReader != null) return udfReader.getPartitionOffset();
        return 0;
    }

    /**
     * Detects and caches the tree on first use; if detection finds no volume, root stays null and
     * the next call probes again.
     */
    public Device getRoot(){
        if (root == null) {
            if(drive != null) {
                root = detectFileSystem();
                if(root != null) addParentEntries(root);
            }
        }
        return root;
    }
}
