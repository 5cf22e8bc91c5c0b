/*
 * Loads the channel list from the station server, selects a channel in the ChannelController
 * singleton and drives AudioPlayerController, then reads the service intents the application
 * recorded. The first test checks that a stop comes before the play and reads the stream URL from
 * the play intent's data list. The second starts through the autostart and counts play commands
 * after four seconds of looper time. Each test initializes the JSON loader itself with a client
 * from NetworkModule.
 */
package de.valbenix.radioapp.player;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import de.ellefen.jsonloader.JSONLoader;
import de.ralnelin.audio.AudioService;
import de.ralnelin.audio.model.AudioStream;
import de.valbenix.radioapp.model.ListVO;
import de.valbenix.radioapp.model.radio.channel.ChannelController;
import de.valbenix.radioapp.model.radio.channel.ChannelListDAO;
import de.valbenix.radioapp.model.radio.channel.ChannelVO;
import de.valbenix.radioapp.network.NetworkModule;
import de.valbenix.radioapp.network.client.JSONLoaderClient;
import de.valbenix.radioapp.testing.StationServerRule;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Playing the current channel of the station's list stops what plays, then hands the channel's
 * stream URL (low quality, with the player id) to the audio service.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayerControllerTest {

    @ClassRule
    public static final StationServerRule STATION = new StationServerRule();

    /**
     * Robolectric's application for the current test; the queue of started services read below
     * belongs to it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void playingTheCurrentChannelStartsItsStreamInTheAudioService() {
        JSONLoader.init(new JSONLoaderClient(new NetworkModule().provideOkHttpClient()));
        ListVO<ChannelVO> channels = new ChannelListDAO(app, false).getData();

        ChannelController channelController = ChannelController.getInstance();
        channelController.setChannels(channels);
        // Index 1 selects the second channel of the served list, whose stream path the asserted
        // URL shows.
        channelController.setCurrChannel(1);

        AudioPlayerController controller = new AudioPlayerController(app);
        // Both tests register an activity before calling play or the autostart.
        controller.registerActivity(Robolectric.buildActivity(FragmentActivity.class).setup().get());
        controller.play();

        // getNextStartedService takes intents off the queue in start order, so the first one taken
        // is the stop and the next the play.
        assertEquals("player.stop", shadowOf(app).getNextStartedService().getAction());
        Intent play = shadowOf(app).getNextStartedService();
        assertEquals(AudioService.class.getName(), play.getComponent().getClassName());
        assertEquals("player.play", play.getAction());
        ArrayList<AudioStream> streams = play.getParcelableArrayListExtra("data");
        // The channel's stream path gets the player id and prestreamSent=false appended as query
        // parameters.
        assertEquals("http://127.0.0.1:18089/streams/top40.mp3?amsparams=playerid:radioapp_android&prestreamSent=false",
                streams.get(0).getUrl().toString());
    }

    @Test
    public void theAutostartStartsTheStreamOnceAfterThreeSeconds() {
        JSONLoader.init(new JSONLoaderClient(new NetworkModule().provideOkHttpClient()));
        ChannelController.getInstance().setChannels(new ChannelListDAO(app, false).getData());
        ChannelController.getInstance().setCurrChannel(1);
        AudioPlayerController controller = new AudioPlayerController(app);
        controller.registerActivity(Robolectric.buildActivity(FragmentActivity.class).setup().get());

        controller.playFromAutoStart();
        // Four seconds of looper time lie past the three-second delay; counting over the whole
        // queue rather than taking the first play shows that the autostart plays only once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

        int plays = 0;
        // Drains the whole queue, skipping every intent whose action is not the play.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if ("player.play".equals(started.getAction())) {
                plays++;
            }
        }
        assertEquals(1, plays);
    }
}
