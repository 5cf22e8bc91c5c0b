/*
 * Keeps a media playback notification in step with a media session and lets its buttons drive
 * playback. As a controller callback it receives the session, playback states and metadata.
 * Playback states decide whether the registered service runs in the foreground and whether the
 * button receiver is registered, and each change rebuilds the notification from the stored state
 * and metadata. Button taps fire package-local broadcasts that come back through onReceiveAction
 * to the session's transport controls. onServiceCreate has to be called before playback starts,
 * since startNotification and stopNotification return early without a registered service.
 */
package de.ralnelin.audio;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.app.NotificationCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import de.ralnelin.android.logger.Log;
import de.ralnelin.audio.util.AudioDevice;
import de.ralnelin.audio.util.TVUtil;

public class NotificationController extends MediaSessionController.MediaControllerCallback {
    private final String TAG = NotificationController.class.getSimpleName();

    protected static final String NOTIFICATION_CHANNEL_ID = "de.ralnelin.audio.notification";
    /**
     * All action PendingIntents share this request code; they stay distinct because their Intents
     * differ by action.
     */
    protected static final int ACTION_REQUEST_CODE = 1338;
    protected static final String ACTION_STOP = "de.ralnelin.audio.notification.stop";
    protected static final String ACTION_PLAY = "de.ralnelin.audio.notification.play";
    protected static final String ACTION_PAUSE = "de.ralnelin.audio.notification.pause";
    protected static final String ACTION_SKIP_NEXT = "de.ralnelin.audio.notification.next";
    protected static final String ACTION_SKIP_PREVIOUS = "de.ralnelin.audio.notification.previous";

    /**
     * The same id is used for the foreground notification, for later notify calls and for cancel,
     * so each one replaces or removes the single posted notification.
     */
    protected static final int NOTIFICATION_ID = 1337;

    protected final PendingIntent pauseIntent;
    protected final PendingIntent playIntent;
    protected final PendingIntent stopIntent;

    protected final PendingIntent nextIntent;
    protected final PendingIntent previousIntent;

    protected PlaybackStateCompat playbackStateCompat;
    protected MediaSessionCompat mediaSessionCompat;
    protected MediaControllerCompat.TransportControls transportControls;
    protected MediaMetadataCompat metaData;

    /**
     * registeredReceiver guards actionReceiver against double registration and double
     * unregistration, foreground mirrors the service's foreground state, and started gates
     * updateNotification.
     */
    protected boolean registeredReceiver;
    protected boolean foreground;
    protected boolean started;

    protected volatile Service service;


    protected Context context;

    /**
     * context is assigned first because createActionIntent and initNotificationChannel both read
     * it; the channel is created here so it exists before any notification is built on
     * NOTIFICATION_CHANNEL_ID.
     */
    public NotificationController(Context context) {
        this.context = context;

        pauseIntent = createActionIntent(ACTION_PAUSE);
        playIntent = createActionIntent(ACTION_PLAY);
        stopIntent = createActionIntent(ACTION_STOP);
        nextIntent = createActionIntent(ACTION_SKIP_NEXT);
        previousIntent = createActionIntent(ACTION_SKIP_PREVIOUS);

        Log.i(TAG, "NotificationController Construct [" + hashCode() + "]");

        initNotificationChannel(NOTIFICATION_CHANNEL_ID);
    }

    @Override
    public void onMediaSession(MediaSessionCompat mediaSession) {
        // With a null session the transport controls are cleared, and onReceiveAction then drops
        // every button broadcast.
        this.mediaSessionCompat = mediaSession;
        if (mediaSession == null) {
            transportControls = null;
        } else {
            transportControls = mediaSession.getController().getTransportControls();
        }
    }

