/*
 * Posts a text feedback message with a sender profile through FeedbackWidgetPostTask for the speed
 * camera page, then checks the reply text and the form fields the station server received. The
 * callbacks set two fields that a polling loop reads; the loop sleeps and drains the main looper
 * until one flag is set or about five seconds pass. Only then are the reply and the recorded POST
 * request compared against the app's resources.
 */
package de.valbenix.radioapp.network.feedbackwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.components.profileform.FeedbackWidgetProfileFormData;
import de.valbenix.radioapp.network.IAsyncHttpPostTask2Callbacks;
import de.valbenix.radioapp.testing.AppWiring;
import de.valbenix.radioapp.testing.StationServerRule;


import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stationserver.StationServer;

/** A text message from the speed camera page is posted with the sender's profile. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackWidgetPostTaskTest {

    @ClassRule
    public static final StationServerRule server = new StationServerRule();

    /**
     * Set from the callbacks and read by the wait loop and the final assertions; finished and
     * failed are exclusive outcomes the loop stops on.
     */
    private boolean finished;
    private boolean failed;

    @Before
    public void setUp() {
        AppWiring.install();
    }

    @Test
    public void postsTheMessageWithTheProfileToTheSpeedCameraAddress() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FeedbackWidgetProfileFormData profile = new FeedbackWidgetProfileFormData();
        profile.setSalutation("Frau");
        profile.setFirstname("Eva");
        profile.setLastname("Muster");
        profile.setPostalcode("12345");
        Bundle message = new Bundle();
        message.putInt("feedback_type", 1);
        message.putString("feedback_data", "Blitzer in der Talstraße");

        FeedbackWidgetPostTask task = new FeedbackWidgetPostTask(FeedbackWidgetPostType.BLITZER_PAGE, activity, new IAsyncHttpPostTask2Callbacks() {
            @Override public void onFinished() { finished = true; }
            @Override public void onCancelled() { }
            @Override public void onFailed() { failed = true; }
            @Override public String getProgressText() { return null; }
        });
        task.postFeedback(profile, message);
        // At most 100 rounds of 50 ms, so about five seconds; idling the main looper runs whatever
        // the task has queued on the main thread, where the callbacks can arrive.
        for (int i = 0; i < 100 && !finished && !failed; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(finished);
        assertFalse(failed);
        // the reply shown for a text message is the second reply text of the page
        assertEquals(activity.getResources().getStringArray(R.array.feedback_widget_reply_blitzer_page)[1], task.getReplyText());
        // background downloads of earlier tests may still reach the server: take the post
        StationServer.Request post = server.server().getRequests().stream()
                .filter(r -> "POST".equals(r.method)).reduce((first, last) -> last).get();
        // Only the path has to match the end of the configured URL, so the check does not depend
        // on the host part.
        assertTrue(activity.getString(R.string.BLITZER_PAGE_PHONE_POST_URL).endsWith(post.path));
        // The message field is form-URL-encoded: spaces become + and the ß becomes its two UTF-8
        // bytes, percent-encoded.
        assertEquals("Blitzer+in+der+Talstra%C3%9Fe", post.fields.get("message"));
        assertEquals("Frau", post.fields.get("salutation"));
        // Only the last name reaches the name field; the profile has no phone, so phone is sent as
        // an empty string rather than left out.
        assertEquals("Muster", post.fields.get("name"));
        assertEquals("", post.fields.get("phone"));
    }
}
