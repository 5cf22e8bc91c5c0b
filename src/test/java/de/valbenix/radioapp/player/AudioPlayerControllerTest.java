package de.valbenix.radioapp.player;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import de.ralnelin.audio.AudioService;
import de.ralnelin.audio.model.AudioStream;
import de.valbenix.radioapp.model.ListVO;
import de.valbenix.radioapp.model.radio.channel.ChannelController;
import de.valbenix.radioapp.model.radio.channel.ChannelListDAO;
import de.valbenix.radioapp.model.radio.channel.ChannelVO;
import de.valbenix.radioapp.testing.StationServerRule;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The channel list comes from the station server; playing the current channel hands its stream
 * URL (low quality, with the player id) to the audio service.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayerControllerTest {

    @ClassRule
    public static final StationServerRule STATION = new StationServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void playingTheCurrentChannelStartsItsStreamInTheAudioService() {
        ListVO<ChannelVO> channels = new ChannelListDAO(app, false).getData();
        assertEquals(2, channels.size());
        ChannelVO second = channels.get(1);
        assertEquals("2", second.getChannelId());
        assertEquals("Kanal Zwei", second.getChannelName());
        assertEquals("Nur Rock", second.getClaim());

        ChannelController channelController = ChannelController.getInstance();
        channelController.setChannels(channels);
        channelController.setCurrChannel(1);

        AudioPlayerController controller = new AudioPlayerController(app);
        controller.registerActivity(Robolectric.buildActivity(FragmentActivity.class).setup().get());
        controller.play();

        Intent play = shadowOf(app).getNextStartedService();
        assertEquals(AudioService.class.getName(), play.getComponent().getClassName());
        assertEquals("player.play", play.getAction());
        ArrayList<AudioStream> streams = play.getParcelableArrayListExtra("data");
        assertEquals("http://127.0.0.1:18089/streams/channel2-lq.mp3?amsparams=playerid:radioapp_android&prestreamSent=false",
                streams.get(0).getUrl().toString());
    }
}
