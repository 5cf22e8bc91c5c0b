/*
 * Drives MainActivity against the station server of the class rule and opens news article 7
 * through its smartlink. The helper openArticle, view and texts lay the RecyclerView out at a
 * fixed 360×6000 size, so rows far down the article, such as the comments header and the share
 * buttons, exist as views that can be found and clicked. Asynchronous results are polled with
 * Wait.until. Started activities are read from Robolectric's shadows, and requests are read from
 * the server's log to check what the app sent. Because the server is shared by the whole class,
 * its request log and its comment thread persist from one test to the next.
 */
package de.valbenix.radioapp.article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.FacebookActivity;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.RadioApplication;
import de.valbenix.radioapp.MainActivity;
import de.valbenix.radioapp.core.view.viewholder.StaggeredPictureViewHolder;
import de.valbenix.radioapp.testing.Texts;
import de.valbenix.radioapp.testing.FacebookInit;
import de.valbenix.radioapp.testing.StationServerRule;
import de.valbenix.radioapp.testing.Wait;
import de.valbenix.radioapp.util.SmartLink;
import de.valbenix.radioapp.view.modalgallery.ModalGalleryActivity;
import de.valbenix.radioapp.view.modalgallery.RequestParams;
import de.valbenix.radioapp.view.modalgallery.Response;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

import stationserver.StationServer;

