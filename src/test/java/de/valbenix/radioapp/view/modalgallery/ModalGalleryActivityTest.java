package de.valbenix.radioapp.view.modalgallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import de.ellefen.app.android.radio.BuildConfig;
import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.RadioApplication;
import de.valbenix.radioapp.testing.StationServerRule;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The modal gallery shows the pictures of a staggered gallery one per page, starting with the one
 * clicked; their data come from the gallery's metadata address. Closing it returns the picture
 * shown last.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RadioApplication.class)
public class ModalGalleryActivityTest {

    @ClassRule
    public static final StationServerRule station = new StationServerRule();

    @Test
    public void showsThePicturesFromTheClickedOneAndReturnsTheLastShown() throws Exception {
        ArrayList<PictureModel> pictures = new ArrayList<>(Arrays.asList(new PictureModel("p1"), new PictureModel("p2")));
        RequestParams params = new RequestParams(new PaginationConfig(10, 10, 10, "p2"),
                BuildConfig.BASE_URL + "android/gallery/meta.json", pictures);
        Intent intent = new Intent().putExtra("modal-gallery.request-params", params);

        ActivityController<ModalGalleryActivity> controller = Robolectric.buildActivity(ModalGalleryActivity.class, intent).setup();
        ModalGalleryActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        long end = System.currentTimeMillis() + 5000;
        while ((list.getChildCount() == 0 || ((TextView) list.getChildAt(0).findViewById(R.id.titleTextView)).getText().length() == 0)
                && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        assertEquals("Im Nebel", ((TextView) list.getChildAt(0).findViewById(R.id.titleTextView)).getText().toString());
        assertTrue(station.server().getRequests().stream()
                .anyMatch(r -> r.path.endsWith("gallery/meta.json") && "p2".equals(r.fields.get("imageIds"))));

        activity.finish();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Response response = shadowOf(activity).getResultIntent().getParcelableExtra("modal-gallery.response");
        assertEquals("p2", response.getLastVisitItem());
    }
}
