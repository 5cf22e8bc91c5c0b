/*
 * Traffic report tile that draws a background image, report counts, up to three street icons and,
 * optionally, a traffic-light icon. Its views are created in initGUI while the base constructor
 * runs, in the layering order background, reports, headline, traffic light. updateGUI reads the
 * TrafficContentVO from the stored TileVO and picks one of two layouts: the total report count in
 * large text, or a personalized count for the user's streets with the remaining reports as a
 * smaller secondary line. Whether the traffic light exists is decided once, from the hosting
 * IMainActivity, before any view is built.
 */
package de.valbenix.radioapp.view.tile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.IMainActivity;
import de.valbenix.radioapp.configuration.StaupilotConfiguration;
import de.valbenix.radioapp.model.ScaledImageVO;
import de.valbenix.radioapp.model.tiles.TileVO;
import de.valbenix.radioapp.model.tiles.TrafficContentVO;
import de.valbenix.radioapp.network.DownloadImageAsyncHelper;
import de.valbenix.radioapp.util.FileLoader;
import de.valbenix.radioapp.util.Log;

import java.util.List;
import java.util.Set;

public class TrafficTileView extends TileBaseView {

    private static final String TAG = "TrafficTileView";

	private TextView trafficReportsFigure;
	private TextView trafficReportsText;
    private TextView trafficReportsTextSecondLine;

	/**
	 * Secondary count and label, used for the non-personalized reports when personalized streets
	 * are shown.
	 */
	private TextView trafficSubReportsFigure;
	private TextView trafficSubReportsText;

	private ImageView backgroundImageView;

	private ImageView trafficLightsView;
	private LinearLayout streetContainer;

	/**
	 * Set by init while the base constructor runs; because it has no initializer, Java keeps that
	 * value when the subclass constructor continues. It stays false when the context is not an
	 * IMainActivity.
	 */
	private boolean isTrafficLightsEnabled;

	private void init(Context context) {
		if ( context instanceof IMainActivity ) {
			isTrafficLightsEnabled = ((IMainActivity) context).getTargetHandler().isTrafficLightsEnabled();
		}
	}
	
	public TrafficTileView(Context context) {
		super(context);
	}

	public TrafficTileView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TrafficTileView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void initGUI() {
		// Must run first, because the traffic-light steps below depend on the flag it sets.
		init(getContext());

		initBackgroundImage();
		initTrafficReports();
        // Creating the title here, before the traffic light, gives initTrafficLights a title to
        // align with; the base class later finds title set and does not add a second one.
        initHeadline();
		if ( isTrafficLightsEnabled )
			initTrafficLights();
	}

	@Override
	protected void updateGUI() {
		TileVO tileVO = this.getTileVO();
		// Content of any other type leaves the tile's views unchanged.
		if (tileVO.getTileContent() instanceof TrafficContentVO) {
			TrafficContentVO trafficContentVO = (TrafficContentVO) tileVO
					.getTileContent();

            Set<String> personalizedStreets = new StaupilotConfiguration().getStreets();

            // -- we only show the streets and personalized reports if they are not empty
            if  (trafficContentVO.getStreets() == null || trafficContentVO.getStreetsPersonalized() == null || personalizedStreets.size() == 0  || trafficContentVO.getMeldungen() == 0) {
                // Hiding trafficSubReportsText first matters, because setTrafficReportsCount picks
                // its target view by that view's visibility.
                trafficSubReportsFigure.setVisibility(View.GONE);
                trafficSubReportsText.setVisibility(View.GONE);
                // Drops the bottom padding of the second line and copies the other sides from
                // trafficReportsText.
                trafficReportsTextSecondLine.setPadding(trafficReportsText.getPaddingLeft(), trafficReportsText.getPaddingTop(), trafficReportsText.getPaddingRight(), 0);
                this.setTrafficReportsCount(trafficContentVO.getMeldungen());
            } else {
                if (trafficContentVO.getStreetsPersonalized() != null) {
                    // Example: 7 reports with 2 on personalized streets show 2 as the large figure
                    // and 5 as the count set through setTrafficReportsCount.
                    this.setPersonalizedTrafficReportsCount(trafficContentVO.getPersoMeldungen());
                    this.updateStreetContainer(trafficContentVO.getStreetsPersonalized());

                    // -- we set the general traffic reports count
                    this.setTrafficReportsCount(trafficContentVO.getMeldungen() - trafficContentVO.getPersoMeldungen());
                }
            }


            ScaledImageVO.ImageSize imageSize = ScaledImageVO.ImageSize.TEASER_SMALL;
			int placeholder = R.drawable.placeholder_teaser_small_tile;
			// Tablets use the big teaser size and placeholder, other devices the small ones.
			if ( getResources().getBoolean(R.bool.isTablet)) {
				imageSize = ScaledImageVO.ImageSize.TEASER_BIG;
				placeholder = R.drawable.placeholder_teaser_big_tile;
            }

			DownloadImageAsyncHelper.loadImageAsync(getContext(), backgroundImageView, tileVO.getImages(), imageSize, placeholder);

			if ( isTrafficLightsEnabled )
				setTrafficLightColor(trafficContentVO.getStauampelStatus());
		}
	}

