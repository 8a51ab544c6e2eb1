package app.audio.ripping;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import kr.co.obbelix.disclink.platinum.audiocdripper.TagWriter;

public class WavExporter extends TagWriter {

	private Handler handler;
	private boolean finished;
	public boolean cancelled;

	public WavExporter(Handler handler) {
		finished = false;
		cancelled = false;
		this.handler = handler;
	}

	/**
	 * Writes one <dest>.wav per input file. Each file gets a 44-byte PCM header, then the raw data
	 * is copied across; the source is deleted afterwards, and when sdCard is given the .wav is
	 * streamed to it and removed.
	 */
	private void doExport(ArrayList<File> files, ArrayList<String> dests, OutputStream sdCard) {
		//.wav variables
		short bitsPerSample = 16; 	// resolution in bits/sample
		
		//File variables
		FileInputStream fileSource = null;
		FileOutputStream fileDest = null;
		
		if(handler!=null) handler.sendEmptyMessage(6);
		
		for(int i=0; i<files.size(); i++) {
			File input = files.get(i);
			
			File output = new File( dests.get(i)+".wav" );
			
			if(handler!=null) {
				Message m = handler.obtainMessage();
				m.what = 7; 	//this is message for setting progress bar information
				m.arg1 = i; 	//supply the track #
				// The cast to int wraps for inputs of 2 GiB or more, and the header's data size
				// does the same.
				m.arg2 = (int)input.length();
				handler.sendMessage(m);
			}
			
			
			int nNumBytes  = (int)input.length();
			// 2 channels × 44100 Hz × 16 bits gives a byte rate of 176400 and a block align of 4.
			WaveHeader hdr = new WaveHeader(
					(short)1, 	// format = 1 (PCM)
					(short)2,  	// channels = 2 ( because audiocd uses 2 channels only )
					44100,	   	// sample rate
					bitsPerSample,  		// bits per sample
					nNumBytes);			// number of data bytes
			
			try{

				fileSource = new FileInputStream(input);
				fileDest = new FileOutputStream(output);
				hdr.writeTo(fileDest); // writes the header info
				
				byte[] buffArr = new byte[40960]; // temporary buffer array
				int nReadB = 0;						// number of bytes read
	
				while(true){
					nReadB = fileSource.read(buffArr);
					if(nReadB != -1){
						fileDest.write(buffArr, 0, nReadB);
					} else break;
					
					// when the flag is set, drop the output file and stop copying
					if(cancelled) {
						output.delete();
						break;
					}
				}
				
				
				if(handler!=null) {
					Message m = handler.obtainMessage();
					if(sdCard==null) {
						m.what = 9; 	
						m.arg1 = i; 	
						m.obj = output; 
						handler.sendMessage(m);	//send the rip finished message
					}
					else {
						m.what = 9; 	
						handler.sendMessage(m);	//send the rip finished message
					}
				}
				input.delete();
				
				
				// The output is deleted along with its parent directory, and that directory delete
				// works only if it is now empty. The stream is closed once, after the last file.
				if(sdCard!=null) {

					FileInputStream in = null;
					    						
					try {
						in = new FileInputStream(output);	
						
						nReadB = 0;
						buffArr = new byte[40960];
			    		while ( (nReadB=in.read(buffArr)) > 0) sdCard.write(buffArr, 0, nReadB);

			    		try {
			    			output.delete();
			    			output.getParentFile().delete();
			    			
			    			try { 
			    				in.close();
				    			}
			    			catch(Exception e) { e.printStackTrace(); }
			    		}
			    		catch(Exception e) { e.printStackTrace(); }
					}
					catch(Exception e) { 
						e.printStackTrace(); 
						// 15 tells the handler the track did not reach the card; a cancel is no failure.
						if(handler!=null && !cancelled) handler.sendEmptyMessage(15);
						try {
		    				output.delete();
		    				output.getParentFile().delete();
		    				
		    				try { 
		    					in.close();
		    				}
		    				catch(Exception e2) { e2.printStackTrace(); }
		    			}
		    			catch(Exception e2) { e2.printStackTrace(); }
					}
					
				}
				
				
			}catch(Exception e){ //file operation exception catch
				e.printStackTrace();
			}finally{
				//close the files..
				try{
					if(fileSource != null) fileSource.close();
					if(fileDest != null) fileDest.close();
				}catch(Exception e){e.printStackTrace();} //File close exception catch..
			}
			
		}
		
		if(sdCard!=null) try { sdCard.close(); } catch(Exception e) { e.printStackTrace(); }
		
		if(handler!=null) handler.sendEmptyMessage(10);
		
		finished = true;
	}
	
