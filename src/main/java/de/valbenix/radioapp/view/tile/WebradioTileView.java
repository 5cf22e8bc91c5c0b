/*
 * Builds a radio tile from three child views created in code and fills them with the tile's image
 * and the currently selected channel. initGUI stacks a full-size background image, a two-line
 * caption at the bottom and a play/pause icon in the top-left corner. updateGUI first loads the
 * tile's own image into the background. When a current channel exists, it then shows the channel's
 * name and loads its teaser URL into that same background view. setIsPlaying only swaps the icon
 * drawable and expects initGUI to have created the icon.
 */
package de.valbenix.radioapp.view.tile;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.model.ScaledImageVO;
import de.valbenix.radioapp.model.radio.channel.ChannelController;
import de.valbenix.radioapp.model.radio.channel.ChannelVO;
import de.valbenix.radioapp.network.DownloadImageAsyncHelper;
import de.valbenix.radioapp.view.textview.VerdanaBoldTextView;

public class WebradioTileView extends TileBaseView {

	private VerdanaBoldTextView teaserTextView;

	private ImageView backgroundImageView;

	private ImageView icon;

	public WebradioTileView(Context context) {
		super(context);
	}

	public WebradioTileView(Context context, AttributeSet attrs, int defStyle) {
		
		super(context, attrs, defStyle);
	}

	public WebradioTileView(Context context, AttributeSet attrs) {

		super(context, attrs);
	}

	@Override
	protected void initGUI() {

		// Order matters: RelativeLayout draws later children on top, so the background is added
		// first and the caption and icon stay visible over it.
		initBackgroundImage();
		initTeaserText();
		initPlayerIcon();
	}

	private void initPlayerIcon() {
		RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Pinned to the top-left corner; WRAP_CONTENT keeps the icon at its drawable size.
		layoutparams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		layoutparams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

		icon = new ImageView(getContext());
		icon.setImageResource(R.drawable.webradio_tile_play);
		icon.setId(findUnusedId());
		icon.setLayoutParams(layoutparams);
		addView(icon);
	}

	@Override
	protected void updateGUI() {

		setBackgroundImage(getTileVO().getImages());
		updateChannel();
	}

	private void initBackgroundImage() {
		RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);

		backgroundImageView = new ImageView(getContext());
		backgroundImageView.setLayoutParams(layoutparams);
		// FIT_XY stretches the image to fill the whole tile, ignoring its aspect ratio.
		backgroundImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		addView(backgroundImageView);
	}

	private void setBackgroundImage(ScaledImageVO images) {

		ScaledImageVO.ImageSize teaserSize = ScaledImageVO.ImageSize.TEASER_SMALL;
		int placeholderResource = 0;

		// The isTablet resource flag picks both the image size and the matching placeholder:
		// TEASER_BIG on tablets, TEASER_SMALL otherwise.
		if (getResources().getBoolean(R.bool.isTablet)) {
			teaserSize = ScaledImageVO.ImageSize.TEASER_BIG;
			placeholderResource = R.drawable.placeholder_teaser_big_tile;
		}
		else {
			placeholderResource = R.drawable.placeholder_teaser_small_tile;
		}
		DownloadImageAsyncHelper.loadImageAsync(getContext(), backgroundImageView, images, teaserSize, placeholderResource);
	}

	public void updateChannel() {
		
		// With no current channel, the caption and the image requested by setBackgroundImage are
		// left as they are.
		ChannelVO currChannel = ChannelController.getInstance().getCurrChannel();
		if(currChannel != null) {
			setTeaserText(currChannel.getChannelName());
			// Loads into the same background view as setBackgroundImage, always with the small
			// placeholder whatever the device type.
			DownloadImageAsyncHelper.loadImageAsync(getContext(), backgroundImageView, Uri.parse(currChannel.getTeaserUrl()), R.drawable.placeholder_teaser_small_tile);
		}
	}
	
	private void initTeaserText() {
		RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layoutparams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

		teaserTextView = new VerdanaBoldTextView(getContext());
		teaserTextView.setLayoutParams(layoutparams);
		// getDimension already returns pixels, so the size is applied as COMPLEX_UNIT_PX to avoid
		// scaling it a second time.
		teaserTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.tile_teaser_text_size));
		teaserTextView.setTextColor(getColor(R.color.webradio_teaserTextView_textcolor));
		teaserTextView.setBackgroundColor(getColor(R.color.webradio_teaserTextView_backgroundcolor));
		teaserTextView.setPadding(getDimensionPixelSize(R.dimen.tile_teaser_padding_left), 0, getDimensionPixelSize(R.dimen.tile_teaser_padding_right), 0);
		// Fixed at two lines, so a caption split by one break fits; see setTeaserText.
		teaserTextView.setLines(2);
		teaserTextView.setId(findUnusedId());
		teaserTextView.setGravity(Gravity.RIGHT);
		addView(teaserTextView);
	}

	private void setTeaserText(String teaserText) {
		// Null or empty text hides the caption with INVISIBLE, which keeps its layout space,
		// instead of showing an empty bar.
		if(teaserText != null && !teaserText.equals("")) {
			teaserTextView.setVisibility(View.VISIBLE);
			// HTML breaks become real newlines, e.g. "Rock<br/>Classics" is shown on two lines.
			String newsTitle = teaserText.replace("<br/>", "\n");
			teaserTextView.setText(newsTitle);
		}
		else {
			teaserTextView.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Only the drawable changes; icon must already exist from initPlayerIcon.
	 */
	public void setIsPlaying(boolean isPlaying) {
		if(isPlaying) {
			icon.setImageResource(R.drawable.webradio_tile_pause);
		}
		else {
			icon.setImageResource(R.drawable.webradio_tile_play);
		}
	}
}
