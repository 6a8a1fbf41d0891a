/*
 * Speaks numeric readings and stroke names by chaining short clips from a SoundPool on its own
 * looper thread. The constructor loads the clips into fixed slots of soundIds. Once the thread is
 * started, other threads send PLAY_MSG messages carrying a MyPlayData through the static
 * mThreadHandler. The handler then calls playersounds for speed, power and mode, in that order.
 * Volume and the isOn switch are shared state set from outside; volume starts at zero, so nothing
 * is audible until setSoundsSize is called.
 */
package com.velraria.mysounds;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.zalsaria.holypi.MainActivity;
import com.zalsaria.holypi.R;

public class MyPlaySounds extends Thread{
	
	
	private SoundPool soundpool;
	int[] soundResIds;
	int[] soundIds;
    float volume;
	int MaxVolume;
	private boolean isOn;
	int number;
	
	public static final int PLAY_MSG = 0x100001;
	public static final int  DELAY = 350;
	/**
	 * Stays null until run() has executed on the started thread, so messages can only be posted
	 * after that.
	 */
	public static Handler mThreadHandler;	
	
	Context context;
	
	private static String PLAY_TAG = "PlaySoundThread";
	
	public void delay(int ms){    
        try {    
                // An interruption is printed and swallowed, so the sequence that follows keeps
                // playing with a shortened gap.
                Thread.sleep(ms);     
        }     
        catch (InterruptedException e) {    
                e.printStackTrace();    
        }     
    } 
	
	public MyPlaySounds(Context context){
		this.context = context;
		isOn = true;
		number = 0;
		volume = 0;
		initSounds();
	}
	
	private void initSounds(){
		
		// The pool allows up to 30 simultaneous streams, enough for overlapping clip tails in one
		// announcement.
		soundpool = new SoundPool(30,AudioManager.STREAM_MUSIC, 100);
		AudioManager mgr = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		// Reset on every reload, which is why pause() has to save and restore the volume around
		// this call.
		volume = 0.0f;
		MaxVolume = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);	
		soundResIds = new int[]{R.raw.num_0,R.raw.num_1,R.raw.num_2,R.raw.num_3,R.raw.num_4,R.raw.cut_5,R.raw.num_6,R.raw.num_7,R.raw.num_8,R.raw.cut_9,
				R.raw.num_10,R.raw.bai,R.raw.qian,R.raw.wan,R.raw.yi,R.raw.num_5,R.raw.num_9,
				0,0,0,
				R.raw.diaoqiu,R.raw.tiaoqiu,R.raw.gaoyuan,R.raw.chuoqiu,R.raw.kousha,R.raw.tuiqiu,R.raw.konghui,R.raw.speed,R.raw.power};
		// Slots 17 to 19 have resource 0 and are never loaded, so those entries stay 0 and must
		// not be played. Indexes past 28 are unused.
		soundIds = new int[40];
		
