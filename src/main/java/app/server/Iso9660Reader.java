package app.server;

import android.os.Handler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import drive.atapi.CommandService;
import kr.co.obbelix.disclink.platinum.HLDS;

import iso9660.DirectoryRecord;
import iso9660.IsoUtil;
import iso9660.VolumeDescriptor;
import filesystem.Device;
import filesystem.Iso9660Node;
import filesystem.DiscRoot;

/**
 * Reads an ISO 9660 volume, using Joliet names when a supplementary descriptor declares them.
 * joliet keeps the result of the last readVolume.
 */
public class Iso9660Reader {
    CommandService drive;
    boolean joliet = false;

    public Iso9660Reader(CommandService drive){
        this.drive = drive;
    }

    // Read the directory entries of the given directory
    private void readDirectory(Device dir, boolean ucs2Names) {

        // Reads getSize() bytes from getSector() and adds one node per record, recursing into
        // subdirectories. The subdirectory is read before its size is grown, so the read uses the
        // extent length.
        int dirSize = (int) dir.getSize();
        byte[] buf = new byte[dirSize];
        DiscExplorer.readSectors(dir.getSector(), buf, drive);

        ByteBuffer buffer = ByteBuffer.allocate(buf.length);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.put(buf);
        ((Buffer)buffer).flip();
        int marker = 0;

        // The first record is for "." and second for ".."
        // First physical directory record for root folder contains the root folder name => Jump over the first two records.
        for (int i = 0; i < 2; i++) {
            DirectoryRecord dr = new DirectoryRecord(buffer, marker);
            marker += dr.length;
        }

        while (marker < dir.getSize()) {
            DirectoryRecord dr = new DirectoryRecord(buffer, marker);

            // If file identifier length recorded in directory record is greater than what spec mentions (206 bytes), then we probably have a corrupt file system.
            if (dr.identifierLength > 206) {
                HLDS.log("ISO9660Explorer", "Error: Directory record file identifier is too large:" + dr.identifierLength + " bytes");
                return;
            }

            // If read 00s instead of a directory record
            // (Beware of the padding zone, that is than max 2048bytes since not multiple of 2048.)
            if (dr.length == 0) {
                // Example: marker 2000 gives padding 48, so the marker skips to 2048. Marker 1800
                // gives 248, and reading stops.
                int padding = 2048 - (marker % 2048);

                // A zero record with this much room left in the sector is not padding: Break.
                if (padding >= 196) {
                    break;
                }

                marker += padding; // skip padding zone and go to next sector

                // If place after padding zone is the end of directory: Break.
                if (marker > dir.getSize() - 32) {
                    break;
                }

                // Try again new marker.
                dr = new DirectoryRecord(buffer, marker);

                // Quit the dir reading if still read 00s
                if (dr.length == 0) {
                    break;
                }
            }

            // Keeps only the low eight bits of the length, so 0xB0 counts as 176.
            marker += dr.length & 0xFF;

            // sometimes the last entries are filled with zeros this can be a padding so search again for a new entry starting at the next sector
            int rest = 2048 - (marker % 2048);
            // if the rest of the sector can't have valid content skip it
            if(rest < 32) {
                marker += rest;
            }
            String name;
            if (ucs2Names) {
                name = DiscExplorer.decodeUcs2(dr.identifier, dr.identifierLength & 0xFF);
            } else {
                name = new String(dr.identifier);
            }
            Iso9660Node child = new Iso9660Node();
            child.setName(name);
            child.setSector(IsoUtil.parseBothEndian(dr.extent));
            child.setSize(IsoUtil.parseBothEndian(dr.dataLength));
            child.setFlags(dr.flags);

            // After sorting, a directory's size becomes its extent length plus the sizes of all
            // its children, counted recursively.
            if ((dr.flags & 0x02) > 0) {
                readDirectory(child, ucs2Names);
                DiscExplorer.sortItems(child.children);
                for(Device grandChild : child.children) {
                    child.setSize(child.getSize() + grandChild.getSize());
                }
            } else {
                if(name.length() > 0) {
                    // Only a ";1" suffix is removed, for example "README.TXT;1" becomes
                    // "README.TXT". Directory names are kept as read.
                    if (name.length() > 1 && name.charAt(name.length() - 2) == ';' && name.charAt(name.length() - 1) == '1') {
                        name = name.substring(0, name.length() - 2);
                    } else {
                        name = name.substring(0, name.length());
                    }
                    child.setName(name);
                }
            }
            child.parent = dir;
            dir.children.add(child);
        }
    }

