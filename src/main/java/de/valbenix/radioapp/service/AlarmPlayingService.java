/*
 * Sounds a scheduled alarm as a foreground service. onStartCommand passes the intent to a
 * computation thread, where onHandleIntent decodes the AlarmVO, waits up to 30 seconds for a
 * network, loads channels if needed, selects the alarm's channel and sets the music volume. It
 * then plays a bundled jingle when online, or a wake-up sound when offline. The completion
 * listener starts the stream, opens SplashScreen and stops the service. An alarm wake lock is held
 * from onCreate until stopThisService, and a separate 60-second lock covers stream startup.
 */
package de.valbenix.radioapp.service;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcel;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import de.ellefen.app.android.radio.R;
import de.ralnelin.audio.player.AudioPlayerAction;
import de.valbenix.radioapp.MainActivity;
import de.valbenix.radioapp.SplashScreen;
import de.valbenix.radioapp.controller.WakeLockUtil;
import de.valbenix.radioapp.internal.base.BaseService;
import de.valbenix.radioapp.internal.dagger.component.AppComponent;
import de.valbenix.radioapp.internal.dagger.component.ServiceComponent;
import de.valbenix.radioapp.internal.dagger.modules.ServiceModule;
import de.valbenix.radioapp.model.ListVO;
import de.valbenix.radioapp.model.radio.channel.ChannelController;
import de.valbenix.radioapp.model.radio.channel.ChannelListDAO;
import de.valbenix.radioapp.model.radio.channel.ChannelVO;
import de.valbenix.radioapp.player.AudioPlayerController;
import de.valbenix.radioapp.settings.Settings;
import de.valbenix.radioapp.tracking.GlobalTracker;
import de.valbenix.radioapp.util.FileLog;
import de.valbenix.radioapp.util.JSONLoader;
import de.valbenix.radioapp.util.Log;
import de.valbenix.radioapp.util.NetworkUtil;
import de.valbenix.radioapp.util.TargetUtil;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.List;

import javax.inject.Inject;

import model.alarm.db.AlarmVO;

public class AlarmPlayingService extends BaseService
{
	private static final String TAG = AlarmPlayingService.class.getSimpleName();
    private static final String NOTIFICATION_CHANNEL_ID = AlarmPlayingService.class.getCanonicalName();
    private static final int NOTIFICATION_ID = 267;

	/**
	 * Player for the jingle or wake-up sound; playAudio replaces it on each call and onDestroy
	 * releases the last one.
	 */
	private MediaPlayer audioPlayer = null;
	/**
	 * Created in onCreate on the main thread, so posted runnables run there. onDestroy sets it to
	 * null, and the null checks in playAudio and startStreamPlayingService rely on that.
	 */
	private Handler handler;

	@Inject
	protected AudioPlayerController audioPlayerController;

	@Override
	protected ServiceComponent inject(AppComponent appComponent)
	{
		// Builds a service-scoped component and fills the @Inject field audioPlayerController
		// before returning it.
		ServiceComponent serviceComponent = appComponent.add(new ServiceModule(this));
		serviceComponent.inject(this);

		return serviceComponent;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();

		handler = new Handler();

		// startForeground is called right away because AlarmReceiver starts this service with
		// startForegroundService, which requires it shortly after the start.
		initNotification();
		// Held until stopThisService releases it, so the device stays awake across the network
		// wait and playback.
		WakeLockUtil.alarmWakeLock(true);
	}

	@Override
	public void onDestroy()
	{
		if (audioPlayer != null)
		{
			audioPlayer.release();
			audioPlayer = null;
		}

		handler = null;
		// Cleared so that playCurrentChannel does nothing if a completion callback arrives after
		// destruction.
		audioPlayerController = null;

		super.onDestroy();
	}

