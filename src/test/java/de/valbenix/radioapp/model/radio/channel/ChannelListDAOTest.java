package de.valbenix.radioapp.model.radio.channel;

import android.app.Application;

import de.ellefen.jsonloader.JSONLoader;
import de.valbenix.radioapp.network.client.JSONLoaderClient;
import de.valbenix.radioapp.model.ListVO;
import de.valbenix.radioapp.testing.StationServerRule;

import okhttp3.OkHttpClient;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The channel list is downloaded from the station server (phone URL with the app's version)
 * and each channel parsed with its streams, song info, cover and flags.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelListDAOTest {

    @ClassRule
    public static final StationServerRule STATION = new StationServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    /** The application hands the loaders their HTTP client (BaseApplication.initNetworkClient). */
    @BeforeClass
    public static void networkClient() {
        JSONLoader.init(new JSONLoaderClient(new OkHttpClient()));
    }

    @Test
    public void channelListIsDownloadedAndParsed() {
        ListVO<ChannelVO> channels = new ChannelListDAO(app, false).getData();

        assertEquals(2, channels.size());
        ChannelVO first = channels.get(0);
        assertEquals("1", first.getChannelId());
        assertEquals("Kanal Eins", first.getChannelName());
        assertEquals("Die Hits", first.getClaim());
        assertEquals("http://127.0.0.1:18089/streams/channel1-hq.mp3", first.getHqStreamUrl());
        assertEquals("http://127.0.0.1:18089/streams/channel1-lq.mp3", first.getLqStreamUrl());
        assertEquals("http://127.0.0.1:18089/android/radio/songinfo1.xml", first.getSongInfoUrl());
        assertEquals("http://127.0.0.1:18089/images/channel1-big.png", first.getTeaserUrl());
        assertTrue(first.isFacebookLike());
        assertTrue(first.isBuy());
        ChannelVO second = channels.get(1);
        assertEquals("Kanal Zwei", second.getChannelName());
        assertFalse(second.isBuy());
        assertTrue(STATION.server().getRequests().toString().contains("/android/radio/channels.json?version="));
    }
}
