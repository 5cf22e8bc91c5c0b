/*
 * Parses a downloaded, cached list of sections and names "content" as the containing element.
 * loadElementFromJSON picks a section type from the keys present and hands galleries to GalleryDAO
 * and teasers to TeaserContentDAO, giving both the same "augenzeugen" image folder.
 */
package de.valbenix.radioapp.model.augenzeugen.dao;

import android.content.Context;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.model.ListVO;
import de.valbenix.radioapp.model.SectionVO;
import de.valbenix.radioapp.model.TeaserContentSectionVO;
import de.valbenix.radioapp.model.augenzeugen.GallerySectionVO;
import de.valbenix.radioapp.model.augenzeugen.GalleryVO;
import de.valbenix.radioapp.model.dao.CacheableListDAO;
import de.valbenix.radioapp.model.dao.TeaserContentDAO;
import de.valbenix.radioapp.model.feedback.FeedbackSpecialSectionVO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AugenzeugenDAO extends CacheableListDAO<ListVO<SectionVO>, SectionVO> {

	private static final String cacheelement = "augenzeugen";
	private final String SECTION = "section";
	private final String CONTENT = "content";
	private final String SPECIALSECTION = "specialSection";
	private final String GALLERY = "gallery";
	private final String ID = "id";
	private final String HEADLINE = "headline";
	
	private String imageFolder = "augenzeugen";
	/**
	 * Starts as an empty string rather than null, so getDownloadUrl returns "" when no context was
	 * given.
	 */
	private String downloadURL = "";
	
	public AugenzeugenDAO(Context applicationContext, Boolean isTablet,
			boolean isOffline) {
		super(applicationContext, isTablet, isOffline);
		if (applicationContext != null) {
			int urlId = (isTablet ? R.string.AUGENZEUGEN_TABLET_URL : R.string.AUGENZEUGEN_PHONE_URL);
			downloadURL = applicationContext.getResources().getString(urlId);
		}
	}

	@Override
	protected ListVO<SectionVO> getDataInstance() {
		return new ListVO<SectionVO>();
	}

	@Override
	protected SectionVO loadElementFromJSON(JSONObject jsonObject)
			throws JSONException {
		SectionVO res = null;
		
		// Objects without a "section" key yield null. When several keys are present,
		// specialSection takes precedence over gallery, and gallery over the teaser fallback.
		if (jsonObject.has(SECTION)) {
			
			if (jsonObject.has(SPECIALSECTION)) {
				String specialsection = jsonObject.getString(SPECIALSECTION);
				FeedbackSpecialSectionVO section = new FeedbackSpecialSectionVO();
				section.setSpecialSection(specialsection);
				res = section;
			} else if (jsonObject.has(GALLERY)){
				GallerySectionVO section = new GallerySectionVO();
				section.setId(jsonObject.optString(ID));
				section.setHeadline(jsonObject.optString(HEADLINE));
				
				ListVO<GalleryVO> galleries = new ListVO<GalleryVO>();
				
				// getJSONArray throws JSONException if "gallery" is not an array, which aborts
				// this element. id and headline use optString and so fall back to empty strings.
				JSONArray gallery = jsonObject.getJSONArray(GALLERY);
				for (int i=0; i < gallery.length(); i++) {
					JSONObject galleryElement = gallery.getJSONObject(i);
					// A fresh GalleryDAO is built for each array element, and each parsed
					// GalleryVO is kept in array order.
					GalleryDAO dao = new GalleryDAO(getContext(), imageFolder);
					GalleryVO galleryVO = dao.loadFromJSON(galleryElement);
					galleries.add(galleryVO);
				}
				section.setGallery(galleries);
				res = section;
			} else {
				TeaserContentSectionVO section = new TeaserContentSectionVO();
				TeaserContentDAO dao = new TeaserContentDAO(getContext(), getIsTablet(), imageFolder);
				res = dao.loadFromJSON(jsonObject);
			}
			// The section name is copied onto whichever subtype was built, read with getString.
			// The null check guards against a null result from the teaser DAO.
			if (res != null) {
				res.setSection(jsonObject.getString(SECTION));
			}
		}
		return res;
	}

	@Override
	public String getDownloadUrl() {
		return downloadURL;
	}

	@Override
	public String getCacheElementName() {
		return cacheelement;
	}

	@Override
	public String getContainingElementName() {
		return CONTENT;
	}

}
