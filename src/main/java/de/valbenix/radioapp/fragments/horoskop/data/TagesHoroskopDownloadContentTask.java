/*
 * Loads the daily horoscope for one zodiac sign and fills an inflated layout with it. The
 * constructor passes the sign string on to DownloadContentTask and also parses it into a Zodiacs
 * value. loadDataInBackground builds a HoroskopDAO for the DAY type and keeps a result only when
 * exactly one entry comes back. updateGuiForData then inflates the layout into the parent view and
 * sets the sign icon, the star rating image, the sign title, the date span and the HTML content
 * text. The translate and image helpers map each Zodiacs value to string and drawable resources.
 */
package de.valbenix.radioapp.fragments.horoskop.data;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.fragments.horoskop.HoroscopeTypes;
import de.valbenix.radioapp.fragments.horoskop.Zodiacs;
import de.valbenix.radioapp.model.ListVO;
import de.valbenix.radioapp.model.horoskop.HoroskopVO;
import de.valbenix.radioapp.model.horoskop.dao.HoroskopDAO;
import de.valbenix.radioapp.network.DownloadContentTask;
import de.valbenix.radioapp.util.view.SpannableHelper;

public class TagesHoroskopDownloadContentTask extends DownloadContentTask<String, HoroskopVO>
{
    /**
     * Parsed once in the constructor and read by updateGuiForData for the icon, the title and the
     * date span, not by the data load.
     */
    Zodiacs mZodiac;
    boolean isLandscape;

    /**
     * Instantiates a new Tages horoskop download content task.
     *
     * @param mContext           the context
     * @param parentViewGroup    the parent view group
     * @param inflater           the inflater
     * @param layoutResourceId   the layout resource id
     * @param uiElemStartHidden  the zodiac name
     * @param isLandscape        the is landscape
     */
    public TagesHoroskopDownloadContentTask(
            Context mContext,
            ViewGroup parentViewGroup,
            LayoutInflater inflater,
            int layoutResourceId,
            String uiElemStartHidden,
            boolean isLandscape)  {
        super(
                mContext,
                parentViewGroup,
                inflater,
                layoutResourceId,
                new String[]{uiElemStartHidden});

        // The same string sent to the superclass as its only parameter is parsed here. The switch
        // statements below dereference the result, so it must name a known sign.
        this.mZodiac = Zodiacs.fromString(uiElemStartHidden);
        this.isLandscape = isLandscape;
    }

    @Nullable
    @Override
    public HoroskopVO loadDataInBackground(boolean freshDataOnly, String... params)
    {
        HoroskopVO data = null;
        // The horoscope type is always DAY's tag. params[0] and the freshDataOnly flag go straight
        // to the DAO together with the tablet and landscape flags.
        HoroskopDAO horoskopDAO = new HoroskopDAO(getContext(), isTablet(), HoroscopeTypes.DAY.getTag(), params[0], freshDataOnly, isLandscape);
        ListVO<HoroskopVO> horoskopVOs = horoskopDAO.getData();
        // A null list, an empty list or a list with two or more entries all give null, so nothing
        // is drawn.
        if (horoskopVOs != null && horoskopVOs.size() == 1) {
            data = horoskopVOs.get(0);
        }

        return data;
    }

    @Override
    public void updateGuiForData(HoroskopVO data) {
        if (data != null) {
            // Inflating with a parent attaches the layout to that parent and returns the parent,
            // so the lookups below search the whole parent view and find the first matching id.
            View horivew = getInflater().inflate(getLayoutResourceId(), getParentView());
            ImageView imageViewZodiac = (ImageView) horivew.findViewById(R.id.imageViewZodiac);
            ImageView imageViewAstroTrend = (ImageView) horivew.findViewById(R.id.imageViewZodiacAstroTrend);
            // Each view is optional. A layout without one of these ids just skips that part.
            if (imageViewZodiac != null) {
                imageViewZodiac.setImageResource(getZodiacImageResourceId(mZodiac));
            }
            if (imageViewAstroTrend != null) {
                // The star image comes from the downloaded rating, while the sign icon and texts
                // come from the constructor's sign.
                imageViewAstroTrend.setImageResource(getAstrotrendImageResource(data.getAstrotrend()));
            }
            // translateZodiac returns a String, so this call resolves to the String overload of
            // setViewText. The Html.fromHtml result below is a Spanned and resolves to the Spanned
            // overload.
            setViewText(horivew, R.id.textViewZodiacBigTitle, translateZodiac(mZodiac, true));
            setViewText(horivew, R.id.textViewZodiacTimeSpan, translateZodiacSpan(mZodiac));
            setViewText(horivew, R.id.textViewZodiacContent, Html.fromHtml(data.getContent()));
        }
    }

