/*
 * Plays the radio from the main screen under Robolectric, with pre-roll entries fed straight into
 * the AdController singleton, and follows the play commands the activity sends to the audio
 * service. In the audio spot case, the first play command carries the spot from the VAST answer; a
 * real AudioService is then started with it, and the stream's play command is awaited afterwards.
 * The video case waits for the ad video fragment, and the capping case checks that a second start
 * reuses that fragment. After each test the radio is stopped, the service destroyed and the ad
 * configuration cleared, so no pre-roll carries over into the next test.
 */
package de.valbenix.radioapp.advertisement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;

import de.ellefen.app.android.radio.BuildConfig;
import de.ellefen.app.android.radio.R;
import de.ralnelin.audio.AudioService;
import de.ralnelin.audio.model.AudioStream;
import de.valbenix.radioapp.MainActivity;
import de.valbenix.radioapp.advertisement.videoplaza.AdVideoFragment;
import de.valbenix.radioapp.model.advertisement.AdvertisementVO;
import de.valbenix.radioapp.model.radio.channel.ChannelController;
import de.valbenix.radioapp.testing.StationServerRule;
import de.valbenix.radioapp.testing.Wait;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Before the radio stream the ad server's configuration may put a pre-roll: an RMS audio spot
 * (VAST) or a Videoplaza video; its capping lets only so many through per time span.
 */
@RunWith(RobolectricTestRunner.class)
public class PreStreamTest {

    @ClassRule
    public static final StationServerRule station = new StationServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Set by pressPlay and read again by the after-test cleanup.
     */
    private MainActivity activity;
    /**
     * Only the spot test builds a service, so the cleanup checks it for null.
     */
    private ServiceController<AudioService> audioService;

    @After
    public void stopTheRadioAndDropTheAdData() {
        if (activity.isPlaying()) {
            activity.findViewById(R.id.radioplayer_playbutton).performClick();
        }
        if (audioService != null) {
            audioService.destroy();
        }
        // The cleanup passes null to the shared controller, so the next test starts from its own
        // configuration.
        AdController.getInstance().initOrUpdate(null);
    }

    /** The ad server's configuration: the given pre-roll entry and pre-roll config for every page. */
    private static void adServerAnswers(String prestream, String config) throws Exception {
        // Builds the JSON by concatenation. The config goes under config.prestream as it is given,
        // and the entry becomes the only element of the default category's prestream list, which
        // serves every page that has no entries of its own.
        AdController.getInstance().initOrUpdate(new AdvertisementVO(new JSONObject("{\"config\":{\"prestream\":" + config + "},"
                + "\"adcategories\":{\"default\":{\"prestream\":[" + prestream + "]}}}")));
    }

    /**
     * Consumes started-service intents until one has the given action. Those before it are lost,
     * and null means the queue ran empty.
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
     * Polls until a play command arrives; each poll also consumes any other intents queued ahead
     * of it.
     */
    private Intent awaitPlay() throws InterruptedException {
        Intent[] play = new Intent[1];
        assertTrue(Wait.until(() -> (play[0] = nextAudioServiceCommand("player.play")) != null));
        return play[0];
    }

    /**
     * The audio streams travel as a parcelable list extra named data; the URL of the first one is
     * returned.
     */
    private static String streamUrl(Intent play) {
        ArrayList<AudioStream> streams = play.getParcelableArrayListExtra("data");
        return streams.get(0).getUrl().toString();
    }

    /** The main screen with the station's channels, its play button pressed. */
    private void pressPlay() throws InterruptedException {
        // Emptying the channel list makes the main screen fetch the station's two channels; the
        // current channel is set to index 0 before that.
        ChannelController.getInstance().setChannels(new ArrayList<>());
        ChannelController.getInstance().setCurrChannel(0);
        activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        assertTrue(Wait.until(() -> ChannelController.getInstance().getChannelList().size() == 2));
        // Drops earlier service intents, so the next play command found is the one this press
        // causes.
        nextAudioServiceCommand("none so far");
        activity.findViewById(R.id.radioplayer_playbutton).performClick();
    }