    /**
     * initializes the notification channel for android O
     *
     * @param channelIdentifier id of the channel to create
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void initNotificationChannel(final String channelIdentifier)
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
        {
            return; // skip
        }

        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null)
        {
            return;
        }

        try
        {
            NotificationChannel notificationChannel;
            CharSequence notificationChannelName = getString(R.string.alarm_notification_channel_name);
            AudioAttributes notificationChannelAudioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_ALARM)
                    .setContentType(AudioAttributes.USAGE_UNKNOWN)
                    .build();

            notificationChannel = new NotificationChannel(channelIdentifier, notificationChannelName, NotificationManager.IMPORTANCE_HIGH);

            // silence
            notificationChannel.setSound(null, notificationChannelAudioAttributes);

            // create channel
            notificationManager.createNotificationChannel(notificationChannel);
        }
        catch (RuntimeException e)
        {
            Log.e(TAG, "initNotificationChannel", e);
        }
    }

	private void initNotification()
	{
		Context context = getApplicationContext();
		Intent notificationIntent = new Intent(getApplicationContext(), MainActivity.class);
		// Tapping the ongoing notification opens MainActivity; FLAG_UPDATE_CURRENT replaces the
		// extras of an existing PendingIntent with request code 0.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		final boolean useBitmapIcon = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            initNotificationChannel(NOTIFICATION_CHANNEL_ID);
        }

		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), NOTIFICATION_CHANNEL_ID);
		notificationBuilder
			.setWhen(System.currentTimeMillis())
			.setOngoing(true)
			.setSmallIcon(useBitmapIcon ? R.mipmap.ic_launcher : R.drawable.vector_notification)
			.setContentTitle(getString(de.ellefen.alarmlib.R.string.app_name))
			.setContentText(getString(R.string.alarm_wakeup_text))
			.setContentIntent(contentIntent);

		startForeground(NOTIFICATION_ID, notificationBuilder.build());
	}

	@Nullable
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	/**
	 * onStartCommand:
	 * handles the intent on a background thread. A null intent is not handled,
	 * otherwise the intent is redelivered if the process is killed
	 *
	 * @param intent  Intent
	 * @param flags   Flags
	 * @param startId Start-Id
	 * @return <code>Service.START_REDELIVER_INTENT</code>
	 */
	@Override
	public int onStartCommand(@Nullable Intent intent, int flags, int startId)
	{
		// Without an intent there is no alarm to decode, so no work is started and the system is
		// not asked to restart the service.
		if (intent == null) return START_NOT_STICKY;

		// Runs on an RxJava computation thread so that the network wait, Thread.sleep and
		// MediaPlayer.prepare stay off the main thread.
		Observable<Intent> observable = Observable
			.just(intent)
			.subscribeOn(Schedulers.computation());

		observable
			.map(i ->
			{
				onHandleIntent(i);
				return i;
			})
			.subscribe();

		return START_REDELIVER_INTENT;
	}

	protected void onHandleIntent(Intent intent)
	{
		Log.d(TAG, "Alarm received");

		AlarmVO alarm = this.readAlarm(intent);
		if (alarm == null)
		{
			stopThisService();
			return;
		}

		// One try block, so a failure in tracking, the network wait or channel loading skips the
		// rest of the block but still lets the volume and sound run below.
		try
		{
			GlobalTracker.gaTrackEvent(this, R.string.ga_category_alarm, R.string.ga_action_alert);
			this.waitForNetworkConnection();
			this.updateChannels();
			this.prepareChannel(alarm);
		}
		catch (Exception e)
		{
			Log.e(TAG, "handleIntent(intent): ", e);
		}

		this.setVolume(alarm);
		this.playAlarm();
	}

	@Nullable
	private AlarmVO readAlarm(Intent intent)
	{
		byte[] alarmBytes = intent.getByteArrayExtra("alarm");

		if (alarmBytes != null)
		{
			Parcel parcel = Parcel.obtain();
			parcel.unmarshall(alarmBytes, 0, alarmBytes.length);
			// unmarshall leaves the read position at the end of the data, so it is reset to 0
			// before createFromParcel reads the fields.
			parcel.setDataPosition(0);

			AlarmVO alarm = AlarmVO.CREATOR.createFromParcel(parcel);
			parcel.recycle();
			return alarm;
		}

		return null;
	}

	private void waitForNetworkConnection()
	{
		// wait for network connection up to 30 seconds
		if (!NetworkUtil.isConnected(getApplicationContext()))
		{
			// 30 seconds timeout
			long maxTime = System.currentTimeMillis() + (30 * 1000);

			// Polls once a second until connected or past the deadline. If the network comes up
			// after 4.5 s, the check at about 5 s ends the wait; with no network the wait gives up
			// after about 30 s, and playAlarm then takes the offline path.
			while (!NetworkUtil.isConnected(getApplicationContext()) && (System.currentTimeMillis() < maxTime))
			{
				try
				{
					Thread.sleep(1000);
				}
				catch (InterruptedException e)
				{
					// An interrupt ends the wait at once, and playback continues with whatever
					// connectivity exists.
					return;
				}
			}
		}
	}

