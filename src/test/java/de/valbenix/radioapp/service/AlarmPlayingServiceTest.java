/*
 * Rings AlarmPlayingService with a parceled alarm and checks what follows: the foreground
 * notification, the music volume, the jingle, the play command for the alarm's channel and the
 * start of SplashScreen. Robolectric's media player shadow gives each source a fixed length, so
 * the jingle finishes without help. Each test empties ChannelController's list first and waits
 * with Wait.until for results that arrive after the service has started. The three tests cover a
 * listed channel, a channel id not in the list and a jingle that cannot be played.
 */
package de.valbenix.radioapp.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Parcel;

import de.ellefen.app.android.radio.R;
import de.ralnelin.audio.AudioService;
import de.ralnelin.audio.model.AudioStream;
import de.valbenix.radioapp.SplashScreen;
import de.valbenix.radioapp.model.radio.channel.ChannelController;
import de.valbenix.radioapp.receiver.AlarmReceiver;
import de.valbenix.radioapp.testing.StationServerRule;
import de.valbenix.radioapp.testing.Wait;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import model.alarm.db.AlarmVO;

/**
 * A ringing alarm shows its notification, sets the volume, plays the jingle, then starts the
 * alarm's channel from the station's list and opens the app.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmPlayingServiceTest {

    @ClassRule
    public static final StationServerRule station = new StationServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Writes the alarm, with volume 50, into a Parcel and passes its marshalled bytes under the
     * key alarm in an intent with AlarmReceiver's action; the service is then created and started
     * with start id 1.
     */
    private ServiceController<AlarmPlayingService> ring(String channel) {
        AlarmVO alarm = new AlarmVO();
        alarm.setChannel(channel);
        alarm.setVolume(50);
        Parcel parcel = Parcel.obtain();
        alarm.writeToParcel(parcel, 0);
        Intent ringing = new Intent(AlarmReceiver.ALARM_ACTION).putExtra("alarm", parcel.marshall());
        return Robolectric.buildService(AlarmPlayingService.class, ringing).create().startCommand(0, 1);
    }

    /** The stream URL of the last play command to the audio service. */
    private String playedStream() {
        // Keeps the last play intent taken from the queue, so a stop or an earlier play does not
        // count; the assertion requires that at least one play was started.
        Intent play = null;
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if ("player.play".equals(started.getAction())) {
                play = started;
            }
        }
        assertNotNull(play);
        assertEquals(AudioService.class.getName(), play.getComponent().getClassName());
        ArrayList<AudioStream> streams = play.getParcelableArrayListExtra("data");
        return streams.get(0).getUrl().toString();
    }

    @Test
    public void alarmPlaysTheJingleThenItsChannelAndOpensTheApp() throws Exception {
        // each sound the service plays lasts half a second; the player's source is told by its place in the app's assets
        List<Long> played = new ArrayList<>();
        DataSource.setFileDescriptorTransform((fd, offset) -> {
            played.add(offset);
            return fd.toString();
        });
        // MediaInfo(500, 0) is a 500 ms duration with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        // as in a process the alarm starts: no channels yet
        ChannelController.getInstance().setChannels(new ArrayList<>());

        ServiceController<AlarmPlayingService> service = ring("ffhtop40");

        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals(app.getString(R.string.alarm_wakeup_text), shadowOf(notification).getContentText());
        Intent[] opened = new Intent[1];
        // The lambda stores the started activity in a one-element array because a lambda cannot
        // assign a local variable; Wait.until polls until an activity has been started.
        assertTrue(Wait.until(() -> (opened[0] = shadowOf(app).getNextStartedActivity()) != null));
        assertEquals(SplashScreen.class.getName(), opened[0].getComponent().getClassName());
        // Exactly one descriptor source was opened, at the jingle asset's start offset, so the
        // jingle is the only file sound before the channel.
        assertEquals(List.of(app.getAssets().openFd("alarm/jingle.mp3").getStartOffset()), played);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Volume 50 becomes half the music stream's maximum by integer division; for a maximum of
        // 15 that would be 7.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        String url = playedStream();
        assertTrue(url, url.contains("/streams/top40.mp3"));
        // The service stops itself after handing the channel to the audio service.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void alarmOnAChannelNoLongerListedPlaysTheDefaultChannel() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        ChannelController.getInstance().setChannels(new ArrayList<>());
        // the last channel listened to was the second one
        ChannelController.getInstance().setCurrChannel(1);

        // The id gone matches no channel in the station's list; the test expects the live stream,
        // not the second channel set as current.
        ServiceController<AlarmPlayingService> service = ring("gone");

        // Waiting for the self-stop makes sure the play command was sent before the queue is read.
        assertTrue(Wait.until(() -> shadowOf(service.get()).isStoppedBySelf()));
        String url = playedStream();
        assertTrue(url, url.contains("/streams/live.mp3"));
    }

    @Test
    public void alarmWhoseJingleCannotBePlayedStillStartsItsChannel() throws Exception {
        // the player cannot take the jingle
        DataSource.setFileDescriptorTransform((fd, offset) -> "jingle");
        // Robolectric's player throws this IOException when given the jingle source, so the jingle
        // fails as its source is set; the service still goes on to the channel.
        ShadowMediaPlayer.addException(DataSource.toDataSource("jingle"), new IOException("unplayable"));
        ChannelController.getInstance().setChannels(new ArrayList<>());

        ServiceController<AlarmPlayingService> service = ring("ffhtop40");

        assertTrue(Wait.until(() -> shadowOf(service.get()).isStoppedBySelf()));
        String url = playedStream();
        assertTrue(url, url.contains("/streams/top40.mp3"));
    }
}
