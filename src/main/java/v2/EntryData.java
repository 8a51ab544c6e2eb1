package v2;

import java.util.ArrayList;

import udf.Extent;
import udf.IcbTag;

/**
 * A parsed (extended) file entry as FileEntryReader sees it: udf.UdfFileEntry (tag 261) and
 * udf.FileEntry (tag 266).
 */
public interface EntryData {

	/** Entry of the VAT held by this entry. */
	int getBlockAt(int index);

	/**
	 * ICB tag of the entry; its flags give the layout of what follows getDataOffset.
	 */
	IcbTag getIcbTag();

	/** Information length in bytes. */
	long getSize();

	/** Offset of the allocation descriptors (or embedded data) within the entry's block. */
	int getDataOffset();

	/** Sets the VAT from the entry's data when it was not embedded. */
	void setAllocationTable(byte[] table);

	/**
	 * Data extents built from the entry's allocation descriptors.
	 */
	ArrayList<Extent> getExtents();
}
