/*
 * Runs the single screen that records the microphone to temp.3gp in the app folder and plays it
 * back at a speed chosen on the seek bar. The record button toggles an AudioRegister between
 * starting and stopping, tracked by isFirstPress. Stopping loads the file into the SoundPool and
 * enables play. Play saves the prior music volume once, raises the stream to its maximum, and
 * onDestroy restores that volume and stops any recording still running.
 */
package com.bellarel.voice;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.SeekBar;

import java.io.File;
import java.io.IOException;

public class VoiceDistortionmain extends Activity {
	
	/**
	 * onCreate creates this folder, and each new recording deletes and rewrites temp.3gp inside
	 * it.
	 */
	private final String path = "/sdcard/FunnyVoice";
	/**
	 * mSoundId is the pool id of the last loaded recording; it stays 0 until the first stop loads
	 * one.
	 */
	private int mSoundId, originalVolume; 
	private float mVolume;
	private SoundPool mSoundPool;
	private AudioManager mAudioManager;
	private AudioRegister audiorec = null;
	private SeekBar seek = null;
	private Chronometer timerec;
	private Button recstopbut = null, playbut = null;
	/**
	 * isFirstPress is true while idle and false while recording; playwasPressed makes the next
	 * recording keep the chronometer base set by play.
	 */
	private boolean isFirstPress = true,playwasPressed = false;
	//indica se originalVolume contiene il volume originale da ripristinare
	private boolean volumeSaved = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        //schermo intero
	        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	        	     WindowManager.LayoutParams.FLAG_FULLSCREEN);
	        this.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	        //mostra la view principale del programma
	        setContentView(R.layout.main);
	        //Crea directory del programma se non esiste
	        File files = new File(path);
	        // mkdir creates only the last folder level and returns false if it already exists; the
	        // result is ignored.
	        files.mkdir();

	     	audiorec = new AudioRegister(path+"/temp.3gp");              
	     	 //configurazione Audio              
	        mSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
	        mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
	       
	        //Inizlizzazione di SeekBar
	        seek = (SeekBar) findViewById(R.id.SeekBar01);
	        // Range 0..20 starting at 10 maps to a playback rate of progress/10, so 10 plays at
	        // normal speed 1.0, 5 at 0.5 and 20 at 2.0.
	        seek.setMax(20);
	        seek.setProgress(10);
	        
	        //inizializzazione impostazioni cronometro
	        timerec = (Chronometer) findViewById(R.id.Chronometer01);  
	        // The chronometer replaces %s with the elapsed time after the localized label.
	        timerec.setFormat(getString(R.string.time_rec)+": %s");
	        
	        //inizializzazione bottoni
	        recstopbut = (Button) findViewById(R.id.Button01);
	        playbut = (Button) findViewById(R.id.Button03);
	        // Play stays disabled until a recording has been stopped and loaded.
	        playbut.setEnabled(false);	        
	        
		    //Listener del bottone REGISTRAZIONE/FINE_REGISTRAZIONE				
	        recstopbut.setOnClickListener(new OnClickListener() { 
				public void onClick(View v) {								
						if (isFirstPress) {							
							// fileExist also sets the File that deleteFile uses, so it must run
							// before the delete.
							audiorec = new AudioRegister(path+"/temp.3gp");
							 if (audiorec.fileExist()) {
								 //se il file registrato esiste viene eliminato
								 audiorec.deleteFile();
								 
							 }
							 //disabilito il bottone play mentre sta registrando
							 playbut.setEnabled(false);
							 recstopbut.setText(R.string.StopBut);
							 try {
								 //far partire la registrazione e cronometro
								 if (!playwasPressed) {
									 // Only a plain record press resets the timer; after play, the
									 // base that play set is kept and the flag is cleared.
									 timerec.setBase(SystemClock.elapsedRealtime());
								 }
								 else {
									 playwasPressed = false;
								 }
								 timerec.start();
								 audiorec.start();
								 // Set only after start succeeds, so a failed prepare leaves the
								 // button in record mode.
								 isFirstPress = false;
							} catch (IOException e) {
								e.printStackTrace();
								timerec.stop();
								recstopbut.setText(R.string.RecBut);
							}
						}
						else{
							try {
								//ferma la registrazione e cronometro
								 audiorec.stop();
								 timerec.stop();							
							} catch (IOException e) {
								e.printStackTrace();
							}
							recstopbut.setText(R.string.RecBut);
							Log.v("SOUNDID:", "Carico File");
							//crea l'oggetto per l'audio
							mSoundPool.unload(mSoundId);
							mSoundId = mSoundPool.load(path+"/temp.3gp", 1);
							//attesa di 1 secondo
							try {
								// SoundPool.load returns at once and decodes in the background, so
								// this pause on the click thread gives the sample time to be ready
								// before play is enabled.
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							playbut.setEnabled(true);
							isFirstPress = true;
							playwasPressed = false;
						}
				}
			});
	        
	        
			//Listener del bottone riproduci			
			playbut.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {							
						//resetta il cronometro e fa partire il play
						playwasPressed = true;
						Log.v("Voice", "Timerec: "+timerec.getText());
						timerec.setBase(SystemClock.elapsedRealtime());
						Log.v("SOUNDID:", ""+mSoundId);
						// A loop count of 0 plays the sample once.
						mSoundPool.setLoop(mSoundId,0);
				        mAudioManager.setSpeakerphoneOn(true);
				        // The volume is captured only on the first play, because later plays would
				        // read the maximum already set below.
				        if (!volumeSaved) {
				            originalVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				            volumeSaved = true;
				        }
				        mAudioManager.setStreamVolume(			       
				             AudioManager.STREAM_MUSIC,
				             mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
				             AudioManager.FLAG_PLAY_SOUND);
				        // Reads back the raised stream volume and reuses it as both the left and
				        // right volume passed to play.
				        mVolume = mAudioManager.getStreamVolume(
				             AudioManager.STREAM_MUSIC);
				        Log.v("Seek:", ""+seek.getProgress()/10.0);
						// Progress 15 gives 15/10.0 = 1.5, which is also passed to play as its
						// rate argument.
						mSoundPool.setRate(mSoundId,(float)(seek.getProgress()/10.0));
						mSoundPool.play(mSoundId, mVolume, mVolume, 1, 0, (float)(seek.getProgress()/10.0));					
						Log.v("Voice", "mSoundId: "+mSoundId);
				}
				
			});
		} 
		 
	    //Metodi per creazione e gestione dell'Options Menu    
	    public boolean onCreateOptionsMenu(Menu menu) {
		        MenuInflater inflater = getMenuInflater();
		        inflater.inflate(R.menu.option_menu, menu);
		        return true;
	    }
	    
	    public boolean onOptionsItemSelected(MenuItem item) {
	        // Handle item selection
	        switch (item.getItemId()) {
	        case R.id.info:
	        	// Opens the Info activity on top of this one.
	        	Intent i = new Intent(VoiceDistortionmain.this, Info.class);
	            startActivity(i);
	            return true;
	        case R.id.quit:
	        	VoiceDistortionmain.this.finish();  
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	        }
	    }
	    
	    //quando l'activity viene chiusa rimette il volume come era precedentemente
	   @Override
	   	public void onDestroy(){
	        super.onDestroy();
	        // originalVolume holds a real volume only after a play has saved it.
	        if (volumeSaved) {
	            mAudioManager.setStreamVolume(
	                 AudioManager.STREAM_MUSIC,
	                 originalVolume, 
	                 AudioManager.FLAG_PLAY_SOUND);
	        }
	        // Releases every sample loaded into the pool.
	        mSoundPool.release();
	        // A recording still running is stopped, which also releases its recorder.
	        if (!isFirstPress) {
	            try {
	                audiorec.stop();
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	        }
	    }
}
