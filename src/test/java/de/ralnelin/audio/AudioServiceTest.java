/*
 * Builds the main screen against the station server rule, waits for two channels and presses play.
 * It then catches the started-service intent with action "player.play" and runs AudioService
 * itself with that intent through Robolectric's ServiceController. It waits for notification 1337
 * to show the song title and "Live" as its text, fires the notification's last action, and expects
 * a new "player.play" intent whose stream is the top40 one. The finally block presses play again
 * to stop, destroys the service and calls onStopPlaying, even after a failed assertion.
 */
package de.ralnelin.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import de.ellefen.app.android.radio.R;
import de.ralnelin.audio.model.AudioStream;
import de.valbenix.radioapp.MainActivity;
import de.valbenix.radioapp.controller.SongInfoController;
import de.valbenix.radioapp.model.radio.channel.ChannelController;
import de.valbenix.radioapp.testing.NamespaceAwareSAXParserFactory;
import de.valbenix.radioapp.testing.StationServerRule;
import de.valbenix.radioapp.testing.Wait;

import java.util.ArrayList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The radio's audio service as the system runs it for the main screen: while a channel plays, its
 * notification shows the song the station names, and its "next" button skips to the next
 * channel's stream through the service's media session.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {

    /**
     * One server serves all tests of the class and is shut down after them.
     */
    @ClassRule
    public static final StationServerRule station = new StationServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Paired with the AfterClass method so the parser factory change does not outlast this class.
     */
    @BeforeClass
    public static void androidSaxParsers() {
        NamespaceAwareSAXParserFactory.install();
    }

    @AfterClass
    public static void jdkSaxParsers() {
        NamespaceAwareSAXParserFactory.uninstall();
    }

    /**
     * Drains Robolectric's queue of started-service intents and throws away every one with another
     * action. It returns the first match, or null once the queue is empty, so each call consumes
     * what it reads.
     */
    private Intent nextAudioServiceCommand(String action) {
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (action.equals(started.getAction())) {
                return started;
            }
        }
        return null;
    }

    /**
     * The play intent carries its streams as a parcelable list under "data". Only the first URL is
     * compared.
     */
    private static String streamUrl(Intent play) {
        ArrayList<AudioStream> streams = play.getParcelableArrayListExtra("data");
        return streams.get(0).getUrl().toString();
    }

    @Test
    public void notificationShowsTheSongAndItsNextButtonPlaysTheNextChannel() throws Exception {
        // Gives every media source a duration of 600000 ms and no preparation delay, so the shadow
        // player can prepare any stream URL.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        // An empty list and index 0 make the activity load its channels from the server, which the
        // wait then expects to be two.
        ChannelController.getInstance().setChannels(new ArrayList<>());
        ChannelController.getInstance().setCurrChannel(0);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        assertTrue(Wait.until(() -> ChannelController.getInstance().getChannelList().size() == 2));
        // Called with an action no intent is expected to carry, so it empties the queue of
        // services started during setup and the next search sees only the play command.
        nextAudioServiceCommand("none so far");

        activity.findViewById(R.id.radioplayer_playbutton).performClick();
        Intent play = nextAudioServiceCommand("player.play");
        assertTrue(streamUrl(play), streamUrl(play).contains("/streams/live.mp3"));
        // create then startCommand with flags 0 and start id 1 hands the captured play intent to
        // the service as the system would.
        ServiceController<AudioService> service = Robolectric.buildService(AudioService.class, play).create().startCommand(0, 1);
        try {
            NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification[] shown = new Notification[1];
            // The one-element array lets the lambda hand the notification out, since a lambda can
            // only capture effectively final locals.
            assertTrue(Wait.until(() -> (shown[0] = shadowOf(notifications).getNotification(1337)) != null
                    && "Ein Lied - Die Testband".equals(String.valueOf(shown[0].extras.getCharSequence(Notification.EXTRA_TITLE)))));
            assertEquals("Live", String.valueOf(shown[0].extras.getCharSequence(Notification.EXTRA_TEXT)));

            // Takes the last action as "next" and checks its title before firing it.
            Notification.Action next = shown[0].actions[shown[0].actions.length - 1];
            assertEquals("next", next.title.toString());
            next.actionIntent.send();

            Intent[] skipped = new Intent[1];
            // Firing the pending intent makes the service start a new play command, which must now
            // point at the next channel's stream.
            assertTrue(Wait.until(() -> (skipped[0] = nextAudioServiceCommand("player.play")) != null));
            assertTrue(streamUrl(skipped[0]), streamUrl(skipped[0]).contains("/streams/top40.mp3"));
        } finally {
            activity.findViewById(R.id.radioplayer_playbutton).performClick(); // stop
            service.destroy();
            SongInfoController.getInstance(app).onStopPlaying();
        }
    }
}
