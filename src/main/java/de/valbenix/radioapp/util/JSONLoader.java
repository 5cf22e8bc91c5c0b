/*
 * Reads JSON from bundled assets and from the network. A type constant selects the asset file. The
 * channel array is parsed into ChannelVO objects and handed to ChannelController, while the help
 * and settings files are returned as plain objects. The parsing helpers log errors and return
 * empty JSON, and network loads go through a static client that init must set first.
 */
package de.valbenix.radioapp.util;

import android.content.Context;

import de.valbenix.radioapp.model.radio.channel.ChannelController;
import de.valbenix.radioapp.model.radio.channel.ChannelVO;
import de.valbenix.radioapp.network.client.JSONLoaderClient;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONLoader {

	/**
	 * Type ids for the asset getters: RADIOCHANNEL is served only as an array, and the other three
	 * only as objects.
	 */
	public static final int RADIOCHANNEL = 1;
	public static final int HELP = 2;
	public static final int HELP_OVERVIEW = 3;
	public static final int SETTINGS = 4;

    

    private Context mContext;
    /**
     * Static, so every instance shares one client; it stays null until init is called.
     */
    private static JSONLoaderClient client;

    public JSONLoader(Context context) {
        this.mContext = context;
    }

    public static void init(JSONLoaderClient jsonLoaderClient) {
        client = jsonLoaderClient;
    }

    /**
     * Returns a JSONObject created from the InputStream parameter.
     */
    private static JSONObject streamToJson(InputStream inputS) {

        JSONObject jsonObject = new JSONObject();
        try {
            // Sizes the buffer from available() and reads once, so it expects the stream to report
            // and deliver its whole remaining length in one call. Any failure is logged and the
            // empty object is returned.
            byte[] buffer = new byte[inputS.available()];

            // Read the entire resource into a local byte buffer.
            inputS.read(buffer);
            inputS.close();
            // Put it into a string and create a JSON Object.
            String jsonString = new String(buffer);
            jsonObject = new JSONObject(jsonString);
        } catch (Exception e) {
            Log.e("JSONLoader", "streamToJson - Exception: " + e.getMessage());
        }
        return jsonObject;
    }

    private static JSONArray streamToJsonArray(InputStream inputS) {

        // Array version of streamToJson with the same single read; on failure the empty array is
        // returned, so the result is never null.
        JSONArray jsonArray = new JSONArray();
        try {
            byte[] buffer = new byte[inputS.available()];

            // Read the entire resource into a local byte buffer.
            inputS.read(buffer);
            inputS.close();
            // Put it into a string and create a JSON Array.
            String jsonString = new String(buffer);
            jsonArray = new JSONArray(jsonString);
        } catch (Exception e) {
            Log.e("JSONLoader", "streamToJson - Exception: " + e.getMessage());
        }
        return jsonArray;
    }

    // -------------------------------------------------------------------
    // R A D I O C H A N N E L S
    // -------------------------------------------------------------------

    public static void loadFromAssets(Context context) {
        // The list is published only after the whole array has been parsed, so an IOException or
        // JSONException (for example an element that is not an object) leaves ChannelController
        // unchanged.
        try {
            JSONArray channels = new JSONLoader(context).getJSONArrayFromAssets(RADIOCHANNEL);
            if (channels != null) {
                List<ChannelVO> channelsAdd = new ArrayList<ChannelVO>();

                for(int i = 0; i < channels.length(); i++) {
                    JSONObject object = channels.getJSONObject(i);
                    ChannelVO channel = new ChannelVO();
                    // optString and optBoolean return an empty string or false for missing keys
                    // instead of throwing.
                    channel.setChannelId(object.optString("id"));
                    channel.setChannelName(object.optString("name"));
                    channel.setChannelCoverUrl(object.optString("channelcover"));

                    if(object.has("images")) {
                        channel.setTeaserUrl(object.getJSONObject("images").optString("big"));
                    }

                    channel.setSongInfoUrl(object.optString("songinfo"));
                    channel.setHqStreamUrl(object.optString("hqstream"));
                    channel.setLqStreamUrl(object.optString("lqstream"));
                    channel.setAltHQStream(object.optString("althqstream"));
                    channel.setAltLQStream(object.optString("altlqstream"));

                    channel.setPlaylist(object.optString("playlist"));
                    channel.setFacebookLike(object.optBoolean("facebook"));
                    channel.setBuy(object.optBoolean("buy"));

                    // This assignment replaces the earlier one, so the teaser URL ends up as
                    // images.teaserbig, or an empty string if that key is absent.
                    if(object.has("images")) {
                        channel.setTeaserUrl(object.getJSONObject("images").optString("teaserbig"));
                    }

                    if(i == (channels.length() - 1)) {
                        channel.setIsLast(true);
                    }

                    channelsAdd.add(channel);
                }

                ChannelController.getInstance().setChannels(channelsAdd);

            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the JSON object from the assets file that belongs to the given type.
     */
    public JSONObject getJSONFromAssets(int id) throws IOException {

        // Unknown ids and RADIOCHANNEL, whose file holds an array, give an empty object; a missing
        // asset file makes open throw IOException.
        switch (id) {
            case HELP: {
                return streamToJson(mContext.getAssets().open("help/" + "helpScreens.json"));
            }
            case HELP_OVERVIEW: {
                return streamToJson(mContext.getAssets().open("help/" + "helpOverview.json"));
            }
            case SETTINGS: {
                return streamToJson(mContext.getAssets().open("settings/" + "settings_items.json"));
            }
            case RADIOCHANNEL: {
                return new JSONObject();
            }
            default: {
                return new JSONObject();
            }
        }
    }
    
    public JSONArray getJSONArrayFromAssets(int id) throws IOException {

        switch (id) {
            case RADIOCHANNEL: {
                return streamToJsonArray(mContext.getAssets().open("radio/" + "channels.json"));
            }
            case HELP: {
                return new JSONArray();
            }
            case HELP_OVERVIEW: {
                return new JSONArray();
            }
            case SETTINGS: {
                return new JSONArray();
            }
            default: {
                return new JSONArray();
            }
        }
    }


    /**
     * Needs init to have set the client first; the response must be a JSON object, or
     * JSONException is thrown.
     */
    public JSONObject getJSONFromURL(String url) throws IOException, JSONException {

        String response = client.get(url);
        return new JSONObject(response);


    }



}
