package ti.dfusionmobile.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ti.dfusionmobile.tiInterface;

public class tiSoundManager {
	private static final String LOGTAG = tiSoundManager.class.getName();
	private HashMap<Integer, MediaPlayer> _sounds = new HashMap<Integer, MediaPlayer>(); 
 	private Context _ctx;
 	private int _state;
 	
    public float _streamVolumeCurrent;
    public float _streamVolumeMax;
    
 	/**
 	 * This list is static, so all instances share it, and each new instance replaces it with an
 	 * empty list.
 	 */
 	private static ArrayList<Integer> _onScenePausedSounds;
 	
 	public static final int MAX_SIMULTANEOUS_SOUNDS = 10;
 	
 	/* SoundManager states */
	public final static int SOUNDMANAGER_STATE_PAUSED = 0;
	public final static int SOUNDMANAGER_STATE_PLAYING = 1;
	
	/**
	 * This has the same value, 0, as SOUNDMANAGER_STATE_PAUSED, so _state cannot tell a stopped
	 * sound from a paused one.
	 */
	public final static int SOUNDMANAGER_STATE_STOPPED = 0; // when stopped, the pause state is set to SOUNDMANAGER_STATE_PAUSED
	
	public tiSoundManager(Context ctx) {
		_ctx = ctx;
		_onScenePausedSounds = new ArrayList<Integer>();
	}
	
	public void init() {
        Log.i(LOGTAG, "SoundManager going to register with native SoundManager from tid=" + Thread.currentThread().getId());
    	tiInterface.getInstance().SDK_instanceRegisterSoundManager(this, this.getClass().getName());
    	Log.i(LOGTAG, "SoundManager register done");
    	
    	AudioManager audio = (AudioManager) _ctx.getSystemService(Context.AUDIO_SERVICE);
    	_streamVolumeCurrent = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        _streamVolumeMax = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}
	
	/**
	 * add a media resource to be played by the soundManager
	 * @param id resource id of the media, also used as sound id
	 * @return the sound id, -1 if the given id is 0
	 */
	public int add_media(int id) {
		// Resource id 0 is never stored, and the caller gets -1 instead.
		if (id == 0) {
			id = -1;
		} else {
	    	Log.i(LOGTAG, "SoundManager: accessing sounds");
	    	_sounds.put(id, MediaPlayer.create(_ctx, id)); 
		}
		return id;
	}
	
	int _next_id = 1;
	/**
	 * add a media file to be played by the soundManager
	 * @param filePath the filepath on SDCard
	 * @return the sound id, -1 if too much media is loaded or the file cannot be loaded
	 */
	public int add_media_fs(String filePath) {
		Log.i(LOGTAG, "SoundManager Adding media filepath: " + filePath);
    	boolean success = true;
    	int id = 0;
    	// Loading stops once MAX_SIMULTANEOUS_SOUNDS sounds are held.
    	if (_sounds.size() >= MAX_SIMULTANEOUS_SOUNDS) {
    		Log.e(LOGTAG, "SoundManager Too much media loaded.");
    		success = false;
    		id = -1;
    	}
    	
    	if (success) {
	    	try {
	    		File f = new File(filePath);
	    		boolean readPermission = f.canRead();
	    		Log.i(LOGTAG, "SoundManager file [" + filePath + "] exists: " + f.exists() + " and can be read:" + readPermission);
	    		
	    		id = _next_id;
	    		_next_id++;
	    		
	    		_sounds.put(id, new MediaPlayer());
	    		_sounds.get(id).setDataSource(filePath);
	    		_sounds.get(id).prepare();	    	
		    	// Sounds loaded from files loop by default.
		    	_sounds.get(id).setLooping(true);
	    	} catch (IOException e) {
	    		Log.e(LOGTAG, "SoundManager Exception when trying to load/prepare a sound: " + e);
	    		_sounds.remove(id).release();
	    		id = -1;
	    	} 
    	}
    	
		return id;
	}

	public boolean pause(int soundId) {
		Log.i(LOGTAG, "Java SoundManager going to pause.");
		// only pause if currently playing
		if (isPlaying(soundId)) {
			Log.i(LOGTAG, "SoundManager going to pause:" + soundId);
			// check special id (0 stands for all sounds)
			if (soundId != 0) {
				_sounds.get(soundId).pause();
			} else {
				for (MediaPlayer mp : _sounds.values()) {
					if (mp.isPlaying()) mp.pause();
				}
			}
		}
		
		_state = SOUNDMANAGER_STATE_PAUSED;
		return true;
	}

