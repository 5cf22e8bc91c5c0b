/*
 * Checks that SongInfoController, once told a channel is playing, fetches that channel's song info
 * and sends it as a local broadcast carrying both the channel and the parsed song. The test
 * registers a receiver for the broadcast action and starts the controller on a channel whose
 * song-info URL points at the class's station server. It then pumps the main looper until the
 * broadcast arrives, stops the controller, and checks the extras.
 */
package de.valbenix.radioapp.controller;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import de.valbenix.radioapp.model.radio.channel.ChannelVO;
import de.valbenix.radioapp.model.radio.player.songinfo.SongInfo;
import de.valbenix.radioapp.testing.NamespaceAwareSAXParserFactory;
import de.valbenix.radioapp.testing.StationServerRule;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * While a channel plays, its song info XML is fetched and broadcast within the app.
 */
@RunWith(RobolectricTestRunner.class)
public class SongInfoControllerTest {

    @ClassRule
    public static final StationServerRule STATION = new StationServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs once before any test here. The matching uninstall in jdkSaxParsers runs after the last
     * test, so the parser factory setting is limited to this class.
     */
    @BeforeClass
    public static void androidSaxParsers() {
        NamespaceAwareSAXParserFactory.install();
    }

    @AfterClass
    public static void jdkSaxParsers() {
        NamespaceAwareSAXParserFactory.uninstall();
    }

    @Test
    public void songInfoOfThePlayingChannelIsBroadcast() throws Exception {
        // The receiver callback writes the intent and the polling loop reads it, so both share
        // this holder. It keeps the last intent received and stays null until the first one
        // arrives.
        final AtomicReference<Intent> received = new AtomicReference<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.set(intent);
            }
        }, new IntentFilter(SongInfoController.BROADCAST_ACTION_SONG_INFO));
        ChannelVO channel = new ChannelVO();
        channel.setChannelId("1");
        channel.setSongInfoUrl("http://127.0.0.1:18089/songinfo/live.xml");

        SongInfoController controller = new SongInfoController(app);
        controller.onStartPlaying(channel);
        long end = System.currentTimeMillis() + 30_000;
        // Local broadcasts are delivered on the main looper, so idling it hands them to the
        // receiver. The 20 ms sleep lets work outside the main looper progress. The loop gives up
        // after 30 s of wall time and leaves null for assertNotNull to report.
        while (received.get() == null && System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Stopped before the asserts, so it runs whether or not the broadcast arrived.
        controller.onStopPlaying();

        Intent intent = received.get();
        assertNotNull(intent);
        assertEquals("1", ((ChannelVO) intent.getParcelableExtra(SongInfoController.BROADCAST_EXTRA_CHANNEL_INFO)).getChannelId());
        SongInfo songInfo = intent.getParcelableExtra(SongInfoController.BROADCAST_EXTRA_SONG_INFO);
        assertEquals("Die Testband", songInfo.getArtist());
        assertEquals("Ein Lied", songInfo.getSong());
        assertEquals("http://127.0.0.1:18089/images/song42-120.png", songInfo.getImageUrl120px());
    }
}
