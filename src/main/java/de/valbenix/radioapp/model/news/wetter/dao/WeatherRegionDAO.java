package de.valbenix.radioapp.model.news.wetter.dao;

import android.content.Context;

import de.valbenix.radioapp.model.dao.BaseDAO;
import de.valbenix.radioapp.model.dao.ScaledImageDAO;
import de.valbenix.radioapp.model.news.wetter.WeatherRegionVO;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * DAO for reading a json file containing the metainformation about one of the regions for the weather.
 */
public class WeatherRegionDAO extends BaseDAO<WeatherRegionVO> {

    private static final String ID = "id";
    private static final String CITY = "city";
    private static final String REGION = "region";
    private static final String LAT = "lat";
    private static final String LNG = "lng";
    private static final String RADIUS = "radius";
    private static final String IMAGES = "images";

    /**
     * Basic constructor, needs the application context.
     *
     * @param context - the application context
     */
    public WeatherRegionDAO(Context context) {
        super(context);
    }

    /**
     * Creates the WeatherRegionVO object from the given JSONObject
     *
     * @param jsonObject - object containing the data of the WeatherRegionVO
     * @return object containing data read from json file
     * @throws JSONException
     */
    @Override
    public WeatherRegionVO loadFromJSON(JSONObject jsonObject) throws JSONException {

        WeatherRegionVO weatherVO = new WeatherRegionVO();
        // Missing fields fall back to 0, or to an empty city, so a region without coordinates sits
        // at 0,0 instead of failing the parse.
        weatherVO.setId(jsonObject.optInt(ID, 0));
        weatherVO.setCity(jsonObject.optString(CITY, ""));
        weatherVO.setRegion(jsonObject.optInt(REGION, 0));
        weatherVO.setLat(jsonObject.optDouble(LAT, 0));
        weatherVO.setLng(jsonObject.optDouble(LNG, 0));
        weatherVO.setRadius(jsonObject.optInt(RADIUS, 0));

        // check whether there are images given and add the image VO to the WeatherRegionVO
        if (jsonObject.has(IMAGES)) {
            // getJSONObject throws if "images" is present but not an object, which aborts the
            // whole region rather than just dropping the image.
            ScaledImageDAO imageDAO = new ScaledImageDAO(getContext(), "news");
            weatherVO.setImage(imageDAO.loadFromJSON(jsonObject.getJSONObject(IMAGES)));
        }
        return weatherVO;
    }

}
