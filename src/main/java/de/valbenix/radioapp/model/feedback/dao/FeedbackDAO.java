/*
 * Loads feedback sections from a phone or tablet resource URL, with "feedback" as the cache
 * element name and "content" as the containing element name for CacheableListDAO. getDataInstance
 * supplies an empty FeedbackVO. loadElementFromJSON turns one JSON object into a SectionVO
 * subtype, chosen by which keys the object has.
 */
package de.valbenix.radioapp.model.feedback.dao;

import android.content.Context;
import android.content.res.Resources;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.model.ISectionSocialMediaVO;
import de.valbenix.radioapp.model.SectionVO;
import de.valbenix.radioapp.model.SocialMediaContentSectionVO;
import de.valbenix.radioapp.model.TeaserContentSectionVO;
import de.valbenix.radioapp.model.dao.CacheableListDAO;
import de.valbenix.radioapp.model.dao.ScaledImageDAO;
import de.valbenix.radioapp.model.feedback.FeedbackSpecialSectionVO;
import de.valbenix.radioapp.model.feedback.FeedbackVO;
import de.valbenix.radioapp.model.socialmedia.SocialMediaVO;
import de.valbenix.radioapp.model.socialmedia.SocialMediaVODeserializer;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackDAO extends CacheableListDAO<FeedbackVO, SectionVO> {
	
	private final String SECTION         	= "section";
	private final String CONTENT         	= "content";
	private final String IMAGE         		= "image";
	private final String SPECIALSECTION    	= "specialSection";
	
	private final String CACHEELEMENT      	= "feedback";
	/**
	 * Folder name handed to ScaledImageDAO when a teaser image is parsed.
	 */
	private String imageFolder				= "feedback";
	
	public FeedbackDAO(Context context, boolean isTablet, boolean downloadOnCreate) {
		super(context, isTablet, downloadOnCreate);
	}

	@Override
	public String getDownloadUrl() {
		final Context context = getApplicationContext();
		if (context == null)  return null;
		
		final Resources resources = context.getResources();

		final int uriID = getIsTablet() ? R.string.FEEDBACK_TABLET_URL : R.string.FEEDBACK_PHONE_URL;
		return resources.getString(uriID);
	}

	@Override
	protected FeedbackVO getDataInstance() {
		return new FeedbackVO();
	}

	@Override
	protected SectionVO loadElementFromJSON(JSONObject json) throws JSONException {
		// An element without a "section" key yields null instead of a section.
		SectionVO result = null;
		if (json.has(SECTION)) {
			// The type is picked in this order: "specialSection" wins over "image". For example,
			// {"section":"a","image":{...}} becomes a teaser, and {"section":"a"} becomes a
			// social-media content section. Content and social data are read only in the
			// non-special branch.
			if (json.has(SPECIALSECTION)) {
				FeedbackSpecialSectionVO specVO = new FeedbackSpecialSectionVO();
				specVO.setSpecialSection(json.getString(SPECIALSECTION));
				result = specVO;
			} else {
			
				if (json.has(IMAGE)) {	
					TeaserContentSectionVO teaserVO = new TeaserContentSectionVO();
					JSONObject jsonImage = json.getJSONObject(IMAGE);
					// ScaledImageDAO gets the "teaser%1$s" pattern and this DAO's image folder,
					// and parses the nested image object.
					ScaledImageDAO imageDAO = new ScaledImageDAO(getContext(), "teaser%1$s", imageFolder);
					teaserVO.setImage(imageDAO.loadFromJSON(jsonImage));
					result = teaserVO;
				} else {
					result = new SocialMediaContentSectionVO();
				}
				
				// Content is copied only when the result is a SocialMediaContentSectionVO. A
				// teaser gets social data only if its class implements ISectionSocialMediaVO.
				if (result instanceof SocialMediaContentSectionVO && json.has(CONTENT)) {
					SocialMediaContentSectionVO socialContentSection = (SocialMediaContentSectionVO)result;
					socialContentSection.setContent(json.getString(CONTENT));
				}
				if (result instanceof ISectionSocialMediaVO && json.has("social")) {
					// optJSONObject gives null when "social" is not a JSON object, and that null
					// is passed on to the deserializer.
					SocialMediaVO socialMediaVO = SocialMediaVODeserializer.loadFromJson(json.optJSONObject("social"));
					ISectionSocialMediaVO isectionSocialMedia = (ISectionSocialMediaVO)result;
					isectionSocialMedia.setSocial(socialMediaVO);
				}
			}
			// The section is set last so that it applies to every branch. result is non-null here
			// because each branch assigns one.
			result.setSection(json.getString(SECTION));
		}
		return result;
	}

	@Override
	public String getCacheElementName() {
		return CACHEELEMENT;
	}

	@Override
	public String getContainingElementName() {
		return CONTENT;
	}

}
