/*
 * Draws 2000 entries from a banner list weighted 3 to 1 and checks that the heavier entry's share
 * lies near three quarters.
 */
package de.valbenix.radioapp.advertisement;

import de.valbenix.radioapp.model.advertisement.AdContentType;
import de.valbenix.radioapp.model.advertisement.AdvertisementVO;
import de.valbenix.radioapp.model.advertisement.IAdvertisementData;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The ad entries of a category in the ad configuration are picked at random in proportion to
 * their weights.
 */
@RunWith(RobolectricTestRunner.class)
public class AdvertisementDataUtilTest {

    @Test
    public void entriesArePickedInProportionToTheirWeights() throws Exception {
        AdvertisementVO config = new AdvertisementVO(new JSONObject("{\"adcategories\":{\"wecker\":{\"banner\":["
                + "{\"name\":\"admob\",\"weight\":3,\"ids\":[\"a\"]},"
                + "{\"name\":\"dfp\",\"weight\":1,\"ids\":[\"d\"]}]}}}"));
        List<IAdvertisementData> entries = config.getAdSubCategory("wecker", AdContentType.BANNER);

        int admob = 0;
        // Any entry not named admob must be dfp, so no other value may come out of the draw.
        for (int i = 0; i < 2000; i++) {
            IAdvertisementData ad = AdvertisementDataUtil.getRandomEntry(entries);
            if ("admob".equals(ad.getName())) {
                admob++;
            } else {
                assertEquals("dfp", ad.getName());
            }
        }
        // With weights 3 and 1 the expected count is 2000 × 3/4 = 1500. The standard deviation is
        // √(2000 × 0.75 × 0.25) ≈ 19, so the ±200 window puts a chance failure out of practical
        // reach.
        assertTrue("admob picked " + admob + " of 2000", admob > 1300 && admob < 1700);
    }
}
