/*
 * Drives a four-page weather pager from one MapForecastVO. Pages 0 to 2 show a map forecast with
 * ten city slots, and page 3 shows a two-day trend split into north, middle and south regions.
 * Each page is built on first request in instantiateItem through createWetterItem. When the pager
 * discards a page, its view is kept in a per-position slot and reattached later instead of being
 * inflated again. All headlines pass through interceptHeadlineByTarget, and all icons pass through
 * loadIconIntoImageView.
 */
package de.valbenix.radioapp.adapter.weather;

import android.support.v4.view.PagerAdapter;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.ellefen.app.android.radio.R;
import de.ralnelin.android.appstore.internal.glide.AppGlide;
import de.valbenix.radioapp.ITargetHandler;
import de.valbenix.radioapp.model.news.wetter.ForecastCityVO;
import de.valbenix.radioapp.model.news.wetter.ForecastVO;
import de.valbenix.radioapp.model.news.wetter.MapForecastVO;
import de.valbenix.radioapp.model.news.wetter.TrendDatePlusItemVO;
import de.valbenix.radioapp.model.news.wetter.TrendVO;

import java.util.List;

public class WeatherForecastPagerAdapter extends PagerAdapter {
    /**
     * These positions match the cases in createWetterItem and the fixed count returned by
     * getCount.
     */
    public static final int POSITION_TODAY = 0;
    public static final int POSITION_DAY1 = 1;
    public static final int POSITION_DAY2 = 2;
    public static final int POSITION_DAY3 = 3;
    private static final String TAG = "WetterPagerAdapter";
    /**
     * May be null, in which case interceptHeadlineByTarget shows headlines unchanged.
     */
    ITargetHandler targetHandler;
    private MapForecastVO mapForecastData;
    /**
     * Holds one cached view per page position, between destroyItem and the next instantiateItem
     * for that position. Its length must equal getCount, or indexing by position would fail.
     */
    private View[] mRecycledViewsList = new View[4];

    public WeatherForecastPagerAdapter(ITargetHandler targetHandler, MapForecastVO mapForecastVO) {
        this.targetHandler = targetHandler;
        this.mapForecastData = mapForecastVO;
    }

    @Override
    public int getCount() {
        // The recycle array size and the four switch cases in createWetterItem both depend on this
        // count.
        return 4;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key returned by instantiateItem is the view itself, so identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View v = (View) object;
        // The view is kept so that a later instantiateItem for the same position reattaches it
        // without inflating the layout or reloading icons. There is only one slot per position, so
        // a second destroy at that position replaces the stored view.
        mRecycledViewsList[position] = v;
        container.removeView(v);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = LayoutInflater.from(container.getContext());
        View view;

        // The first visit to a position builds a fresh view. Returning to a page the pager dropped
        // earlier takes the stored view instead.
        if (mRecycledViewsList[position] == null) {
            view = createWetterItem(inflater, container, position);
            container.addView(view);
        } else {
            view = mRecycledViewsList[position];
            container.addView(view);
            // Clearing the slot keeps this view from being handed out again while it is still
            // attached. Adding a view that already has a parent throws an IllegalStateException.
            mRecycledViewsList[position] = null;
        }

        return view;
    }

    private View createWetterItem(LayoutInflater inflater, ViewGroup parent, int position) {
        // Positions 0, 1 and 2 share the map layout, fed with today, plus one day and plus two
        // days. Position 3 uses the trend layout.
        switch (position) {
            case POSITION_TODAY:
                ForecastVO todayForecast = mapForecastData.getToday();
                return createMapForecast(inflater, parent, todayForecast);
            case POSITION_DAY1:
                ForecastVO day1Forecast = mapForecastData.getDatePlusOne();
                return createMapForecast(inflater, parent, day1Forecast);
            case POSITION_DAY2:
                ForecastVO day2Forecast = mapForecastData.getDatePlusTwo();
                return createMapForecast(inflater, parent, day2Forecast);
            case POSITION_DAY3:
                TrendVO trendForecast = mapForecastData.getTrend();
                return createTrendForecast(inflater, parent, trendForecast);
            default:
                // This is reached only for positions outside 0 to 3, and it gives the pager an
                // empty but non-null page.
                return new View(parent.getContext());
        }
    }

