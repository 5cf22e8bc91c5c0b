package de.valbenix.radioapp.fragments.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.MainActivity;
import de.valbenix.radioapp.testing.StationServerRule;
import de.valbenix.radioapp.testing.Wait;
import de.valbenix.radioapp.view.pager.PagerContainer;
import de.valbenix.radioapp.view.tile.TrafficTileGridView;

import java.util.ArrayList;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The traffic cam page shows the cams' images in a slider; picking a cam by name turns the slider to it. */
@RunWith(RobolectricTestRunner.class)
public class StaucamFragmentTest {

    @ClassRule
    public static final StationServerRule station = new StationServerRule();

    @Test
    public void pickingACamTurnsTheSliderToIt() throws Exception {
        Intent intent = new Intent().putExtra("smartlink", "smartlink://cctvcameras");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().visible().get();
        assertTrue(Wait.until(() -> activity.findViewById(R.id.fragment_verkehr_staucam_cameraSpinner) != null
                && ((Spinner) activity.findViewById(R.id.fragment_verkehr_staucam_cameraSpinner)).getCount() == 2));
        // each cam's image is fetched with the minute it was asked in
        assertTrue(Wait.until(() -> station.server().getRequests().stream().anyMatch(r -> r.path.equals("/images/traffic/cam_b.png")
                && r.query.matches("id=2&cacheMinute=\\d{12}"))));

        // the slider's pages repeat the two cams without end: the page's number modulo 2 is the cam
        ViewPager slider = ((PagerContainer) activity.findViewById(R.id.pager_container)).getViewPager();
        assertEquals(0, slider.getCurrentItem() % 2);
        Spinner cams = activity.findViewById(R.id.fragment_verkehr_staucam_cameraSpinner);
        assertEquals("B", cams.getItemAtPosition(1));
        cams.setSelection(1);

        assertTrue(Wait.until(() -> slider.getCurrentItem() % 2 == 1));
    }

    private static List<View> tileGrids(MainActivity activity) {
        List<View> grids = new ArrayList<>();
        ViewGroup wrapper = activity.findViewById(R.id.staupilotVerkehrKachelWrapper);
        for (int i = 0; wrapper != null && i < wrapper.getChildCount(); i++) {
            if (wrapper.getChildAt(i) instanceof TrafficTileGridView) grids.add(wrapper.getChildAt(i));
        }
        return grids;
    }

    @Test
    public void comingBackToThePageShowsTheTilesOnce() throws Exception {
        Intent intent = new Intent().putExtra("smartlink", "smartlink://cctvcameras");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup().visible();
        MainActivity activity = controller.get();
        assertTrue(Wait.until(() -> tileGrids(activity).size() == 1));
        View first = tileGrids(activity).get(0);

        // the user leaves the app and comes back: the cams load again and the tiles are built anew
        controller.pause().stop().restart().resume();

        assertTrue(Wait.until(() -> tileGrids(activity).stream().anyMatch(grid -> grid != first)));
        assertEquals(1, tileGrids(activity).size());
    }
}