	private void initBackgroundImage() {
		LayoutParams backgroundImageLayoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		backgroundImageView = new ImageView(getContext());
		backgroundImageView.setLayoutParams(backgroundImageLayoutParams);
		// FIT_XY stretches the image to fill the tile without keeping its aspect ratio.
		backgroundImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		addView(backgroundImageView);
	}

	private void initTrafficReports() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View trafficReportsLayout = inflater.inflate(
				R.layout.kachel_staupilot_content_layout, this, false);
		streetContainer = (LinearLayout) trafficReportsLayout
				.findViewById(R.id.kachel_staupilot_street_container);
		trafficReportsFigure = (TextView) trafficReportsLayout
				.findViewById(R.id.kachel_staupilot_meldungen_count);
        trafficReportsText = (TextView) trafficReportsLayout
                .findViewById(R.id.kachel_staupilot_meldungen_label);
        trafficReportsTextSecondLine = (TextView) trafficReportsLayout
                .findViewById(R.id.kachel_staupilot_meldungen_label_second_line);
		trafficSubReportsFigure = (TextView) trafficReportsLayout
				.findViewById(R.id.kachel_staupilot_sub_meldungen_count);
		trafficSubReportsText = (TextView) trafficReportsLayout
				.findViewById(R.id.kachel_staupilot_sub_meldungen_label);

		// All texts start empty, so nothing shows until updateGUI sets the counts.
		trafficReportsFigure.setText("");
		trafficReportsText.setText("");
		trafficReportsTextSecondLine.setText("");
		trafficSubReportsFigure.setText("");
		trafficSubReportsText.setText("");

