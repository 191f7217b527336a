/*
 * Plays one looping background track at a time with half-second volume fades. play, stop and
 * setActiveMusicName set a pending command and call startAnimating, which fades out any loaded
 * track and, from that fade's callback, re-enters itself to fade in the active one. Fades step the
 * volume on a Timer every 1/30 second, and finishAnimating jumps a running fade to its end. Tracks
 * are cached by name, preferring downloaded files under tmp/, and the enabled flag persists in the
 * "setting" preferences.
 */
package com.tellelor.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Timer;
import com.tellelor.util.Crypto;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public class MusicManager implements Disposable {
	private static final int COMMAND_NONE = 0;
	private static final int COMMAND_START = 1;
	private static final int COMMAND_STOP = -1;
	private static final float animationStep = 1f / 30;
	private static final float animationDuration = .5f;

	private boolean enabled = true;
	/**
	 * Pending request from play or stop; startAnimating consumes it.
	 */
	private int command = COMMAND_NONE;
	private float animationStartVolume, animationEndVolume;
	private Runnable animationCallback;
	private Timer.Task animationTask = null;
	/**
	 * Seconds left in the current fade; above zero means a fade is running.
	 */
	private float animationRemain = 0;
	private String activeMusicName;
	private Music animationMusic;
	private final Map<String, Music> musics = new LinkedHashMap<>();


	public MusicManager() {
		Preferences preferences = Gdx.app.getPreferences("setting");

		if(preferences.contains("musicEnabled")) enabled = preferences.getBoolean("musicEnabled");
	}

	public void startAnimating() {
		synchronized(this) {
			// Completing a running fade may already start the next step through its callback; if a
			// fade is still running afterwards, that step has handled the command.
			finishAnimating();

			if(animationRemain > 0) return;

			switch(command) {
			case COMMAND_NONE:
				return;
			// A stop clears the command and, if a track is loaded, falls through to the fade-out;
			// a start also falls through.
			case COMMAND_STOP:
				command = COMMAND_NONE;

				if(animationMusic == null) return;
			}

			// A loaded track fades out first; after a start the command is still set, so the
			// callback's startAnimating fades in the active track, while after a stop it finds no
			// command and ends.
			if(animationMusic != null) {
				animationStartVolume = 1;
				animationEndVolume = 0;

				animationRemain = animationDuration;
				animationCallback = () -> {
					synchronized(MusicManager.this) {
						animationMusic.stop();
						animationMusic = null;

						startAnimating();
					}
				};

				animate();

				return;
			}

			command = COMMAND_NONE;

			// Nothing is loaded while disabled or without a name, so setActiveMusicName(null)
			// leaves silence after the fade-out.
			if(!enabled || activeMusicName == null || activeMusicName.isEmpty()) return;

			try {
				animationMusic = getMusic(activeMusicName);
			}
			catch(Exception e) {
				GU.handleException(e);
				return;
			}

			animationMusic.setLooping(true);

			animationStartVolume = 0;
			animationEndVolume = 1;

			animationRemain = animationDuration;
			animationCallback = MusicManager.this::startAnimating;

			animate();
			animationMusic.play();
		}
	}

	private Music getMusic(String name) {
		synchronized(musics) {
			Music music = musics.get(name);

			if(music == null) {
				String fileName = "music/" + name + ".mp3";

				try {
					Crypto crypto = GU.getCrypto();

					if(crypto != null) {
						// Looks first for a downloaded copy named by the MD5 of music/<name>.mp3;
						// the thrown exception sends a missing file to the bundled fallback.
						String localFileName = crypto.md5(fileName.replace('\\', '/')) + ".local";

						FileHandle file = Gdx.files.local("tmp/" + localFileName);

						if(file.exists()) music = Gdx.audio.newMusic(file);

						if(music == null) throw new Exception("Could not find music file in " + file);
					}
				}
				catch(Exception ignored) {
					music = Gdx.audio.newMusic(Gdx.files.internal(fileName));
				}

				// Also covers a null crypto, where no downloaded copy was tried.
				if(music == null) music = Gdx.audio.newMusic(Gdx.files.internal(fileName));

				musics.put(name, music);
			}

			return music;
		}
	}

	public void finishAnimating() {
		synchronized(this) {
			if(animationRemain <= 0) return;

			animationMusic.setVolume(animationEndVolume);
			// remain is zeroed before the callback so a nested startAnimating sees no running
			// fade.
			animationRemain = 0;

			if(animationTask != null) {
				animationTask.cancel();
				animationTask = null;
			}

			animationCallback.run();
		}
	}

	private void animate() {
		synchronized(this) {
			if(animationMusic == null) return;

			// Volume moves linearly from start to end as remain drops: fading in with 0.25 of 0.5
			// seconds left gives 1 - 0.5 * 1 = 0.5.
			animationMusic.setVolume(animationEndVolume - animationRemain / animationDuration * (animationEndVolume - animationStartVolume));

			animationRemain -= animationStep;

			if(animationRemain > 0) {
				animationTask = Timer.schedule(new Timer.Task() {
					@Override
					public void run() {
						animate();
					}
				}, animationStep);
			}
			else {
				if(animationTask != null) {
					animationTask.cancel();
					animationTask = null;
				}

				animationCallback.run();
			}
		}
	}

	public void stop() {
		command = COMMAND_STOP;
		startAnimating();
	}

	public void play() {
		command = COMMAND_START;
		startAnimating();
	}

	@Override
	public void dispose() {
		synchronized(musics) {
			for(Music m : musics.values()) m.dispose();
			musics.clear();
		}
	}

	public void setEnabled(boolean enabled) {
		if(this.enabled == enabled) return;

		this.enabled = enabled;

		Preferences preferences = Gdx.app.getPreferences("setting");

		// Writes the preference only when it differs from the stored value.
		if(!preferences.contains("musicEnabled") || this.enabled != preferences.getBoolean("musicEnabled")) {
			preferences.putBoolean("musicEnabled", this.enabled);
			preferences.flush();
		}

		if(this.enabled) {
			// Finishing fades at once makes the switch instant: enabling jumps a fade-in to full
			// volume, and disabling completes the fade-out, which stops the track.
			finishAnimating();

			synchronized(this) {
				if(animationMusic != null) {
					animationMusic.setVolume(1);

					if(!animationMusic.isPlaying()) animationMusic.play();
				}
				else {
					play();
					finishAnimating();
				}
			}
		}
		else {
			stop();
			finishAnimating();
		}
	}

	public void setActiveMusicName(String newMusicName) {
		if(Objects.equals(newMusicName, activeMusicName)) return;
		this.activeMusicName = newMusicName;
		play();
	}

	/**
	 * Pause and resume act on the loaded track directly, without fades or command changes.
	 */
	public void pause(){
		if(animationMusic != null && animationMusic.isPlaying()) animationMusic.pause();
	}

	public void resume(){
		if(animationMusic != null && !animationMusic.isPlaying()) animationMusic.play();
	}
	
	public boolean isEnabled() {
		return enabled;
	}

	public void preload(){
		
	}
}
