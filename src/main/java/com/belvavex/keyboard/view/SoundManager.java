/*
 * Builds one sound pool on first use with both clicks loaded from the application's resources, so
 * the application must already be created. getInstance is synchronized so that two threads cannot
 * each build a pool. Every index other than 6 plays the key click, at the same volume on both
 * channels.
 */
package com.belvavex.keyboard.view;

import android.media.AudioManager;
import android.media.SoundPool;

import com.belvavex.keyboard.GKOSKeyboardApplication;
import com.belvavex.keyboard.R;

/** Plays the key clicks: sound 5 for characters and keys, sound 6 for mode and modifier chords. */
public class SoundManager {

	private static SoundManager instance;

	private final SoundPool soundPool = new SoundPool(2, AudioManager.STREAM_SYSTEM, 0);
	private final int keySound;
	private final int modeSound;

	private SoundManager() {
		GKOSKeyboardApplication app = GKOSKeyboardApplication.getApplication();
		keySound = soundPool.load(app, R.raw.keyw, 1);
		modeSound = soundPool.load(app, R.raw.pvc_bubble, 1);
	}

	public static synchronized SoundManager getInstance() {
		if (instance == null) {
			instance = new SoundManager();
		}
		return instance;
	}

	public void playSound(int index, float volume) {
		soundPool.play(index == 6 ? modeSound : keySound, volume, volume, 1, 0, 1f);
	}
}