	/**
	 * Makes the alarm's channel current when ChannelController knows it; otherwise the default
	 * alarm channel.
	 */
	private void prepareChannel(AlarmVO alarm)
	{
		FileLog.writeFileLog(TAG, "initSelectedChannel()");

		String selectedChannelId = null;
		ChannelController channelController = ChannelController.getInstance();
		ChannelVO selectedChannel = null;

		// An id missing from the loaded list leaves selectedChannel null, which switches to the
		// default alarm channel id from resources.
		if (alarm != null && alarm.getChannel() != null)
		{
			selectedChannelId = alarm.getChannel();
			selectedChannel = channelController.getChannelByChannelId(selectedChannelId);
		}

		if (selectedChannel == null)
		{
			selectedChannelId = getString(R.string.alarm_default_channel_id);
		}

		if (selectedChannelId != null)
		{
			// The id is turned into an index in the current list; updateChannels has loaded that
			// list before this runs.
			channelController.setCurrChannel(channelController.getChannelIndexById(selectedChannelId));
		}
	}

	private void playAlarm()
	{
		// Stops any ongoing radio playback so that it does not overlap the alarm sound.
		AudioPlayerAction.stop(this);

		try
		{
			// Connectivity is checked again after the wait, to choose between the jingle followed
			// by the stream and the offline wake-up sound.
			if (!NetworkUtil.isConnected(getApplicationContext()))
			{
				// No Internet Connection
				FileLog.writeFileLog(TAG, "JinglePlayingTask NOT CONNECTED: playFallbackWakeUp");
				playFallbackWakeUp();
			}
			else
			{
				FileLog.writeFileLog(TAG, "JinglePlayingTask CONNECTED: playJingleAndStream");
				playJingleAndStream();
			}

		}
		catch (Exception e)
		{
			FileLog.writeFileLog(TAG, "JinglePlayingTask Exception: " + e);
		}
	}

	private void playJingleAndStream()
	{
		Log.i(TAG, "playJingleAndStream()");
		FileLog.writeFileLog(TAG, "playJingleAndStream start");
		try
		{
			AssetFileDescriptor afd;
			// The asset to play depends on TargetUtil.isPlanet(); both choices continue to the
			// stream on completion.
			if (TargetUtil.isPlanet())
			{
				afd = getAssets().openFd("alarm/wakeup.mp3");
			}
			else
			{
				afd = getAssets().openFd("alarm/jingle.mp3");
			}

			// When the sound ends, the stream starts, SplashScreen opens and the service stops.
			// playAudio also runs this listener if the player fails to start.
			this.playAudio(afd, mp ->
			{
				FileLog.writeFileLog(TAG, "playJingleAndStream completed");
				startStreamPlayingService();
				startMainActivity();
				stopThisService();
			});

			FileLog.writeFileLog(TAG, "playJingleAndStream initialized");
		}
		catch (IOException e)
		{
			Log.e(TAG, "Error Playing Jingle", e);
			FileLog.writeFileLog(TAG, "Error Playing Jingle" + e);
			startStreamPlayingService();
			stopThisService();
		}
	}

	private void playFallbackWakeUp()
	{
		Log.i(TAG, "playFallbackWakeUp()");
		FileLog.writeFileLog(TAG, "playFallbackWakeUp start");

		try
		{
			AssetFileDescriptor afd = getAssets().openFd("alarm/wakeup.mp3");

			this.playAudio(afd, new MediaPlayer.OnCompletionListener()
			{
				@Override
				public void onCompletion(MediaPlayer mp)
				{
					FileLog.writeFileLog(TAG, "playFallbackWakeUp completed");

					// Wakeup Sound completed (no connection available after launch, retry)
					if (NetworkUtil.isConnected(getApplicationContext()))
					{
						// internet connection now up and available, start stream and activity
						FileLog.writeFileLog(TAG, "playFallbackWakeUp: Connection now available, play stream.");
						startStreamPlayingService();
						startMainActivity();
					}
					else
					{
						// still no connection, do nothing
						FileLog.writeFileLog(TAG, "playFallbackWakeUp: Connection still not available, stopping.");
					}

					// Runs in both branches, so the service stops once the wake-up sound has
					// ended, whether or not a connection came up.
					stopThisService();
				}
			});

			FileLog.writeFileLog(TAG, "playFallbackWakeUp initialized");
		}
		catch (IOException e)
		{
			Log.e(TAG, "Error Playing Wakeup", e);
			stopThisService();
		}
		catch (Exception e)
		{
			Log.e(TAG, "Error Playing Wakeup", e);
			stopThisService();
		}

	}

