package de.valbenix.radioapp.model.blitzer.dao;

import android.content.Context;

import de.valbenix.radioapp.model.ListVO;
import de.valbenix.radioapp.model.blitzer.CamVO;
import de.valbenix.radioapp.model.dao.DownloadableListDAO;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the "cams" array of one region of the speed camera document. It is only used by
 * BlitzerDAO on an array it has already loaded, so it has no address of its own.
 */
public class CamDAO extends DownloadableListDAO<ListVO<CamVO>, CamVO> {
	private final String HEADLINE = "headline";
	private final String BODY = "body";

	public CamDAO(Context context, Boolean isTablet) {
		super(context, isTablet);
	}

	@Override
	protected ListVO<CamVO> getDataInstance() {
		return new ListVO<CamVO>();
	}

	@Override
	protected CamVO loadElementFromJSON(JSONObject jsonObject) throws JSONException {
		// Missing keys keep the empty defaults of CamVO.
		CamVO cam = new CamVO();
		if (jsonObject.has(HEADLINE)) {
			cam.setHeadline(jsonObject.getString(HEADLINE));
		}
		if (jsonObject.has(BODY)) {
			cam.setBody(jsonObject.getString(BODY));
		}
		return cam;
	}

	@Override
	public String getDownloadUrl() {
		return null;
	}

	@Override
	public String getContainingElementName() {
		return null;
	}
}