	public void onScenePause() {
    	Log.i(LOGTAG, "onScenePause.");
    	// pause all sounds that are being played
		for (Map.Entry<Integer, MediaPlayer> e : _sounds.entrySet()) { 
			// Only the sounds that were playing are recorded, so that onScenePlay resumes just
			// those.
			if (isPlaying(e.getKey())) {
				pause(e.getKey());
				_onScenePausedSounds.add(e.getKey());
			}
		}
	}
		
	/**
	 * play only sounds that were playing before onScenePause
	 */
	public void onScenePlay() {
		Log.i(LOGTAG, "onScenePlay.");
		
		for (int id : _onScenePausedSounds ) {
			play(id);
		}
		
		// flush data
		_onScenePausedSounds.clear();
	}

	public void onSceneClose() {
    	Log.i(LOGTAG, "onSceneClose");
    
    	// stop all sounds
    	for (Map.Entry<Integer, MediaPlayer> e : _sounds.entrySet()) { 
    		stop(e.getKey());
    		e.getValue().release();
    	}
    	
    	// erase data
    	_onScenePausedSounds.clear();
    	// After this every earlier id is gone. _next_id is not reset, so later file ids keep
    	// counting up.
    	_sounds.clear();
    }
	
	public boolean play(int soundId) {
		Log.i(LOGTAG, "Java SoundManager going to play.");
		// only play if not currently playing
		if (!isPlaying(soundId)) {
			Log.i(LOGTAG, "SoundManager going to play:" + soundId);
			
			// check special id (0 stands for all sounds)
			if (soundId != 0) {
				_sounds.get(soundId).start();
			} else {
				for (MediaPlayer mp : _sounds.values()) {
					mp.start();
				}
			}
		}
		
		_state = SOUNDMANAGER_STATE_PLAYING;
		
		return true;
	}

	
	public boolean stop(int soundId) {
		// only stop if currently playing
		if (_sounds.get(soundId).isPlaying()) {
			_sounds.get(soundId).stop();
	
	    	try {
				_sounds.get(soundId).prepare();
			} catch (IOException e) {
				Log.e(LOGTAG, "SoundManager Exception when trying to load/prepare a sound.");
			}
	    	_sounds.get(soundId).seekTo(0);
	    }
		
		_state = SOUNDMANAGER_STATE_PAUSED;
		return true;
	}

	public boolean isPlaying(int soundId) {
		boolean playing = false;
		if (_sounds.size() == 0) {
			playing = false;
		} else if (soundId == 0) {
			// returns true if at least one is playing
			for (MediaPlayer v : _sounds.values()) {
				if (v.isPlaying()) {
					playing = true;
					break;
				}
			}
		} else {
			playing = _sounds.get(soundId).isPlaying();
		}
		
		return playing;
	}

	public int setVolume(int soundId, float volume) {
		// only set volume if inside bounds
		float v = Math.abs(volume);
		boolean inside_bounds = true;
		if ( (v < 0) || (v >= 3)) {
			inside_bounds = false;
		}
		
		// The result is 1 only when the volume is out of bounds. An unknown soundId still returns
		// 0.
		int err_code = 1; 
		if (inside_bounds) {
			Log.d(LOGTAG, "SoundManager setVolume " + v);
			// Id 0 applies the volume to every loaded sound.
			if (soundId == 0 && !_sounds.isEmpty()) {
				for (MediaPlayer mp : _sounds.values()) {
					mp.setVolume(v, v);
				}
			} else if (_sounds.get(soundId) != null) {
				_sounds.get(soundId).setVolume(v, v);
			}
			err_code = 0;
		}
		
		return err_code;
	}

	public boolean setLooping(int soundId, boolean looping) {
		_sounds.get(soundId).setLooping(looping);
		return true;
	}

	public int seekTo(int soundId, int msec) {
		Log.i(LOGTAG, "SoundManager seekTo " + msec);
		_sounds.get(soundId).seekTo(msec);
		return 0;
	}
	
	// ============================ JNI Java functions ============================ 
	
	private boolean java_test_fun(int i) {
		System.out.println("============= Java Test Fun ==============> JNI bridge established: " + i);
		return true;
	}

}
