/*
 * Loads the traffic cams through StaucamDAO and checks their order and the image address each one
 * builds. Every address is the base URL's images/traffic/ path followed by the image name, a query
 * and a cacheMinute value of twelve digits.
 */
package de.valbenix.radioapp.model.traffic.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import de.ellefen.app.android.radio.BuildConfig;
import de.valbenix.radioapp.model.traffic.StaucamVO;
import de.valbenix.radioapp.testing.AppWiring;
import de.valbenix.radioapp.testing.StationServerRule;

import java.util.List;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The traffic cam page shows the cams in their numbered order, each image fetched fresh every minute. */
@RunWith(RobolectricTestRunner.class)
public class StaucamDAOTest {

    @ClassRule
    public static final StationServerRule server = new StationServerRule();

    @Before
    public void setUp() {
        AppWiring.install();
    }

    @Test
    public void loadsCamsInNumberOrderWithMinuteFreshImageAddresses() {
        Context context = RuntimeEnvironment.getApplication();

        List<StaucamVO> cams = new StaucamDAO(context, false).getData();

        assertEquals(2, cams.size());
        assertEquals("A", cams.get(0).getTitle());
        assertEquals("Kreuz", cams.get(1).getLocation());
        // Quoting stops the dots and slashes in the base URL from acting as regex operators.
        String images = Pattern.quote(BuildConfig.BASE_URL + "images/traffic/");
        // The first cam's address has only the stamp, after "?&", while the second keeps id=2
        // before it; \d{12} matches any minute, so the check does not depend on the clock.
        assertTrue(cams.get(0).getCurrentImageName().toString().matches(images + "cam_a\\.png\\?&cacheMinute=\\d{12}"));
        assertTrue(cams.get(1).getCurrentImageName().toString().matches(images + "cam_b\\.png\\?id=2&cacheMinute=\\d{12}"));
    }
}