    @Override
    public void onPlaybackStateChanged(@NonNull PlaybackStateCompat state) {
        playbackStateCompat = state;
        // Buffering, playing and connecting all start the notification, meaning foreground service
        // plus button receiver, before rebuilding it.
        if (state.getState() == PlaybackStateCompat.STATE_BUFFERING || state.getState() == PlaybackStateCompat.STATE_PLAYING || state.getState() == PlaybackStateCompat.STATE_CONNECTING) {
            Log.d(TAG, "Received new playback state BUFFERING / PLAYING: " + state);
            startNotification();
            updateNotification();
        } else if (state.getState() == PlaybackStateCompat.STATE_STOPPED || state.getState() == PlaybackStateCompat.STATE_NONE) {
            Log.d(TAG, "Received new playback state STOPPED / NONE: " + state);
            // stopNotification clears started, so the following updateNotification returns without
            // posting; if no service is registered stopNotification returns early and started
            // keeps its previous value.
            stopNotification();
            updateNotification();
        } else if (state.getState() == PlaybackStateCompat.STATE_PAUSED) {
            Log.d(TAG, "Received new playback state PAUSED: " + state);
            // Pausing only leaves the foreground and keeps the notification, which
            // updateNotification then reposts with a play button, not ongoing, so swiping it away
            // fires stopIntent.
            stopForeground();
            updateNotification();
        } else if (state.getState() == PlaybackStateCompat.STATE_SKIPPING_TO_NEXT) {
            Log.d(TAG, "Received new playback state SKIPPING_TO_NEXT: " + state);
            updateNotification();
        } else if (state.getState() == PlaybackStateCompat.STATE_SKIPPING_TO_PREVIOUS) {
            Log.d(TAG, "Received new playback state SKIPPING_TO_PREVIOUS: " + state);
            updateNotification();
        } else {
            Log.d(TAG, "Received new playback state OTHER : " + state);
            updateNotification();
        }
    }

    @Override
    public void onMetadataChanged(MediaMetadataCompat metadata) {
        // Stored for every later rebuild; a null value makes addMetaData set only the fallback
        // large icon.
        metaData = metadata;
        updateNotification();
    }

    protected PendingIntent createActionIntent(String action) {
        final Intent intent = new Intent(action);
        // Restricting the intent to the app's own package keeps the broadcast inside this app;
        // FLAG_CANCEL_CURRENT replaces any existing PendingIntent for the same action.
        intent.setPackage(context.getApplicationContext().getPackageName());
        return PendingIntent.getBroadcast(
                context,
                ACTION_REQUEST_CODE,
                intent,
                PendingIntent.FLAG_CANCEL_CURRENT
        );
    }


    public void onServiceCreate(Service service) {
        // A second registration replaces the first service; the event is only logged as an error.
        if (this.service != null) {
            Log.e(TAG, "onServiceCreate: #### Concurrent Service present. Replace previous service. This should not happen. ####");
            this.service = null;
        }
        Log.i(TAG, "onServiceCreate: REGISTER SERVICE " + service.hashCode() + " in instance [" + hashCode() + "]");
        this.service = service;
    }

    public void startNotification() {
        if (service == null) {
            Log.e(TAG, "startNotification: Service null, not properly registered in instance [" + hashCode() + "]");
            return;
        }
        Log.i(TAG, "startNotification: Service persent: " + service.hashCode() + " in instance [" + hashCode() + "]");
        // started is set before startForeground, and the receiver is registered only once, so
        // repeated playing states merely refresh the posted notification.
        started = true;
        startForeground();
        if (!registeredReceiver) {
            context.registerReceiver(actionReceiver, getActionIntentFilter());
            registeredReceiver = true;
        }
    }

    public void stopNotification() {
        if (service == null) {
            Log.e(TAG, "stopNotification: Service null, maybe not properly registered.");
            return;
        }
        Log.i(TAG, "stopNotification: Service persent: " + service.hashCode() + " in instance [" + hashCode() + "]");
        // The receiver is unregistered only if registered, the foreground state is left with the
        // notification kept, and cancelNotification then removes it.
        started = false;
        stopForeground();
        if (registeredReceiver) {
            context.unregisterReceiver(actionReceiver);
            registeredReceiver = false;
        }
        cancelNotification();
    }


    public void onServiceDestroy(Service service) {
        // Only the currently registered instance is released; stopNotification runs before the
        // field is cleared because it needs a non-null service.
        if (this.service == service) {
            Log.w(TAG, "onServiceDestroy: UNREGISTER SERVICE " + (service == null ? null : service.hashCode()) + " in instance [" + hashCode() + "]");
            stopNotification();
            this.service = null;
        } else {
            Log.e(TAG, "onServiceDestroy: DIFFERENT SERVICE INSTANCE REGISTERED");
        }
    }

    protected void startForeground() {
        // The foreground flag makes repeated calls no-ops; service must be non-null here, which
        // startNotification checks before calling.
        if (!foreground) {
            Log.i(TAG, "startForeground - STARTING...");
            foreground = true;
            service.startForeground(NOTIFICATION_ID, createNotification(context).build());
        } else {
            Log.i(TAG, "startForeground - STATE UNCHANGED");
        }
    }

