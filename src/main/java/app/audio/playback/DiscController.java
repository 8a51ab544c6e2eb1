package app.audio.playback;

import java.nio.ByteBuffer;

import kr.co.obbelix.disclink.platinum.HLDS;

import drive.atapi.CommandResult;
import drive.atapi.CommandService;
import drive.atapi.TableOfContents;
import drive.atapi.DriveValues;

public class DiscController {
	byte[] tocData = null;
	byte[] subData = null;
	boolean readError = false;
	boolean busy = false;
	boolean discError = false;
	
	boolean hasTrailingDataTracks = false;
	boolean interrupted = false;
	CommandService drive;
	TableOfContents toc;
	DriveValues driveValues;
	
	public DiscController(CommandService s) {
		drive = s;
		driveValues = new DriveValues();
	}
	
	public synchronized boolean isDiscReady() {
		return drive.readStatus((byte)0x10).getData()[4]==(byte)0x01;
	}
	public boolean hasReadError() {
		return readError;
	}

	/**
	 * Forgets the loaded TOC and every status flag, for a new disc or drive.
	 */
	public synchronized void reset() {
		tocData = null;
		subData = null;
		toc = null;
		readError = false;
		busy = false;
		discError = false;
		hasTrailingDataTracks = false;
		interrupted = false;
	}
	
	/**
	 * Only the low nibble of TOC byte 5 is checked; values 0x00-0x03 and 0x08-0x0B count as a
	 * usable disc and clear discError, anything else or a failed TOC read sets it.
	 */
	public boolean checkStatus(boolean report) {
		boolean result=false;
		readError = false;
		busy = false;
		CommandResult cmdResult = drive.readTableOfContents();
		
		if(cmdResult.isSuccess()) {
			byte[] tocRaw = cmdResult.getData();
			tocRaw[5] = (byte)(tocRaw[5]&0x0F);


			if((tocRaw[5]>=0x00 && tocRaw[5]<=0x03) || (tocRaw[5]>=0x08 && tocRaw[5]<=0x0B)) {
				discError = false;
				result = true;
			}
			else {
				result = false;
				discError = true;
			
			}
		}
		else {
			result = false;
			discError = true;
		}
		
		// readError is always false on return, since it is cleared at entry and again whenever
		// discError is set.
		if(discError) readError=false;
		return result;
	}
	
