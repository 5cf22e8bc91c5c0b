/*
 * Maps one channel JSON object to a ChannelVO. Stream URLs, metadata and flags are copied key by
 * key with org.json's opt methods, so absent keys give empty strings or false instead of errors.
 */
package de.valbenix.radioapp.model.radio.channel;

import android.content.Context;

import de.valbenix.radioapp.model.dao.BaseDAO;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelDAO extends BaseDAO<ChannelVO> {

    public ChannelDAO(Context applicationContext) {
        super(applicationContext);
    }

    @Override
    public ChannelVO loadFromJSON(JSONObject json) throws JSONException {
        ChannelVO channelVO = new ChannelVO();

        channelVO.setChannelId(json.optString("id"));
        channelVO.setChannelName(json.optString("name"));
        channelVO.setChannelCoverUrl(json.optString("channelcover"));

        // Only the teaserbig entry of the images object is used. If images exists but is not an
        // object, getJSONObject throws a JSONException.
        if (json.has("images")){
            JSONObject imageObj = json.getJSONObject("images");
            channelVO.setTeaserUrl(imageObj.optString("teaserbig"));
        }

        channelVO.setSongInfoUrl(json.optString("songinfo"));
        channelVO.setHqStreamUrl(json.optString("hqstream"));
        channelVO.setLqStreamUrl(json.optString("lqstream"));
        channelVO.setAltHQStream(json.optString("althqstream"));
        channelVO.setAltLQStream(json.optString("altlqstream"));
        channelVO.setPlaylist(json.optString("playlist"));
        // optBoolean also accepts the strings "true" and "false" and falls back to false.
        channelVO.setFacebookLike(json.optBoolean("facebook"));
        channelVO.setBuy(json.optBoolean("buy"));
        channelVO.setClaim(json.optString("claim"));
        channelVO.setStartUpSmartLink(json.optString("startUpSmartLink"));

        return channelVO;
    }

}
