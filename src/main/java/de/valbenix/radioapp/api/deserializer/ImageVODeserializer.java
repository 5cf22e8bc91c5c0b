package de.valbenix.radioapp.api.deserializer;

import android.net.Uri;
import android.support.annotation.NonNull;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import de.valbenix.radioapp.model.ScaledImageVO;

import java.lang.reflect.Type;

/**
 * GSON deserializer for image data.
 *
 * Sizes that are missing or null in the JSON are left unset.
 */
public class ImageVODeserializer implements JsonDeserializer<ScaledImageVO> {

    private static final String TEASER_SMALL = "teasersmall";
    private static final String TEASER_BIG = "teaserbig";
    private static final String BIG = "big";
    private static final String MEDIUM = "medium";
    private static final String SMALL = "small";

    /** The GSON hook method which transform a JSON element into {@link ScaledImageVO}. */
    @Override
    public ScaledImageVO deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {

        // getAsJsonObject throws when the element is not a JSON object, so an array or primitive
        // fails the whole parse instead of giving an empty image.
        return loadFromJson(json.getAsJsonObject());

    }

    /** Create a ScaledImageVO object from the JSON response of the API. */
    public static ScaledImageVO loadFromJson(JsonObject imageData) {

        ScaledImageVO result = new ScaledImageVO();

        // Each call fills one size into the same instance and returns it. The order of these five
        // lines therefore does not matter, and a missing key leaves only that size unset.
        result = loadImageFromJSON(imageData, result, SMALL, ScaledImageVO.ImageSize.SMALL);
        result = loadImageFromJSON(imageData, result, MEDIUM, ScaledImageVO.ImageSize.MEDIUM);
        result = loadImageFromJSON(imageData, result, BIG, ScaledImageVO.ImageSize.BIG);
        result = loadImageFromJSON(imageData, result, TEASER_SMALL, ScaledImageVO.ImageSize.TEASER_SMALL);
        result = loadImageFromJSON(imageData, result, TEASER_BIG, ScaledImageVO.ImageSize.TEASER_BIG);

        return  result;

    }

    /** Load single image data from the JSON object and update the existing ScaledImageVO object. */
    protected static ScaledImageVO loadImageFromJSON(JsonObject imageData, @NonNull ScaledImageVO imageVO,
                                                  String imageSizeJSONKey, ScaledImageVO.ImageSize imageSize) {

        // A null object or key skips the lookup, so loadFromJson(null) returns an empty
        // ScaledImageVO.
        if (imageData != null && imageSizeJSONKey != null &&
                imageData.has(imageSizeJSONKey)) {

            JsonElement imageJson = imageData.get(imageSizeJSONKey);
            // An explicit JSON null counts the same as a missing key; getAsString on it would
            // throw.
            if (imageJson.isJsonNull()) {
                return imageVO; // Nothing to set, there is no image supplied!
            }

            // Uri.parse does no validation, so any string value is stored as given.
            String imageStringUri = imageJson.getAsString();
            Uri imageUri = Uri.parse(imageStringUri);
            imageVO.setImageUri(imageSize, imageUri);

        }

        return imageVO;

    }


}
