package app.audio.ripping;

import java.nio.ByteBuffer;

import drive.atapi.CommandResult;
import drive.atapi.CommandService;
import drive.atapi.TableOfContents;
import drive.atapi.DriveValues;

/**
 * Same TOC loading as the player's controller, but it ends with the rip speed instead of the play
 * speed.
 */
public class TocReader {
	byte[] tocData = null;
	byte[] subData = null;
	boolean hasHiddenTracks = false;
	CommandService drive;
	TableOfContents toc;
	DriveValues timeConverter;
	
	public TocReader(CommandService s) {
		drive = s;
		timeConverter = new DriveValues();
	}
	
	/**
	 * Throws if called before a successful loadToc, because toc is still null.
	 */
	public int getTrackCount() { return toc.getFirstTrack(); }
	/**
	 * Steps down from the last track while the previous entry is not audio, never below the track
	 * count, and sets hasHiddenTracks on any step.
	 */
	public int findLastSector() {
		int result = toc.getLastTrack(); //Return the last track in the table of contents
		int trackCount = getTrackCount();
		int lastSector = result;
		
		//Step down from lastSector until we hit a sector that has audio on it
		while (lastSector>trackCount && !toc.isAudioTrack((lastSector-1))) {
			lastSector--;
			hasHiddenTracks = true;
		}
		return lastSector;
	}
	
	public long getTrackStart(int trackNumber) {
		return toc.getTrackStart((trackNumber));
	}
	
	public void loadToc() {
		drive.sendResetCommand();
		byte[] trash = new byte[4];
		
		drive.sendResetCommand();
		drive.sendResetCommand();
		drive.sendResetCommand();
		drive.sendResetCommand();
		
		CommandResult cmdResult = drive.readTableOfContents();
		if(cmdResult.isSuccess()) {
			tocData = cmdResult.getData();
			toc = new TableOfContents(tocData);
			
			
			int lastSector = findLastSector();
			if (hasHiddenTracks) {
				CommandResult r = drive.readTrack((byte)1,lastSector,32);
				if (r.isSuccess()) {
					subData = r.getData();
					
					for(int i=0;i<4;i++) { trash[i] = subData[i+24]; } //get important bytes from subData
					// Bytes 24-27 of the track read, read big-endian, are an offset that is added
					// to the previous entry's start to give the new start of the last entry.
					long startFrame = ByteBuffer.wrap(trash).getInt(); //convert to int
					toc.setTrackStart((int)lastSector,(long)(startFrame+toc.getTrackStart((lastSector-1))));
				}
			}
		}
		drive.sendSetCommand(timeConverter.ripSpeed,timeConverter.ripSpeed);
	}
}
