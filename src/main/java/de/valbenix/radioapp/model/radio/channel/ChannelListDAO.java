/*
 * Supplies the downloadable channel list, delegating each list element to ChannelDAO and
 * collecting the results into a ListVO.
 */
package de.valbenix.radioapp.model.radio.channel;

import android.content.Context;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.model.ListVO;
import de.valbenix.radioapp.model.dao.DownloadableListDAO;
import de.valbenix.radioapp.util.AppVersionUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelListDAO extends DownloadableListDAO<ListVO<ChannelVO>, ChannelVO> {

	private String downloadURL;

	public ChannelListDAO(Context applicationContext, Boolean shouldUseTabletURL) {
		super(applicationContext, shouldUseTabletURL);
        // The chosen URL resource is a format string whose argument is the app's flat version
        // code, so the URL is built once per instance here rather than on each download.
        int url = shouldUseTabletURL ? R.string.CHANNEL_TABLET_URL : R.string.CHANNEL_PHONE_URL;
        String appVersionCode = AppVersionUtil.getFlatVersionCode(getApplicationContext());
        downloadURL = applicationContext.getResources().getString(url, appVersionCode);

	}

	@Override
	protected ListVO<ChannelVO> getDataInstance() {
		return new ListVO<>();
	}

	@Override
	protected ChannelVO loadElementFromJSON(JSONObject json) throws JSONException {
		ChannelDAO channelDAO = new ChannelDAO(getContext());
        ChannelVO defaultChannelVO = new ChannelVO();
        ChannelVO channelVO = channelDAO.loadFromJSON(json);

        // Falls back to an empty ChannelVO when the loader yields null, so this method never
        // returns null.
        return channelVO == null? defaultChannelVO : channelVO;
	}

	@Override
	public String getDownloadUrl() {
        return  downloadURL;
	}

	@Override
	public String getContainingElementName() {
		return null;
	}

}
