/*
 * Streams a file, or a whole disc, from the drive by reading raw 2048-byte blocks into a 32 KB
 * buffer and copying the requested bytes out. open sets the source and resets position and mark;
 * each read clamps the request to the bytes left, the caller's array and the buffer, then
 * dispatches on DiscExplorer.fileSystemType and the source type to a location-relative,
 * absolute-block or UDF reader, and advances position by what that reader returned. skip, mark and
 * reset only move the position counter, so no drive access happens until the next read. A single
 * read returns at most 32768 bytes, and UDF extent reads stop at the extent's end, so callers must
 * loop.
 */
package app.server;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import kr.co.obbelix.disclink.platinum.HLDS;

import drive.atapi.CommandResult;

import udf.Extent;

import filesystem.Device;
import filesystem.DeviceVariant;
import filesystem.FileNode;

public class DiscImageInputStream extends BaseInputStream
{
	/**
	 * Saved by mark and restored by reset; the readlimit argument places no bound on it.
	 */
	protected long markPosition;
	protected long position;
	protected long length;
	/**
	 * Its capacity caps every read at 16 blocks of 2048 bytes.
	 */
	ByteBuffer sectorBuffer = ByteBuffer.allocate(32768);
	Device source;
	DiscExplorer disc;

	public DiscImageInputStream(DiscExplorer disc)
	{
		this.disc = disc;
	}

	private synchronized int readIso9660(byte[] b, int off, int within) throws IOException
	{
		HLDS.log("Stream", "readISO9660 offset : " + off + " length : " + within);
		int remain = 0;
		int localOffset = 0;
		int length = 0;

		// Splits the stream position into a block index and a byte offset inside that block, e.g.
		// position 5000 gives block 2 and offset 904.
		int lbn = (int) (position / 2048L);
		localOffset = (int) (position - (long) lbn * 2048);
		// Capping at capacity minus the offset keeps the fetched blocks inside the 32 KB buffer;
		// with offset 904 at most 31864 bytes are returned, ending exactly at the 16th block.
		remain = Math.min(within, sectorBuffer.capacity() - localOffset);
		length = remain;

		// The block count rounds up, e.g. (904 + 31864 + 2047) / 2048 = 16, and the address is
		// relative to the source's location.
		CommandResult res = disc.getDrive().readBlocks(source.getLocation() + lbn, (localOffset + length + 2047) / 2048);
		int bufferOffset = sectorBuffer.arrayOffset();

		if (res.isSuccess())
		{
			((Buffer) sectorBuffer).clear();
			sectorBuffer.put(res.getData());
			sectorBuffer.order(ByteOrder.BIG_ENDIAN);
			((Buffer) sectorBuffer).flip();
			// Copies from the backing array, starting at the requested byte inside the first
			// fetched block.
			System.arraycopy(sectorBuffer.array(), bufferOffset + localOffset, b, off, length);
		}
		else
		{
			throw new IOException("Read of block " + (source.getLocation() + lbn) + " failed");
		}

		return length;
	}

	private synchronized int readIsoMod(byte[] b, int off, int within) throws IOException
	{
		HLDS.log("Stream", "readISOMod offset : " + off + " length : " + within);
		int remain = 0;
		int localOffset = 0;
		int length = 0;

		remain = within;

		int lbn = (int) (position / 2048L);
		localOffset = (int) (position - (long) lbn * 2048);
		remain = Math.min(within, sectorBuffer.capacity() - localOffset);
		length = remain;

		// Block numbers are used as absolute addresses; no source location is added.
		CommandResult res = disc.getDrive().readBlocks(lbn, (localOffset + length + 2047) / 2048);
		int bufferOffset = sectorBuffer.arrayOffset();
		if (res.isSuccess())
		{
			((Buffer) sectorBuffer).clear();
			sectorBuffer.put(res.getData());
			sectorBuffer.order(ByteOrder.BIG_ENDIAN);
			((Buffer) sectorBuffer).flip();

			System.arraycopy(sectorBuffer.array(), bufferOffset + localOffset, b, off, length);
		}
		else
		{
			// On failure the sense key, code and qualifier are logged before the exception is
			// thrown.
			byte[] ok = new byte[3];

			byte[] data = disc.getDrive().requestSense().getData();

			ok[0] = data[2];
			ok[1] = data[12];
			ok[2] = data[13];
			HLDS.log("MyInputStream", "Read command NG NG " + lbn + "  error : " + ok[0] + " " + ok[1] + " " + ok[2]);
			throw new IOException("Read of block " + lbn + " failed");
		}
		return length;
	}

	private synchronized int readUdf(byte[] b, int off, int within) throws IOException
	{
		int result = 0;
		if ((((FileNode) source).fileEntry.getIcbTag().icbFlags & 7) != 3) // allocation descriptors are stored outside the entry
		{
			result = readUdfAllocDesc(b, off, within);
		}
		else // the data is embedded in the file entry, after its fixed part and extended attributes
		{
			// Copies straight from the entry bytes at the data offset plus the stream position,
			// with no block addressing.
			System.arraycopy(disc.udfReader.readEntry(source, disc.getDrive()), ((FileNode) source).fileEntry.getDataOffset() + (int) position, b, off, within);
			result = within;
		}

		return result;
	}

