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
	boolean hasTrailingDataTracks = false;
	CommandService drive;
	TableOfContents toc;
	DriveValues driveValues;
	
	public TocReader(CommandService s) {
		drive = s;
		driveValues = new DriveValues();
	}
	
	/**
	 * Throws if called before a successful loadToc, because toc is still null.
	 */
	public int getFirstTrack() { return toc.getFirstTrack(); }
	/**
	 * Steps down from the last track while the previous entry is not audio, never below the first
	 * track, and sets hasTrailingDataTracks on any step.
	 */
	public int findLastAudioTrack() {
		int lastTrack = toc.getLastTrack(); //Return the last track in the table of contents
		int firstTrack = getFirstTrack();
		
		//Step down from lastTrack until we hit a track that has audio on it
		while (lastTrack>firstTrack && !toc.isAudioTrack(lastTrack-1)) {
			lastTrack--;
			hasTrailingDataTracks = true;
		}
		return lastTrack;
	}
	
	public long getTrackStart(int trackNumber) {
		return toc.getTrackStart(trackNumber);
	}
	
	public void loadToc() {
		drive.testUnitReady();
		byte[] offsetBytes = new byte[4];
		
		drive.testUnitReady();
		drive.testUnitReady();
		drive.testUnitReady();
		drive.testUnitReady();
		
		CommandResult cmdResult = drive.readTableOfContents();
		if(cmdResult.isSuccess()) {
			tocData = cmdResult.getData();
			toc = new TableOfContents(tocData);
			
			
			int lastTrack = findLastAudioTrack();
			if (hasTrailingDataTracks) {
				CommandResult r = drive.readTrack((byte)1,lastTrack,32);
				if (r.isSuccess()) {
					subData = r.getData();
					
					for(int i=0;i<4;i++) { offsetBytes[i] = subData[i+24]; } //get important bytes from subData
					// Bytes 24-27 of the track read, read big-endian, are an offset that is added
					// to the previous entry's start to give the new start of the last entry.
					long offset = ByteBuffer.wrap(offsetBytes).getInt(); //convert to int
					toc.setTrackStart(lastTrack,offset+toc.getTrackStart(lastTrack-1));
				}
			}
		}
		drive.sendSetCommand(driveValues.ripSpeed,driveValues.ripSpeed);
	}
}
