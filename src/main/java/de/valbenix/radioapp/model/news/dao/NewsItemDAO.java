/*
 * Turns one JSON news object into a NewsItemVO, copying each known key only when it is present, so
 * absent keys keep the VO's defaults. Image parsing goes to ScaledImageDAO, which gets a name
 * built from the item's id and layout and the folder passed to the constructor.
 */
package de.valbenix.radioapp.model.news.dao;

import android.content.Context;

import de.valbenix.radioapp.model.dao.BaseDAO;
import de.valbenix.radioapp.model.dao.ScaledImageDAO;
import de.valbenix.radioapp.model.news.NewsItemVO;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsItemDAO extends BaseDAO<NewsItemVO> {

    protected final String ID = "id";
    protected final String CATEGORY = "category";
    protected final String LAYOUT = "layout";
    protected final String HEADLINE = "headline";
    protected final String IMAGES = "images";
    protected final String SMALL = "small";
    protected final String MEDIUM = "medium";
    protected final String BIG = "big";
    protected final String TEASERTEXT = "teasertext";
    private String imagefolder;

    public NewsItemDAO(Context context, String imagefolder) {
        super(context);
        this.imagefolder = imagefolder;
    }

    @Override
    public NewsItemVO loadFromJSON(JSONObject jsonObject) throws JSONException {
        NewsItemVO newsItemVO = new NewsItemVO();
        // A present key holding an incompatible value still makes getInt or getString throw
        // JSONException, which aborts the whole item.
        if (jsonObject.has(ID)) {
            newsItemVO.setId(jsonObject.getInt(ID));
        }
        if (jsonObject.has(CATEGORY)) {
            newsItemVO.setCategory(jsonObject.getString(CATEGORY));
        }
        if (jsonObject.has(LAYOUT)) {
            newsItemVO.setLayout(jsonObject.getInt(LAYOUT));
        }
        if (jsonObject.has(HEADLINE)) {
            newsItemVO.setHeadline(jsonObject.getString(HEADLINE));
        }
        // Images are read after id and layout so the name below uses their parsed values; moving
        // this block up would build it from the zero defaults.
        if (jsonObject.has(IMAGES)) {
            JSONObject jsonImages = jsonObject.getJSONObject(IMAGES);

            // For example, id 42 and layout 3 give news42%1$s3, with the literal %1$s format
            // specifier kept in the middle.
            ScaledImageDAO scaledImageDAO = new ScaledImageDAO(getContext(), "news" + newsItemVO.getId() + "%1$s" + newsItemVO.getLayout(), imagefolder);
            newsItemVO.setImage(scaledImageDAO.loadFromJSON(jsonImages));
        }
        if (jsonObject.has(TEASERTEXT)) {
            newsItemVO.setTeasertext(jsonObject.getString(TEASERTEXT));
        }

        return newsItemVO;
    }
}
