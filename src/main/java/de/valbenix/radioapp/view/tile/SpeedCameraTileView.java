/*
 * Shows a speed camera tile: a stretched background image and a bottom-left block with a number
 * and a fixed label, both taken from an inflated layout. updateGUI acts only when the tile content
 * is a BlitzerContentVO. In that case it writes the count from getMeldungen into the number view
 * and loads the tile image, big on tablets and small otherwise. Other content leaves the tile
 * unchanged.
 */
package de.valbenix.radioapp.view.tile;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.model.ScaledImageVO;
import de.valbenix.radioapp.model.tiles.BlitzerContentVO;
import de.valbenix.radioapp.model.tiles.TileVO;
import de.valbenix.radioapp.network.DownloadImageAsyncHelper;

/**
 * This class holds the backgroundimage and the counter which tells the amount of speed cameras
 * that are reported.
 */
public class SpeedCameraTileView extends TileBaseView {

    private ImageView backgroundImageView;
    /**
     * Number view from the inflated layout; null if the layout lacks that id, which
     * setSpeedCameraFigure checks.
     */
    private TextView generalSpeedCameraFigure;
    private TextView generalSpeedCameraText;

    public SpeedCameraTileView(Context context) {
        super(context);
    }

    public SpeedCameraTileView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpeedCameraTileView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initGUI() {
        initBackgroundImage();
        initTrafficReports();
    }

    @Override
    protected void updateGUI() {
        TileVO tileVO = getTileVO();
        if ((tileVO.getTileContent()) instanceof BlitzerContentVO) {
            BlitzerContentVO blitzerContentVO = (BlitzerContentVO) tileVO.getTileContent();
            setSpeedCameraFigure(blitzerContentVO.getMeldungen());
            // Uses the small size and placeholder unless the isTablet boolean resource is true.
            ScaledImageVO.ImageSize imagePreferredSize = ScaledImageVO.ImageSize.TEASER_SMALL;
            // This will tell the downloader which placeholder image to use until the download is complete.
            int defaultResId = R.drawable.placeholder_teaser_small_tile;
            // for Tablets, use big teaser images
            if (getResources().getBoolean(R.bool.isTablet)) {
                imagePreferredSize = ScaledImageVO.ImageSize.TEASER_BIG;
                defaultResId = R.drawable.placeholder_teaser_big_tile;
            }
            DownloadImageAsyncHelper.loadImageAsync(getContext(), backgroundImageView, tileVO.getImages(), imagePreferredSize, defaultResId);
        }
    }

	/*
     * This class holds the backgroundimage and the counter.
	 */

    private void initBackgroundImage() {
        RelativeLayout.LayoutParams ivLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        // create new image view to add to the container
        backgroundImageView = new ImageView(getContext());
        backgroundImageView.setLayoutParams(ivLayoutParams);
        backgroundImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(backgroundImageView);
    }

    private void initTrafficReports() {
        LayoutInflater vi;
        vi = (LayoutInflater) this.getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so layout params from the XML root are not applied; new ones
        // are set below.
        View v = vi.inflate(R.layout.kachel_content_layout_big_small, null);
        generalSpeedCameraFigure = (TextView) v.findViewById(R.id.kachel_content_label_big);
        generalSpeedCameraText = (TextView) v.findViewById(R.id.kachel_content_label_small);

        // place the counter at the bottom left of the tile
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        v.setLayoutParams(layoutParams);
        // The label is set once here; later updates change only the number.
        generalSpeedCameraText.setText(getResources().getString(R.string.kacheln_blitzer_general_text));
        addView(v);
    }

    private void setSpeedCameraFigure(int figure) {
        if (generalSpeedCameraFigure != null) {
            // Concatenation turns the int into text, e.g. 7 becomes "7"; passing the int to
            // setText directly would be read as a string resource id.
            generalSpeedCameraFigure.setText("" + figure);
        }
    }
}
