package de.valbenix.radioapp.advertisement;

import de.valbenix.radioapp.model.advertisement.AdContentType;
import de.valbenix.radioapp.model.advertisement.AdvertisementVO;
import de.valbenix.radioapp.model.advertisement.IAdvertisementData;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Ad entries of a category are picked at random in proportion to their weights; a category
 * without entries falls back to "default", and an entry without a name means no ad.
 */
@RunWith(RobolectricTestRunner.class)
public class AdControllerTest {

    private static AdController controllerWith(String json) throws Exception {
        AdController controller = AdController.getInstance();
        controller.initOrUpdate(new AdvertisementVO(new JSONObject(json)));
        return controller;
    }

    @Test
    public void entriesArePickedInProportionToTheirWeights() throws Exception {
        AdController controller = controllerWith("{\"adcategories\":{\"wecker\":{\"banner\":["
                + "{\"name\":\"admob\",\"weight\":3,\"ids\":[\"a\"]},"
                + "{\"name\":\"dfp\",\"weight\":1,\"ids\":[\"d\"]}]}}}");

        int admob = 0;
        for (int i = 0; i < 2000; i++) {
            IAdvertisementData ad = controller.requestAdvertisementData("wecker", AdContentType.BANNER, null);
            if ("admob".equals(ad.getName())) {
                admob++;
            } else {
                assertEquals("dfp", ad.getName());
            }
        }
        assertTrue("admob picked " + admob + " of 2000", admob > 1300 && admob < 1700);
    }

    @Test
    public void emptyCategoryFallsBackToDefaultAndAnUnnamedEntryMeansNoAd() throws Exception {
        AdController controller = controllerWith("{\"adcategories\":{"
                + "\"default\":{\"banner\":[{\"name\":\"webview\",\"ids\":[\"w\"]}],\"prestream\":[{\"name\":\"\"}]}}}");

        assertEquals("webview", controller.requestAdvertisementData("wecker", AdContentType.BANNER, null).getName());
        assertNull(controller.requestAdvertisementData("wecker", AdContentType.PRESTREAM, null));
    }
}
