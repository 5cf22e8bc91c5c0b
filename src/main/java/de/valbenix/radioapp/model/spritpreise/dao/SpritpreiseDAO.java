/*
 * Loads the fuel-price page from a phone or tablet URL and maps its JSON "content" array into a
 * SpritpreiseVO. Each array element is assigned to a section purely by its position, then filled
 * by a chain of loaders: complaint and search loaders call loadSpecialSection, which calls
 * loadSection, so subclass fields and base fields are filled by one call. The content section
 * instead calls loadSection directly and also reads an image and social data.
 */
package de.valbenix.radioapp.model.spritpreise.dao;

import android.content.Context;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.model.dao.CacheableDAO;
import de.valbenix.radioapp.model.dao.ScaledImageDAO;
import de.valbenix.radioapp.model.socialmedia.SocialMediaVODeserializer;
import de.valbenix.radioapp.model.spritpreise.SpritpreiseComplaintFormSectionVO;
import de.valbenix.radioapp.model.spritpreise.SpritpreiseComplaintTypeVO;
import de.valbenix.radioapp.model.spritpreise.SpritpreiseContentSectionVO;
import de.valbenix.radioapp.model.spritpreise.SpritpreiseSearchFormSectionVO;
import de.valbenix.radioapp.model.spritpreise.SpritpreiseSectionVO;
import de.valbenix.radioapp.model.spritpreise.SpritpreiseSpecialSectionVO;
import de.valbenix.radioapp.model.spritpreise.SpritpreiseVO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpritpreiseDAO extends CacheableDAO<SpritpreiseVO> {

	private static final String IMAGE = "image";

	/**
	 * These are array positions, not JSON keys; the switch in loadFromJSON matches them against
	 * the loop index.
	 */
	public static final int SECTION_0_CONTENT = 0;
	public static final int SECTION_1_SEARCH_FORM = 1;
	public static final int SECTION_2_SPECIAL_SECTION = 2;
	public static final int SECTION_3_SPECIAL_SECTION = 3;
	public static final int SECTION_4_COMPLAINT_FORM = 4;

	/**
	 * Passed to ScaledImageDAO when the content section's image is loaded.
	 */
	private String imageFolder = "spritpreise";
	private String downloadURL;

	public SpritpreiseDAO(Context context, boolean useTabletData, boolean useCache) {
		super(context, useTabletData, useCache);
		if (useTabletData) {
			downloadURL = context.getResources().getString(R.string.SPRITPREISE_TABLET_URL);
		} else {
			downloadURL = context.getResources().getString(R.string.SPRITPREISE_PHONE_URL);
		}
	}

	@Override
	public String getContainingElementName() {
		//no containing element 
		return null;
	}

	@Override
	public String getCacheElementName() {
		return "content";
	}

	@Override
	public String getDownloadUrl() {
		return downloadURL;
	}

	@Override
	public SpritpreiseVO loadFromJSON(JSONObject jsonObject) throws JSONException {
		if (jsonObject == null) {
			return null;
		}
		SpritpreiseVO vo = new SpritpreiseVO();

		// Without a "content" array the returned VO has all five sections null.
		if (jsonObject.has("content")) {
			JSONArray content = jsonObject.getJSONArray("content");
			int len = content.length();
			for (int i = 0; i < len; i++) {
				JSONObject c = content.getJSONObject(i);
				// Elements past index 4 fall to default and are ignored; a shorter array leaves
				// the later sections null. getJSONObject throws JSONException if an element is not
				// an object.
				switch (i) {
				case SECTION_0_CONTENT:
					SpritpreiseContentSectionVO contentSection = new SpritpreiseContentSectionVO();
					loadContentSection(c, contentSection);
					vo.setSection0Content(contentSection);
					break;
				case SECTION_1_SEARCH_FORM:
					SpritpreiseSearchFormSectionVO searchFormSection = new SpritpreiseSearchFormSectionVO();
					loadSearchSection(c, searchFormSection);
					vo.setSection1SearchFrom(searchFormSection);
					break;
				case SECTION_2_SPECIAL_SECTION:
					// Loaded only through loadSpecialSection, so this instance's searchURL is
					// never set; the same holds for the price-list section.
					SpritpreiseSearchFormSectionVO mapSection = new SpritpreiseSearchFormSectionVO();
					loadSpecialSection(c, mapSection);
					vo.setSection2Map(mapSection);
					break;
				case SECTION_3_SPECIAL_SECTION:
					SpritpreiseSearchFormSectionVO priceListSection = new SpritpreiseSearchFormSectionVO();
					loadSpecialSection(c, priceListSection);
					vo.setSection3PriceList(priceListSection);
					break;
				case SECTION_4_COMPLAINT_FORM:
					SpritpreiseComplaintFormSectionVO complaintFormSection = new SpritpreiseComplaintFormSectionVO();
					loadComplaintformSection(c, complaintFormSection);
					vo.setSection4ComplaintForm(complaintFormSection);
					break;
				default:
					break;
				}
			}
		}
		return vo;
	}

	private void loadComplaintformSection(JSONObject c, SpritpreiseComplaintFormSectionVO o) throws JSONException {
		loadSpecialSection(c, o);

		o.setSubmitURL(c.optString("submitURL", null));
		if (c.has("complaintTypes")) {
			// complaintTypes is an object keyed by complaint id, not an array.
			JSONObject jItem = c.getJSONObject("complaintTypes");
			Iterator<String> keys = jItem.keys();
			List<String> keyList;
			o.setComplaintTypes(new ArrayList<SpritpreiseComplaintTypeVO>());
			keyList = new ArrayList<String>();
			while (keys.hasNext()) {
				keyList.add(keys.next());
			}
			// Sorted as strings, so keys "2", "10", "1" come out as "1", "10", "2".
			Collections.sort(keyList);

			for (String key : keyList) {
				// Each value must itself be an object holding label and validate, otherwise
				// getJSONObject throws JSONException.
				JSONObject item = jItem.getJSONObject(key);
				SpritpreiseComplaintTypeVO vo = new SpritpreiseComplaintTypeVO();
				vo.setKey(key);
				vo.setLabel(item.optString("label", null));
				vo.setValidate(item.optString("validate", null));

				o.getComplaintTypes().add(vo);
			}
		}

	}

	private void loadSearchSection(JSONObject c, SpritpreiseSearchFormSectionVO o) throws JSONException {
		loadSpecialSection(c, o);
		o.setSearchURL(c.optString("searchURL", null));
	}

	private void loadSpecialSection(JSONObject c, SpritpreiseSpecialSectionVO o) throws JSONException {
		// specialSection is set first, then loadSection fills the base section field.
		o.setSpecialSection(c.optString("specialSection", null));
		loadSection(c, o);
	}

	private void loadContentSection(JSONObject c, SpritpreiseContentSectionVO o) throws JSONException {
		if (c.has(IMAGE)) {
			JSONObject jItem = c.getJSONObject(IMAGE);
			// The image loader receives the "teaser%1$s" pattern and the spritpreise folder.
			ScaledImageDAO d = new ScaledImageDAO(getContext(), "teaser%1$s", imageFolder);
			o.setImage(d.loadFromJSON(jItem));
		}

		o.setContent(c.optString("content", null));

		// loadFromJson returns null when "social" is present but not an object, leaving social
		// null.
		if (c.has("social")) {
			o.setSocial(SocialMediaVODeserializer.loadFromJson(c.optJSONObject("social")));
		}

		// The content section goes straight to loadSection, so it carries no specialSection value.
		loadSection(c, o);

	}

	private void loadSection(JSONObject c, SpritpreiseSectionVO o) throws JSONException {
		o.setSection(c.optString("section", null));
	}
}
