/*
 * Builds an ExtendedScaledImageVO from one JSON object. The optional title and description strings
 * are copied first. Then each of the keys small, medium and big that is present is parsed into a
 * Uri and stored for the matching image size; absent keys leave that part of the model unset.
 */
package de.valbenix.radioapp.model.dao;

import android.content.Context;
import android.net.Uri;

import de.valbenix.radioapp.model.ExtendedScaledImageVO;
import de.valbenix.radioapp.model.ScaledImageVO;

import org.json.JSONException;
import org.json.JSONObject;

public class ExtendetScaledImageDAO extends BaseDAO<ExtendedScaledImageVO>{

    private final String SMALL = "small";
    private final String MEDIUM = "medium";
    private final String BIG = "big";
    private final String TITLE = "title";
    private final String DESCRIPTION = "description";
    private String imageFileNameFormat = "";
    private String imageFolder;

    public ExtendetScaledImageDAO(Context context, String imageFolder) {
        super(context);
        this.imageFolder = imageFolder;
    }

    public ExtendetScaledImageDAO(Context context, String imageFileNameFormat, String imageFolder) {
        super(context);
        this.imageFileNameFormat = imageFileNameFormat;
        this.imageFolder = imageFolder;
    }

    @Override
    public ExtendedScaledImageVO loadFromJSON(JSONObject json) throws JSONException {
        // A new model is created per call, so one DAO instance can parse many objects
        // independently.
        ExtendedScaledImageVO res = new ExtendedScaledImageVO();
        if (json.has(TITLE)) {
            res.setTitle(json.getString(TITLE));
        }
        if (json.has(DESCRIPTION)) {
            res.setDescription(json.getString(DESCRIPTION));
        }
        res = loadImageFromJSON(json, res, SMALL, ScaledImageVO.ImageSize.SMALL);
        res = loadImageFromJSON(json, res, MEDIUM, ScaledImageVO.ImageSize.MEDIUM);
        res = loadImageFromJSON(json, res, BIG, ScaledImageVO.ImageSize.BIG);
        return res;
    }

    /**
     * Mutates imageVO in place and returns the same instance, which the caller reassigns to res.
     * Uri.parse does not validate its input, so any string value is stored as it is.
     */
    protected ExtendedScaledImageVO loadImageFromJSON(JSONObject json, ExtendedScaledImageVO imageVO, String property, ScaledImageVO.ImageSize imageSize) throws JSONException {
        if (json.has(property)) {
            Uri uri = Uri.parse(json.getString(property));
            imageVO.setImageUri(imageSize, uri);
        }
        return imageVO;
    }
}
