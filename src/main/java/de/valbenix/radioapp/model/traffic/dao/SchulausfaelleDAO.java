/*
 * Turns downloaded JSON into a SchulausfaelleVO for DownloadableDAO, picking the phone or tablet
 * URL from string resources in the constructor. loadFromJSON reads only the first element of the
 * top-level content array, then builds one RegionVO per schulausfaelle element, with a SchoolVO
 * per entry in that element's schools array. Each key is checked with has before it is read. An
 * absent key leaves the VO defaults in place, while a key holding the wrong type makes the
 * org.json getter throw JSONException.
 */
package de.valbenix.radioapp.model.traffic.dao;

import android.content.Context;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.model.ScaledImageVO;
import de.valbenix.radioapp.model.SectionVO;
import de.valbenix.radioapp.model.dao.DownloadableDAO;
import de.valbenix.radioapp.model.socialmedia.SocialMediaVODeserializer;
import de.valbenix.radioapp.model.traffic.RegionVO;
import de.valbenix.radioapp.model.traffic.SchoolVO;
import de.valbenix.radioapp.model.traffic.SchulausfaelleVO;
import de.valbenix.radioapp.util.FileLoader;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchulausfaelleDAO extends DownloadableDAO<SchulausfaelleVO> {
	

	private final String CONTENT = "content";
	private final String SCHULAUSFAELLE = "schulausfaelle";
	private final String SECTION = "section";
	private final String IMAGE = "image";
	private final String NAME = "name";
	private final String SCHOOLS = "schools";
	private final String CITY = "city";
	private final String NOTICE = "notice";
	/**
	 * Selects which key of the image object is read, using the lowercase form of its toString.
	 */
	private ScaledImageVO.ImageSize imageSize;
	
	private String downloadURL;

	/**
	 * Folder name passed to FileLoader.checkoutFile together with the content image.
	 */
	public static final String IMAGE_FOLDER = "verkehr";

	public SchulausfaelleDAO(Context context, boolean tablet, ScaledImageVO.ImageSize imageSize) {
		super(context, tablet);
		this.imageSize = imageSize; 
		if (tablet) {
			downloadURL =  context.getResources()
					.getString(R.string.VERKEHR_SCHULAUSFAELLE_TABLET_URL);
		} else {
			downloadURL =  context.getResources()
					.getString(R.string.VERKEHR_SCHULAUSFAELLE_PHONE_URL);
		}
	}
	
	@Override
	public String getDownloadUrl() {
		return downloadURL;
	}

	@Override
	public String getContainingElementName() {
		return null;
	}

	@Override
	public SchulausfaelleVO loadFromJSON(JSONObject jsonObject) throws JSONException {
		SchulausfaelleVO schulausfaelleVO = new SchulausfaelleVO();
		
		if (jsonObject.has(CONTENT)) {
			JSONArray contentJSONArray = jsonObject.getJSONArray(CONTENT);
			// An empty content array is skipped, leaving the defaults; any elements after index 0
			// are ignored.
			if (contentJSONArray.length() > 0) {
				JSONObject contentJSONObject = contentJSONArray.getJSONObject(0);
				if (contentJSONObject.has(SECTION)) {
					schulausfaelleVO.setSection(new SectionVO(contentJSONObject.getString(SECTION)));
				}
				if (contentJSONObject.has(IMAGE)) {
					JSONObject imageJSONObject = contentJSONObject.getJSONObject(IMAGE);
					// Lowercasing with a fixed German locale keeps the key independent of the
					// device's default locale.
					String url = imageJSONObject.getString(imageSize.toString().toLowerCase(Locale.GERMAN));
					
					// Only the segment after the last slash is kept, so a URL ending in
					// /img/pic.png yields pic.png. For a URL ending in a slash, split drops the
					// trailing empty part, and the segment before it is used.
					String filenameFromUrl[] = url.split("/");
					// The full URL, the folder and the file name go to FileLoader.checkoutFile,
					// but the VO keeps only the file name.
					FileLoader.checkoutFile(getContext(), url, IMAGE_FOLDER, filenameFromUrl[filenameFromUrl.length - 1]);
					schulausfaelleVO.setImage(filenameFromUrl[filenameFromUrl.length - 1]);
				}
				if (contentJSONObject.has(CONTENT)) {
					schulausfaelleVO.setContent(contentJSONObject.getString(CONTENT));
				}
				if (contentJSONObject.has("social")) {
					// optJSONObject yields null when social holds something other than an object,
					// and that null is passed on to the deserializer.
					schulausfaelleVO.setSocial(SocialMediaVODeserializer.loadFromJson(contentJSONObject.optJSONObject("social")));
				}
				if (contentJSONObject.has(SECTION)) {
					schulausfaelleVO.setSection(new SectionVO(contentJSONObject.getString(SECTION)));
				}
			}
		}
		
		if (jsonObject.has(SCHULAUSFAELLE)) {
			JSONArray jsonArray = jsonObject.getJSONArray(SCHULAUSFAELLE);
			for (int i = 0; i < jsonArray.length(); i++) {
				// Every array element becomes a region, even one with neither name nor schools, so
				// empty regions still appear in the result.
				RegionVO regionVO = new RegionVO();
				JSONObject regionJSONObject = jsonArray.getJSONObject(i);
				if (regionJSONObject.has(NAME)) {
					regionVO.setName(regionJSONObject.getString(NAME));
				}
				if (regionJSONObject.has(SCHOOLS)) {
					JSONArray schoolJSONArray = regionJSONObject.getJSONArray(SCHOOLS);
					for (int j = 0; j < schoolJSONArray.length(); j++) {
						// Schools are added in array order; a missing city, name or notice key
						// leaves that field as SchoolVO sets it.
						SchoolVO school = new SchoolVO();
						JSONObject schoolJSONObject = schoolJSONArray.getJSONObject(j);
						if (schoolJSONObject.has(CITY)) {
							school.setCity(schoolJSONObject.getString(CITY));
						}
						if (schoolJSONObject.has(NAME)) {
							school.setName(schoolJSONObject.getString(NAME));
						}
						if (schoolJSONObject.has(NOTICE)) {
							school.setNotice(schoolJSONObject.getString(NOTICE));
						}
						regionVO.addSchool(school);
					}
				}
				schulausfaelleVO.addRegion(regionVO);
			}
		}

		
		return schulausfaelleVO;
	}
	
	
}
