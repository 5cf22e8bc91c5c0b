/*
 * Builds Google Maps marker options for fuel stations and for the user's position. A station's
 * icon is a drawable resource chosen by its closed, cheapest and nearest flags, with the price for
 * the chosen fuel type drawn on it. The last digit of the price is drawn smaller and raised, to
 * the right of the other digits. Icons for plain open stations are looked up in, and added to, a
 * caller-owned map keyed by price string, so stations with the same price share one descriptor.
 * Flagged stations get a freshly drawn icon on every call.
 */
package de.valbenix.radioapp.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Html;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.model.spritspion.StationVO;
import de.valbenix.radioapp.model.spritspion.dao.SpritSpionFuelType;

import java.util.Map;

public class MarkerHelper {

    /**
     * Creates a {@link MarkerOptions} for the given {@link StationVO} which contains its marker
     * and position. Depending on the station information the position and availability of a
     * pre-generated bitmap the marker is generated.
     * If a new bitmap is created for a station that is neither the cheapest, the nearest nor closed, it is
     * saved to the given {@code stationMarkerMap} and used for a later marker creation.
     *
     * @param context          application context
     * @param station          station information to use for creation
     * @param fuelType         fuel type to display
     * @param stationMarkerMap map containing already pre-generated bitmaps
     * @return a marker options containing station information
     */
    public static MarkerOptions getStationMarker(Context context, StationVO station,
                                                 SpritSpionFuelType fuelType,
                                                 Map<String, BitmapDescriptor> stationMarkerMap) {

        // Without a context no resources can be loaded, so an empty MarkerOptions with neither
        // position nor icon is returned.
        if (context == null)
            return new MarkerOptions();

        // The same price string is both the cache key and the text drawn, so equal strings always
        // mean identical icons.
        String fuelPrice = getFuelPrice(station, fuelType);
        BitmapDescriptor bitmapDescriptor = null;
        // Only unflagged stations use the cache, because their drawable and text colour depend on
        // nothing but the price. Two open stations both priced "1.549" therefore share one
        // descriptor.
        boolean isMarkerNeedsToStoredInCache = !station.isCheapest() && !station.isNearest() && !station.isClosed();

        if (isMarkerNeedsToStoredInCache)
            // Cheapest, nearest and closed markers are not cached: the price or the nearest station may change,
            // which would make a cached bitmapDescriptor useless
            if (stationMarkerMap.containsKey(fuelPrice))
                bitmapDescriptor = stationMarkerMap.get(fuelPrice);

        // The icon is drawn on a cache miss, and always for cheapest, nearest or closed stations.
        if (bitmapDescriptor == null) {
            // On a cache miss, or for any flagged station, a new bitmap is drawn and wrapped.
            bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(getMarkerBitmap(context, station, fuelPrice));

            // Storing only unflagged icons keeps the cache from handing a cheapest, nearest or
            // closed icon to a plain station at the same price.
            if (isMarkerNeedsToStoredInCache)
                stationMarkerMap.put(fuelPrice, bitmapDescriptor);
        }

        // Latitude and longitude are held as strings and parsed to doubles here.
        return new MarkerOptions()
                .position(new LatLng(Double.valueOf(station.getLatitude()), Double.valueOf(station.getLongitude())))
                .icon(bitmapDescriptor);
    }

    private static Bitmap getMarkerBitmap(Context context, StationVO station, String fuelPrice) {
        Resources resources = context.getResources();
        // The later assignments override earlier ones, so closed beats cheapest and cheapest beats
        // nearest. A station that is both cheapest and nearest gets the cheapest drawable, and a
        // closed cheapest station gets the closed one.
        int defaultDrawable = station.isNearest() ? R.drawable.ic_spritspion_marker_nearest : R.drawable.ic_spritspion_marker_default;
        defaultDrawable = station.isCheapest() ? R.drawable.ic_spritspion_marker_cheapest : defaultDrawable;
        defaultDrawable = station.isClosed() ? R.drawable.ic_spritspion_marker_closed : defaultDrawable;

        return createBitmapWithText(context, resources, defaultDrawable, fuelPrice, station);
    }

    public static MarkerOptions getUserMarker(Context context, LatLng userPosition) {
        // Hue 0 gives the standard red default pin at the user's position.
        return new MarkerOptions().icon(BitmapDescriptorFactory.defaultMarker(0)).position(userPosition);
    }

    /**
     * Picks the price string matching the fuel type; a type not handled by the switch leaves the
     * empty string.
     */
    private static String getFuelPrice(StationVO station, SpritSpionFuelType fuelType) {
        String fuelPrice = "";
        switch (fuelType) {
            case E5:
                fuelPrice = station.getFuelPriceE5();
                break;
            case E10:
                fuelPrice = station.getFuelPriceE10();
                break;
            case DIESEL:
                fuelPrice = station.getFuelPriceDiesel();
                break;
        }
        return fuelPrice;
    }