    protected void stopForeground() {
        if (foreground) {
            Log.i(TAG, "stopForeground - STOPPING...");
            foreground = false;
            if (service != null) {
                // Passing false leaves the notification posted, so a paused player keeps showing
                // it; removal is left to cancelNotification.
                service.stopForeground(false);
            }
        } else {
            Log.i(TAG, "stopForeground - STATE UNCHANGED");
        }
    }

    protected NotificationCompat.MediaStyle getMediaStyle() {
        // Compact view index 0 is the play/pause action, which exists because this style is only
        // applied after addPlayPauseAction added it; the session token ties the notification to
        // the session when one is set.
        return new NotificationCompat.MediaStyle()
                .setShowCancelButton(showCancelButtonOnPreLollipopDevices())
                .setCancelButtonIntent(stopIntent)
                .setShowActionsInCompactView(0)
                .setMediaSession(mediaSessionCompat == null ? null : mediaSessionCompat.getSessionToken());
    }

    public android.support.v4.app.NotificationCompat.Builder createNotification(Context context) {
        final android.support.v4.app.NotificationCompat.Builder builder = new android.support.v4.app.NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID);

        builder.setContentIntent(createContentIntent(context))
                .setVisibility(android.support.v4.app.NotificationCompat.VISIBILITY_PUBLIC)
                .setSmallIcon(R.drawable.gal_audio_service_ic_notification);
        final boolean isPlaying = isPlaying();

        // For example, in a buffering state no action is added, so no media style is set either,
        // even on devices that support it.
        if (addPlayPauseAction(builder)) {
            if (AudioDevice.supportMediaStyleInNotifications()) {
                builder.setStyle(getMediaStyle());
            }
        }

        addMetaData(builder, metaData);

        // A playing notification cannot be dismissed; any other state lets the user dismiss it,
        // which sends stopIntent, and tapping it cancels it.
        builder.setOngoing(isPlaying);

        if (!isPlaying) {
            builder.setDeleteIntent(stopIntent)
                    .setAutoCancel(true);
        }

