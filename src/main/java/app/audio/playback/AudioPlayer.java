/*
 * Streams audio from a drive into an AudioTrack in blocks of 16 sectors, with position as the
 * sector cursor that each successful read advances by 16. setSource must come before any read or
 * lock call, since drive starts null, and it resets the cursor to 0; setPosition moves the cursor
 * for seeking.
 */
package app.audio.playback;

import android.media.AudioTrack;

import kr.co.obbelix.disclink.platinum.HLDS;

import drive.atapi.CommandResult;
import drive.atapi.CommandService;

public class AudioPlayer {
	CommandService drive = null;
	private int bufferSize = 37632;
	private long position = 0;
	
	public AudioPlayer() {
	}
	
	public void setLock(int lockState) {
		drive.setLock(lockState);
	}
	
	public long getPosition() {
		return position;
	}
	
	public void initBuffering() {
		CommandResult result = drive.readSector(position, 16);
		if (!result.isSuccess()) {
			HLDS.log("AudioPlay","initBuffering error");
			boolean success=false;
			// After the first failed read, up to two more tries are made; the position moves only
			// if one of them succeeds.
			for (int k=0;k<2;k++) {
				CommandResult r = drive.readSector(position, 16);
				if (r.isSuccess()) {
					r.getData();
					success = true;
					break;
				}
			}
			// both retries failed: keep the current position
			if (!success) return;
			
		} else {
			result.getData();
		}
		position+=16;
	}
	
	public boolean writeBuffer(AudioTrack track) {
		CommandResult result = drive.readSector(position, 16);
		if (result.isSuccess()) {
			byte[] buff = result.getData();
			try {
				track.write(buff, 0, buff.length);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The cursor advances even when write throws, so that block is skipped rather than
			// retried.
			position+=16;
		}
		return result.isSuccess();
	}
	
	public void setSource(CommandService src) {
		position = 0;
		drive = src;

	}
	public void setPosition(long pos) {
		position = pos;
	}
	public boolean writeBufferDebug(AudioTrack track) {
		CommandResult result = drive.readSector(position, 16);
		if (result.isSuccess()) {
			HLDS.log("AudioPlay","AudioPlay 2");
			byte[] buff = result.getData();
			track.write(buff, 0, buff.length);
			position+=16;
		}
		return result.isSuccess();
	}
}