	/**
	 * plays an <code>MediaPlayer</code> and registers a <code>OnCompletionListener</code>.
	 * catches any exception, return false on error, true in other case
	 *
	 * @param afd      AssetFileDescriptor
	 * @param listener OnCompletionListener
	 * @return success
	 */
	private boolean playAudio(AssetFileDescriptor afd, MediaPlayer.OnCompletionListener listener)
	{
		try
		{
			FileLog.writeFileLog(TAG, "playAudio");
			audioPlayer = new MediaPlayer();
			audioPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			audioPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			// prepare is synchronous, which is possible here because this code runs on the
			// computation thread, not the main thread.
			audioPlayer.prepare();
			audioPlayer.start();

			if (listener != null)
			{
				audioPlayer.setOnCompletionListener(listener);
			}

			return true;

		}
		catch (Exception e)
		{
			FileLog.writeFileLog(TAG, "ERROR: playAudio failed: " + e.getMessage());
			// Posted, so the completion runs on the main thread like the player's own callback.
			if (listener != null && handler != null)
			{
				handler.post(() -> listener.onCompletion(audioPlayer));
			}
			return false;
		}
		finally
		{
			try
			{
				// MediaPlayer keeps its own reference to the descriptor after setDataSource, so
				// closing it in finally, on success or failure, does not stop playback.
				afd.close();
			}
			catch (IOException e)
			{
				FileLog.writeFileLog(TAG, "ERROR: closing audio file failed: " + e.getMessage());
			}
		}
	}

	private void setVolume(AlarmVO alarm)
	{
		// Treated as a percentage of the stream maximum; see setVolume(int).
		int volume = alarm.getVolume();

		// -1 means no volume was set for this alarm
		if (volume != -1)
		{
			setVolume(volume);
		}
		else
		{
			setVolume(Settings.Alarm.DEFAULT_VOLUME);
		}
	}

	private void setVolume(int value)
	{
		AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		if (audioManager == null) return;

		// STREAM_MUSIC is the same stream type that playAudio sets on its player, so this volume
		// governs the alarm sound.
		int streamType = AudioManager.STREAM_MUSIC;
		float maxValue = audioManager.getStreamMaxVolume(streamType);

		// calculate percent of value
		float percent = (float)(value * 100) / 100;
		// With value 60 and a stream maximum of 15 this gives 0.6 × 15 = 9. With value 50 it gives
		// 7.5, which the cast below truncates to 7.
		float volume = (percent / 100f) * maxValue;

		// Flags 0 change the volume without showing the volume panel or playing a feedback sound.
		audioManager.setStreamVolume(streamType, (int)volume, 0);
	}

	private void startStreamPlayingService()
	{
		// start playing
		playCurrentChannel();

		// handler is null only after onDestroy; in that case no stream wake lock is taken, because
		// its release could not be scheduled.
		if (handler != null)
		{
			// release wakelock after 60 seconds
			FileLog.writeFileLog(TAG, "Acquire additional 60 seconds wakelock for stream startup");
			WakeLockUtil.streamWakeLock(true);
			// After 60000 ms (60 s), streamWakeLockReleaseRunnable releases this second lock; the
			// alarm wake lock is released separately in stopThisService.
			handler.postDelayed(streamWakeLockReleaseRunnable, 60000);
		}
	}

	private Runnable streamWakeLockReleaseRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			FileLog.writeFileLog(TAG, "Release wakelock for stream startup");
			WakeLockUtil.streamWakeLock(false);
		}
	};

	private void startMainActivity()
	{
		Intent intent = new Intent(getApplicationContext(), SplashScreen.class);
		intent.putExtra("active_tab", "radio");
		// NEW_TASK is required to start an activity from a service context; CLEAR_TOP removes
		// activities above an existing SplashScreen.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	/**
	 * Ends the alarm: releases the wake lock taken in onCreate, removes the foreground
	 * notification and stops the service, which leads to onDestroy.
	 */
	private void stopThisService()
	{
		// release wakelock
		WakeLockUtil.alarmWakeLock(false);

		stopForeground(true);
		stopSelf();
	}

	private void playCurrentChannel()
	{
		if (audioPlayerController == null) return;
		audioPlayerController.playWithoutAd();
	}

    /**
     * Loads channels only when ChannelController's list is null or empty. It tries ChannelListDAO
     * first and, if that leaves the list empty, falls back to the bundled JSON assets through
     * JSONLoader. A non-empty list is left untouched.
     */
    private void updateChannels()
    {
        ChannelController controller = ChannelController.getInstance();

        List<ChannelVO> channelList = controller.getChannelList();

        boolean needsInit = channelList == null || channelList.isEmpty();

        if (needsInit)
        {
            ChannelListDAO channelListDao = new ChannelListDAO(this, false);
            ListVO<ChannelVO> channels = channelListDao.getData();
            if (channels != null && !channels.isEmpty())
            {
                controller.setChannels(channels);
            }

            channelList = controller.getChannelList();
            if (channelList == null || channelList.isEmpty())
            {
                JSONLoader.loadFromAssets(getApplicationContext());
            }
        }
    }
}