	public void export(final ArrayList<File> files, final ArrayList<String> dests, final OutputStream sdCard) {
		// With no handler the export runs on the calling thread; otherwise it runs on a new thread
		// and completion is reported by message 10.
		if(handler==null) doExport(files, dests, sdCard);
		else new Thread(new Runnable() { public void run() { doExport(files, dests, sdCard); } }).start();
	}

	class WaveHeader {

		private short format; 		// format type ( 1 = PCM )
		private short numChannels; 	// number of channels (mono = 1 / stereo = 2 )
		private int sampleRate;  	// sample rate
		private short bitsPerSample;// bits per sample
		private int numBytes;    	// number of bytes of data
		
		
		public WaveHeader(
				short _format, 
				short _numchannels, 
				int _samplerate, 
				short _bitspersample, 
				int _numbytes) //constructor
		{
			this.format = _format;
			this.sampleRate = _samplerate;
			this.numChannels = _numchannels;
			this.bitsPerSample = _bitspersample;
			this.numBytes = _numbytes;
		}
		
		private void writeAscii(OutputStream output, String value)
		    throws IOException {
		    for (int n=0; n<value.length(); n++) {
		      output.write(value.charAt(n));
		    }
		}
		
		private void writeInt32(OutputStream output, int value) 
		    throws IOException {
		      // Writes little-endian, because OutputStream.write keeps only the low 8 bits of each
		      // shifted value.
		      output.write(value >> 0);
		      output.write(value >> 8);
		      output.write(value >> 16);
		      output.write(value >> 24);
		}
		
		private void writeInt16(OutputStream output, short value) 
		    throws IOException {
		      output.write(value >> 0);
		      output.write(value >> 8);
		}

		public int writeTo(OutputStream output) 
		  throws IOException {

		    int n = 0;

		    writeAscii(output, "RIFF");					// RIFF/WAVE header start
		    n += 4;
		    
		    // RIFF size is the data size plus the 36 header bytes after this field, i.e. the file
		    // size minus 8.
		    writeInt32(output, numBytes + 36);						// number of bytes remaining (file size - 8)
		    n += 4;
		    
		    writeAscii(output, "WAVE");					// RIFF/WAVE header end
		    n += 4;
		    
		    writeAscii(output, "fmt ");					// beginning of the format specifying chunk
		    n += 4;
		    
		    writeInt32(output, 16);							// size of the "fmt " chunk (bytes remaining = 16)
		    n += 4;
		    
		    writeInt16(output, format);						// sample format ( 1 = PCM  integer quantization)
		    n += 2;
		    
		    writeInt16(output, numChannels);				// number of channels (mono = 1 / stereo = 2)
		    n += 2;
		    
		    writeInt32(output, sampleRate);				// sample rate
		    n += 4;
		    
		    writeInt32(output, numChannels * sampleRate * bitsPerSample / 8);	// byte rate
		    n += 4;
		    
		    writeInt16(output, (short)(numChannels * bitsPerSample / 8));	// block align
		    n += 2;
		    
		    writeInt16(output, bitsPerSample);				// bits per sample
		    n += 2;
		    
		    writeAscii(output, "data");					// beginning of the data chunk. 
		    n += 4;
		    
		    writeInt32(output, numBytes); 						// number of bytes remaining 
		    n += 4;
		    
		    // Always 44.
		    return n;  // number of bytes written
		}


		@Override
		public String toString() {
			return String.format(
				"WaveHeader format=%d numChannels=%d sampleRate=%d bitsPerSample=%d numBytes=%d",
				format, numChannels, sampleRate, bitsPerSample, numBytes
			);
	  	}

	}
}
