/*
 * Downloads the morning show's static page and builds a single MorningshowStaticContentVO from it.
 * The constructor picks the phone or tablet URL resource. loadFromJSON walks each object in the
 * content array and copies its gallery images, headline, section texts, content text and social
 * block into that one VO. All entries write to the same object, so later string values overwrite
 * earlier ones while gallery images accumulate.
 */
package de.valbenix.radioapp.model.news.dao;

import android.content.Context;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.model.dao.DownloadableDAO;
import de.valbenix.radioapp.model.dao.ExtendetScaledImageDAO;
import de.valbenix.radioapp.model.news.MorningshowStaticContentVO;
import de.valbenix.radioapp.model.socialmedia.SocialMediaVODeserializer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MorningshowStaticContentDAO extends DownloadableDAO<MorningshowStaticContentVO> {

    private final String HEADLINE = "headline";
    private final String SECTION = "section";
    private final String SECTIONHEADLINE = "sectionHeadline";
    private final String SECTIONSUBLINE = "sectionSubline";
    private final String CONTENT = "content";
    private final String GALLERY = "gallery";
    private static final String IMAGE_FOLDER = "morningshow";
    private String downloadURL;
    /**
     * Kept so loadFromJSON can build image DAOs with the same context.
     */
    private Context context;

    public MorningshowStaticContentDAO(Context context, Boolean isTablet) {
        super(context, isTablet);
        this.context = context;
        if (isTablet) {
            this.downloadURL = context.getResources().getString(R.string.TOPICS_MORNINGSHOW_STATIC_CONTENT_TABLET_URL);
        } else {
            this.downloadURL = context.getResources().getString(R.string.TOPICS_MORNINGSHOW_STATIC_CONTENT_PHONE_URL);
        }
    }

    @Override
    public String getDownloadUrl() {
        return downloadURL;
    }

    @Override
    public MorningshowStaticContentVO loadFromJSON(JSONObject object) throws JSONException {
        MorningshowStaticContentVO morningshowStaticContentVO = new MorningshowStaticContentVO();
        if (object.has(CONTENT)) {
            JSONArray array = object.getJSONArray(CONTENT);
            // Each entry may hold any subset of the keys. For example, entry 0 with headline A and
            // entry 1 with headline B end with headline B, while galleries of 2 and 3 images give
            // 5 images in order.
            for (int i = 0; i < array.length(); i++) {
                JSONObject newObject = array.getJSONObject(i);
                if (newObject.has(GALLERY)) {
                    JSONArray array1 = newObject.getJSONArray(GALLERY);
                    for (int j = 0; j < array1.length(); j++) {
                        // A new image DAO is made for each image; add creates the gallery list on
                        // the first image.
                        ExtendetScaledImageDAO extendetScaledImageDAO = new ExtendetScaledImageDAO(context, IMAGE_FOLDER);
                        morningshowStaticContentVO.add(extendetScaledImageDAO.loadFromJSON(array1.getJSONObject(j)));
                    }
                }
                if (newObject.has(HEADLINE)) {
                    morningshowStaticContentVO.setHeadline(newObject.getString(HEADLINE));
                }
                if (newObject.has(SECTION)) {
                    morningshowStaticContentVO.setSection(newObject.getString(SECTION));
                }
                if (newObject.has(SECTIONHEADLINE)) {
                    morningshowStaticContentVO.setSectionHeadline(newObject.getString(SECTIONHEADLINE));
                }
                if (newObject.has(SECTIONSUBLINE)) {
                    morningshowStaticContentVO.setSectionSubline(newObject.getString(SECTIONSUBLINE));
                }
                // The key content is used twice: at the top level it holds the array, and inside
                // each entry it is read as a string.
                if (newObject.has(CONTENT)) {
                    morningshowStaticContentVO.setContent(newObject.getString(CONTENT));
                }
                // optJSONObject returns null when social holds a non-object value, instead of
                // throwing as getJSONObject would.
                if (newObject.has("social")) {
                    morningshowStaticContentVO.setSocial(SocialMediaVODeserializer.loadFromJson(newObject.optJSONObject("social")));
                }
            }
        }
        return morningshowStaticContentVO;
    }

    @Override
    public String getContainingElementName() {
        // Reports the same content key that loadFromJSON reads as the top-level array.
        return CONTENT;
    }

}
