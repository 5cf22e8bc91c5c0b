package de.valbenix.radioapp.api.injection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.Gson;

import de.valbenix.radioapp.api.response.NewsTopicsArticleResponse;
import de.valbenix.radioapp.article.converter.FlatContentElementsFunction;
import de.valbenix.radioapp.domain.model.content.GalleryContentElement;
import de.valbenix.radioapp.domain.model.content.HeadlineContentElement;
import de.valbenix.radioapp.domain.model.content.TextContentElement;
import de.valbenix.radioapp.domain.model.content.audio.AudioFooterContentElement;
import de.valbenix.radioapp.domain.model.content.audio.AudioSeparatorContentElement;
import de.valbenix.radioapp.domain.model.content.audio.FlatAudioContentElement;
import de.valbenix.radioapp.domain.model.content.base.ContentElement;
import de.valbenix.radioapp.model.augenzeugen.GalleryVO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * An article (news/show.json, topics/show.json) is read with the app's Gson and flattened into the
 * rows the article screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleContentElementsTest {

    /**
     * Five elements go in: a text with a headline, an empty text, a one-picture gallery, a block
     * of two audios and an element of unknown type. The expected array below traces how they
     * become eight rows.
     */
    private static final String ARTICLE = "{\"id\":7,\"headline\":\"H\",\"disqusIdentifier\":\"d-7\","
            + "\"categoryList\":[{\"category\":\"sport\",\"displayName\":\"Sport\"}],"
            + "\"contentElements\":["
            + "{\"type\":\"textview\",\"headline\":\"Intro\",\"headlineStyle\":1,\"content\":\"<p>Hallo</p>\"},"
            + "{\"type\":\"textview\",\"content\":\"\"},"
            + "{\"type\":\"gallery\",\"gallery\":[{\"title\":\"Bild\",\"copyright\":\"C\",\"visibleDate\":\"2.1.\",\"big\":\"http://img/b.jpg\"}]},"
            + "{\"type\":\"audio\",\"copyright\":\"AC\",\"audios\":[{\"title\":\"A1\",\"mp3\":\"a1.mp3\"},{\"title\":\"A2\",\"mp3\":\"a2.mp3\"}]},"
            + "{\"type\":\"unknown\"}]}";

    @Test
    public void articleElementsBecomeTheRowsOfTheArticle() throws Exception {
        // provideGson takes the application, so the Robolectric runtime's application is passed
        // in.
        Application application = RuntimeEnvironment.getApplication();
        Gson gson = new ApiModule().provideGson(application);

        // The response returned by apply is the one every later assertion reads.
        NewsTopicsArticleResponse response = new FlatContentElementsFunction()
                .apply(gson.fromJson(ARTICLE, NewsTopicsArticleResponse.class));

        assertEquals("d-7", response.getDisqusId());
        assertEquals("Sport", response.getCategoryList().get(0).getDisplayName());

        // The empty text and the element of unknown type are dropped; the headline of the first
        // text becomes a row of its own, the audio block one row per audio plus its footer.
        List<ContentElement> rows = response.getContentElements();
        // Each audio is followed by a separator, the last one included, and only then comes the
        // footer: 1 headline + 1 text + 1 gallery + 2 × (audio + separator) + 1 footer = 8 rows.
        Class<?>[] expected = {HeadlineContentElement.class, TextContentElement.class, GalleryContentElement.class,
                FlatAudioContentElement.class, AudioSeparatorContentElement.class, FlatAudioContentElement.class,
                AudioSeparatorContentElement.class, AudioFooterContentElement.class};
        // The size is checked first, so a wrong count fails with the two counts rather than with
        // an index error in the loop.
        assertEquals(expected.length, rows.size());
        for (int i = 0; i < expected.length; i++) {
            // The message names the index of the first row whose class differs.
            assertEquals("row " + i, expected[i], rows.get(i).getClass());
        }

        // Index 2 is the gallery, because the headline and the text fill rows 0 and 1.
        GalleryVO picture = ((GalleryContentElement) rows.get(2)).getGallery().get(0);
        assertEquals("C, 2.1.", picture.getDateAndCopyright());
        assertEquals("http://img/b.jpg", picture.getImage().getImageUri().toString());
        // Rows 3 to 6 are audio, separator, audio, separator, so row 5 is the second audio, "A2".
        assertEquals("a2.mp3", ((FlatAudioContentElement) rows.get(5)).getAudio().getMp3Url());
        assertEquals("AC", ((AudioFooterContentElement) rows.get(7)).getCopyright());
        // The footer closes the audio block, and it is the row that must keep a bottom margin.
        assertTrue(rows.get(7).hasMarginBottom());
    }
}
