/*
 * Loads the channel list through ChannelListDAO, using the HTTP client the app itself builds, and
 * checks both the parsed channels and the path that was requested. The phone list is requested
 * from /android/radio/channels.json and the tablet list from /tabletandroid/radio/channels.json;
 * the tablet request yields null here.
 */
package de.valbenix.radioapp.model.radio.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import de.ellefen.jsonloader.JSONLoader;
import de.valbenix.radioapp.model.ListVO;
import de.valbenix.radioapp.network.NetworkModule;
import de.valbenix.radioapp.network.client.JSONLoaderClient;
import de.valbenix.radioapp.testing.StationServerRule;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The channel list comes from the station server, through the app's URL resource and HTTP client. */
@RunWith(RobolectricTestRunner.class)
public class ChannelListDAOTest {

    @ClassRule
    public static final StationServerRule station = new StationServerRule();

    private Application app;

    @Before
    public void wireTheClientsAsTheApplicationDoes() {
        app = RuntimeEnvironment.getApplication();
        // Puts the JSON loader on the OkHttp client from NetworkModule rather than on a test
        // client, so requests travel the app's own route to the server.
        JSONLoader.init(new JSONLoaderClient(new NetworkModule().provideOkHttpClient()));
        // Clears the server's log so each test's path check sees only its own requests.
        station.server().clearRequests();
    }

    @Test
    public void loadsTheChannelsFromTheStationServer() {
        ListVO<ChannelVO> channels = new ChannelListDAO(app, false).getData();

        assertEquals(2, channels.size());
        ChannelVO live = channels.get(0);
        assertEquals("1", live.getChannelId());
        assertEquals("Live", live.getChannelName());
        // The stream address points at the local station server.
        assertEquals("http://127.0.0.1:18089/streams/live.mp3", live.getHqStreamUrl());
        assertTrue(live.isFacebookLike());
        assertEquals("ffhtop40", channels.get(1).getChannelId());
        assertTrue(station.server().getRequests().stream().anyMatch(r -> r.path.equals("/android/radio/channels.json")));
    }

    @Test
    public void asksForTheTabletListOnTablets() {
        // The second constructor argument selects the tablet list; getData yields null for it
        // here, yet the request must still have been made.
        assertNull(new ChannelListDAO(app, true).getData());
        assertTrue(station.server().getRequests().stream().anyMatch(r -> r.path.equals("/tabletandroid/radio/channels.json")));
    }
}
