/*
 * Loads bundled font resources as Typefaces through ResourcesCompat and caches each in a map keyed
 * by resource id, so a font is created once and then reused. All public getters share the private
 * loader. The first four getters start from a system typeface and log exceptions that reach them,
 * while the last two return the loader's result directly, which is null when loading failed.
 */
package de.valbenix.radioapp.util;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.FontRes;
import android.support.v4.content.res.ResourcesCompat;

import de.ellefen.app.android.radio.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class FontUtil {

    private static final String TAG = FontUtil.class.getSimpleName();


    /**
     * Shared across threads: the synchronized wrapper makes single get and put calls thread-safe,
     * while the lock in the loader stops two threads from loading the same font.
     */
    private static final Map<Integer, Typeface> fontMap = Collections.synchronizedMap(new HashMap<Integer, Typeface>());

    public static final Typeface getGroteskFont(Context context) {
        Typeface font = Typeface.create(Typeface.DEFAULT,0);

        try {

            font = getFontFromAssets(context, R.font.berthold_akzidenz_grotesk_be_super);
        } catch (NullPointerException nullPointerEx) {
            Log.e(TAG, nullPointerEx.getMessage());
        } catch (Exception ex) {
            Log.e(TAG, "Unknown Exception: " + ex.getMessage());
        }

        return font;
    }

    /**
     * Uses the same font resource as getGroteskFont, so once it is loaded both getters return the
     * same cached Typeface.
     */
    public static final Typeface getBertholdBoldFont(Context context) {
        Typeface font = Typeface.create(Typeface.DEFAULT_BOLD,Typeface.BOLD);

        try {
            font = getFontFromAssets(context, R.font.berthold_akzidenz_grotesk_be_super);



        } catch (NullPointerException nullPointerEx) {
            Log.e(TAG, nullPointerEx.getMessage());
        } catch (Exception ex) {
            Log.e(TAG, "Unknown Exception: " + ex.getMessage());
        }

        return font;
    }

    public static final Typeface getRobotoFont(Context context) {
        Typeface font = Typeface.create(Typeface.DEFAULT,Typeface.NORMAL);

        try {
            font = getFontFromAssets(context, R.font.roboto_regular);
        } catch (NullPointerException nullPointerEx) {
            Log.e(TAG, nullPointerEx.getMessage());
        } catch (Exception ex) {
            Log.e(TAG, "Unknown Exception: " + ex.getMessage());
        }

        return font;
    }

    public static final Typeface getRobotoBoldFont(Context context) {
        Typeface font = Typeface.create(Typeface.DEFAULT,Typeface.NORMAL);

        try {

            font = getFontFromAssets(context, R.font.roboto_bold);
        } catch (NullPointerException nullPointerEx) {
            Log.e(TAG, "NullPointerException: " + nullPointerEx.getMessage());
        } catch (Exception ex) {
            Log.e(TAG, "Unknown Exception: " + ex.getMessage());
        }

        return font;
    }

    public static final Typeface getNoteworthyFont(Context context) {

        return getFontFromAssets(context, R.font.noteworthy);

    }

    public static final Typeface getEurostileFont(Context context) {

        return getFontFromAssets(context, R.font.eurostile);
    }


    /**
     * Double-checked lookup: the first get skips locking when the font is cached, and the second,
     * under the class lock, stops a thread that waited for the lock from loading the font again. A
     * failed load caches nothing and returns null, so the next call tries again.
     */
    private static Typeface getFontFromAssets(Context context, @FontRes int fontRes) {
        // Loaded fonts are cached so each font resource is only created once.

        Typeface font = fontMap.get(fontRes);

        if (font == null) {

            synchronized (FontUtil.class) {

                font = fontMap.get(fontRes);

                if (font == null) {
                    try {
                        font = ResourcesCompat.getFont(context,fontRes);

                        fontMap.put(fontRes, font);

                    } catch (Exception ex) {

                        Log.e(TAG, Log.getStackTraceString(ex));

                        return null;
                    }

                }

            }

        }

        return font;

    }

}
