package app.audio.ripping;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

import drive.atapi.CommandResult;
import drive.atapi.CommandService;
import drive.atapi.DriveValues;
import drive.atapi.TrackRange;

public class TrackRipper extends Thread {
	DriveValues driveValues;
	Handler handler;
	String outputDir;
	CommandService drive;
	Vector tracks;
	private boolean running;
	public boolean cancelled;
	
	public TrackRipper(CommandService _drive) {
		cancelled=false;
		running = false;
		drive = _drive;
		driveValues = new DriveValues();
	}
	
	public boolean isRunning() { return running; }
	/**
	 * Writes the track to <outputDir>/<number>.bin in 16-sector blocks (37632 bytes), then reads
	 * the tail one 2352-byte sector at a time up to end. Each block gets one retry, and cancelling
	 * closes the file and returns true.
	 */
	public boolean ripTrack(TrackRange range) {
		boolean success = true;
		int number = range.getNumber();
		long start = range.getStart();
		long end= range.getEnd();

		String filename = outputDir+"/"+number+".bin";
		File fileObj 	= new File(filename);
		FileOutputStream output = null;

		try {
			output = new FileOutputStream(fileObj);
			long lastBlock = start-16;

			// Stopping 20 sectors before end keeps every 16-sector block inside the track; the
			// single-sector loop then covers what remains.
			for(long j=start;j<=(end-20);j+=16) {
				if (cancelled) { 
					running = false;
					output.flush();
					output.close();
					return true; 
				}
				//Read 16 "sectors" of data..
				//This reads ((16*2352)/1024) = 36.75 KB (37,632 bytes)
				//On CD's, 1 second of audio has 75 sectors or 176,400 bytes since 2352 bytes
				//is the number of bytes per sector 
				CommandResult result = drive.readSector(j,16);
				if (result.isSuccess()) {
					output.write(result.getData(),0,37632);
				} else {
					CommandResult r = drive.readSector(j,16); //were gonna try reading the sector once more.
					if (r.isSuccess()) {
						output.write(r.getData(),0,37632);
					} else {
						success = false;
						running = false;
						break;
					}
				}
				
				Message m = handler.obtainMessage();
				m.what = 3; //rip tick
				// Progress is the number of sectors past the track start, not a byte count.
				m.arg1 = (int)(j-start);
				handler.sendMessage(m);
				
				lastBlock = j;
			}
			
			if (!success) {
				try {
					output.flush();
					output.close();
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}

			if (success) {
				//Read the rest of the track one sector at a time
				try {
					// When no block was read, lastBlock stays 16 before the start, so the tail loop
					// starts at the track start.
					for(long k = lastBlock+16;k<end;k++) {
						CommandResult result = drive.readSector(k,1);
						if(result.isSuccess()) {
							output.write(result.getData(),0,2352);
							continue;
						} 
						// A failed single-sector read is tried once more.
						if ((result = drive.readSector(k,1)).isSuccess()) {
							output.write(result.getData(),0,2352); 
							continue;
						}
						success = false;
						break;
					}
					output.flush();
					output.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					success = false;
				} catch (IOException e) {
					e.printStackTrace();
					success = false;
				}
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			success = false;
		} catch (IOException e) {
			e.printStackTrace();
			success = false;
		}
		
		return success;
	}
	
	public void prepare(Handler h, String dir, Vector tracks) {
		this.handler = h;
		this.outputDir = dir;
		
		this.tracks = tracks;
		
		running = true;
	}
	
	@Override
	public void run() {
		boolean success = false;
		
		// The 2 s sleep gives the drive time to act on the command before the lock is set.
		drive.startStopUnit(1,1);
		
		try { Thread.sleep(2000); } catch (InterruptedException e) { e.printStackTrace(); }
		
		drive.setLock(1);

		while (running) {
			for(int i=0; i<tracks.size(); i++) {
				TrackRange range = (TrackRange)tracks.get(i);

				Message m = handler.obtainMessage();
				m.what = 4; 	//Tell the activity we're starting a rip
				m.obj = range;	//so we can show track info/counts
				m.arg1 = i;		//and supply our own progress bar
				handler.sendMessage(m);

				//Read all the data for this track with the drive
				success = ripTrack(range);
				if (!success || cancelled) { running = false; break; }
				else Message.obtain(handler, 99, range.getNumber(), 0).sendToTarget();
			} //for
			
			Message m = handler.obtainMessage();			 
			// Sent on success and on failure (5 or 15), so the activity always learns that ripping
			// has stopped; a cancel ends with 5.
			m.what = (success || cancelled)?5:15; //5 = tell the activity we've finished ripping
			handler.sendMessage(m);
			
			running = false;
		} //loop
		
	} //run
}
