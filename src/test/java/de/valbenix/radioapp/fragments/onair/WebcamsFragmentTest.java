/*
 * Checks that the webcam page shows one camera large and the others as thumbnails, and that a
 * tapped thumbnail swaps places with the large camera. The test waits for two visible thumbnails
 * and checks the large camera's title and presenter. It taps the first thumbnail and expects the
 * large title to change while the thumbnail count stays two. The camera that was large must now
 * appear first among the thumbnails.
 */
package de.valbenix.radioapp.fragments.onair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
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

/** The studio webcams page shows the first camera large, the others small; a small one tapped becomes the large one. */
@RunWith(RobolectricTestRunner.class)
public class WebcamsFragmentTest {

    @ClassRule
    public static final StationServerRule station = new StationServerRule();

    /**
     * Reads the title of the large camera, which the assertions use before and after the swap.
     */
    private static String mainTitle(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.webcamMainTitle_TV)).getText().toString();
    }

    @Test
    public void aTappedCameraBecomesTheLargeOne() throws Exception {
        Intent intent = new Intent().putExtra("smartlink", "smartlink://webcams");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().visible().get();
        // The wait requires the thumbnail wrapper to exist, hold two children and be shown, so the
        // page has finished building.
        assertTrue(Wait.until(() -> activity.findViewById(R.id.webcamSecondaryWrapper) != null
                && ((ViewGroup) activity.findViewById(R.id.webcamSecondaryWrapper)).getChildCount() == 2
                && activity.findViewById(R.id.webcamSecondaryWrapper).isShown()));
        ViewGroup thumbnails = activity.findViewById(R.id.webcamSecondaryWrapper);
        assertEquals("STUDIO", mainTitle(activity));
        assertEquals("Anna Beispiel", ((TextView) activity.findViewById(R.id.webcamModeratorName_TV)).getText().toString());

        // The click goes to each thumbnail's inner content view, the view that reacts to taps.
        thumbnails.getChildAt(0).findViewById(R.id.webcamContent).performClick();

        // Two thumbnails after the tap mean the cameras swapped places, with none added or lost.
        assertTrue(Wait.until(() -> "REGIE".equals(mainTitle(activity)) && thumbnails.getChildCount() == 2));
        assertEquals("STUDIO", ((TextView) thumbnails.getChildAt(0).findViewById(R.id.webcamHeaderTitle_TV)).getText().toString());
    }
}