	private int readUdfAllocDesc(byte[] b, int off, int within) throws IOException
	{
		FileNode node = (FileNode) source;

		int i = 0;
		int remain = 0;
		int localOffset = 0;
		long pos = 0;
		long tmpPos1 = 0;
		int length = 0;

		i = -1;
		pos = 0;
		// find the extent that contains the current position
		do
		{
			i = i + 1;
			tmpPos1 = pos;
			// pos is the cumulative end of extents 0..i and tmpPos1 the start of extent i; e.g.
			// with extents of 4096 and 10000 bytes, position 5000 stops the loop at i = 1 with
			// start 4096 and end 14096.
			pos += ((Extent) node.fileEntry.getExtents().get(i)).length;
		}
		while (position > pos - 1);
		if (position < pos)
		{
			pos = tmpPos1;

			Extent e = (Extent) node.fileEntry.getExtents().get(i);
			// The offset into the extent is split into whole blocks and a remainder: 5000 - 4096 =
			// 904 gives block 0 and offset 904.
			localOffset = (int) (position - pos);
			int startBlock = (localOffset / 2048);
			localOffset -= (startBlock * 2048);
			// Also capped at the extent's end, so a read never crosses into the next extent; in
			// the example this is min(within, 31864, 9096).
			remain = (int) Math.min(Math.min(within, sectorBuffer.capacity() - localOffset), pos + e.length - position);
			length = remain;

			// Rounds up to whole blocks covering the offset plus the length.
			int blocks = (localOffset + length) / 2048;
			if (((localOffset + length) % 2048) > 0)
			{
				blocks++;
			}

			HLDS.log("Stream",
					"readUDFAllocDesc2 startBlock : " + startBlock + " pos : " + position + " offset : " + off + " length : " + length);

			// UDF extent locations are partition-relative, so the partition offset is added.
			CommandResult res = disc.getDrive().readBlocks(e.location + disc.getPartitionOffset() + startBlock, blocks);

			int bufferOffset = sectorBuffer.arrayOffset();

			if (res.isSuccess())
			{
				((Buffer) sectorBuffer).clear();
				sectorBuffer.put(res.getData());
				sectorBuffer.order(ByteOrder.BIG_ENDIAN);
				((Buffer) sectorBuffer).flip();

				System.arraycopy(sectorBuffer.array(), bufferOffset + localOffset, b, off, length);
			}
			else
			{
				throw new IOException("Read of block " + (e.location + disc.getPartitionOffset() + startBlock) + " failed");
			}
		}

		return length;
	}

	/**
	 * Must be called before read; it resets position and mark and takes the length from the
	 * source.
	 */
	public void open(Device source)
	{
		position = 0;
		markPosition = 0;
		this.source = source;
		length = source.getLength();
	}

	@Override
	public int available()
	{
		// Clamped so that sources larger than the int range still give a valid int result.
		long available = this.length - this.position;
		if (available > Integer.MAX_VALUE - 1)
		{
			available = Integer.MAX_VALUE - 1;
		}
		return (int) available;
	}

	public long getLength()
	{
		return length;
	}

	@Override
	public void mark(int readlimit)
	{
		this.markPosition = this.position;
	}

	@Override
	public boolean markSupported()
	{
		return true;
	}

	@Override
	public synchronized int read(byte[] b, int off, int within) throws IOException
	{
		int ret = 0;
		// Returns -1 once position reaches length, as InputStream requires at end of stream.
		if (this.position >= this.length)
		{
			HLDS.log("MyInputStream", "return -1 read() pos : " + position + " count : " + length);
			return -1;
		}
		else
		{
			// Clamps to the bytes left, the space in the caller's array and the sector buffer, so
			// a single call returns at most 32768 bytes.
			if (this.position + within > this.length)
			{
				within = (int) (this.length - this.position);
			}
		}
		within = Math.min(within, b.length - off);
		within = Math.min(within, sectorBuffer.capacity());

		sectorBuffer.order(ByteOrder.LITTLE_ENDIAN);
		// On UDF, DeviceVariant sources go through absolute block reads and other sources through
		// extent or in-entry reads; every other file system type uses readIso9660.
		if (DiscExplorer.fileSystemType == DiscExplorer.FileSystemType.UDF)
		{
			if (source instanceof DeviceVariant)
			{
				ret = readIsoMod(b, off, within);
			}
			else
			{
				ret = readUdf(b, off, within);
			}
		}
		else
		{
			ret = readIso9660(b, off, within);
		}


		// Position advances by what was actually returned, which may be less than requested.
		position = position + ret;

		return ret;
	}

	@Override
	public void reset()
	{
		this.position = this.markPosition;
	}

	@Override
	public long skip(long byteCount)
	{
		// Negative counts become 0 and the count is capped at the bytes left, e.g. length 1000,
		// position 900 and skip 500 returns 100.
		if (byteCount < 0)
		{
			byteCount = 0;
		}

		long pos = Math.min(this.length - this.position, byteCount);
		this.position += pos;
		return pos;
	}
}
