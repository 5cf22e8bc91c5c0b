/*
 * Lazily created singleton that loads raw sound resources into one SoundPool and plays them by
 * resource id. loadSound maps each resource id to the pool's sound id in soundIds. onLoadComplete
 * records finished loads in loadedSounds, and playSound only plays sounds already marked there.
 * Callers should therefore preload sounds before their first play. unloadSounds unloads every
 * mapped sound and empties the map.
 */
package de.valbenix.radioapp.manager;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.support.annotation.RawRes;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

import de.valbenix.radioapp.feedbackwidget.R;

public class SoundManager implements SoundPool.OnLoadCompleteListener {

    //region private fields
    private static final String TAG = "SoundManager";
    private static final int MAX_STREAMS = 10;  //maximum sounds at once

    private static SoundManager instance;

    private final int PLAYBACK_SPEED = 1;
    private final int LOAD_PRIORITY = 1;
    private final int PLAY_PRIORITY = 1;
    private SoundPool soundPool;
    private SparseIntArray soundIds;
    private SparseBooleanArray loadedSounds;
    //endregion

    //region c'tor
    @SuppressWarnings("deprecation")
    private SoundManager() {
        // Up to MAX_STREAMS sounds can play at once on the music stream, and the third argument is
        // the sample-rate conversion quality.
        soundPool = new SoundPool(MAX_STREAMS, AudioManager.STREAM_MUSIC, 0);

        soundPool.setOnLoadCompleteListener(this);
        soundIds = new SparseIntArray();
        loadedSounds = new SparseBooleanArray();
    }
    //endregion

    //region public methods

    public static SoundManager getInstance() {
        if (instance == null) {
            instance = new SoundManager();
        }
        return instance;
    }

    public int loadSound(Context context, @RawRes int soundResourceId) {
        if (soundIds == null) {
            soundIds = new SparseIntArray();
        }
        // SparseIntArray returns 0 for a missing key, so 0 means the sound was never requested.
        // Any other value is reused instead of loading the sound again.
        if (soundIds.get(soundResourceId) != 0) {
            return soundIds.get(soundResourceId);
        }
        int soundId = soundPool.load(context, soundResourceId, SoundManager.this.LOAD_PRIORITY);
        soundIds.put(soundResourceId, soundId);
        return soundId;
    }

    public void preloadSounds(Context context) {
        loadSound(context, R.raw.feedback_no);
        loadSound(context, R.raw.feedback_ok);
    }

    @Override
    public void onLoadComplete(SoundPool soundPool, int soundId, int status) {
        // A status of 0 means the sample loaded. Failed loads are never marked, so playSound keeps
        // refusing them.
        if (status == 0) {
            if (loadedSounds == null) {
                loadedSounds = new SparseBooleanArray();
            }
            loadedSounds.put(soundId, true);
        }
    }

    public boolean playSound(Context context, @RawRes int soundResourceId) {
        int soundId = soundIds.get(soundResourceId);

        if (soundPool != null) {
            if (soundId == 0) {
                soundId = loadSound(context, soundResourceId);
            }
            // A sound that was only just queued by loadSound is not yet in loadedSounds. The first
            // call for such a sound therefore returns false.
            if (!loadedSounds.get(soundId)) {
                return false;
            }
            int streamId = soundPool.play(
                    soundId,
                    1.0F,
                    1.0F,
                    SoundManager.this.PLAY_PRIORITY,
                    0,
                    SoundManager.this.PLAYBACK_SPEED);

            // SoundPool.play returns stream id 0 when it could not start the sound.
            return streamId != 0;
        }

        return false;
    }

    public void unloadSounds() {
        if (soundIds == null) {
            return;
        }
        // Each key in soundIds is a resource id, and its value is the pool sound id to unload.
        for (int i = 0; i < soundIds.size(); i++) {
            try {
                int soundId = soundIds.get(soundIds.keyAt(i));
                soundPool.unload(soundId);
            } catch (Exception e) {
                // ignored as we try to remove all loaded sound Ids. If one of them fails we continue removing
            }
        }
        soundIds.clear();
    }

    //endregion
}
