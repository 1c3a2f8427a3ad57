/*
 * Records microphone audio as AMR narrow-band in a 3GP file at the stored path. start builds a
 * fresh MediaRecorder and starts it, and stop ends and releases it, so stop needs an earlier start
 * because recorder stays null until then.
 */
package com.bellarel.voice;

import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class AudioRegister {

	private MediaRecorder recorder;
	private String path; 
	File fil;
	
	public AudioRegister(String p){
		path = p;
	}
	
	public void addNewPath(String p){
		path = p;
	}
	
	public void start () throws IOException {
	    Log.v("Audio:", "Settaggio parametri");
	    recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
	    recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
	    recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);  
	    recorder.setOutputFile(path);
	    
	    Log.v("Audio:", "Prima prepare");
	    recorder.prepare();
	    Log.v("Audio:", "Dopo prepare");
	    recorder.start();
	}
	
	public void stop () throws IOException {
		recorder.stop();
	    recorder.reset();
	    recorder.release();
	}
	
	public boolean fileExist () {
		fil = new File(path);
		return fil.exists();
	}
	
	public boolean deleteFile () {
		// fil is assigned only in fileExist, so call that first for the current path, or this uses
		// a stale or null File.
		return fil.delete();
	}
}
