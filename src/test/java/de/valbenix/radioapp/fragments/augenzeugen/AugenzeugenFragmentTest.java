package de.valbenix.radioapp.fragments.augenzeugen;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.RadioApplication;
import de.valbenix.radioapp.MainActivity;
import de.valbenix.radioapp.testing.StationServerRule;
import de.valbenix.radioapp.util.SmartLink;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The eyewitness page shows the station's teaser, the upload buttons and the pictures sent in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RadioApplication.class)
public class AugenzeugenFragmentTest {

    @ClassRule
    public static final StationServerRule station = new StationServerRule();

    @Test
    public void showsTeaserUploadButtonsAndPictures() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        idle();
        activity.getFragmentController().openSmartLink(SmartLink.parseString("smartlink://augenzeugen"));

        RecyclerView list = null;
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            list = activity.findViewById(R.id.augenzeugen_recyclerView);
            if (list != null && list.getAdapter() != null && list.getAdapter().getItemCount() >= 5) {
                break;
            }
        }
        assertNotNull(list);
        list.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 360, 4000);
        List<String> texts = new ArrayList<>();
        collectTexts(list, texts);
        assertTrue(texts.toString(), texts.contains("Ihr seid dabei"));
        assertTrue(texts.toString(), texts.contains("Schickt uns eure Bilder."));
        assertNotNull(list.findViewById(R.id.buttonFoto));
        assertTrue(texts.toString(), texts.contains("Eure Bilder"));
        assertTrue(station.server().getRequests().stream()
                .anyMatch(r -> r.path.endsWith("gallery/meta.json") && "p1,p2".equals(r.fields.get("imageIds"))));
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        Thread.sleep(50);
    }
}
