/*
 * Opens the first teaser's web page, asks its galjsAndroid object to upload an image, and answers
 * the chooser with a content URI. It then checks the POST that reached the station server and the
 * JavaScript call the app loaded into the page. The picked URI is resolved through
 * MediaStoreStandIn, registered under the media store's authority, which returns the path of a
 * file the test wrote. The upload goes over the network, so the test polls the WebView's last
 * loaded URL.
 */
package de.valbenix.radioapp.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.webkit.WebView;

import de.ellefen.app.android.radio.BuildConfig;
import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.MainActivity;
import de.valbenix.radioapp.fragments.WebViewFragment;
import de.valbenix.radioapp.testing.StationServerRule;
import de.valbenix.radioapp.testing.Wait;
import de.valbenix.radioapp.web.javascript.AppJavascriptInterface;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

import stationserver.StationServer;

/**
 * A page asks the app to upload a picture: once the permissions are granted the app offers a
 * chooser, sends the picked file to the page's upload address and hands the reply to the page.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadFileTest {

    @ClassRule
    public static final StationServerRule station = new StationServerRule();

    @Rule
    public final TemporaryFolder gallery = new TemporaryFolder();

    @Test
    public void pickedPictureIsPostedAndThePageGetsTheReply() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        // as on a device, the public folders lie in the external storage (Robolectric keeps them apart)
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // Granted up front so that uploadFile can offer the chooser straight away.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        ViewGroup teasers = activity.findViewById(R.id.teaserGridlayout);
        assertTrue(Wait.until(() -> teasers.getChildCount() > 0));
        teasers.getChildAt(0).performClick();
        assertTrue(Wait.until(() -> content(activity) instanceof WebViewFragment));
        WebView webView = content(activity).getView().findViewById(R.id.webView);
        AppJavascriptInterface page = (AppJavascriptInterface) shadowOf(webView).getJavascriptInterface("galjsAndroid");
        // BASE_URL is the local station server's address (StationServerRule refuses any other) and
        // ends with a slash, so the server sees the path /pages/upload.
        String uploadUrl = BuildConfig.BASE_URL + "pages/upload";

        assertTrue(page.uploadFile(uploadUrl, "Foto wählen", "image/*"));

        // The chooser is started for a result, and its EXTRA_INTENT holds the pick intent with the
        // MIME type the page passed in.
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());

        // the gallery hands back a picture of the media store, which knows its file
        File picture = gallery.newFile("bild.png");
        byte[] bytes = {1, 2, 3};
        Files.write(picture.toPath(), bytes);
        // The URI's authority is the media store's, so the app's lookup of the file goes to the
        // provider built just below.
        Uri picked = Uri.parse("content://media/external/images/media/7");
        MediaStoreStandIn.picture = picture.getAbsolutePath();
        // The provider must exist before the result is delivered, because the app resolves the
        // picked URI through it.
        Robolectric.buildContentProvider(MediaStoreStandIn.class).create(MediaStore.AUTHORITY);
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));

        // The app loads a javascript: URL that calls onUpload with the HTTP status and the reply
        // body as an escaped string.
        String expected = "javascript:galjsAndroid.onUpload(\"200\", \"{\\\"success\\\":true}\")";
        assertTrue(Wait.until(() -> expected.equals(shadowOf(webView).getLastLoadedUrl())));
        // Of the requests the station server logged, the first POST is the upload; it carries a
        // multipart file part named file, with the provider's type and the bytes written above.
        StationServer.Request upload = station.server().getRequests().stream()
                .filter(request -> "POST".equals(request.method)).findFirst().get();
        assertEquals("/pages/upload", upload.path);
        assertEquals("file", upload.files.get(0).fieldName);
        assertEquals("image/png", upload.files.get(0).contentType);
        assertArrayEquals(bytes, upload.files.get(0).bytes);
    }

    /** The system's media store: knows the file of the one picture the gallery hands back. */
    public static class MediaStoreStandIn extends ContentProvider {
        /**
         * Static so that the test can set it before Robolectric builds the provider; it holds the
         * absolute path of the written file.
         */
        static String picture;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Answers every query with one row whose single value is the path, whatever the URI or
            // selection; the projection must name one column, since MatrixCursor needs a value for
            // each column.
            MatrixCursor row = new MatrixCursor(projection);
            row.addRow(new Object[] {picture});
            return row;
        }

        @Override
        public String getType(Uri uri) {
            // The upload sends this type as the file part's content type.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    private static Fragment content(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.contentFragment);
    }
}