    @Override
    public String getProgressText() {
        // Returns no progress text for this task.
        return null;
    }

    @Override
    public void onFailed() {
        //Nothing to do in case of failures
    }

    /**
     * Sets the TextView string to avoid NullPointerExceptions.
     *
     * @param parentView the parent view
     * @param resId      the resource id
     * @param text       the text
     */
    protected void setViewText(View parentView, int resId, String text) {
        // A missing TextView is skipped rather than causing a NullPointerException.
        TextView tvViewToHide = (TextView) parentView.findViewById(resId);
        if (tvViewToHide != null) {
            tvViewToHide.setText(text);
        }
    }

    /**
     * Sets the TextView spanned to avoid NullPointerExceptions.
     *
     * @param parentView the parent view
     * @param resId      the resource id
     * @param text       the text
     */
    protected void setViewText(View parentView, int resId, Spanned text) {
        TextView tvViewToHide = (TextView) parentView.findViewById(resId);
        if (tvViewToHide != null) {
            // The SpannableHelper.trim result is cast back to Spanned, so a result of any other
            // type would throw a ClassCastException here.
            Spanned trimedText = (Spanned) SpannableHelper.trim(text);
            tvViewToHide.setText(trimedText);
        }
    }

    /**
     * Translate zodiac string.
     *
     * @param zodiac    the zodiac
     * @param ailString true for the full name, false for the tile name
     */
    public String translateZodiac(Zodiacs zodiac, boolean ailString) {
        // Stays empty if the sign matches none of the cases below.
        String resultingZodiac = "";
        switch (zodiac) {
            case CAPRICORN:
                // Each case picks between two string resources: the full name when ailString is
                // true, or the shorter tile variant otherwise.
                resultingZodiac = ailString ? getContext().getString(R.string.horoskop_sternzeichen_steinbock) :
                        getContext().getString(R.string.horoskop_sternzeichen_steinbock_tile);
                break;
            case AQUARIUS:
                resultingZodiac = ailString ? getContext().getString(R.string.horoskop_sternzeichen_wassermann) :
                        getContext().getString(R.string.horoskop_sternzeichen_wassermann_tile);
                break;
            case PISCES:
                resultingZodiac = ailString ? getContext().getString(R.string.horoskop_sternzeichen_fische) :
                        getContext().getString(R.string.horoskop_sternzeichen_fische_tile);
                break;
            case ARIES:
                resultingZodiac = ailString ? getContext().getString(R.string.horoskop_sternzeichen_widder) :
                        getContext().getString(R.string.horoskop_sternzeichen_widder_tile);
                break;
            case TAURUS:
                resultingZodiac = ailString ? getContext().getString(R.string.horoskop_sternzeichen_stier) :
                        getContext().getString(R.string.horoskop_sternzeichen_stier_tile);
                break;
            case GEMINI:
                resultingZodiac = ailString ? getContext().getString(R.string.horoskop_sternzeichen_zwilling) :
                        getContext().getString(R.string.horoskop_sternzeichen_zwilling_tile);
                break;
            case CANCER:
                resultingZodiac = ailString ? getContext().getString(R.string.horoskop_sternzeichen_krebs) :
                        getContext().getString(R.string.horoskop_sternzeichen_krebs_tile);
                break;
            case LEO:
                resultingZodiac = ailString ? getContext().getString(R.string.horoskop_sternzeichen_loewe) :
                        getContext().getString(R.string.horoskop_sternzeichen_loewe_tile);
                break;
            case VIRGO:
                resultingZodiac = ailString ? getContext().getString(R.string.horoskop_sternzeichen_jungfrau) :
                        getContext().getString(R.string.horoskop_sternzeichen_jungfrau_tile);
                break;
            case LIBRA:
                resultingZodiac = ailString ? getContext().getString(R.string.horoskop_sternzeichen_waage) :
                        getContext().getString(R.string.horoskop_sternzeichen_waage_tile);
                break;
            case SCORPIO:
                resultingZodiac = ailString ? getContext().getString(R.string.horoskop_sternzeichen_skorpion) :
                        getContext().getString(R.string.horoskop_sternzeichen_skorpion_tile);
                break;
            case SAGITTARIUS:
                resultingZodiac = ailString ? getContext().getString(R.string.horoskop_sternzeichen_schuetze) :
                        getContext().getString(R.string.horoskop_sternzeichen_schuetze_tile);
                break;
        }
        return resultingZodiac;
    }

