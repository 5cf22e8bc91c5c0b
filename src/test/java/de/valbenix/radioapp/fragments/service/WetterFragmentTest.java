package de.valbenix.radioapp.fragments.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.MainActivity;
import de.valbenix.radioapp.testing.StationServerRule;
import de.valbenix.radioapp.testing.Wait;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The weather page, opened by its smartlink, shows the forecast from the station server. */
@RunWith(RobolectricTestRunner.class)
public class WetterFragmentTest {

    @ClassRule
    public static final StationServerRule station = new StationServerRule();

    @Test
    public void showsTheForecastFromTheServer() throws Exception {
        Intent intent = new Intent().putExtra("smartlink", "smartlink://weather");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().visible().get();

        assertTrue(Wait.until(() -> activity.findViewById(R.id.kasselLabel) != null));
        ViewPager pager = activity.findViewById(R.id.weather_galleryView).findViewById(R.id.gallery_viewPager);
        View today = pager.getChildAt(0);
        assertEquals("HEUTE", ((TextView) today.findViewById(R.id.baseTitle)).getText().toString());
        assertEquals("14°/10°", ((TextView) today.findViewById(R.id.kasselLabel)).getText().toString());
        assertTrue(pager.getHeight() > 0);
    }
}
