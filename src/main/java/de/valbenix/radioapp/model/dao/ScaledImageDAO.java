/*
 * Builds a ScaledImageVO from one JSON object by reading up to five image URLs into the matching
 * ScaledImageVO.ImageSize values. The keys are small, medium, big, teasersmall and teaserbig. The
 * class is marked deprecated; ExtendetScaledImageDAO covers the first three sizes plus a title and
 * description. The two loadFromJSON variants fill the same sizes in the same order and differ only
 * in the extra imageFileNameFormat argument they pass along.
 */
package de.valbenix.radioapp.model.dao;

import android.content.Context;
import android.net.Uri;

import de.valbenix.radioapp.model.ScaledImageVO;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class ScaledImageDAO extends BaseDAO<ScaledImageVO> {
    /**
     * These are the JSON keys looked up for each size; a key absent from the object leaves that
     * size unset.
     */
    private static final String SMALL = "small", MEDIUM = "medium", BIG = "big", TEASER_SMALL = "teasersmall", TEASER_BIG = "teaserbig";

    private String imageFileNameFormat = "";
    private String imageFolder;

    public ScaledImageDAO(Context context, String imageFileNameFormat, String imageFolder) {
        super(context);
        this.imageFileNameFormat = imageFileNameFormat;
        this.imageFolder = imageFolder;
    }

    public ScaledImageDAO(Context context, String imageFolder) {
        super(context);
        this.imageFolder = imageFolder;
    }

    @Override
    public ScaledImageVO loadFromJSON(JSONObject json) throws JSONException {
        ScaledImageVO res = new ScaledImageVO();
        res = loadImageFromJSON(json, res, SMALL, ScaledImageVO.ImageSize.SMALL);
        res = loadImageFromJSON(json, res, MEDIUM, ScaledImageVO.ImageSize.MEDIUM);
        res = loadImageFromJSON(json, res, BIG, ScaledImageVO.ImageSize.BIG);
        res = loadImageFromJSON(json, res, TEASER_SMALL, ScaledImageVO.ImageSize.TEASER_SMALL);
        res = loadImageFromJSON(json, res, TEASER_BIG, ScaledImageVO.ImageSize.TEASER_BIG);
        return res;
    }

    /**
     * Each call creates a fresh ScaledImageVO and fills the five sizes in the same order as
     * loadFromJSON(JSONObject).
     */
    public ScaledImageVO loadFromJSON(JSONObject json, String imageFileNameFormat) throws JSONException {
        ScaledImageVO res = new ScaledImageVO();
        res = loadImageFromJSON(json, res, SMALL, ScaledImageVO.ImageSize.SMALL, imageFileNameFormat);
        res = loadImageFromJSON(json, res, MEDIUM, ScaledImageVO.ImageSize.MEDIUM, imageFileNameFormat);
        res = loadImageFromJSON(json, res, BIG, ScaledImageVO.ImageSize.BIG, imageFileNameFormat);
        res = loadImageFromJSON(json, res, TEASER_SMALL, ScaledImageVO.ImageSize.TEASER_SMALL, imageFileNameFormat);
        res = loadImageFromJSON(json, res, TEASER_BIG, ScaledImageVO.ImageSize.TEASER_BIG, imageFileNameFormat);
        return res;
    }

    /**
     * Tolerates a null json or property by returning imageVO unchanged, so a caller can pass a key
     * that may be null.
     */
    protected ScaledImageVO loadImageFromJSON(JSONObject json, ScaledImageVO imageVO, String property, ScaledImageVO.ImageSize imageSize) throws JSONException {
        if(json != null && property != null && json.has(property)) {
            Uri uri = Uri.parse(json.getString(property));
            imageVO.setImageUri(imageSize, uri);
        }
        return imageVO;
    }

    /**
     * Unlike the four-argument overload, this one does not check json or property for null, so
     * json must not be null here.
     */
    protected ScaledImageVO loadImageFromJSON(JSONObject json, ScaledImageVO imageVO, String property, ScaledImageVO.ImageSize imageSize, String imageFileNameFormat) throws JSONException {
        if (json.has(property)) {
            Uri uri = Uri.parse(json.getString(property));
            imageVO.setImageUri(imageSize, uri);
        }
        return imageVO;
    }
}