        return builder;
    }

    /**
     * Rebuilds and posts the notification, if it was started via {@link #startNotification()}.
     */
    public void updateNotification() {
        Log.i(TAG, "updateNotification (started = " + started + ")");
        if (!started) {
            return;
        }
        // Built from the latest stored playback state and metadata; a RuntimeException from notify
        // is logged rather than thrown.
        final Notification notification = createNotification(context).build();
        final NotificationManager notificationManager = getNotificationManager();

        try {
            notificationManager.notify(NOTIFICATION_ID, notification);
        } catch (RuntimeException e) {
            Log.e(TAG, "updateNotification", e);
        }

    }

    public void cancelNotification() {
        getNotificationManager().cancel(NOTIFICATION_ID);
    }

    public boolean isPlaying() {
        return playbackStateCompat != null && playbackStateCompat.getState() == PlaybackStateCompat.STATE_PLAYING;
    }

    protected boolean addPlayPauseAction(android.support.v4.app.NotificationCompat.Builder builder) {
        // Only paused and playing get a button: paused shows play bound to playIntent, playing
        // shows pause bound to pauseIntent; any other state, or no state yet, adds nothing and
        // returns false.
        if (playbackStateCompat == null) {
            return false;
        }
        String label;
        int icon;
        PendingIntent intent;
        switch (playbackStateCompat.getState()) {
            case PlaybackStateCompat.STATE_PAUSED:
                label = context.getString(R.string.gal_audio_service_label_play);
                icon = R.drawable.gal_audio_service_ic_play;
                intent = playIntent;
                break;
            case PlaybackStateCompat.STATE_PLAYING:

                label = context.getString(R.string.gal_audio_service_label_pause);
                icon = R.drawable.gal_audio_service_ic_pause;
                intent = pauseIntent;
                break;
            default:
                return false;
        }
        builder.addAction(new android.support.v4.app.NotificationCompat.Action(icon, label, intent));
        return true;
    }

    protected void addMetaData(@NonNull android.support.v4.app.NotificationCompat.Builder builder, @Nullable MediaMetadataCompat metaData) {
        boolean largeIcon = false;
        if (metaData != null) {
            final MediaDescriptionCompat description = metaData.getDescription();
            if (description != null) {
                builder.setContentTitle(description.getTitle())
                        .setContentText(description.getSubtitle());
                // A recycled bitmap cannot be drawn, so it counts as missing and the fallback icon
                // is used instead.
                if (description.getIconBitmap() != null && !description.getIconBitmap().isRecycled()) {
                    largeIcon = true;
                    builder.setLargeIcon(description.getIconBitmap());
                }
            }
        }
        if (!largeIcon) {
            builder.setLargeIcon(getFallbackLargeIcon());
        }
    }

    @Nullable
    protected Bitmap getFallbackLargeIcon() {
        return getAppIcon();
    }

    @Nullable
    protected Bitmap getAppIcon() {
        try {
            // Decodes the app's icon resource; any exception or OutOfMemoryError is logged and
            // null returned, leaving the notification without a large icon.
            final ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
            return BitmapFactory.decodeResource(context.getResources(), appInfo.icon);
        } catch (Exception e) {
            Log.e(TAG, "getAppIcon", e);
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "getAppIcon", e);
        }
        return null;
    }

    @Nullable
    protected PendingIntent createContentIntent(Context context) {
        try {
            // Tapping the notification opens the app's launch activity; any failure is logged and
            // yields null, so the notification gets no content intent.
            return PendingIntent.getActivity(context, 0, getLaunchIntent(context), PendingIntent.FLAG_UPDATE_CURRENT);
        } catch (Exception e) {
            Log.e(TAG, "createContentIntent", e);
            return null;
        }
    }


    @Nullable
    protected Intent getLaunchIntent(Context context) {
        final String packageName = context.getPackageName();
        // On Lollipop and newer in TV UI mode the leanback launch intent is used; either lookup
        // may return null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && TVUtil.isTvUiMode(context)) {
            return context.getPackageManager().getLeanbackLaunchIntentForPackage(packageName);
        }
        return context.getPackageManager().getLaunchIntentForPackage(packageName);
    }

    protected android.support.v4.app.NotificationCompat.Action buildAction(int icon, String text, PendingIntent intent) {
        return new android.support.v4.app.NotificationCompat.Action.Builder(icon, text, intent)
                .build();
    }


    /**
     * Matches the five action strings used by createActionIntent, so every notification button
     * reaches onReceiveAction.
     */
    protected IntentFilter getActionIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_PLAY);
        intentFilter.addAction(ACTION_PAUSE);
        intentFilter.addAction(ACTION_STOP);
        intentFilter.addAction(ACTION_SKIP_NEXT);
        intentFilter.addAction(ACTION_SKIP_PREVIOUS);
        return intentFilter;
    }

    protected final BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onReceiveAction(intent);
        }
    };

    protected void onReceiveAction(Intent intent) {
        Log.d(TAG, "onReceiveAction() called with: intent = [" + intent + "]");
        // Broadcasts without an action, or arriving while no session controls are set, are
        // dropped; unknown actions fall through the switch.
        if (intent == null || intent.getAction() == null || transportControls == null) {
            return;
        }
        switch (intent.getAction()) {
            case ACTION_PLAY:
                transportControls.play();
                break;
            case ACTION_PAUSE:
                transportControls.pause();
                break;
            case ACTION_SKIP_NEXT:
                transportControls.skipToNext();
                break;
            case ACTION_SKIP_PREVIOUS:
                transportControls.skipToPrevious();
                break;
            case ACTION_STOP:
                transportControls.stop();
                break;
        }
    }

    private NotificationManager getNotificationManager() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @TargetApi(Build.VERSION_CODES.O)
    protected void initNotificationChannel(String channelId) {
        // Notification channels exist only from API 26, so older devices skip creation; low
        // importance posts the channel's notifications without sound.
        if (Build.VERSION.SDK_INT < 26) {
            return;
        }
        final NotificationManager notificationManager = getNotificationManager();
        if (notificationManager != null) {
            try {
                // The channel name comes from an overridable resource id; a RuntimeException while
                // creating the channel is logged and ignored.
                final String channelName = context.getString(getNotificationChannelNameResourceId());
                final NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
                notificationManager.createNotificationChannel(notificationChannel);
            } catch (RuntimeException e) {
                Log.e(TAG, "initNotificationChannel", e);
            }
        }
    }


    protected int getNotificationChannelNameResourceId() {
        return R.string.gal_audio_service_notification_channel;
    }

    /**
     * Overridable; the media style shows this cancel button only on devices before Lollipop, where
     * it sends stopIntent.
     */
    protected boolean showCancelButtonOnPreLollipopDevices() {
        return true;
    }
}