    private View createTrendForecast(LayoutInflater inflater, ViewGroup parent, TrendVO trend) {
        // The view is inflated unattached because instantiateItem adds it to the container itself.
        View view = inflater.inflate(R.layout.wetter_vorhersage_trend_item, parent, false);

        //START HEADLINE
        TextView headline = view.findViewById(R.id.baseTitle);
        headline.setText(interceptHeadlineByTarget(trend.getDayLabel()));
        //END HEADLINE

        //START DESCR
        TextView karteDescription = view.findViewById(R.id.wetter_vorhersage_item_karte_description);
        // The description is parsed as HTML markup, so tags in the data become formatting rather
        // than literal text.
        karteDescription.setText(Html.fromHtml(trend.getDescription()));
        //END DESCR

        //START DATE_PLUS_THREE_TREND

        TrendDatePlusItemVO datePlusThree = trend.getDatePlusThree();
        // The left column of the trend layout shows the day three days ahead, and the right column
        // shows four days ahead.
        initLeftTrend(view, datePlusThree);

        //END DATE_PLUS_THREE_TREND

        //START DATE_PLUS_FOUR_TREND
        TrendDatePlusItemVO datePlusFour = trend.getDatePlusFour();
        initRightTrend(view, datePlusFour);

        //END DATE_PLUS_FOUR_TREND
        return view;
    }

    /**
     * Fills the three left-column regions, each with a "high°/low°" label and an icon. For
     * example, a north high of 14 and low of 6 gives "14°/6°".
     */
    private void initLeftTrend(View view, TrendDatePlusItemVO cupple_trend) {
        TextView northLabel = view.findViewById(R.id.northLabel);
        northLabel.setText(cupple_trend.getNorthHighTemp() + "°" + "/" + cupple_trend.getNorthLowTemp() + "°");
        loadIconIntoImageView(cupple_trend.getNorthIcon(), view, R.id.northIcon);//north icon
        TextView middleLabel = view.findViewById(R.id.middleLabel);
        middleLabel.setText(cupple_trend.getMiddleHighTemp() + "°" + "/" + cupple_trend.getMiddleLowTemp() + "°");
        loadIconIntoImageView(cupple_trend.getMiddleIcon(), view, R.id.middleIcon);//middle icon
        TextView southLabel = view.findViewById(R.id.southLabel);
        southLabel.setText(cupple_trend.getSouthHighTemp() + "°" + "/" + cupple_trend.getSouthLowTemp() + "°");
        loadIconIntoImageView(cupple_trend.getSouthIcon(), view, R.id.southIcon);//south icon
    }

    /**
     * Does the same work as initLeftTrend, but against the right-column view ids.
     */
    private void initRightTrend(View view, TrendDatePlusItemVO cupple_trend) {
        TextView northLabelRight = view.findViewById(R.id.northLabelRight);
        northLabelRight.setText(cupple_trend.getNorthHighTemp() + "°" + "/" + cupple_trend.getNorthLowTemp() + "°");
        loadIconIntoImageView(cupple_trend.getNorthIcon(), view, R.id.northIconRight);//north icon
        TextView middleLabelRight = view.findViewById(R.id.middleLabelRight);
        middleLabelRight.setText(cupple_trend.getMiddleHighTemp() + "°" + "/" + cupple_trend.getMiddleLowTemp() + "°");
        loadIconIntoImageView(cupple_trend.getMiddleIcon(), view, R.id.middleIconRight);//middle icon
        TextView southLabelRight = view.findViewById(R.id.southLabelRight);
        southLabelRight.setText(cupple_trend.getSouthHighTemp() + "°" + "/" + cupple_trend.getSouthLowTemp() + "°");
        loadIconIntoImageView(cupple_trend.getSouthIcon(), view, R.id.southIconRight);//south icon
    }