    public String translateZodiacSpan(Zodiacs zodiac) {
        // Stays empty for a sign outside the listed cases. Each case reads a single string
        // resource holding that sign's date span.
        String resultingZodiac = "";
        switch (zodiac) {
            case CAPRICORN:
                resultingZodiac = getContext().getString(R.string.horoskop_sternzeichen_span_steinbock);
                break;
            case AQUARIUS:
                resultingZodiac = getContext().getString(R.string.horoskop_sternzeichen_span_wassermann);
                break;
            case PISCES:
                resultingZodiac = getContext().getString(R.string.horoskop_sternzeichen_span_fische);
                break;
            case ARIES:
                resultingZodiac = getContext().getString(R.string.horoskop_sternzeichen_span_widder);
                break;
            case TAURUS:
                resultingZodiac = getContext().getString(R.string.horoskop_sternzeichen_span_stier);
                break;
            case GEMINI:
                resultingZodiac = getContext().getString(R.string.horoskop_sternzeichen_span_zwilling);
                break;
            case CANCER:
                resultingZodiac = getContext().getString(R.string.horoskop_sternzeichen_span_krebs);
                break;
            case LEO:
                resultingZodiac = getContext().getString(R.string.horoskop_sternzeichen_span_loewe);
                break;
            case VIRGO:
                resultingZodiac = getContext().getString(R.string.horoskop_sternzeichen_span_jungfrau);
                break;
            case LIBRA:
                resultingZodiac = getContext().getString(R.string.horoskop_sternzeichen_span_waage);
                break;
            case SCORPIO:
                resultingZodiac = getContext().getString(R.string.horoskop_sternzeichen_span_skorpion);
                break;
            case SAGITTARIUS:
                resultingZodiac = getContext().getString(R.string.horoskop_sternzeichen_span_schuetze);
                break;
        }
        return resultingZodiac;
    }

    /**
     * @see de.valbenix.radioapp.fragments.horoskop.Zodiacs
     * @param zodiac the zodiac
     * @return the corresponding drawable image
     */
    public int getZodiacImageResourceId(Zodiacs zodiac) {
        // One drawable per sign. VIRGO shares its branch with default, so any value outside the
        // listed cases also gets the Virgo icon.
        switch (zodiac) {
            case AQUARIUS:
                return R.drawable.icon_horoskop_aquarius;

            case ARIES:
                return R.drawable.icon_horoskop_aries;

            case CANCER:
                return R.drawable.icon_horoskop_cancer;

            case CAPRICORN:
                return R.drawable.icon_horoskop_capricorn;

            case GEMINI:
                return R.drawable.icon_horoskop_gemini;

            case LEO:
                return R.drawable.icon_horoskop_leo;

            case LIBRA:
                return R.drawable.icon_horoskop_libra;

            case PISCES:
                return R.drawable.icon_horoskop_pisces;

            case SAGITTARIUS:
                return R.drawable.icon_horoskop_sagittarius;

            case SCORPIO:
                return R.drawable.icon_horoskop_scorpio;

            case TAURUS:
                return R.drawable.icon_horoskop_taurus;

            case VIRGO:
            default:
                return R.drawable.icon_horoskop_virgo;

        }

    }

    /**
     * Returns the drawable resource id for the given astro trend rating.
     *
     * @param ratingInJson the astro trend rating
     * @return the star image drawable for the given rating value
     */
    public int getAstrotrendImageResource(int ratingInJson) {
        // Ratings 1 to 4 map to their own star images. 5 and every other value (for example 0, -1
        // or 6) fall through to the five-star image.
        switch (ratingInJson) {
            case 1:
                return R.drawable.horoscope_stars_1;

            case 2:
                return R.drawable.horoscope_stars_2;

            case 3:
                return R.drawable.horoscope_stars_3;

            case 4:
                return R.drawable.horoscope_stars_4;

            case 5:
            default:
                return R.drawable.horoscope_stars_5;

        }
    }
}