    /**
     * Replaces the last digit of a fuel price by its superscript character.
     */
    private static String insertSuperscriptedFigures(String fuelPrice) {
        String priceParts = "";
        if (fuelPrice.length() > 0) {
            priceParts = fuelPrice.substring(0, fuelPrice.length() - 1);
            char charAt = fuelPrice.charAt(fuelPrice.length() - 1);

            switch (charAt) {
                case '0':
                    priceParts += "&#8304;";
                    break;
                case '1':
                    priceParts += "&#185;";
                    break;
                case '2':
                    priceParts += "&#178;";
                    break;
                case '3':
                    priceParts += "&#179;";
                    break;
                case '4':
                    priceParts += "&#8308;";
                    break;
                case '5':
                    priceParts += "&#8309;";
                    break;
                case '6':
                    priceParts += "&#8310;";
                    break;
                case '7':
                    priceParts += "&#8311;";
                    break;
                case '8':
                    priceParts += "&#8312;";
                    break;
                case '9':
                    priceParts += "&#8313;";
                    break;
            }
        }
        return Html.fromHtml(priceParts).toString();
    }

    private static Paint getSpritSpionTextPaint(Context context, Resources resources, StationVO station) {
        return generateSpritSpionTextPaint(context, resources, false, station);
    }

    private static Paint getSpritSpionSuperscriptedTextPaint(Context context, Resources resources, StationVO station) {
        return generateSpritSpionTextPaint(context, resources, true, station);
    }

    /**
     * Both paints share the bold font and colour and differ only in the text size dimension.
     */
    private static Paint generateSpritSpionTextPaint(Context context, Resources resources, boolean superscripted, StationVO station) {
        boolean isClosed = station.isClosed();
        boolean isCheapest = station.isCheapest();
        boolean isNearest = station.isNearest();

        Paint paint = new Paint();
        paint.setTypeface(FontUtil.getBertholdBoldFont(context));
        paint.setTextSize(resources.getDimension(superscripted ? R.dimen.spritspion_map_item_superscripted_text_size :
                        R.dimen.spritspion_map_item_text_size
                )
        );
        // The colour follows the same precedence as the drawable: closed overrides cheapest and
        // nearest, and cheapest overrides nearest.
        int color = isCheapest && !isClosed ? R.color.spritspion_map_marker_text_cheapest :
                isNearest && !isClosed ? R.color.spritspion_map_marker_text_nearest :
                        isClosed ? R.color.spritspion_map_marker_text_closed :
                                R.color.spritspion_map_marker_text_open;
        paint.setColor(context.getResources().getColor(color));
        paint.setStyle(Paint.Style.FILL);
        return paint;
    }

    private static Bitmap createBitmapWithText(Context context, Resources resources, int bitmapId, String firstString, StationVO station) {
        // A decoded resource bitmap is immutable, so a mutable copy is made for the Canvas to draw
        // on. The source is then recycled to free its pixels at once.
        Bitmap sourceBitmap = BitmapFactory.decodeResource(resources, bitmapId);
        Bitmap finalBitmap = sourceBitmap.copy(sourceBitmap.getConfig(), true);
        sourceBitmap.recycle();

        Paint paint = getSpritSpionTextPaint(context, resources, station);
        Paint superscriptedTextPaint = getSpritSpionSuperscriptedTextPaint(context, resources, station);
        Canvas canvas = new Canvas(finalBitmap);
        canvas.drawColor(Color.TRANSPARENT);

        float gap = resources.getDimension(R.dimen.spritspion_map_item_gap_text_superscripted_text);

        float superScriptedTextPosition;
        float firstStringPosition;
        float textPositionY;
        float superscriptedTextPositionY;

        Rect firstStringRect = new Rect();
        Rect superscriptedStringRect = new Rect();

        // After the split, index 0 holds the last digit, drawn small and raised, and index 1 holds
        // the rest, drawn at full size.
        String[] splitText = getFuelPriceParts(firstString);

        if (splitText != null && splitText.length > 1) {
            paint.getTextBounds(splitText[1], 0, splitText[1].length(), firstStringRect);
            superscriptedTextPaint.getTextBounds(splitText[0], 0, splitText[0].length(), superscriptedStringRect);
            // The two texts plus the gap are centred as one block. With a canvas width of 100,
            // main text 40, digit 8 and gap 2, the total is 50, the main text starts at 25 and the
            // digit at 67.
            float totalWidth = firstStringRect.width() + superscriptedStringRect.width() + gap;
            firstStringPosition = (canvas.getWidth() - totalWidth) / 2f;
            // Ascent is negative, so subtracting half of it pushes the baseline below the vertical
            // centre. With height 80 and ascent -20, the baseline lands at (80 + 10) / 2 = 45.
            textPositionY = (canvas.getHeight() - paint.ascent() / 2) / 2f;
            superScriptedTextPosition = firstStringPosition + firstStringRect.width() + gap;
            // The small digit's baseline is raised by half the measured height of the main text. A
            // text height of 20 puts it at 45 - 10 = 35.
            superscriptedTextPositionY = textPositionY - (firstStringRect.height() / 2);
            canvas.drawText(splitText[1], firstStringPosition, textPositionY, paint);
            canvas.drawText(splitText[0], superScriptedTextPosition, superscriptedTextPositionY, superscriptedTextPaint);

        }


        return finalBitmap;
    }

    /**
     * Splits the given fuel price e.g. 16.7 and returns an array with the first part = last digit (e.g. 7)
     * and the second part with the remaining digits.
     */
    private static String[] getFuelPriceParts(String fuelPrice){
        String[] result;
        // For "1.679" this yields {"9", "1.67"}.
        result = new String[]{String.valueOf(fuelPrice.charAt(fuelPrice.length() - 1)), fuelPrice.substring(0, fuelPrice.length() - 1)};
        return result;
    }
}