		// the reports layout sits at the bottom left of the tile
		android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.addRule(ALIGN_PARENT_LEFT);
		params.addRule(ALIGN_PARENT_BOTTOM);
		trafficReportsLayout.setLayoutParams(params);
		addView(trafficReportsLayout);
	}

	private void initTrafficLights() {
		if (!isTrafficLightsEnabled)
			return;

        android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_RIGHT);
        // Top and bottom are aligned with the title, so the light spans the headline row's height.
        params.addRule(RelativeLayout.ALIGN_TOP, title.getId() );
        params.addRule(RelativeLayout.ALIGN_BOTTOM, title.getId());


        trafficLightsView = new ImageView(getContext());
		trafficLightsView.setLayoutParams(params);
		int padding = getDimensionPixelSize(R.dimen.tile_staupilot_padding_stauampel);
		// No left padding; with FIT_END the drawable sits against the right and bottom edges of
		// its bounds.
		trafficLightsView.setPadding(0, padding, padding, padding);
		trafficLightsView.setAdjustViewBounds(true);
		trafficLightsView.setScaleType(ImageView.ScaleType.FIT_END);

		addView(trafficLightsView);
	}

    private void setPersonalizedTrafficReportsCount(int valueItem) {
        String displayedValue = valueItem + "";
        trafficReportsFigure.setText(displayedValue);
        trafficReportsFigure.setVisibility(View.VISIBLE);
        trafficReportsText.setVisibility(View.VISIBLE);

        int resid = R.string.kacheln_staupilot_general2_text_multiple;
        // Exactly 1 selects the singular label; 0 and larger numbers use the plural.
        if (1 == valueItem) {
            resid = R.string.kacheln_staupilot_general2_text_single;
        }
        trafficReportsText.setText(resid);
        trafficReportsTextSecondLine.setText(R.string.kacheln_staupilot_personalized_on_my_street);
    }

    private void setTrafficReportsCount(int count) {
        String displayedValue = count + "";
        // When the sub label is visible, the count goes to the small secondary line. Otherwise it
        // goes in the large figure, the first label line is blanked with a space, and the singular
        // or plural label moves to the second line.
        if (trafficSubReportsText.getVisibility() == View.VISIBLE) {
            // -- we have personalized streets value, we set the generalTrafficReports to small teaser
            trafficSubReportsFigure.setText(displayedValue);
            int resid = R.string.kacheln_staupilot_general1_text_multiple;
            if (1 == count) {
                resid = R.string.kacheln_staupilot_general1_text_single;
            }
            trafficSubReportsText.setText(resid);
        } else {
            // -- we dont have personalized streets value, we set the generalTrafficReports to large text
            trafficReportsFigure.setText(displayedValue);
            int resid = R.string.kacheln_staupilot_general2_text_multiple;
            if (1 == count) {
                resid = R.string.kacheln_staupilot_general2_text_single;
            }
            trafficReportsText.setText(" ");
            trafficReportsTextSecondLine.setText(resid);
        }
    }

	private void updateStreetContainer(List<String> streetList) {
		streetContainer.removeAllViews();

		// we add ImageViews for the first 3 streets in the list
		int MAX_SHOWN_STREETS = 3;

        // An empty list leaves the container empty after the clear above.
        if (streetList.size() < 1) {
            Log.i(TAG, "updateStreetContainer, streets list is empty");
            return;
        }

		// Always makes three passes; positions past the end of the list pass null, which
		// addStreetImageView skips. With 2 streets the third pass adds nothing; with 5 streets
		// only the first 3 appear.
		for (int i = 0; i < MAX_SHOWN_STREETS; i++) {
            String streetItem = null;
            if (i < streetList.size()) {
                streetItem = streetList.get(i);
            }

            addStreetImageView(streetItem);
		}

	}

    private void addStreetImageView(String streetItem) {
        if (streetItem == null || streetItem.isEmpty())
            return;

        if (streetContainer == null) {
            Log.e(TAG, "streetcontainer is null");
            return;
        }

        // -- we load the streetIcon for respecitve @streetItem and append the bitmap to layout
        Bitmap streetIconBitmap = loadStreetIcon(streetItem);
        // A missing or undecodable icon file means that street gets no image, while the other
        // streets are still added.
        if (streetIconBitmap == null) {
            Log.i(TAG, "traffic tile streetIconBitmap is null");
            return;
        }

        android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        ImageView image = new ImageView(getContext());
        image.setLayoutParams(params);
        image.setPadding(getDimensionPixelSize(R.dimen.tile_title_padding_left), 0, 0, 0);
        image.setImageBitmap(streetIconBitmap);

        streetContainer.addView(image);
    }

	/**
	 * 
	 * @param name
	 * @return Bitmap if successfully loaded, NULL otherwise
	 */
	private Bitmap loadStreetIcon(String name) {
        if (name == null || name.isEmpty())
            return null;

        // The icon file is the street name plus ".png" in the "verkehr" folder resolved by
        // FileLoader.
        String pathname = FileLoader.getFile(getContext(), "verkehr", name + ".png")
				.getAbsolutePath();
        Bitmap bitmap = BitmapFactory.decodeFile(pathname);

        if (bitmap == null) {
            return null;
        }

        if ( getResources().getBoolean(R.bool.isTablet)) {
            // Declares a density of 160 * 3 / 2 = 240 on tablets and 160 * 2 = 320 elsewhere; a
            // higher declared density makes the icon draw smaller on the same screen.
            bitmap.setDensity(DisplayMetrics.DENSITY_MEDIUM * 3 / 2);
        } else {
            bitmap.setDensity(DisplayMetrics.DENSITY_MEDIUM * 2);
        }
		return bitmap;
	}

	/**
	 * only executed if isTrafficLightsEnabled is true
	 * @param status: traffic light status
	 */
	private void setTrafficLightColor(String status) {
		if (!isTrafficLightsEnabled)
			return;

		int drawable = R.drawable.ic_green_enabled;
		// Matching ignores case, so "RED" and "red" both select the red icon; any other value
		// keeps the green default.
		if (status.equalsIgnoreCase("green")) {
			drawable = R.drawable.ic_green_enabled;
		} else if (status.equalsIgnoreCase("yellow")) {
			drawable = R.drawable.ic_orange_enabled;
		} else if (status.equalsIgnoreCase("red")) {
			drawable = R.drawable.ic_red_enabled;
		}

		// trafficLightsView stays null when initTrafficLights has not created it.
		if (trafficLightsView != null) {
			Drawable bitmap = ContextCompat.getDrawable(getContext(), drawable);
			trafficLightsView.setImageDrawable(bitmap);
		}
	}

}
