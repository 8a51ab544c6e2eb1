/*
 * Reads a UDF file system from an optical drive through a CommandService, builds a tree of
 * FileNode objects and copies file contents to output streams. hasUdfVolume checks the volume
 * recognition area. readRoot follows the anchor at sector 256 through the volume descriptor
 * sequence and keeps the partition descriptor; for a virtual partition it also loads the
 * allocation table from the last recorded sector. It then reads the file set descriptor and the
 * root directory. Directory loading recurses between parseFileEntries and loadFileData. The
 * partition and virtualTable fields are shared, so readRoot must run before sectorOf, the load
 * methods or extract are used.
 */
package app.server;

import android.os.Handler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

import kr.co.obbelix.disclink.platinum.HLDS;

import drive.atapi.CommandResult;
import drive.atapi.CommandService;

import filesystem.Device;
import filesystem.FileNode;
import filesystem.DiscRoot;

import udf.AnchorVolumeDescriptorPointer;
import udf.Extent;
import udf.FileIdentifierEntry;
import udf.LogicalVolumeIntegrityDescriptor;
import udf.ImplUseVolumeDescriptor;
import udf.UnallocatedSpaceDescriptor;
import udf.FileSetDescriptor;
import udf.LogicalVolumeDescriptor;
import udf.PrimaryVolumeDescriptor;
import udf.PartitionDescriptor;
import udf.TerminatingDescriptor;
import udf.VolumeStructureDescriptor;
import udf.FileEntryReader;

public class UdfExplorer
{
	/**
	 * Set by readRoot from the accepted partition descriptor. Its start is added to every
	 * partition-relative block, and reads that use it dereference it, so it must be non-null
	 * first.
	 */
	private PartitionDescriptor partition = null;
	/**
	 * Set only by findLastSector. When non-null, sectorOf maps each block number through it before
	 * adding the partition start.
	 */
	private FileEntryReader virtualTable = null;		// for Logical Block
	/**
	 * Block of the file set descriptor, relative to the partition start: taken from the LVD, or
	 * from entry 0 of the table for a virtual partition.
	 */
	int fileSetLocation = 0;

	/**
	 * Used by the descriptor and directory reads; the extract methods use the drive passed to them
	 * instead.
	 */
	CommandService drive;

	public UdfExplorer(CommandService drive)
	{
		this.drive = drive;
	}