		for(int i = 0;i <= 16;i++){
			soundIds[i] = soundpool.load(context, soundResIds[i], i);	
		}
		for(int i = 20;i <= 28;i++){
			soundIds[i] = soundpool.load(context, soundResIds[i], i);
		}
		
	}
	
	public void stopSounds(){
		// Skipped while playback is switched off, leaving the pool unreleased.
		if(isOn){
		soundpool.autoPause();
		soundpool.release();
		}
	}
	public void pause(){
		// Releasing the pool discards every loaded sample, so initSounds() must reload them before
		// the next play(); the volume set before stays.
		float savedVolume = volume;
		soundpool.release();
		initSounds();
		volume = savedVolume;
	}
	public void setValues(int _number){
		if(isOn)
		number = _number;
	}
	
	// Modes 1 and 2 announce a label and then speak the number; modes 3-9 only play a stroke name.
	public void playersounds(int _number,int mode){
		
		switch(mode){
		case 1:
			try {
				
				soundpool.play(soundIds[27], volume, volume, 1, 0, 1);
				sleep(600);
				
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			break;
		case 2:
			try {
				
				soundpool.play(soundIds[28], volume, volume, 1, 0, 1);
				sleep(500);
				
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			break;
		case 3:
			soundpool.play(soundIds[22], volume, volume, 1, 0, 1);
			return;
		case 4:
			soundpool.play(soundIds[24], volume, volume, 1, 0, 1);
			return;
		case 5:
			soundpool.play(soundIds[21], volume, volume, 1, 0, 1);
			return;
		case 6:
			soundpool.play(soundIds[23], volume, volume, 1, 0, 1);
			return;
		case 7:
			soundpool.play(soundIds[25], volume, volume, 1, 0, 1);
			return;
		case 8:
			soundpool.play(soundIds[20], volume, volume, 1, 0, 1);
			return;
		case 9:
			soundpool.play(soundIds[26], volume, volume, 1, 0, 1);
			return;
		default:
			return;
		}	
		
		// Only modes 1 and 2 reach this point, because every other mode has already returned.
		if(isOn){
			number = _number;
			// Negative input is clamped to 0 but nothing is played for it.
			if(number < 0){
				number = 0;
			}
			else if(number>=0&&number<=10){
				// A standalone 5 or 9 uses slots 15 and 16, while digits inside longer numbers
				// index slots 5 and 9 directly.
				if(number == 5){
					soundpool.play(soundIds[15], volume, volume, 1, 0, 1);
				}
				else if(number == 9){
					soundpool.play(soundIds[16], volume, volume, 1, 0, 1);
				}
				else
				soundpool.play(soundIds[number], volume, volume, 1, 0, 1);
				
				}
			
			else if(number >= 11&&number<100){
				// Example: 23 plays slot 2, waits 350 ms, plays slot 10, waits 450 ms, then plays
				// slot 3. For 15 the leading digit is skipped, so only slot 10 and then slot 5 are
				// heard.
				int numten = number/10;
				int numone = number%10;
				if(numten != 1){//play num
					if(numten == 5){
						soundpool.play(soundIds[numten], volume, volume, 1, 0, 1);
						delay(420);
					}
					else{
					soundpool.play(soundIds[numten], volume, volume, 1, 0, 1);
					delay(DELAY);
					}
				}
				soundpool.play(soundIds[10], volume, volume, 1, 0, 1);//play shi
				if(numone != 0){
					delay(450);
					soundpool.play(soundIds[numone], volume, volume, 1, 0, 1);
				}
				}
			else if(number >= 100&&number<1000){
				int numhundred = number/100;
				int numten = (number%100)/10;
				int numone = number%10;
				
					// A hundreds digit of 1 plays slot 14 instead of slot 1.
					if(numhundred == 1){//play num
						soundpool.play(soundIds[14], volume, volume, 1, 0, 1);
					}
					else{
						soundpool.play(soundIds[numhundred], volume, volume, 1, 0, 1);
					}
					delay(DELAY);	
				
				soundpool.play(soundIds[11], volume, volume, 1, 0, 1);
				delay(DELAY);
				
				// Example: 105 plays slot 14 and then slot 11. Because numten is 0, the tens step
				// plays slot 0, skips slot 10 and finishes with slot 5. An exact hundred such as
				// 300 stops after slot 11.
				if(numten !=0||numone != 0){
				soundpool.play(soundIds[numten], volume, volume, 1, 0, 1);
				delay(DELAY);
				if(numten != 0){
					soundpool.play(soundIds[10], volume, volume, 1, 0, 1);//play shi
					delay(450);
				}
				if(numone != 0){	
					soundpool.play(soundIds[numone], volume, volume, 1, 0, 1);
				}
				}
			}
			else if(number >= 1000&&number<10000){
				int numthousand = number/1000;
				int numhundred = (number%1000)/100;
				int numten = (number%100)/10;
				int numone = number%10;

				soundpool.play(soundIds[numthousand], volume, volume, 1, 0, 1);
				delay(DELAY);
				soundpool.play(soundIds[12], volume, volume, 1, 0, 1);
				delay(DELAY);
				
				if(numhundred !=0||numten !=0||numone != 0){
					if(numhundred != 0){
					if(numhundred == 1){//play num
						soundpool.play(soundIds[14], volume, volume, 1, 0, 1);
					}
					else{
						soundpool.play(soundIds[numhundred], volume, volume, 1, 0, 1);
					}
					delay(DELAY);	
				
					soundpool.play(soundIds[11], volume, volume, 1, 0, 1);
					delay(DELAY);
				
					if(numten !=0||numone != 0){
					soundpool.play(soundIds[numten], volume, volume, 1, 0, 1);
					delay(DELAY);
					if(numten != 0){
					soundpool.play(soundIds[10], volume, volume, 1, 0, 1);//play shi
					delay(450);
					}
					if(numone != 0){	
					soundpool.play(soundIds[numone], volume, volume, 1, 0, 1);
					}		
					}
					}
					else{
						// Example: 2005 plays slot 2 and then slot 12. With a zero hundreds digit
						// this branch skips the hundreds clip because numten is 0, then plays slot
						// 0 and slot 5.
						if(numten != 0){
						if(numhundred == 1){//play num
							soundpool.play(soundIds[14], volume, volume, 1, 0, 1);
						}
						else{
							soundpool.play(soundIds[numhundred], volume, volume, 1, 0, 1);
						}
						delay(DELAY);			
						}
					
						if(numten !=0||numone != 0){
						soundpool.play(soundIds[numten], volume, volume, 1, 0, 1);
						delay(DELAY);
						if(numten != 0){
						soundpool.play(soundIds[10], volume, volume, 1, 0, 1);//play shi
						delay(450);
							}
						if(numone != 0){	
						soundpool.play(soundIds[numone], volume, volume, 1, 0, 1);
						}		
						}				
					}
					
				}
				}
			else{
				// Values of 10000 and above only show a toast. That works here because this thread
				// has a prepared Looper.
				Toast.makeText(context, "无法识别", 3000).show();
			}
				
		}
		}
	
	
	
	
	public void setSoundsSize(int _volume){
		
		if(isOn)
		volume = _volume*1.0f/100;
	}
	public void OpenPlay(){
		isOn = true;
	}
	public void ClosePlay(){
		isOn = false;
	}
	public void run(){
		// Looper.prepare must come before the handler is built, so that the handler binds to this
		// thread's queue and every clip and sleep runs here instead of on the caller's thread.
		Looper.prepare();
		mThreadHandler = new Handler(){
			@Override
			public void handleMessage(Message msg){
			try {	
			if(msg.what == PLAY_MSG){			
				MyPlayData param = (MyPlayData)msg.obj;
				Log.w("play","sounds:" + param.speed);
				// Each speech_flags entry gates one part of the reading, and zero readings are
				// skipped. The float is truncated by the cast, so 12.7 is spoken as 12.
				if(MainActivity.speech_flags[0]&&param.speed != 0){
					playersounds((int)param.speed,1);
					// The 500 ms pause keeps the next announcement from overlapping the tail of
					// this one.
					sleep(500);
				}	
				if(MainActivity.speech_flags[1]&&param.power != 0){
					playersounds((int)param.power,2);
					sleep(500);					
				}
				
				if(MainActivity.speech_flags[2]){
				// The whole value of mode picks a stroke clip from 3 to 9
				// and any other value plays nothing.
				playersounds(0,(int)param.mode);
				sleep(500);
				}
			}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			super.handleMessage(msg);
			}
		};
		// Blocks for as long as the thread lives, handling queued messages one at a time.
		Looper.loop();
	}
	
}
