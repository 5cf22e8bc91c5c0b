/*
 * Shows a tile with a background picture and, in its lower left corner, a tinted panel holding an
 * alarm time with the channel and weekdays to its right. initGUI builds the views: the picture
 * first, then the panel, so the panel is drawn above it. updateGUI reads the tile text, expected
 * as time, days and channel joined by '#', fills the three labels, and loads the background
 * asynchronously, in the big teaser size with its placeholder on tablets and the small one
 * otherwise.
 */
package de.valbenix.radioapp.view.tile;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.model.ScaledImageVO;
import de.valbenix.radioapp.model.tiles.TileVO;
import de.valbenix.radioapp.network.DownloadImageAsyncHelper;
import de.valbenix.radioapp.util.Log;
import de.valbenix.radioapp.view.textview.VerdanaBoldTextView;

public class AlarmTileView extends TileBaseView {

    private VerdanaBoldTextView alarmTime;
    private VerdanaBoldTextView channel;
    private VerdanaBoldTextView alarmDays;

    private ImageView backgroundImageView;

    public AlarmTileView(Context context) {
        super(context);

    }

    public AlarmTileView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlarmTileView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initGUI() {
        initBackgroundImage();
        initAlarmTime();
    }

    @Override
    protected void updateGUI() {
        TileVO data = getTileVO();

        setAlarmTime(data.getText());

        ScaledImageVO.ImageSize imageSize = ScaledImageVO.ImageSize.TEASER_SMALL;

        int placeHolder = R.drawable.placeholder_teaser_small_tile;

        // isTablet is a boolean resource, so the image size follows the device configuration.
        if (getResources().getBoolean(R.bool.isTablet)) {
            imageSize = ScaledImageVO.ImageSize.TEASER_BIG;
            placeHolder = R.drawable.placeholder_teaser_big_tile;
        }

        DownloadImageAsyncHelper.loadImageAsync(getContext(), backgroundImageView, data.getImages(), imageSize, placeHolder);
    }



    private void initBackgroundImage() {
        RelativeLayout.LayoutParams backgroundParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        backgroundImageView = new ImageView(getContext());
        backgroundImageView.setLayoutParams(backgroundParams);
        backgroundImageView.setScaleType(ImageView.ScaleType.FIT_XY);


        addView(backgroundImageView);
    }


    private void initAlarmTime() {

        Context context = getContext();

        alarmTime = new VerdanaBoldTextView(context);
        // Each label gets an id because the RelativeLayout rules below place the others relative
        // to alarmTime and alarmDays by id.
        alarmTime.setId(findUnusedId());

        alarmDays = new VerdanaBoldTextView(context);
        alarmDays.setId(findUnusedId());

        channel = new VerdanaBoldTextView(context);
        channel.setId(findUnusedId());

        // alarmTime must have its id before the other two reference it; channel is stacked above
        // alarmDays, both to the right of the time.
        configureAlarmTimeFigure();
        configureAlarmDays();
        configureChannel();

        RelativeLayout.LayoutParams etchedGlassParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The panel wraps its content and is pinned to the bottom-left of the tile.
        etchedGlassParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        etchedGlassParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        RelativeLayout etchedGlassLayout = new RelativeLayout(context);
        etchedGlassLayout.setLayoutParams(etchedGlassParams);
        etchedGlassLayout.setBackgroundColor(getColor(R.color.tile_etched_glass));

        etchedGlassLayout.addView(alarmTime);
        etchedGlassLayout.addView(alarmDays);
        etchedGlassLayout.addView(channel);

        addView(etchedGlassLayout);
    }

    private void configureAlarmTimeFigure() {
        RelativeLayout.LayoutParams alarmTimeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        alarmTimeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        alarmTime.setLayoutParams(alarmTimeParams);

        // getDimension already returns pixels, so the size is set in COMPLEX_UNIT_PX; the default
        // sp unit would scale it a second time.
        alarmTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.alarm_tile_time_text_size));
        // Adds the dimension in pixels to each line's spacing with multiplier 1, so the font's own
        // spacing is kept.
        alarmTime.setLineSpacing(getDimensionPixelSize(R.dimen.alarm_tile_time_text_line_height), 1);
        alarmTime.setTextColor(getColor(R.color.ffh_dark_grey));
        alarmTime.setPadding(getDimensionPixelSize(R.dimen.tile_teaser_padding_left), 0, 0, 0);
    }

    private void configureAlarmDays() {
        RelativeLayout.LayoutParams alarmTextParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        alarmTextParams.addRule(RelativeLayout.RIGHT_OF, alarmTime.getId());
        // Aligning bottoms lets the days end level with the time figure; the bottom padding set
        // below lifts the text inside that row.
        alarmTextParams.addRule(RelativeLayout.ALIGN_BOTTOM, alarmTime.getId());

        alarmDays.setLayoutParams(alarmTextParams);
        alarmDays.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.tile_alarm_text_size));
        alarmDays.setTextColor(getColor(R.color.ffh_dark_grey));
        alarmDays.setPadding(getDimensionPixelSize(R.dimen.tile_teaser_padding_left), 0, getDimensionPixelSize(R.dimen.tile_teaser_padding_left), getDimensionPixelSize(R.dimen.tile_teaser_padding_bottom));
        // One fixed line keeps a long days list from making the panel taller.
        alarmDays.setLines(1);
    }

    private void configureChannel() {
        RelativeLayout.LayoutParams channelParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        channelParams.addRule(RelativeLayout.RIGHT_OF, alarmTime.getId());
        // Stacked above alarmDays, which is aligned to the time's bottom, so both small lines sit
        // to the right of the big time figure.
        channelParams.addRule(RelativeLayout.ABOVE, alarmDays.getId());

        channel.setLayoutParams(channelParams);
        channel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.tile_alarm_text_size));
        channel.setTextColor(getColor(R.color.ffh_dark_grey));
        channel.setPadding(getDimensionPixelSize(R.dimen.tile_teaser_padding_left), 0, getDimensionPixelSize(R.dimen.tile_teaser_padding_left), 0);
        channel.setLines(1);
    }

    /**
     * text must not be null, since Log.d and contains are called on it first.
     */
    private void setAlarmTime(String text) {

        Log.d("TEST", text);
        // Example: "07:30#MO, DI#Channel" splits into three elements; "07:30#MO#" (a channel the
        // list doesn't have) too, with an empty channel. With fewer than three elements nothing
        // is shown or hidden.
        if ( text.contains("#") && text.length() > 3 ) {
            String[] elements = text.split("#", -1);

            if ( elements.length > 2 ) {
                alarmTime.setText(elements[0]);
                alarmTime.setVisibility(View.VISIBLE);

                String days = elements[1];
                // Only this exact list of all seven days, in this order and ignoring case, becomes
                // the daily string; "MO, DI" or a reordered week is shown as given.
                if ( "MO, DI, MI, DO, FR, SA, SO".equalsIgnoreCase(days) ) {
                    days = getResources().getString(R.string.daily);
                }

                alarmDays.setText(days);
                alarmDays.setVisibility(View.VISIBLE);

                channel.setText(elements[2]);
                channel.setVisibility(View.VISIBLE);

            }
        } else {
            // Text without '#', or of at most three characters such as "a#b", hides all three
            // labels.
            alarmTime.setVisibility(View.GONE);
            alarmDays.setVisibility(View.GONE);
            channel.setVisibility(View.GONE);
        }

    }
}
