/*
 * Three VAST checks. The first runs RMSLoader against the station server: the request URL carries
 * session and listener placeholders, and the test pumps the main looper for up to 30 seconds until
 * the listener receives the parsed ad. It then checks the filled-in URL, every parsed field and
 * that the loader keeps the same object. The other two feed inline XML through XMLParser and
 * VastUtil: a zero duration yields null, while a duration with a millisecond fraction and tracking
 * events out of order still parse by event name.
 */
package de.ralnelin.rms;

import android.app.Application;

import de.ralnelin.rms.okclient.OkRMSClient;
import de.valbenix.radioapp.testing.StationServerRule;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * An RMS pre-roll request fills in session and listener, fetches the VAST document and parses
 * title, duration, media file, the tracking URLs and the companion banner.
 */
@RunWith(RobolectricTestRunner.class)
public class RMSLoaderTest {

    @ClassRule
    public static final StationServerRule STATION = new StationServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void vastAdIsRequestedAndParsed() throws Exception {
        RMSLoader loader = new RMSLoader(app, new OkRMSClient(), "listener-1");
        // The listener id "listener-1" passed to the constructor replaces [LISTENER-ID], so it
        // ends the URL as checked below.
        loader.setRequestUrl("http://127.0.0.1:18089/rms/vast.xml?sid=[SESSION-ID]&lid=[LISTENER-ID]");
        final AtomicReference<VAST> received = new AtomicReference<>();
        loader.setListener(new RMSListener() {
            @Override
            public void onAdReceived(VAST vastData) {
                received.set(vastData);
            }

            // Errors are ignored, so a failed request shows up as the 30-second loop running out
            // and assertNotNull failing.
            @Override
            public void onError() {
            }
        });

        loader.startAd();
        long end = System.currentTimeMillis() + 30_000;
        // Leaves as soon as the ad arrives or the deadline passes. idle runs the callbacks posted
        // to the main looper.
        while (received.get() == null && System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }

        VAST vast = received.get();
        assertNotNull(vast);
        assertTrue(loader.getRequestUrl().endsWith("&lid=listener-1"));
        assertEquals("Spot", vast.getAdTitle());
        // A 20-second spot gives 0 minutes and 20 seconds.
        assertEquals(0, (int) vast.getDurationMins());
        assertEquals(20, (int) vast.getDurationSecs());
        assertEquals("http://127.0.0.1:18089/rms/spot.mp3", vast.getMediaFileUrl());
        assertEquals("http://127.0.0.1:18089/rms/t/impression", vast.getImpressionUrl());
        assertEquals("http://127.0.0.1:18089/rms/t/q2", vast.getTrackingMidpoint());
        assertEquals("http://127.0.0.1:18089/rms/t/complete", vast.getTrackingComplete());
        assertEquals("http://127.0.0.1:18089/rms/banner.png", vast.getBannerResUrl());
        assertEquals("http://127.0.0.1:18089/rms/t/banner", vast.getBannerTrackingUrl());
        assertEquals(300, (int) vast.getCompanionAdWidth());
        // The loader keeps the very object it handed to the listener.
        assertEquals(vast, loader.getRMSData());
    }

    @Test
    public void vastWithZeroDurationIsRejected() {
        // All five tracking events are present, so only the 00:00:00 duration sets this document
        // apart from a valid one.
        String xml = "<VAST><Ad><AdTitle>Spot</AdTitle><Impression>http://i</Impression>"
                + "<Duration>00:00:00</Duration><MediaFile>http://m</MediaFile>"
                + "<Tracking event=\"start\">a</Tracking><Tracking event=\"firstQuartile\">b</Tracking><Tracking event=\"midpoint\">c</Tracking>"
                + "<Tracking event=\"thirdQuartile\">d</Tracking><Tracking event=\"complete\">e</Tracking>"
                + "</Ad></VAST>";

        assertNull(VastUtil.parseVastDocument(new XMLParser(new OkRMSClient()).getDomElement(xml)));
    }

    @Test
    public void vastWithMillisecondsAndOtherEventsFirstIsParsedByEvent() {
        // The asserted 20 seconds show the ".500" fraction is dropped. creativeView comes first
        // and complete comes before thirdQuartile, so the right values prove URLs are matched by
        // event name, not by position.
        String xml = "<VAST><Ad><AdTitle>Spot</AdTitle><Impression>http://i</Impression>"
                + "<Duration>00:00:20.500</Duration><MediaFile>http://m</MediaFile>"
                + "<Tracking event=\"creativeView\">v</Tracking><Tracking event=\"start\">s</Tracking>"
                + "<Tracking event=\"firstQuartile\">q1</Tracking><Tracking event=\"midpoint\">q2</Tracking>"
                + "<Tracking event=\"complete\">c</Tracking><Tracking event=\"thirdQuartile\">q3</Tracking>"
                + "</Ad></VAST>";

        VAST vast = VastUtil.parseVastDocument(new XMLParser(new OkRMSClient()).getDomElement(xml));
        assertNotNull(vast);
        assertEquals(20, (int) vast.getDurationSecs());
        assertEquals("s", vast.getTrackingStart());
        assertEquals("q3", vast.getTrackingThirdQuartile());
        assertEquals("c", vast.getTrackingComplete());
    }
}
