/*
 * Builds one TeaserContentSectionVO from a JSON object. An optional "image" object goes to a
 * ScaledImageDAO using the "teaser%1$s" pattern and the folder given at construction, and an
 * optional "social" object goes to SocialMediaVODeserializer. It has no download URL of its own
 * and names "content" as its containing element.
 */
package de.valbenix.radioapp.model.dao;

import android.content.Context;

import de.valbenix.radioapp.model.TeaserContentSectionVO;
import de.valbenix.radioapp.model.socialmedia.SocialMediaVODeserializer;

import org.json.JSONException;
import org.json.JSONObject;

public class TeaserContentDAO extends DownloadableDAO<TeaserContentSectionVO> {

	/**
	 * The Constant SECTION.
	 */
	private static final String SECTION = "section";

	/**
	 * The Constant CONTENT.
	 */
	private static final String CONTENT = "content";

	/**
	 * The Constant IMAGE.
	 */
	private static final String IMAGE = "image";

	/**
	 * The Constant HEADLINE.
	 */
	private static final String HEADLINE = "sectionHeadline";
	
	String imageFolder;
	
	public TeaserContentDAO(Context context, Boolean isTablet, String imageFolder) {
		super(context, isTablet);
		this.imageFolder = imageFolder;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getDownloadUrl() {
		// not downloadable directly: return null to prevent direct
		// downloading.
		return null;
		
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public TeaserContentSectionVO loadFromJSON(JSONObject json)
			throws JSONException {
		TeaserContentSectionVO retValue = new TeaserContentSectionVO();

		if (json.has(IMAGE)) {
			// getJSONObject throws JSONException if "image" exists but is not an object, which
			// aborts the whole section.
			JSONObject object = json.getJSONObject(IMAGE);
			retValue.setImage(new ScaledImageDAO(getContext(), "teaser%1$s", imageFolder).loadFromJSON(object));
		}

		// optString yields "" for a missing key, so content, section and headline are never null.
		retValue.setContent(json.optString(CONTENT));
		retValue.setSection(json.optString(SECTION));

		if (json.has("social")){
			// optJSONObject returns null when "social" is present but not an object.
			JSONObject socialMediaJSON = json.optJSONObject("social");
			retValue.setSocial(SocialMediaVODeserializer.loadFromJson(socialMediaJSON));
		}
		retValue.setHeadline(json.optString(HEADLINE));
		
		return retValue;
	}
	
	@Override
	public String getContainingElementName() {
		return CONTENT;
	}

}
