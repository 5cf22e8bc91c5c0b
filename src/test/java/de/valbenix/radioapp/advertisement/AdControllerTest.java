/*
 * Feeds an ad configuration parsed from inline JSON to the AdController singleton. It then checks
 * what the controller returns for a category the configuration does not list.
 */
package de.valbenix.radioapp.advertisement;

import de.valbenix.radioapp.model.advertisement.AdContentType;
import de.valbenix.radioapp.model.advertisement.AdvertisementVO;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * A category without ad entries falls back to "default", and an entry without a name means no
 * ad.
 */
@RunWith(RobolectricTestRunner.class)
public class AdControllerTest {

    /**
     * AdController is a singleton, so each call replaces the configuration held by the shared
     * instance; no server is involved.
     */
    private static AdController controllerWith(String json) throws Exception {
        AdController controller = AdController.getInstance();
        controller.initOrUpdate(new AdvertisementVO(new JSONObject(json)));
        return controller;
    }

    @Test
    public void emptyCategoryFallsBackToDefaultAndAnUnnamedEntryMeansNoAd() throws Exception {
        AdController controller = controllerWith("{\"adcategories\":{"
                + "\"default\":{\"banner\":[{\"name\":\"webview\",\"ids\":[\"w\"]}],\"prestream\":[{\"name\":\"\"}]}}}");

        // wecker has no entries of its own, so the banner comes from the default category. That
        // category's prestream entry has an empty name and yields null.
        assertEquals("webview", controller.requestAdvertisementData("wecker", AdContentType.BANNER, null).getName());
        assertNull(controller.requestAdvertisementData("wecker", AdContentType.PRESTREAM, null));
    }
}
