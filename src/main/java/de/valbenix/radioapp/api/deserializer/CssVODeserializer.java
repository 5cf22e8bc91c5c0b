/*
 * Builds CssVO style and hash values from either Gson or org.json input. Both paths run the style
 * through interceptStyles, which prepends a fixed @font-face block and fills in the font path
 * marker from a string resource.
 */
package de.valbenix.radioapp.api.deserializer;

import android.content.Context;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.model.CssVO;
import de.valbenix.radioapp.util.StringUtil;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class CssVODeserializer implements JsonDeserializer<CssVO>{

	Context context;

	public CssVODeserializer(Context context) {
		this.context = context;
	}

	@Override
	public CssVO deserialize(JsonElement jsonCssVO, Type arg1, JsonDeserializationContext arg2) throws JsonParseException {

		JsonObject jsonObject = jsonCssVO.getAsJsonObject();

		// A missing or JSON-null style reaches interceptStyles as null, so the result is the
		// default font block alone; the hash stays null.
		String style = DeserializerUtils.getOptionalString(jsonObject,STYLE);
		String interceptedStyle = interceptStyles(context,style);
		String hash = DeserializerUtils.getOptionalString(jsonObject,HASH);
		return new CssVO(interceptedStyle,hash);
	}

	private static final String STYLE = "style";
	private static final String HASH = "hash";

	public static CssVO loadFromJSON(Context context,JSONObject json) throws JSONException{

		String style;
		// Unlike deserialize, a missing style here gives an empty string with no default font
		// block, and a missing hash gives "".
		if(json.has(STYLE)) {
            style = json.getString(STYLE);
            style = interceptStyles(context,style);
        } else {
			style = "";
		}

		String hash = "";
		if(json.has(HASH)){
			hash = json.getString(HASH);
		}

		return new CssVO(style, hash);
	}

	/*
		Prepends the default font styles to the given css and replaces the
		font url marker with the main font path.
	 */
	public static final String MARKER_MAIN_FONT_URL ="%URL%";
	/**
	 * A null or empty style returns just the default block, and a null context leaves the marker
	 * in place. Example: "a{src:%URL%}" becomes the default block followed by the style, with
	 * %URL% replaced by the resource path.
	 */
	public static String interceptStyles(Context context,String style) {

		String inlineStyles = getDefaultFontStyles();

		if(!StringUtil.isNullOrEmpty(style)) {
            String substitute = style;
            if(context != null){
                substitute = style.replace(MARKER_MAIN_FONT_URL, context.getString(R.string.font_main_fullpath));
            }

            inlineStyles += substitute;
        }

		return inlineStyles;
	}

	public static String getDefaultFontStyles() {
		return "<style type='text/css'>@font-face {font-family: 'Verdana';"+ "src: url('file:///android_asset/fonts/Roboto-Regular.ttf');}</style>";
	}
}