    private View createMapForecast(final LayoutInflater inflater, ViewGroup parent, ForecastVO forecast) {
        View item = inflater.inflate(R.layout.wetter_vorhersage_item, parent, false);
        TextView headline = item.findViewById(R.id.baseTitle);
        headline.setText(interceptHeadlineByTarget(forecast.getDayLabel()));
        //START DESCR
        TextView karteDescription = item.findViewById(R.id.wetter_vorhersage_item_karte_description);
        karteDescription.setText(Html.fromHtml(forecast.getDescription()));
        //END DESCR
        //START CITIES
        List<ForecastCityVO> cities = forecast.getCities();

        // KASSEL
        ForecastCityVO kassel = cities.get(0);
        initKassel(item, kassel);

        // KORBACH
        ForecastCityVO korbach = cities.get(1);
        initKorbach(item, korbach);

        // BAD HERSFELD
        ForecastCityVO bad_hersfeld = cities.get(2);
        initBadHersfeld(item, bad_hersfeld);

        // VOGELSBERG
        ForecastCityVO vogelsberg = cities.get(3);
        initVogelsberg(item, vogelsberg);

        // FULDA
        ForecastCityVO fulda = cities.get(4);
        // Index 4 feeds the Fulda slot and index 5 feeds the Giessen slot. The list index decides
        // the slot, whatever order the init methods are declared in.
        initFulda(item, fulda);

        // GIESSEN
        ForecastCityVO giessen = cities.get(5);
        initGiessen(item, giessen);

        // FRANKFURT
        ForecastCityVO frankfurt = cities.get(6);
        initFrankfurt(item, frankfurt);

        // DARMSTADT
        ForecastCityVO darmstadt = cities.get(7);
        initDarmstadt(item, darmstadt);

        // BGSTR
        ForecastCityVO bergstrasse = cities.get(8);
        initBergstrasse(item, bergstrasse);

        // LIMBURG
        ForecastCityVO limburg = cities.get(9);
        initLimburg(item, limburg);
        //END CITIES
        return item;
    }

    private void initKassel(View view, ForecastCityVO kassel) {
        initCityItem(view, kassel, R.id.kasselLabel, R.id.kasselIcon);
    }

    private void initKorbach(View view, ForecastCityVO korbach) {
        initCityItem(view, korbach, R.id.korbachLabel, R.id.korbachIcon);
    }

    private void initBadHersfeld(View view, ForecastCityVO bad_hersfeld) {
        initCityItem(view, bad_hersfeld, R.id.badhersfeldLabel, R.id.badhersfeldIcon);
    }

    private void initVogelsberg(View view, ForecastCityVO vogelsberg) {
        initCityItem(view, vogelsberg, R.id.vogelsbergLabel, R.id.vogelsbergIcon);
    }

    private void initGiessen(View view, ForecastCityVO giessen) {
        initCityItem(view, giessen, R.id.giessenLabel, R.id.giessenIcon);
    }

    private void initFulda(View view, ForecastCityVO fulda) {
        initCityItem(view, fulda, R.id.fuldaLabel, R.id.fuldaIcon);
    }

    private void initLimburg(View view, ForecastCityVO limburg) {
        initCityItem(view, limburg, R.id.limburgLabel, R.id.limburgIcon);
    }

    private void initFrankfurt(View view, ForecastCityVO frankfurt) {
        initCityItem(view, frankfurt, R.id.frankfurtLabel, R.id.frankfurtIcon);
    }

    private void initDarmstadt(View view, ForecastCityVO darmstadt) {
        initCityItem(view, darmstadt, R.id.darmstadtLabel, R.id.darmstadtIcon);
    }

    private void initBergstrasse(View view, ForecastCityVO bergstrasse) {
        initCityItem(view, bergstrasse, R.id.bergstrasseLabel, R.id.bergstrasseIcon);
    }

    /**
     * Shared by all ten city slots, it writes "high°/low°" into the label and loads the icon into
     * the given ImageView id.
     */
    private void initCityItem(View view, ForecastCityVO cityItem, int labelId, int iconImageViewId) {
        TextView label = view.findViewById(labelId);
        label.setText(cityItem.getHighTemp() + "°" + "/" + cityItem.getLowTemp() + "°");
        loadIconIntoImageView(cityItem.getIcon(), view, iconImageViewId);
    }

    private void loadIconIntoImageView(String icon_data, View view, int imageViewId) {
        // A null or empty icon string skips loading, which leaves the ImageView as the layout
        // inflated it. A layout without the given id is also skipped rather than failing.
        if (icon_data != null && !icon_data.equalsIgnoreCase("")) {
            ImageView imageView = view.findViewById(imageViewId);
            if (imageView != null) {
                // Glide loads the image asynchronously into the view, so the icon can appear after
                // the page is already shown.
                AppGlide.with(view.getContext())
                        .load(icon_data)
                        .into(imageView);
            }
        }
    }

    /**
     * Declared protected so a subclass can change headline handling. When no handler is set, the
     * raw day label is returned as is.
     */
    protected String interceptHeadlineByTarget(String headline) {
        if (targetHandler != null) {
            return targetHandler.interceptHeadline(headline);
        } else {
            return headline;
        }
    }
}
