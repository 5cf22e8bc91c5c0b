/*
 * Polls song metadata for the channel being played and broadcasts it locally. onStartPlaying
 * stores the channel and schedules a TimerTask on one shared Timer, which runs at once and then
 * every 15 seconds; onStopPlaying cancels that task. Each run happens on the Timer's background
 * thread: it parses the channel's song info URL and, when the result is non-null, sends it
 * together with the channel as extras of a LocalBroadcastManager intent. The latest parse result
 * is also kept for getCurrentSongInfo.
 */
package de.valbenix.radioapp.controller;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import de.valbenix.radioapp.model.radio.channel.ChannelVO;
import de.valbenix.radioapp.model.radio.player.songinfo.SongInfo;
import de.valbenix.radioapp.model.radio.player.songinfo.SongInfoParser;
import de.valbenix.radioapp.util.Log;
import de.valbenix.radioapp.util.NetworkUtil;

import java.util.Timer;
import java.util.TimerTask;

public class SongInfoController {

    private static final String TAG = "SongInfoController";

    /**
     * Receivers register for this action with LocalBroadcastManager and read the channel and song
     * under the two extra keys below.
     */
    public static final String BROADCAST_ACTION_SONG_INFO
            = "de.ellefen.app.android.radio.hitradioffh.SONGINFO";
    public static final String BROADCAST_EXTRA_CHANNEL_INFO
            = "channel_info";

    public static final String BROADCAST_EXTRA_SONG_INFO
            = "song_info";

    /**
     * Initial delay in milliseconds, so the first fetch runs right after scheduling rather than 15
     * seconds later.
     */
    public static final int TIMER_TASK_DELAY = 0;

    private static SongInfoController instance;
    private Context context;

    private ChannelVO currentChannelVO = null;
    private SongInfo currentSongInfo = null;

    private Timer songInfoFetchingTimer = null;
    private SongInfoFetchingTask songInfoFetchingTask = null;

    /**
     * Lazily creates the single instance; only the Application passed on the first call is kept,
     * and later arguments are ignored.
     */
    public static SongInfoController getInstance(final Application app) {
        if (instance == null) {
            instance = new SongInfoController(app);
        }
        return instance;
    }

    @SuppressWarnings("unused")
    public SongInfo getCurrentSongInfo() {
        return currentSongInfo;
    }

    public SongInfoController(Application application) {
        context = application;
    }

    /**
     * Returns what restartSongInfoTimerTask returns: false when channelVO is null or scheduling
     * throws, true once polling for this channel is scheduled.
     */
    public boolean onStartPlaying(final ChannelVO channelVO) {
        Log.d(TAG, "onStartPlaying() called with: " + "channelVO = [" + channelVO + "]");

        this.currentChannelVO = channelVO;
        return restartSongInfoTimerTask();
    }

    public void onStopPlaying() {
        Log.d(TAG, "onStopPlaying() called ");
        // The task is only assigned after the timer exists, so a non-null task means there is a
        // timer to purge. Purging drops the cancelled task from the timer's queue, and the Timer
        // thread stays alive for the next start.
        if (songInfoFetchingTask != null) {
            songInfoFetchingTask.cancel();
            songInfoFetchingTimer.purge();
        }
    }

    private void notifyUI(ChannelVO channelInfo, SongInfo songInfo) {

        Intent i = new Intent(BROADCAST_ACTION_SONG_INFO);
        i.putExtra(BROADCAST_EXTRA_CHANNEL_INFO, channelInfo);
        i.putExtra(BROADCAST_EXTRA_SONG_INFO, songInfo);
        LocalBroadcastManager.getInstance(context).sendBroadcast(i);

    }

    /**
     * Replaces any running task with a new one bound to currentChannelVO and reuses the Timer.
     * Cancelling the old task first keeps two tasks from polling at the same time.
     */
    private boolean restartSongInfoTimerTask() {

        try {

            // safety check: currentChannelVO not set
            if (currentChannelVO == null) {
                return false;
            }

            // already running? -> cancel
            if (songInfoFetchingTask != null) {
                songInfoFetchingTask.cancel();
            }

            // purge timer if already exists
            if (songInfoFetchingTimer != null) {
                songInfoFetchingTimer.purge();
            } else {
                // create timer instance if not done yet
                songInfoFetchingTimer = new Timer();
            }

            // create new task using current channel infos
            songInfoFetchingTask = new SongInfoFetchingTask(currentChannelVO);

            // A Timer whose thread was cancelled rejects new tasks with IllegalStateException. The
            // new task is still unscheduled at that point, so it can go onto a fresh Timer.
            try {
                songInfoFetchingTimer.scheduleAtFixedRate(songInfoFetchingTask, TIMER_TASK_DELAY, 15_000);
            } catch (IllegalStateException e) {
                // timer was cancelled: replace it with a fresh one
                Log.e(TAG, "restartSongInfoTimerTask: ", e);
                songInfoFetchingTimer.cancel();
                songInfoFetchingTimer = new Timer();
                songInfoFetchingTimer.scheduleAtFixedRate(songInfoFetchingTask, TIMER_TASK_DELAY, 15_000);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Unknown Exception: " + e.getMessage());
            return false;
        }

        return true;
    }

    private class SongInfoFetchingTask extends TimerTask {

        private static final String TAG = "SongInfoFetchingTask";

        private ChannelVO channelVO = null;

        public SongInfoFetchingTask(ChannelVO channelVO) {
            super();
            this.channelVO = channelVO;
        }

        @Override
        public void run() {

            // Cancelling here stops this task for good; polling resumes only when onStartPlaying
            // schedules a new task.
            if (channelVO == null) {
                cancel();
                return;
            }

            Log.i(TAG, "Getting new song info: " + channelVO);

            String songInfoUrl = channelVO.getSongInfoUrl();

            if (songInfoUrl == null) {
                Log.e(TAG, "songInfoUrl is null");
                cancel();
                return;
            }

            boolean networkAvailable = NetworkUtil.isConnected(context);

            // Without a connection this tick is skipped but the task stays scheduled, so the next
            // attempt comes 15 seconds later.
            if (!networkAvailable) {
                Log.i(TAG, "trying to get new song info. with no internet connection ");
                return;
            }

            Log.i(TAG, "Getting new song info: " + songInfoUrl);
            SongInfo newSongInfo = SongInfoParser.parseSongInfoXml(songInfoUrl);

            // Assigned even when the parser returns null, so getCurrentSongInfo reflects the
            // latest attempt, while listeners are only notified of non-null results.
            currentSongInfo = newSongInfo;

            if (newSongInfo != null) {
                notifyUI(channelVO, newSongInfo);
            }
        }
    }

}
