/*
 * Picks a file entry parser from the little-endian tag identifier in the first two bytes and
 * forwards queries to it. Until parse succeeds, every forwarding method except getSize
 * dereferences a null impl.
 */
package udf;

import java.util.ArrayList;
import v2.EntryData;

public class FileEntryReader
{
	EntryData impl;

	public boolean parse(byte[] bytes)
	{
		if (bytes[0] == 5 && bytes[1] == 1)
		{
			impl = new UdfFileEntry(bytes);
		}
		else if (bytes[0] == 0xA && bytes[1] == 1)
		{
			impl = new FileEntry(bytes);
		}
		else
		{
			// A rejected buffer leaves any earlier impl in place.
			return false;
		}
		
		return true;
	}

	public ArrayList<Extent> getExtents()
	{
		return impl.getExtents();
	}

	public int getDataOffset()
	{
		return impl.getDataOffset();
	}

	public IcbTag getIcbTag()
	{
		return impl.getIcbTag();
	}

	public long getSize()
	{
	    if(impl != null)
	    {
	    	return impl.getSize(); 
	    }
	    
	    return 0;
	}

	public int lookup(int offset)
	{
		return impl.getBlockAt(offset);
	}

	public void update(byte[] bytes)
	{
		impl.setAllocationTable(bytes);
	}
}
