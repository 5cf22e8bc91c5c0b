/*
 * Drives the main screen under Robolectric against the station server, which is started once for
 * the class. It checks that the radio menu's channel list is filled from that server and is filled
 * again when it was emptied while the screen was paused. It also checks that tapping a channel and
 * then the play button sends play and stop commands to the audio service. Each test first empties
 * the ChannelController singleton, so the activity has to fetch the channels itself. The helpers
 * find the list view in the window's view tree and read, in start order, the intents the activity
 * has started as services.
 */
package de.valbenix.radioapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import de.ellefen.app.android.radio.R;
import de.ralnelin.audio.AudioService;
import de.ralnelin.audio.model.AudioStream;
import de.valbenix.radioapp.model.radio.channel.ChannelController;
import de.valbenix.radioapp.model.radio.channel.ChannelVO;
import de.valbenix.radioapp.testing.StationServerRule;
import de.valbenix.radioapp.testing.Wait;
import de.valbenix.radioapp.view.radio.channellist.RadioChannelListView;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

/** The radio menu of the main screen: a tapped channel plays, the play button then stops it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityRadioTest {

    /**
     * The rule is static, so one server serves every test of the class, and the activity loads its
     * channels from it.
     */
    @ClassRule
    public static final StationServerRule station = new StationServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Searches depth-first from the given view and returns the first RadioChannelListView it
     * meets, the view itself included, or null when the tree holds none.
     */
    private static RadioChannelListView channelList(View view) {
        if (view instanceof RadioChannelListView) {
            return (RadioChannelListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RadioChannelListView found = channelList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Takes intents off the shadow's started-service queue until one has the given action. Every
     * intent before that one is consumed and lost, and null means the queue ran empty. An action
     * that no intent carries, such as "none so far", just empties the queue.
     */
    private Intent nextAudioServiceCommand(String action) {
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (action.equals(started.getAction())) {
                return started;
            }
        }
        return null;
    }

    @Test
    public void channelsLostWhileAwayAreLoadedAgainOnReturn() throws Exception {
        ChannelController.getInstance().setChannels(new ArrayList<>());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup().visible();
        RadioChannelListView channels = channelList(main.get().getWindow().getDecorView());
        // The station server's list has two channels, so the count reaches 2 once the load has
        // finished.
        assertTrue(Wait.until(() -> channels.getAdapter().getCount() == 2));
        // back with the channels still there: nothing to load
        main.pause().resume();

        // Emptying the singleton now stands for the channels being lost while the screen was away,
        // so the next resume has to fetch them again.
        ChannelController.getInstance().setChannels(new ArrayList<>());
        main.pause().resume();
        // The same adapter, found before the first pause, must show both channels again.
        assertTrue(Wait.until(() -> channels.getAdapter().getCount() == 2));
    }

    @Test
    public void tappedChannelPlaysAndThePlayButtonStopsIt() throws Exception {
        // as in a fresh process: no channels yet, the main screen loads them
        ChannelController.getInstance().setChannels(new ArrayList<>());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        RadioChannelListView channels = channelList(activity.getWindow().getDecorView());
        // the station server's channel list fills the radio menu
        assertTrue(Wait.until(() -> channels.getAdapter().getCount() == 2));
        // Checks the order as well: the channel with id 1 comes first.
        assertEquals("1", ((ChannelVO) channels.getAdapter().getItem(0)).getChannelId());

        activity.findViewById(R.id.radioButton).performClick();
        // Waits until the list has laid out one child view per channel, because the item click
        // works on positions the list actually shows.
        assertTrue(Wait.until(() -> channels.getChildCount() == 2));
        // Drops the service intents started so far, so the play command found next is the one the
        // tap caused.
        nextAudioServiceCommand("none so far");
        // Position 1 is the second channel.
        shadowOf(channels).performItemClick(1);

        Intent play = nextAudioServiceCommand("player.play");
        assertNotNull(play);
        assertEquals(AudioService.class.getName(), play.getComponent().getClassName());
        ArrayList<AudioStream> streams = play.getParcelableArrayListExtra("data");
        String url = streams.get(0).getUrl().toString();
        // The path in the first stream's URL shows which channel's stream was sent to the service.
        assertTrue(url, url.contains("/streams/top40.mp3"));
        View playButton = activity.findViewById(R.id.radioplayer_playbutton);
        // The activated state is what marks the button as playing.
        assertTrue(playButton.isActivated());

        // Pressed while activated, the button has to send a stop command and lose its activated
        // state.
        playButton.performClick();

        assertNotNull(nextAudioServiceCommand("player.stop"));
        assertFalse(playButton.isActivated());
    }
}