    /**
     * Copies the file in 16-sector chunks, then one shorter chunk. Example: 70000 bytes is 35
     * sectors: two chunks of 16, then 3 from sector 32, trimmed to 70000 bytes. Size 0 writes
     * nothing. The stream is always closed, and any failure is rethrown.
     */
    public void writeFile(Device file, Handler handler, OutputStream outputStream, CommandService drive) throws IOException {
        ByteBuffer byteBuffer = ByteBuffer.allocate(32768);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        int numSectors = (int) Math.ceil(file.getSize() / 2048.0);
        int moduloSectors = numSectors % 16;
        int baseSector = file.getSector();
        long imageSize = file.getSize();
        try {
            for (int startBlock = 0; startBlock < numSectors - moduloSectors; startBlock += 16) {
                DiscExplorer.writeSectors(baseSector, startBlock, 16, handler, outputStream, drive, imageSize);
            }
            if (moduloSectors > 0) { // Copy the rest if there are any left
                DiscExplorer.writeSectors(baseSector, numSectors - moduloSectors, moduloSectors, handler, outputStream, drive, imageSize);
            }
            outputStream.flush();
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isValidVolume() {
        byte[] buf = new byte[2048];
        // Sector 16 must hold a type 1, version 1, structure version 1 descriptor with the id
        // "CD001".
        DiscExplorer.readSectors(16, buf, drive);
        VolumeDescriptor vd = new VolumeDescriptor(buf);
        if (vd.type != 1) {
            HLDS.log("ISO9660Explorer", " Error: Primary volume decsriptor not found at sector 16.");
        } else {
            if (vd.version != 1) {
                HLDS.log("ISO9660Explorer", "Error: Bad primary volume descriptor version.");
            } else {
                if (vd.structureVersion != 1) {
                    HLDS.log("ISO9660Explorer", "Error: Bad primary volume descriptor structure version.");
                } else {
                    return new String(vd.standardId).equals("CD001");
                }
            }
        }
        return false;
    }

    public Device readVolume(){

        byte[] buf = new byte[2048];

        // Go through the volume descriptor set.
        VolumeDescriptor vde = null;
        VolumeDescriptor vd = null;
        // Scans sectors 17 to 115 and stops at a type 255 descriptor or at the first Joliet one.
        // vde is then the descriptor where the scan stopped.
        for (int i = 0; i < 99; i++) {
            DiscExplorer.readSectors(16 + (i + 1), buf, drive);
            vde = new VolumeDescriptor(buf);
            if ((vde.type & 0xFF) == 255) // End of set marker
            {
                break;
            } else if (vde.type == 1) {
                joliet = false;
            }

            if (vde.type == 2) {
                if (vde.escapeSequences[0] == 0x25 && vde.escapeSequences[1] == 0x2F) {
                    byte character = vde.escapeSequences[2];
                    if (character == 0x45 || // UCS-2 Level 3
                            character == 0x43 || // UCS-2 Level 2
                            character == 0x40) // UCS-2 Level 1
                    {
                        HLDS.log("ISO9660Explorer", "Found Joliet file system extension.");
                        joliet = true;
                        break; //Go with this one, forget the rest.
                    }
                }
            }
        }

        // We choose to use supplementary volume descriptor (which enables the long
        // file names - Joliet extensions) or primary volume descriptor
        int rootExtent;
        int rootSize;
        if (joliet) {
            rootExtent = IsoUtil.parseBothEndian(vde.rootRecord.extent);
            rootSize = IsoUtil.parseBothEndian(vde.rootRecord.dataLength);
        } else {
            // Without Joliet, the primary descriptor at sector 16 is read again for the root
            // record.
            DiscExplorer.readSectors(16, buf, drive);
            vd = new VolumeDescriptor(buf);
            rootExtent = IsoUtil.parseBothEndian(vd.rootRecord.extent);
            rootSize = IsoUtil.parseBothEndian(vd.rootRecord.dataLength);
        }
        DiscRoot rootD = new DiscRoot();
        rootD.setRootSector(rootExtent);
        rootD.setRootSize(rootSize);
        String volumeId;
        if (joliet) {
            // The Joliet id is decoded over the whole field, and decodeUcs2 trims it.
            volumeId = DiscExplorer.decodeUcs2(vde.volumeId, vde.volumeId.length);
        } else {
            volumeId = new String(vd.volumeId).trim();
        }
        rootD.setName(volumeId);
        readDirectory(rootD, joliet);
        // Only the root is sorted here; readDirectory already sorted each subdirectory.
        DiscExplorer.sortItems(rootD.children);
        return rootD;
    }
}