    @Test
    public void rmsSpotFromTheVastIsPlayedAndTrackedThenTheStream() throws Exception {
        adServerAnswers("{\"name\":\"rmsi\",\"ids\":[\"" + BuildConfig.BASE_URL + "rms/vast.xml?sid=[SESSION-ID]&lid=[LISTENER-ID]\"]}", "{}");
        // The shadow media player reports a duration of 2000 ms and no preparation delay for any
        // source, so the spot can run to its end within the test.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        // Forgetting earlier requests means the tracking check below sees only this test's calls.
        station.server().clearRequests();
        pressPlay();

        Intent spot = awaitPlay();
        assertEquals(BuildConfig.BASE_URL + "rms/spot.mp3", streamUrl(spot));
        // A real AudioService is built and given the spot intent as start command 1, so that it
        // plays the spot.
        audioService = Robolectric.buildService(AudioService.class, spot).create().startCommand(0, 1);

        // the spot played to its end, then the stream
        String stream = streamUrl(awaitPlay());
        // The stream URL carries query parameters, and the last one records that the pre-roll was
        // sent.
        assertTrue(stream, stream.startsWith(BuildConfig.BASE_URL + "streams/live.mp3?") && stream.endsWith("&prestreamSent=true"));
        // Only GET requests under /rms/t/ count. containsAll checks that every tracking event was
        // called, in any order and with repeats allowed.
        List<String> tracked = station.server().getRequests().stream()
                .filter(r -> r.method.equals("GET") && r.path.startsWith("/rms/t/")).map(r -> r.path).collect(Collectors.toList());
        assertTrue(tracked.toString(), tracked.containsAll(List.of("/rms/t/impression", "/rms/t/start",
                "/rms/t/q1", "/rms/t/q2", "/rms/t/q3", "/rms/t/complete")));
    }

    @Test
    public void videoPrerollEndsInTheStream() throws Exception {
        adServerAnswers("{\"name\":\"vp\",\"ids\":[\"standard\"]}", "{}");
        pressPlay();

        // The pre-roll shows as an AdVideoFragment in the ad video container, and the stream's
        // play command follows.
        assertTrue(Wait.until(() -> activity.getSupportFragmentManager().findFragmentById(R.id.ad_video_view) instanceof AdVideoFragment));
        String stream = streamUrl(awaitPlay());
        assertTrue(stream, stream.startsWith(BuildConfig.BASE_URL + "streams/live.mp3?"));
    }

    @Test
    public void cappedPrerollLetsTheNextStartGoStraightToTheStream() throws Exception {
        adServerAnswers("{\"name\":\"vp\",\"ids\":[\"standard\"]}", "{\"capping\":1,\"timeout\":3600}");
        pressPlay();
        assertTrue(Wait.until(() -> activity.getSupportFragmentManager().findFragmentById(R.id.ad_video_view) instanceof AdVideoFragment));
        // Kept so it can be compared with the fragment in the container after the second start.
        Fragment preroll = activity.getSupportFragmentManager().findFragmentById(R.id.ad_video_view);
        awaitPlay();

        // one pre-roll an hour: stopped and started again, the stream comes without a new one
        activity.findViewById(R.id.radioplayer_playbutton).performClick();
        // The first press stops the stream and the second starts it again.
        assertNotNull(nextAudioServiceCommand("player.stop"));
        activity.findViewById(R.id.radioplayer_playbutton).performClick();

        String stream = streamUrl(awaitPlay());
        assertTrue(stream, stream.startsWith(BuildConfig.BASE_URL + "streams/live.mp3?"));
        // The same fragment instance still sitting in the container shows that no second pre-roll
        // was added.
        assertSame(preroll, activity.getSupportFragmentManager().findFragmentById(R.id.ad_video_view));
    }
}