	/**
	 * Scans up to 8 blocks after indexpos for BEA01, then expects NSR02 or NSR03 in the next block
	 * and TEA01 in the one after. Inner steps advance indexpos without undoing it, so after a
	 * partial match the next iteration reads the block after the last one checked. b is
	 * overwritten by each read.
	 */
	private boolean findVolumeRecognition(byte [] b, int indexpos) {
		VolumeStructureDescriptor Vol;

		// Look for the BEA01, NSR02/NSR03, TEA01 sequence within the next 8 blocks
		for(int i =0;i <8; i++) {
			// Pre-increment, so the first block read is the one after indexpos; hasUdfVolume
			// relies on this when it passes 15 to start at block 16.
			indexpos++;

			DiscExplorer.readSectors(indexpos, b, drive);
			Vol = new VolumeStructureDescriptor(b);
			if(matchesId(Vol, "BEA01")) {
				indexpos++;

				DiscExplorer.readSectors(indexpos, b, drive);
				Vol = new VolumeStructureDescriptor(b);
				if(matchesId(Vol, "NSR02") || matchesId(Vol, "NSR03")) {
					indexpos++;
					DiscExplorer.readSectors(indexpos, b, drive);
					Vol = new VolumeStructureDescriptor(b);
					if(matchesId(Vol, "TEA01")) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * True only when both the structure type and the identifier match.
	 */
	private boolean checkIdAt(VolumeStructureDescriptor r, int type, String id) {

		if(r.getStructureType() == type) {
			return matchesId(r, id);
		}

		return false;
	}

	private boolean matchesId(VolumeStructureDescriptor r, String id) {
		byte [] curByte = r.getStandardIdentifier();
		// The whole identifier array must decode to exactly id, so any extra bytes make the
		// comparison fail.
		String check = new String(curByte, 0, curByte.length);
		if(check.equals(id)) return true;
		return false;
	}

	/**
	 * Copies a file stored in extents, 16 sectors per call and then the remainder. Example: an
	 * extent of 70000 bytes is ceil(70000/2048) = 35 sectors; 35 % 16 = 3, limit = 32, so sectors
	 * 0 and 16 are written as two 16-sector chunks, then 3 sectors at offset 32. The stream is
	 * closed in finally, so the caller cannot reuse it.
	 */
	private void extractFiles(FileNode file, Handler ui, OutputStream os, CommandService drive) throws IOException {

		ByteBuffer buffer = ByteBuffer.allocate(0x8000).order(ByteOrder.LITTLE_ENDIAN);

		long sizeInBytes = file.getSize();
		try {
			int sectorsRead;
			for (Extent ex
					: file.fileEntry.getExtents()) {
				int totalSectors = (int)Math.ceil(ex.length / 2048.0);
				// Holds the sectors left over after whole 16-sector chunks, despite its name.
				sectorsRead = totalSectors % 16;

				// Extent locations are partition-relative, so the partition start gives the
				// absolute sector.
				int startSector = ex.location + partition.getStart();

				int limit = totalSectors - sectorsRead;
				for (int i = 0; i < limit; i += 16) {
					DiscExplorer.writeSectors(startSector, i, 16, ui, os, drive, sizeInBytes);
				}

				if (sectorsRead > 0) {
					DiscExplorer.writeSectors(startSector, limit, sectorsRead, ui, os, drive, sizeInBytes);
				}
			}
			os.flush();
		} catch (IOException ex) {
			ex.printStackTrace();
			// Rethrown after logging; the finally block still closes the stream.
			throw ex;
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * Handles data embedded in the file entry (low flag bits equal 3). It writes size bytes from
	 * the data offset of the entry's block, so offset plus size must lie within that block's data,
	 * or the write throws.
	 */
	private void extractContiguous(FileNode file, Handler ui, OutputStream os, CommandService drive) throws IOException {

		ByteBuffer buffer = ByteBuffer.allocate(0x8000).order(ByteOrder.LITTLE_ENDIAN);
		long sizeInBytes = file.getSize();
		try {
			// The data is embedded in the file entry, after its fixed part and extended attributes
			os.write(readEntry(file, drive), file.fileEntry.getDataOffset(), (int) sizeInBytes);
			os.flush();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	/** The block of a file's entry, located through the VAT; a file's embedded data is in it. */
	byte[] readEntry(Device foi, CommandService drive) throws IOException {
		// Reads one block at the translated sector; a failed command becomes an IOException
		// instead of returning partial data.
		CommandResult result = drive.readBlocks(sectorOf(foi), 1);
		if (!result.isSuccess()) {
			throw new IOException("Read of the file entry failed");
		}
		return result.getData();
	}

	/**
	 * Translates a node's logical block to an absolute sector. Example: block 5, a table that maps
	 * 5 to 300, and partition start 1000 give sector 1300. Without a table it is simply 5 + 1000.
	 */
	private int sectorOf(Device foi)
	{
		int logicalBlockNumber = foi.getBlockNumber();
		if (virtualTable != null) {
			logicalBlockNumber = virtualTable.lookup(logicalBlockNumber);

		}

		return logicalBlockNumber + partition.getStart();

	}


	private FileIdentifierEntry parseFileEntry(byte[] buff, int pos)
	{
		// The 38-byte fixed part must fit before offsets 19 and 36 are read.
		if (pos < 0 || pos > buff.length - 38) {
			return null;
		}
		// Length is the fixed part plus the unsigned single-byte lengths at offsets 19 and 36.
		// Example: 12 and 0 give 50 bytes. It returns null if the entry would run past buff, and
		// that null ends the scan in parseFileEntries.
		int entryLength = 38 + (buff[pos+19]&0xff) + (buff[pos+36]&0xff);
		if (entryLength > buff.length - pos) {
			return null;
		}
		byte[] entryData = new byte[entryLength];
		System.arraycopy(buff, pos, entryData, 0, entryData.length);

		return new FileIdentifierEntry(entryData);
	}

	/**
	 * True only when size is between 0 and Integer.MAX_VALUE and the non-empty extents, all
	 * non-negative, sum to at least size. Example: size 5000 with extents 2048 and 4096 (total
	 * 6144) passes. This guards the int casts and array allocations that callers size from it. An
	 * empty list fails even for size 0.
	 */
	private boolean fitsExtents(long size, ArrayList<Extent> extents)
	{
		if (extents == null || extents.isEmpty() || size < 0 || size > Integer.MAX_VALUE) {
			return false;
		}
		long total = 0;
		for (Extent ex : extents) {
			if (ex.length < 0) {
				return false;
			}
			total += ex.length;
		}
		return size <= total;
	}


	/**
	 * Folds byte 7 of the configuration data into one of five codes, 0x09, 0x10, 0x1B, 0x11 or
	 * 0x40, or 0 for any other value; findLastSector branches on these codes.
	 */
	private byte getAccessType() {

		byte accessType = 0;
		CommandResult result = drive.getConfiguration();
		byte[] buf = result.getData();
		byte track_mode = buf[7];

		switch (track_mode) {
			case 0x09:
				accessType = 0x09;
				break;
			case 0x10:
				accessType = 0x10;
				break;

			case 0x1B:
			case 0x2B:
				accessType = 0x1B;
				break;
			case 0x11:
			case 0x15:
			case 0x16:
				accessType = 0x11;
				break;

			case 0x40:
			case 0x41:
			case 0x42:
				accessType = 0x40;
				break;
			default:
				break;
		}
		return accessType;
	}


	/**
	 * Works out the last recorded sector from disc status and track data, then reads that sector
	 * as the table's file entry. It loads the table into virtualTable and returns the table's
	 * entry 0, which readRoot uses as the file set block. It returns 0 when the block read fails.
	 */
	private int findLastSector()
	{
		int lastSector = 0;
		int startSector = 0;
		int endSector = 0;
		int index = 0;


		CommandResult result = drive.readDiscStatus();
		if (result.isSuccess()) {
			byte[] buf = result.getData();
			byte[] tempData = null;

			byte track_mode = getAccessType();

			// The track number comes from byte 6 of the disc status data.
			CommandResult hresult = drive.readTrack((byte) 1, buf[6], 0x20);
			if (hresult.isSuccess())
			{
				tempData = hresult.getData();
				byte[] sbyte = new byte[4];
				byte[] ebyte = new byte[4];

				// Bytes 8–11 hold the start and bytes 12–15 the end; ByteBuffer's default order
				// reads them big-endian.
				System.arraycopy(tempData, 8, sbyte, 0, 4);
				System.arraycopy(tempData, 12, ebyte, 0, 4);

				ByteBuffer byteBuffer = ByteBuffer.allocate(4);
				byteBuffer.put(sbyte);
				byteBuffer.flip();
				startSector = byteBuffer.getInt();

				HLDS.log("UDFExplorer", "lastSector : " + endSector);

				// After getInt the position equals the limit; flip resets the position to 0, so
				// the same 4-byte buffer takes the next value.
				byteBuffer.flip();
				byteBuffer.put(ebyte);
				byteBuffer.flip();
				endSector = byteBuffer.getInt();


				// When the track has a range, the access type picks the rule. Example: end 5000
				// gives 4992 for 0x09 and 4999 for 0x1B or 0x40. 0x11 takes bytes 28–31 as they
				// stand, and any other code gives 0.
				if (startSector < endSector)
				{
					switch (track_mode)
					{
						case 0x09:
							lastSector = endSector - 8;
							break;

						case 0x1B:
							lastSector = endSector - 1;
							break;

						case 0x40:
							lastSector = endSector - 1;
							break;

						case 0x11:
							System.arraycopy(tempData, 28, sbyte, 0, 4);
							byteBuffer = ByteBuffer.allocate(4);
							byteBuffer.put(sbyte);
							byteBuffer.flip();
							lastSector = byteBuffer.getInt();
							break;

						default:
							lastSector = 0;
							break;

					}

				} else {
					// With both values zero, bytes 24–27 minus one are used.
					if ((startSector == 0) && (endSector == 0)) {
						System.arraycopy(tempData, 24, ebyte, 0, 4);
						byteBuffer = ByteBuffer.allocate(4);
						byteBuffer.put(ebyte);
						byteBuffer.flip();
						lastSector = byteBuffer.getInt() - 1;

					} else if (startSector == endSector) {

						// buf[6] is a signed byte; only values above 1 leave a previous track to
						// read.
						index = buf[6];
						if (index > 1) {
							// Use the previous track when this one is empty
							CommandResult hhresult = drive.readTrack((byte) 1, index - 1, 0x20);

							if (hhresult.isSuccess()) {
								tempData = hhresult.getData();
								sbyte = new byte[4];
								ebyte = new byte[4];

								System.arraycopy(tempData, 8, ebyte, 0, 4);
								byteBuffer = ByteBuffer.allocate(4);
								byteBuffer.put(ebyte);
								byteBuffer.flip();
								endSector = byteBuffer.getInt();

								System.arraycopy(tempData, 24, sbyte, 0, 4);
								byteBuffer.flip();
								byteBuffer.put(sbyte);
								byteBuffer.flip();
								startSector = byteBuffer.getInt();

								HLDS.log("UDFExplorer", "lastSector e : " + startSector);
								// Despite their names, endSector holds bytes 8–11 and startSector
								// bytes 24–27 of the previous track. Example: 1000 + 200 − 1 =
								// 1199.
								lastSector = startSector + endSector - 1;

								HLDS.log("UDFExplorer", "lastSector : " + lastSector);

							}
						}
					} else if (track_mode == 0x10) {
						// For access type 0x10 with a zero end, bytes 28–31 are used as they
						// stand.
						if (endSector == 0) {
							System.arraycopy(tempData, 28, ebyte, 0, 4);
							byteBuffer = ByteBuffer.allocate(4);
							byteBuffer.put(ebyte);
							byteBuffer.flip();
							lastSector = byteBuffer.getInt();
						}
					}
				}
			}

		}

		// The last sector holds the virtual allocation table ICB
		CommandResult sresult = drive.readBlocks(lastSector, 1);
		// On a failed read the result is 0 and virtualTable keeps its previous value.
		if (sresult.isSuccess())
		{
			byte[] data = sresult.getData();

			// Assigned before the checks below, so sectorOf translates through this table from now
			// on.
			virtualTable = new FileEntryReader();
			virtualTable.parse(data);

			// Only file type 0 or −8 (0xF8 as a signed byte) with flags 0 causes the table body to
			// be read and passed to update. The whole size is read from the first extent's
			// location onward.
			if ((virtualTable.getIcbTag().fileType == 0 && virtualTable.getIcbTag().icbFlags == 0)
					|| (virtualTable.getIcbTag().fileType == -8 && virtualTable.getIcbTag().icbFlags == 0)) {
				ArrayList<Extent> extents = virtualTable.getExtents();
				long vatSize = virtualTable.getSize();
				if (fitsExtents(vatSize, extents)) {
					data = new byte[(int) vatSize];
					int location = partition.getStart() + extents.get(0).location;
					DiscExplorer.readSectors(location, data, drive);
					virtualTable.update(data);
				}
			}

			// Entry 0 of the table becomes the return value.
			lastSector = virtualTable.lookup(0);
		} else {
			lastSector = 0;
		}

		return lastSector;
	}


	/**
	 * Reads a directory's entry block, stores the reader on the node, gathers its identifier
	 * stream and hands it to parseFileEntries, which recurses back here for subdirectories. A
	 * failed parse or a size that fails fitsExtents leaves the node with no children.
	 */
	private void loadFileData(Device foi)
	{
		int sector = sectorOf(foi);
		byte[] data = new byte[2048];

		// Read the 2048-byte ICB block
		DiscExplorer.readSectors(sector, data, drive);

		FileEntryReader reader = new FileEntryReader();
		if (reader.parse(data)) {
			FileNode file = (FileNode) foi;
			file.fileEntry = reader;

			// Low flag bits equal to 3 mean the entries are embedded in this block; any other
			// value is treated as extent-based.
			if ((reader.getIcbTag().icbFlags & 0x07) != 0x03) {
				ArrayList<Extent> extents = reader.getExtents();
				long size = reader.getSize();
				if (!fitsExtents(size, extents)) {
					return;
				}
				data = new byte[(int) size];
				long offset = 0;
				int index = 0;
				// Concatenate all extents of the directory
				while (size > offset && index < extents.size()) {
					int location = partition.getStart() + extents.get(index).location;
					int len = extents.get(index).length;
					byte[] chunk = new byte[len];
					DiscExplorer.readSectors(location, chunk, drive);
					System.arraycopy(chunk, 0, data, (int) offset, (int) Math.min(len, size - offset));
					offset += len;
					index++;
				}

				// The scan starts 40 bytes plus this node's own identifier implementation-use
				// length into the stream and ends at the recorded size.
				parseFileEntries(data, file.entry.getImplUseLength() + 40, (int) reader.getSize(), file);
			} else {
				// Embedded entries start 40 bytes past the data offset and end at the data offset
				// plus size, within this 2048-byte block.
				parseFileEntries(data, reader.getDataOffset() + 40, reader.getDataOffset() + (int) reader.getSize(), file);
			}
		}
	}


	/**
	 * Like loadFileData, but reads the whole directory from the first extent's location alone and
	 * keeps the stream's first identifier as root.entry before scanning past it.
	 */
	private void loadRootDirectory(DiscRoot root)
	{
		int sector = sectorOf(root);
		byte[] data = new byte[2048];

		DiscExplorer.readSectors(sector, data, drive);

		FileEntryReader reader = new FileEntryReader();
		if (reader.parse(data)) {
			root.fileEntry = reader;
			if ((reader.getIcbTag().icbFlags & 0x07) != 0x03) {
				ArrayList<Extent> extents = reader.getExtents();
				long size = reader.getSize();
				if (!fitsExtents(size, extents)) {
					return;
				}
				data = new byte[(int) size];
				int location = partition.getStart() + extents.get(0).location;
				DiscExplorer.readSectors(location, data, drive);

				// Parse subdirectories and files
				root.entry = parseFileEntry(data, 0);
				if (root.entry == null) {
					return;
				}
				parseFileEntries(data, root.entry.getImplUseLength() + 40, (int) reader.getSize(), root);
			} else {
				root.entry = parseFileEntry(data, (int) reader.getDataOffset());
				if (root.entry == null) {
					return;
				}
				parseFileEntries(data, reader.getDataOffset() + 40, (int) reader.getDataOffset() + (int) reader.getSize(), root);
			}
		}
	}

	/**
	 * Reads sector 256 and accepts it only with tag identifier 2. Any other tag returns null,
	 * which makes readRoot return null.
	 */
	private AnchorVolumeDescriptorPointer readAnchor() {

		byte [] dataBuff = new byte[0x200];
		DiscExplorer.readSectors(0x100, dataBuff, drive);
		AnchorVolumeDescriptorPointer AncVolDescriptor = new AnchorVolumeDescriptorPointer(dataBuff);

		if (AncVolDescriptor.getIdentifier() == 2) {
			Extent main = AncVolDescriptor.getFirstExtent();
			Extent rsv = AncVolDescriptor.getSecondExtent();
			HLDS.log("UDFExplorer", "main length : " + main.length + " main location : " + main.location);
			HLDS.log("UDFExplorer", "rsv length : " + rsv.length + " rsv location : " + rsv.location);

		} else {
			HLDS.log("UDFExplorer","FAIL IN AVDP");
			return null;
		}

		return AncVolDescriptor;

	}

	/**
	 * Reads the first block of the integrity extent named by the LVD, using its location as an
	 * absolute sector. It accepts only tag 9.
	 */
	private boolean checkLvid(LogicalVolumeDescriptor lvd)
	{
		int lvidLoc = lvd.getExtent().location;
		byte [] buffer = new byte[0x86];

		DiscExplorer.readSectors(lvidLoc, buffer, drive);
		LogicalVolumeIntegrityDescriptor lvid = new LogicalVolumeIntegrityDescriptor(buffer);

		// check LVID
		if (lvid.getTagIdentifier() == 9) {
			HLDS.log("UDFExplorer", "lvid.numOfPartitions : " +  lvid.getNumberOfPartitions());
			HLDS.log("UDFExplorer", "lvid.lengthOfImeUse : " +  lvid.getImplementationUseLength());
			HLDS.log("UDFExplorer", "lvid.sizeTable : " +  lvid.getSizeTable());
			HLDS.log("UDFExplorer", "lvid.impUse.numFiles : " + lvid.getImplementationUse().fileCount);
			HLDS.log("UDFExplorer", "lvid.impUse.numDirs : " + lvid.getImplementationUse().directoryCount);

			return true;
		} else {
			HLDS.log("UDFExplorer","FAIL IN LVID");
			return false;
		}

	}

	/**
	 * A sequence number above 0 is accepted; false ends readRoot's descriptor loop.
	 */
	private boolean readImpUseDescriptor(byte[] buffer) {
		// ImplUseVolumeDescriptor Parsing
		ImplUseVolumeDescriptor iuvd = new ImplUseVolumeDescriptor(buffer);

		if (iuvd.getSequenceNumber() > 0) {
			HLDS.log("UDFExplorer", "iuvd,impIdent.identSuffix[0] : "+iuvd.getIdentifierSuffix()[0]);
			HLDS.log("UDFExplorer", "iuvd,impIdent.identSuffix[1] : "+iuvd.getIdentifierSuffix()[1]);
			return true;
		} else {
			HLDS.log("UDFExplorer","FAIL IN VDS : IUVD");
			return false;
		}
	}

	/**
	 * A number above 0 is accepted; null stops readRoot's loop and makes it return null.
	 */
	private LogicalVolumeDescriptor parseLogicalVolume(byte[] buffer) {
		// LVD Parsing
		LogicalVolumeDescriptor lvd = new LogicalVolumeDescriptor(buffer);

		if (lvd.getNumber() > 0) {
			HLDS.log("UDFExplorer","lvd.logicalVolContentsUse.extLenth : " + lvd.getPartitionTable().extentLength);
			HLDS.log("UDFExplorer","lvd.logicalVolContentsUse.extLocation.logicalBlockNum : " + lvd.getPartitionTable().extentLocation.partitionReference);
			HLDS.log("UDFExplorer","lvd.integritySeqExt.extLength : " + lvd.getExtent().length);
			HLDS.log("UDFExplorer","lvd.integritySeqExt.extLocation : " + lvd.getExtent().location);

			return lvd;
		} else {
			HLDS.log("UDFExplorer","FAIL IN VDS : LVD");
			return null;
		}
	}

	/**
	 * A number above 0 is accepted; null stops readRoot's loop and makes it return null.
	 */
	private PartitionDescriptor parsePartitionDescriptor(byte[] buffer) {
		// Parsing PD Buffer
		PartitionDescriptor pd = new PartitionDescriptor(buffer);

		// Print pd
		if (pd.getNumber() > 0) {
			HLDS.log("UDFExplorer", "pd.partitionStartingLocation : " + pd.getStart());
			HLDS.log("UDFExplorer", "pd.partitionLength : " + pd.getLength());
		} else {
			HLDS.log("UDFExplorer","FAIL IN VDS : PD");
			return null;
		}

		return pd;
	}

	/**
	 * Returns the sequence number; readRoot keeps scanning whatever it is.
	 */
	private int readPrimaryVolume(byte[] buffer) {
		// Primary Volume Descriptor Parsing
		PrimaryVolumeDescriptor pvd = new PrimaryVolumeDescriptor(buffer);

		return pvd.getSequenceNumber();
	}

	/**
	 * Always true, so the loop in readRoot ends on the descriptor type check instead.
	 */
	private boolean readTerminatingVolume(byte[] buffer) {
		// Terminating Volume Parsing
		TerminatingDescriptor tvd = new TerminatingDescriptor(buffer);

		return true;	// success -> continue.
	}

	/**
	 * Returns false for a sequence number of 0 or below, which stops readRoot's loop.
	 */
	private boolean checkUnallocatedSpace(byte[] buffer) {
		// Unallocated Space Descriptor Parsing
		UnallocatedSpaceDescriptor usd = new UnallocatedSpaceDescriptor(buffer);

		if (usd.getSequenceNumber() > 0) {
			return true;
		} else {
			HLDS.log("UDFExplorer","FAIL IN VDS : USD");
			return false;
		}
	}


	// PUBLIC

	public void extract(Device foi, Handler ui, OutputStream os, CommandService drive) throws IOException
	{
		// The node must be a FileNode whose fileEntry was loaded by loadFileEntry or loadFileData.
		// Both branches close os.
		FileNode curFile = (FileNode)foi;

		if ((curFile.fileEntry.getIcbTag().icbFlags & 0x07) != 0x03) {
			extractFiles(curFile, ui, os, drive);
		}
		else {
			extractContiguous(curFile, ui, os, drive);
		}
	}

	/**
	 * Returns 0 before readRoot has set the partition, or when its descriptor was rejected.
	 */
	public int getPartitionOffset() {

		if(partition != null) {
			return partition.getStart();
		} else {
			return 0;
		}
	}


	/**
	 * Reads block 16. If it is not a type-1 CD001 descriptor, the search for BEA01/NSR/TEA01
	 * starts at block 16 itself. Otherwise it first walks past the consecutive CD001 descriptors.
	 */
	public boolean hasUdfVolume() {

		int indexPos = 0x10;
		byte [] dataBuff = new byte[2048];
		DiscExplorer.readSectors(indexPos, dataBuff, drive);
		VolumeStructureDescriptor Vol = new VolumeStructureDescriptor(dataBuff);

		/* Read block 16 and check to see if checkIdAt(b, 0x01, "CD001") returns true. */
		if(checkIdAt(Vol, 0x01, "CD001") == false) {
			return findVolumeRecognition(dataBuff, indexPos - 1);

		} else {
			/* Go through the blocks until matchesId(b, "CD001") returns false or the terminator is reached. */
			indexPos = indexPos + 1;
			DiscExplorer.readSectors(indexPos, dataBuff, drive);
			Vol = new VolumeStructureDescriptor(dataBuff);

			// Type −1 is 0xFF as a signed byte. The loop stops at the first block that lacks CD001
			// or has that type, and the search starts after it.
			while(matchesId(Vol, "CD001") == true && Vol.getStructureType() != -1) {
				indexPos = indexPos + 1;
				DiscExplorer.readSectors(indexPos, dataBuff, drive);
				Vol = new VolumeStructureDescriptor(dataBuff);
			}

			/* Then look for the UDF volume recognition sequence after that block. */
			return findVolumeRecognition(dataBuff, indexPos);
		}
	}


	/**
	 * Walks identifier entries from position up to the smaller of limit and buff.length. It adds a
	 * node for each entry with a non-empty identifier, sets its parent and appends it to
	 * holder.children. Directories are loaded recursively through loadFileData.
	 */
	public void parseFileEntries(byte[] buff, int position, int limit, FileNode holder)
	{
		int end = Math.min(limit, buff.length);
		for (int pos = position; pos < end; ) {

			FileIdentifierEntry entry = parseFileEntry(buff, pos);
			if (entry == null) {
				break;
			}
			// Entries with a zero-length identifier get no node but are still stepped over.
			if ((entry.getFileIdLength()&0xff) > 0) {
				FileNode curFile = new FileNode();
				curFile.entry = entry;

				// Nodes that isFile reports as files only get their entry block parsed; all others
				// are read as directories.
				if(curFile.isFile()) {
					loadFileEntry(curFile);
				} else {
					loadFileData(curFile);

					DiscExplorer.sortItems(curFile.children);
					for ( Device child : curFile.children ) {
						// A directory's size is the sum of its children's sizes, and nested
						// directories already include their own children.
						curFile.size += child.getSize();
					}
				}
				curFile.parent = holder;
				holder.children.add(curFile);
			}
			// Must match the length counted in parseFileEntry, or the scan loses its place in the
			// stream.
			int entryLength = 38
					+ (entry.getFileIdLength()&0xff)
					+ (entry.getImplUseLength()&0xff);
			// Entries are aligned to 4 bytes
			int padding = (4 - entryLength % 4) % 4;

			// Example: 38 + 12 + 0 = 50, padding (4 − 2) % 4 = 2, so the next entry starts 52
			// bytes later.
			pos += (entryLength + padding);
		}

		return;
	}

	/**
	 * Reads the node's 2048-byte entry block and stores the reader as its fileEntry whatever parse
	 * returns; extract later uses its flags, extents and size.
	 */
	public void loadFileEntry(FileNode curFile)
	{
		int sector = sectorOf(curFile);
		byte[] data = new byte[2048];

		// Read the 2048-byte ICB block
		DiscExplorer.readSectors(sector, data, drive);

		FileEntryReader reader = new FileEntryReader();
		reader.parse(data);
		curFile.fileEntry = reader;
	}


	/**
	 * Walks the descriptor sequence from the anchor's main extent until a terminating descriptor
	 * or a rejected one. It needs both a partition and an LVD, finds the file set block, checks
	 * the LVID, reads the file set descriptor, and builds and loads the root.
	 */
	public Device readRoot()
	{
		// read AVDP at sector 256 (0x100)
		AnchorVolumeDescriptorPointer avdp = readAnchor();
		if (avdp == null) return null;
		DiscRoot root = null;
		LogicalVolumeDescriptor lvd = null;

		byte [] dataBuff = new byte[2048];
		int indexPos = 0x00;
		boolean isRunning = true;

		char descType = 0;

		while(1==1) {
			if(isRunning == false) break;
			// Each pass reads the next block after the main extent's location.
			DiscExplorer.readSectors(indexPos + avdp.getFirstExtent().location, dataBuff, drive);

			// The type is the little-endian 16-bit tag at bytes 0–1; for example, bytes 05 00 give
			// 5.
			descType = ByteBuffer.wrap(dataBuff, 0x00, 0x02).order(ByteOrder.LITTLE_ENDIAN).getChar();

			switch(descType) {
				case 0x05 :
					// A later partition descriptor replaces an earlier one.
					partition = parsePartitionDescriptor(dataBuff);
					if(partition == null) isRunning = false;
					break;

				case 0x06 :
					lvd = parseLogicalVolume(dataBuff);
					if(lvd == null) isRunning = false;
					break;

				case 0x07 :
					isRunning = checkUnallocatedSpace(dataBuff);
					break;

				case 0x04 :
					isRunning = readImpUseDescriptor(dataBuff);
					break;

				case 0x08 :
					isRunning = readTerminatingVolume(dataBuff);
					break;

				case 0x01 :
					readPrimaryVolume(dataBuff);
					break;

				default:
					// other descriptors are skipped
					break;
			}

			indexPos++;
			// Only type 8 or a failed check ends the loop; unknown types keep it running.
			if(descType == 0x08 || isRunning == false) isRunning = false;
		}
		if (partition == null || lvd == null) {
			return null;
		}

		// Block of the file set descriptor; a virtual partition takes it from the VAT
		fileSetLocation = lvd.getPartitionTable().extentLocation.partitionReference;

		// Only the exact trimmed text for a virtual partition replaces the block, taking it from
		// the table and setting virtualTable as a side effect.
		if (lvd.getImplUse() != null) {
			String accessType = new String(lvd.getImplUse()).trim();
			if (accessType.equals("*UDF Virtual Partition")) {
				fileSetLocation = findLastSector();

			}
			else if (accessType.equals("*UDF Sparable Partition")) {

			}

		}

		// The integrity descriptor must carry tag 9, or no root is returned.
		if (!checkLvid(lvd)) {
			return null;
		}


		// Read the File Set Descriptor at the start of the partition
		byte[] data = new byte[512];
		// The block is partition-relative, so the partition start is added to it.
		DiscExplorer.readSectors(partition.getStart() + fileSetLocation, data, drive);
		FileSetDescriptor fsd = new FileSetDescriptor(data);
		// Tag 0x100 only gates the logging; the root is built either way.
		if (fsd.getTagIdentifier() == 0x100) {
			HLDS.log("UDFExplorer", "fsd.rootDirectoryICB.extLength : " + fsd.getRootDirectoryIcb().extentLength);
			HLDS.log("UDFExplorer", "fsd.rootDirectoryICB.extLocatoin.logicalBlockNumber : " + fsd.getRootDirectoryIcb().extentLocation.partitionReference);
			HLDS.log("UDFExplorer", "fsd.logicalVolIdent : " + fsd.getVolumeIdentifier());
		}

		// The root directory starting location can now be retrieved:
		root = new DiscRoot();
		// Stored as a block number, which sectorOf later translates.
		root.setRootLocation(fsd.getRootDirectoryIcb().extentLocation.partitionReference);
		String name = fsd.getVolumeIdentifier();
		// An empty volume identifier falls back to a fixed default name.
		root.setName(name.length() == 0 ? "DiscLink" : name);

		// Once the root is loaded, subdirectories and files can be read recursively:
		loadRootDirectory(root);
		// The top level is sorted here; subdirectories are sorted in parseFileEntries.
		DiscExplorer.sortItems(root.children);

		return root;
	}

}