	public boolean isBusy() { return busy; }
	/**
	 * Sends the reset command three times with 10 ms pauses, and only the third result is used;
	 * when that fails, the status bytes from requestSense decide the flags.
	 */
	public boolean refreshStatus() {
		try {
			drive.testUnitReady();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		try { Thread.sleep(10); } catch (InterruptedException e) {  e.printStackTrace(); }
		
		drive.testUnitReady();
		
		try { Thread.sleep(10); } catch (InterruptedException e) { e.printStackTrace(); }
		
		boolean result = drive.testUnitReady();
		if (!result) {
			byte[] rawData = drive.requestSense().getData();
			
			// Byte 2 of 0x02 with byte 12 of 0x3A and byte 13 of 0x01 or 0x02 marks the drive
			// busy; a readError left from before turns into discError.
			if (rawData[2]==(byte)0x02 && rawData[12]==(byte)0x3A) {
				if (rawData[13]==(byte)0x01 || rawData[13]==(byte)0x02) {
					busy = true;
					if (readError) {
						discError = true;
						readError = false;
						return result;
					}
					discError = false;
					return result;
				}
			}
			
			// 0x02/0x04/0x01 sets readError, 0x02/0x30/0x00 sets discError, and any other status
			// returns early without clearing busy.
			if (rawData[2]==(byte)0x02 && rawData[12]==(byte)0x04 && rawData[13]==(byte)0x01) {
				readError = true;
				discError = false;
			} else if(rawData[2]==(byte)0x02 && rawData[12]==(byte)0x30 && rawData[13]==(byte)0x00)
			{
				readError = false;
				discError = true;
			} else { 
				readError = false; 
				return result; 
			}
			
		} else {
			readError = false;
		} 
		
		busy = false;
		return result;
		
	}
	
	public boolean hasDiscError() { return discError; }
	public void clearInterrupted() { interrupted=false; }
	public int getFirstTrack() { return toc==null?0:toc.getFirstTrack(); }
	/**
	 * Starts at the last track number and steps down while the previous entry is not audio, but
	 * never below the first track; any step down sets hasTrailingDataTracks, which then stays set.
	 */
	public int findLastAudioTrack() {
		int lastTrack = 0;
		try {
			//Return the last track in the table of contents
			int result = toc.getLastTrack();
			int firstTrack = getFirstTrack();
			lastTrack = result;
			
			//Step down from lastTrack until we hit a track that has audio on it
			while (lastTrack>firstTrack && !toc.isAudioTrack(lastTrack-1)) {
				lastTrack--;
				hasTrailingDataTracks = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return lastTrack;
	}
	
	/**
	 * The format command and capacity read are issued twice, and only the second capacity result
	 * is checked; when byte 2 is 0x05 the id is left empty.
	 */
	public String readDiscId(boolean report) {
		interrupted = false;
		String uidString = "";
		
		drive.sendFormatCommand((byte)0x01,(byte)0xFF,(byte)0xFF,(byte)0xFF,report);
		drive.requestSense();
		drive.sendFormatCommand((byte)0x01,(byte)0xFF,(byte)0xFF,(byte)0xFF,report);
		byte[] capacity = drive.requestSense().getData();
		
		if (capacity[2]!=(byte)0x05) {
			CommandResult result = drive.inquiry();
			if(result.isSuccess()) {
				byte[] rawData = result.getData();
				
				// the id is the 8 bytes starting at offset 23
				byte[] idBytes = new byte[8];
				for(int i=0;i<idBytes.length;i++) 
					idBytes[i] = rawData[i+23];

				// Uses the platform default charset, and trim() drops padding, so an id of all
				// spaces comes back as "".
				uidString = new String(idBytes);
			}
		}
		
		drive.setLock(0);
		return uidString.trim();
	}
	
	public String getDiscKey() {
		return toc==null?null:toc.getTitle();
	}

	public String getTotalTime() {
		// Measures from track 0 to the start of the entry findLastAudioTrack returns. For example,
		// 4500 frames gives 1:00 when the converter uses 75 frames per second.
		long s = getTrackStart(0);
		long f = getTrackStart(findLastAudioTrack());
		
		int total_m = driveValues.framesToMinutes(f-s);
		int total_s = driveValues.framesToSeconds(f-s);
		
		return total_m + (total_s<10?":0"+total_s:":"+total_s);
	}
	
	public String getTrackTime(int trackNumber) {
		//Return the track length in minutes:seconds format
		long frameStart = getTrackStart(trackNumber);
		long frameEnd = getTrackStart(trackNumber+1);
		
		int minutes = driveValues.framesToMinutes(frameEnd-frameStart);
		int seconds = driveValues.framesToSeconds(frameEnd-frameStart);
		
		return minutes + (seconds<10?":0"+seconds:":"+seconds);
	}
	
	/**
	 * The time elapsed since the track start; trackEnd
	 * is not used.
	 */
	public int getElapsedSeconds(int track, long position) {
		long trackStart = getTrackStart(track);
		long trackEnd = getTrackStart(track+1);
		long sector = position-trackStart;
		
		int minutes = driveValues.framesToMinutes(sector);
		int seconds = driveValues.framesToSeconds(sector);
		
		return (minutes*60)+seconds;
	}
	
	public int getTrackSeconds(int trackNumber) {
		//Return the track length in seconds
		
		long frameStart = getTrackStart(trackNumber);
		long frameEnd = getTrackStart(trackNumber+1);
		
		int minutes = driveValues.framesToMinutes(frameEnd-frameStart);
		int seconds = driveValues.framesToSeconds(frameEnd-frameStart);
		
		return (minutes*60)+seconds;
	}
	
	/**
	 * Returns 0 when no TOC is loaded or the lookup throws, so the time methods show 0:00 instead
	 * of failing.
	 */
	public long getTrackStart(int trackNumber) {
		long result=0;
		if (toc!=null) {
			try {
				result = toc.getTrackStart(trackNumber);
			} catch (Exception e) { HLDS.logError(e); }
		}
		return result;
	}
	
	/**
	 * When trailing entries are not audio, the start of the last entry is rebuilt from a track
	 * read: the big-endian int at bytes 24-27 is added to the previous entry's start.
	 */
	public void loadToc() {
		drive.testUnitReady();
		byte[] startBytes = new byte[4];
		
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
					
					for(int i=0;i<4;i++) { startBytes[i] = subData[i+24]; } //get important bytes from subData
					long startFrame = ByteBuffer.wrap(startBytes).getInt(); //convert to int
					toc.setTrackStart(lastTrack,startFrame+toc.getTrackStart(lastTrack-1));
				}
			}
		}
		// Sets the play speed after every load, including one where the TOC read failed.
		drive.sendSetCommand(driveValues.playSpeed,driveValues.playSpeed);
	}
	
	public boolean isInterrupted() { return interrupted; }
	
	/**
	 * Marks the disc's playback as interrupted by another player or a rip, until clearInterrupted.
	 */
	public void stopPlayback() { interrupted=true; }

	public void lockDrive() {
		drive.setLock(1);
	}
	
	public void setPlaySpeed() {
		drive.sendSetCommand(driveValues.playSpeed,driveValues.playSpeed);
	}
}
