/*
 * Parses smartlink strings and checks the parts they yield, tests the prefix check, and checks
 * that a link written to a Parcel reads back the same.
 */
package de.valbenix.radioapp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The page router opens pages from smartlinks: their parsing decides which page and article open. */
@RunWith(RobolectricTestRunner.class)
public class SmartLinkTest {

    @Test
    public void parsesPageArticleAndCategoryFromALink() {
        SmartLink link = SmartLink.parseString("smartlink://news?pageID=regio&articleID=42&category=sport");

        assertEquals("news", link.getPageID());
        assertEquals("regio", link.getPageIdParameter());
        assertEquals(Integer.valueOf(42), link.getArticleIDInteger());
        assertEquals("sport", link.getCategory());
        // The fragment tag lists each parsed part under a short key, in the order pid, pidp, aid,
        // cat.
        assertEquals("sl:pid=news;pidp=regio;aid=42;cat=sport", link.getUniqueFragmentTag());
    }

    @Test
    public void acceptsTheShortFormAndOnlyTheSchemeAsPrefix() {
        assertEquals("weather", SmartLink.parseString("smartlink:weather").getPageID());
        assertTrue(SmartLink.containSmartLink("smartlink://weather"));
        // containSmartLink looks only at the start of the string, so a smartlink inside another
        // URL's query does not count, and null gives false.
        assertFalse(SmartLink.containSmartLink("https://example.org/?smartlink://weather"));
        assertFalse(SmartLink.containSmartLink(null));
    }

    @Test
    public void survivesAParcelRoundTrip() {
        SmartLink link = new SmartLink.Builder().setPageID("traffic").setArticleID(7).disableTransitionAnimation().build();
        Parcel parcel = Parcel.obtain();
        link.writeToParcel(parcel, 0);
        // The parcel must be rewound to 0 before it is read, or createFromParcel would start
        // reading after the written data.
        parcel.setDataPosition(0);

        SmartLink copy = SmartLink.CREATOR.createFromParcel(parcel);

        assertEquals(link.getUniqueFragmentTag(), copy.getUniqueFragmentTag());
        assertFalse(copy.isTransitionAnimationEnabled());
    }
}