/**
 * A news article opened by its smartlink shows its content elements, the additional news and the
 * regional slider, loaded from the station's API; its audio plays in the article, a tapped picture of
 * its gallery opens the modal gallery at that picture, its comments come from Disqus, and its share
 * buttons hand it to other apps.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RadioApplication.class)
public class ArticleFragmentTest {

    @ClassRule
    public static final StationServerRule station = new StationServerRule();

    @Test
    public void newsArticleShowsItsElementsAndTheAdditionalNews() throws Exception {
        // setup() takes the activity through create, start and resume, and visible() attaches its
        // window so views can be measured and clicked.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        RecyclerView list = openArticle(activity);
        List<String> texts = texts(list);
        // Passing the whole list as the message shows every text found when an expected one is
        // missing.
        assertTrue(texts.toString(), texts.contains("Neue Brücke eröffnet"));
        assertTrue(texts.toString(), texts.contains("Umleitung aufgehoben"));
        assertTrue(texts.toString(), texts.contains("Markt im Norden"));
        // The staggered gallery's pictures come with one request for their data (the list laid out
        // in full meanwhile).
        assertTrue(Wait.until(() -> !texts(list).isEmpty() && station.server().getRequests().stream()
                .anyMatch(r -> r.path.endsWith("gallery/meta.json") && "p1,p2".equals(r.fields.get("imageIds")))));
    }

    @Test
    public void articlesAudioPlaysWhenItsPictureIsTappedAndStopsOnTheNextTap() throws Exception {
        // Every source the shadow player opens reports a length of 60000 ms with no preparation
        // delay, which is why the bar's maximum must reach 60000 once the audio plays.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        RecyclerView list = openArticle(activity);
        View picture = list.findViewById(R.id.content_element_audio_imageWrapper);
        // The activated state is set on the row that holds the picture, not on the picture itself.
        View audio = list.findContainingItemView(picture);
        SeekBar progress = audio.findViewById(R.id.content_element_audio_seekBar);

        picture.performClick();
        // playing: the row is marked and its bar spans the length of the report the player opened
        assertTrue(Wait.until(() -> audio.isActivated() && progress.getMax() == 60000));

        // The second tap stops playback; the looper is run before the check, so no polling is
        // needed.
        picture.performClick();
        idle();
        assertFalse(audio.isActivated());
    }

    @Test
    public void commentsAreListedAndAPostedCommentJoinsTheThread() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        RecyclerView list = openArticle(activity);
        TextView count = list.findViewById(R.id.disqus_comment_count);
        // The count comes from the thread data the station server holds for this article.
        assertTrue(Wait.until(() -> "2 Kommentare".equals(count.getText().toString())));
        // The comments are listed only after the accordion header has been tapped.
        view(list, R.id.disqus_accordion_header).performClick();
        assertTrue(Wait.until(() -> texts(list).contains("Ich auch, schon zweimal.")));
        assertTrue(texts(list).contains("Endlich kein Stau mehr!"));

        ((EditText) view(list, R.id.et_comment_post_name)).setText("Anna");
        ((EditText) view(list, R.id.et_comment_post_email)).setText("anna@radio.example");
        ((EditText) view(list, R.id.et_comment_post_comment)).setText("Schöne Brücke!");
        view(list, R.id.b_comment_post).performClick();
        assertTrue(Wait.until(() -> texts(list).contains("Schöne Brücke!")));
        // get() fails the test if no create request reached the server at all.
        StationServer.Request post = station.server().getRequests().stream()
                .filter(r -> r.path.endsWith("/posts/create.json")).findFirst().get();
        assertEquals("POST", post.method);
        // The post names its thread by id and carries the form's fields under the field names
        // shown here.
        assertEquals("5001", post.fields.get("thread"));
        assertEquals("Anna", post.fields.get("author_name"));
        assertEquals("anna@radio.example", post.fields.get("author_email"));
        assertEquals("Schöne Brücke!", post.fields.get("message"));

        // Opened again, the thread lists the new comment first, from the server.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        // A fresh activity loads the thread again from the server instead of reusing the first
        // screen's list.
        RecyclerView list2 = openArticle(again);
        TextView count2 = list2.findViewById(R.id.disqus_comment_count);
        // Only the ending is checked, since the number now depends on the server counting the new
        // post.
        assertTrue(Wait.until(() -> count2.getText().toString().endsWith("Kommentare")));
        view(list2, R.id.disqus_accordion_header).performClick();
        assertTrue(Wait.until(() -> texts(list2).contains("Endlich kein Stau mehr!")));
        List<String> texts = texts(list2);
        // The index >= 0 test rules out a missing comment, which indexOf would report as -1 and
        // which would otherwise pass the ordering check.
        assertTrue(texts.toString(), texts.indexOf("Schöne Brücke!") >= 0
                && texts.indexOf("Schöne Brücke!") < texts.indexOf("Endlich kein Stau mehr!"));
    }

    @Test
    public void shareButtonsHandTheArticleToOtherApps() throws Exception {
        // The Facebook setup is done before the activity is built, because the last button clicked
        // in this test is Facebook's.
        FacebookInit.install();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        RecyclerView list = openArticle(activity);

        view(list, R.id.social_media_button_share).performClick();
        // getNextStartedActivity removes the intent it returns, so each button's check sees only
        // the intent that button started.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text is the headline and the article link joined by an en dash.
        assertEquals("Neue Brücke eröffnet – https://radio.example/news/7", send.getStringExtra(Intent.EXTRA_TEXT));

        view(list, R.id.social_media_button_twitter).performClick();
        Intent tweet = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tweet.getAction());
        assertEquals("twitter.com", tweet.getData().getHost());
        // For Twitter, the headline and the link are separated by a space, and the link gains
        // via=twitter.
        assertEquals("Neue Brücke eröffnet https://radio.example/news/7?via=twitter", tweet.getData().getQueryParameter("text"));

        // Without Facebook's app, the share dialog opens as Facebook's web dialog.
        view(list, R.id.social_media_button_facebook).performClick();
        // The Facebook dialog is started for a result, so it appears only in the for-result queue.
        Intent facebook = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(FacebookActivity.class.getName(), facebook.getComponent().getClassName());
    }

    @Test
    public void aTappedGalleryPictureOpensTheModalGalleryAtItWhichReturnsTheLastShown() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        RecyclerView list = openArticle(activity);
        List<View> pictures = new ArrayList<>();
        // Each poll lays the list out again, then collects the rows held by a
        // StaggeredPictureViewHolder; two are expected, matching the two image ids p1 and p2.
        assertTrue(Wait.until(() -> {
            texts(list);
            // The list is cleared on each poll, because the lambda may run several times.
            pictures.clear();
            for (int i = 0; i < list.getChildCount(); i++) {
                if (list.getChildViewHolder(list.getChildAt(i)) instanceof StaggeredPictureViewHolder) {
                    pictures.add(list.getChildAt(i));
                }
            }
            return pictures.size() == 2;
        }));

        // The second picture is tapped, so the gallery must open at p2.
        pictures.get(1).performClick();
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // The start can come later than the click, so it is polled; the one-slot array carries the
        // result out of the lambda.
        assertTrue(Wait.until(() -> (started[0] = shadowOf(activity).getNextStartedActivityForResult()) != null));
        Intent intent = started[0].intent;
        assertEquals(ModalGalleryActivity.class.getName(), intent.getComponent().getClassName());
        RequestParams params = intent.getParcelableExtra("modal-gallery.request-params");
        assertEquals("p2", params.getConfig().getInitialLoadKey());

        // Built from the same intent, the gallery receives the request params, and its first page
        // must be the tapped picture, titled "Im Nebel".
        ModalGalleryActivity gallery = Robolectric.buildActivity(ModalGalleryActivity.class, intent).setup().get();
        RecyclerView pages = gallery.findViewById(R.id.recyclerView);
        assertTrue(Wait.until(() -> pages.getChildCount() > 0
                && "Im Nebel".equals(((TextView) pages.getChildAt(0).findViewById(R.id.titleTextView)).getText().toString())));
        // finish() sets the result; nothing was paged in between, so the last item shown is still
        // p2.
        gallery.finish();
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        Response response = shadowOf(gallery).getResultIntent().getParcelableExtra("modal-gallery.response");
        assertEquals("p2", response.getLastVisitItem());
    }

    @Test
    public void anArticleTheServerCannotDeliverShowsTheErrorPage() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        idle();
        // Article 8 is one the server cannot deliver, so the screen must fall back to its error
        // text.
        activity.getFragmentController().openSmartLink(SmartLink.parseString("smartlink://news?articleID=8&category=regio"));
        assertTrue(Wait.until(() -> Texts.find(activity.getWindow().getDecorView(), "Die Inhalte konnten nicht geladen werden.") != null));
    }

    /** Opens the news article with comments and share buttons and lays its list out in full. */
    private static RecyclerView openArticle(MainActivity activity) throws Exception {
        // Running the main looper first lets the activity finish its start-up work before the
        // smartlink is opened.
        idle();
        activity.getFragmentController().openSmartLink(SmartLink.parseString("smartlink://news?articleID=7&category=regio"));
        RecyclerView[] list = new RecyclerView[1];
        assertTrue(Wait.until(() -> {
            list[0] = activity.findViewById(R.id.article_recyclerView);
            // Layout is attempted only once the adapter holds more than five items.
            if (list[0] == null || list[0].getAdapter() == null || list[0].getAdapter().getItemCount() <= 5) {
                return false;
            }
            // A RecyclerView binds only the rows that fit its size, so the exact 360×6000 measure
            // makes it create rows far down the article.
            list[0].measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
            list[0].layout(0, 0, 360, 6000);
            return list[0].findViewById(R.id.disqus_accordion_header) != null
                    && list[0].findViewById(R.id.social_media_button_share) != null;
        }));
        // The one-slot array carries the list out of the polling lambda.
        return list[0];
    }

    /** A view of the list, laid out in full. */
    private static View view(RecyclerView list, int id) {
        // texts is called only for its measure and layout side effect; its result is discarded.
        texts(list);
        return list.findViewById(id);
    }

    /**
     * Lays out the view at the same fixed size before collecting texts, so rows below the fold are
     * included; empty strings are removed and the remaining ones trimmed.
     */
    private static List<String> texts(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 360, 6000);
        List<String> texts = new ArrayList<>(Texts.of(view));
        texts.removeIf(String::isEmpty);
        texts.replaceAll(String::trim);
        return texts;
    }

    private static void idle() throws InterruptedException {
        // Advances the paused main looper by 250 ms, running every task due by then; the short
        // sleep gives work on other threads time to post back.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(250));
        Thread.sleep(50);
    }
}
