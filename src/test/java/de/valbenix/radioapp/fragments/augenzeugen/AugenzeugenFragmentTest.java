/*
 * Tests the eyewitness page, opened through its smartlink, against the class's station server. The
 * first test pumps the main looper until the RecyclerView holds at least five items. It then lays
 * the list out at a fixed size so its rows are bound, and checks the texts and the gallery
 * metadata request. The second test fakes a gallery app and a picked image, fills the upload form
 * and sends it. It then checks the thank-you page and the multipart POST the server recorded.
 */
package de.valbenix.radioapp.fragments.augenzeugen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.RadioApplication;
import de.valbenix.radioapp.MainActivity;
import de.valbenix.radioapp.testing.Texts;
import de.valbenix.radioapp.testing.StationServerRule;
import de.valbenix.radioapp.testing.Wait;
import de.valbenix.radioapp.util.SmartLink;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stationserver.StationServer;

/**
 * The eyewitness page shows the station's teaser, the upload buttons and the pictures sent in; a
 * picture picked from the gallery is sent with the form's contact data, and the page thanks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RadioApplication.class)
public class AugenzeugenFragmentTest {

    @ClassRule
    public static final StationServerRule station = new StationServerRule();

    @Test
    public void showsTeaserUploadButtonsAndPictures() throws Exception {
        // The activity is built, then idle() runs its first posted work before the link is opened
        // through the fragment controller.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        idle();
        activity.getFragmentController().openSmartLink(SmartLink.parseString("smartlink://augenzeugen"));

        RecyclerView list = null;
        // Polls for up to 10 s and ends early once the adapter has at least five items. The
        // assertNotNull below only proves the view was found, not that this count was reached.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            list = activity.findViewById(R.id.augenzeugen_recyclerView);
            if (list != null && list.getAdapter() != null && list.getAdapter().getItemCount() >= 5) {
                break;
            }
        }
        assertNotNull(list);
        // A RecyclerView only binds rows that fit its laid-out size. Measuring and laying it out
        // at exactly 360 x 4000 px brings the teaser, button and picture rows into the view tree
        // for Texts.of and findViewById.
        list.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 360, 4000);
        List<String> texts = new ArrayList<>();
        texts.addAll(Texts.of(list));
        assertTrue(texts.toString(), texts.contains("Ihr seid dabei"));
        assertTrue(texts.toString(), texts.contains("Schickt uns eure Bilder."));
        assertNotNull(list.findViewById(R.id.buttonFoto));
        assertTrue(texts.toString(), texts.contains("Eure Bilder"));
        // The page asks the server for metadata on the pictures p1 and p2, sent together as one
        // comma-joined imageIds field.
        assertTrue(station.server().getRequests().stream()
                .anyMatch(r -> r.path.endsWith("gallery/meta.json") && "p1,p2".equals(r.fields.get("imageIds"))));
    }

    @Test
    public void pickedPictureIsSentWithTheFormAndThanked() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        // Reading the picked image needs the storage permission, so it is granted up front.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // the phone's gallery app, which offers pictures to pick
        ResolveInfo galleryApp = new ResolveInfo();
        galleryApp.activityInfo = new ActivityInfo();
        galleryApp.activityInfo.packageName = "gallery.example";
        galleryApp.activityInfo.name = "gallery.example.Pick";
        // Registers an app that resolves the image GET_CONTENT intent, as a phone with a gallery
        // app would.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), galleryApp);
        activity.getFragmentController().openSmartLink(SmartLink.parseString("smartlink://augenzeugen"));
        // The list is measured and laid out on every poll, since the gallery button only exists
        // once its row is bound.
        assertTrue(Wait.until(() -> {
            RecyclerView list = activity.findViewById(R.id.augenzeugen_recyclerView);
            if (list != null) {
                list.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 360, 4000);
            }
            return list != null && list.findViewById(R.id.buttonGalerie) != null;
        }));
        activity.findViewById(R.id.buttonGalerie).performClick();

        // The button's pick request is read from the shadow instead of starting a real app.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Uri picked = Uri.parse("content://gallery.example/pictures/7");
        byte[] bytes = {1, 2, 3};
        // The content resolver serves these three bytes for the picked URI, so the upload body can
        // be compared byte for byte.
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(bytes));
        // Delivers the gallery's answer as if the picking activity had returned RESULT_OK with the
        // URI, which leads to the upload form.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));

        assertTrue(Wait.until(() -> content(activity) instanceof AugenzeugenUploadFormFragment && content(activity).getView() != null));
        View form = content(activity).getView();
        ((Spinner) form.findViewById(R.id.salutation_spinner)).setSelection(2);
        type(form, R.id.et_augenzeugen_upload_vorname, "Anna");
        type(form, R.id.et_augenzeugen_upload_name, "Muster");
        type(form, R.id.et_augenzeugen_upload_alter, "34");
        type(form, R.id.et_augenzeugen_upload_postalcode, "12345");
        type(form, R.id.et_augenzeugen_upload_wohnort, "Nordstadt");
        type(form, R.id.et_augenzeugen_upload_telefon, "0123456");
        type(form, R.id.et_augenzeugen_upload_email, "anna@radio.example");
        type(form, R.id.et_augenzeugen_upload_aufnahmeort, "Marktplatz");
        type(form, R.id.et_augenzeugen_upload_nachricht, "Stau");
        form.findViewById(R.id.tv_feedback_form_send_button).performClick();

        assertTrue(Wait.until(() -> content(activity) instanceof AugenzeugenThankyouFragment && content(activity).getView() != null));
        List<String> texts = new ArrayList<>();
        texts.addAll(Texts.of(content(activity).getView()));
        assertTrue(texts.toString(), texts.contains(activity.getString(R.string.augenzeugen_thankyou_title)));
        StationServer.Request upload = station.server().getRequests().stream()
                .filter(r -> "POST".equals(r.method)).findFirst().get();
        assertEquals("/android/eyewitness/upload", upload.path);
        assertEquals("Frau", upload.fields.get("salutation"));
        assertEquals("Anna", upload.fields.get("firstname"));
        assertEquals("Muster", upload.fields.get("name"));
        // The email arrives with @ percent-encoded as %40, so the fields are compared as sent, not
        // decoded.
        assertEquals("anna%40radio.example", upload.fields.get("email"));
        assertEquals("Nordstadt", upload.fields.get("location"));
        assertEquals("Marktplatz", upload.fields.get("place"));
        assertEquals("Stau", upload.fields.get("message"));
        // The picture travels as the multipart part "file" with type image/jpeg, whatever its
        // bytes are.
        assertEquals("file", upload.files.get(0).fieldName);
        assertEquals("image/jpeg", upload.files.get(0).contentType);
        assertArrayEquals(bytes, upload.files.get(0).bytes);
    }

    private static void type(View form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    private static Fragment content(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.contentFragment);
    }

    private static void idle() throws InterruptedException {
        // Runs main-looper tasks due within the next 250 ms of Robolectric's clock. It then sleeps
        // 50 ms of real time so work off the main looper can post its results.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        Thread.sleep(50);
    }
}
