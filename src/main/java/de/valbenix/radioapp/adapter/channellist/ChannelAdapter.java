/*
 * Binds a list of ChannelVO objects to rows showing a channel name, claim, divider and cover
 * image. On construction it reads the file names under the radio/channelcovers asset folder into a
 * set. When a row is bound while offline, a channel whose id matches one of those names gets that
 * asset as Glide's error image; online binding just loads the cover URL with a placeholder.
 * getCount and getItem read the adapter's own list reference, which setList swaps before
 * triggering a refresh.
 */
package de.valbenix.radioapp.adapter.channellist;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.ellefen.app.android.radio.R;
import de.ralnelin.android.appstore.internal.glide.AppGlide;
import de.valbenix.radioapp.model.radio.channel.ChannelVO;
import de.valbenix.radioapp.util.FontUtil;
import de.valbenix.radioapp.util.Log;
import de.valbenix.radioapp.util.NetworkUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ChannelAdapter extends ArrayAdapter<ChannelVO> {

	// ========================================================
	// Fields
	// ========================================================

	private static final String TAG = "ChannelAdapter";
	private Context context;
	private int layoutResourceId = R.layout.radio_channel_item;
	/**
	 * Holds the caller's list reference itself; setList replaces it without changing the list
	 * handed to the ArrayAdapter super constructor.
	 */
	private List<ChannelVO> channels;
	public static final String RADIO_CHANNEL_COVERS_PATH = "radio/channelcovers";
	/**
	 * Holds asset file names that are compared directly against channel ids, so a bundled cover
	 * must be named exactly after the channel id.
	 */
	private final Set<String> fallbackCoverUrlSet = new HashSet<>();

	// ========================================================
	// Constructors
	// ========================================================

	public ChannelAdapter(Context context, List<ChannelVO> items) {
		super(context, R.layout.radio_channel_item, items);
		this.context = context;
		this.channels = items;

		initFallbackCoverUrlMap(context);
	}

	public ChannelAdapter(Context context, List<ChannelVO> items, int resId) {
		// The layout id goes to the superclass and is also stored, because getView inflates
		// layoutResourceId itself.
		super(context, resId, items);
		this.layoutResourceId = resId;
		this.context = context;
		this.channels = items;

		initFallbackCoverUrlMap(context);
	}

	/**
	 * A failed asset listing is only logged and leaves the set empty, so every offline row then
	 * falls back to the placeholder.
	 */
	private void initFallbackCoverUrlMap(Context context) {
		try {
			String[] fallbackFileNames = context.getAssets().list(RADIO_CHANNEL_COVERS_PATH);
			for (String fileName : fallbackFileNames) {
				fallbackCoverUrlSet.add(fileName);
			}
		} catch (IOException e) {
			Log.e(TAG, "ChannelAdapter: ", e);
		}
	}

	// ========================================================
	// Getters / Setters
	// ========================================================
	public List<ChannelVO> getList() {
		return this.channels;
	}

	public void setList(List<ChannelVO> broadcasts) {
		this.channels = broadcasts;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the adapter can exist before channel data arrives.
		return this.channels == null ? 0 : this.channels.size();
	}

	@Override
	public ChannelVO getItem(int position) {
		return this.channels.get(position);
	}

	@SuppressLint("InlinedApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ItemHolder holder = null;

		// getCount follows the list given to setList. Positions beyond channels get the row back
		// untouched, which is null when nothing is recycled.
		if (this.channels != null && position < this.channels.size()) {

			if (row == null) {
				// Casts the stored context to Activity to reach its inflater, so the adapter must
				// be built with an Activity context.
				LayoutInflater inflater = ((Activity) this.context).getLayoutInflater();
				row = inflater.inflate(this.layoutResourceId, parent, false);

				holder = new ItemHolder();
				holder.txtTitle = (TextView) row.findViewById(R.id.radiochannel_title);
				holder.txtTitle.setTypeface(FontUtil.getGroteskFont(this.context));
				holder.txtContent = (TextView) row.findViewById(R.id.radiochannel_description);
				holder.imgIcon = (ImageView) row.findViewById(R.id.radiochannel_icon);
				holder.divider = row.findViewById(R.id.radiochannel_divider_dotted);

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					// LAYER_TYPE_SOFTWARE exists from API 11 on, and the InlinedApi suppression on
					// getView covers this constant. It is set once at inflation, and recycled rows
					// keep it.
					holder.divider.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
				}

				row.setTag(holder);

			} else {
				// Recycled rows carry the holder set at inflation, so the findViewById lookups run
				// only once per row view.
				holder = (ItemHolder) row.getTag();
			}

			final ChannelVO channel = this.channels.get(position);

			holder.txtTitle.setText(channel.getChannelName());
			holder.txtContent.setText(channel.getClaim());

			// INVISIBLE still takes layout space, so the last row keeps its height. Both branches
			// set visibility because a recycled row may carry the other state.
			if (channel.isLast()) {
				holder.divider.setVisibility(View.INVISIBLE);

			} else {
				holder.divider.setVisibility(View.VISIBLE);
			}

			loadChannelCover(holder, channel);
		}

		return row;
	}

	private void loadChannelCover(ItemHolder holder, ChannelVO channel) {
		try {
			final String channelCoverUrl = channel.getChannelCoverUrl();
			final ImageView holderIcon = holder.imgIcon;

			// Connectivity is checked on every bind. Online loads skip the asset lookup entirely.
			if (NetworkUtil.isConnected(this.context)) {
				AppGlide.with(context.getApplicationContext()) //
						.asDrawable() //
						.load(channelCoverUrl) //
						.placeholder(R.drawable.placeholder_small) //
						.into(holderIcon);

			} else {
				// offline: fall back to a bundled cover asset if one exists for this channel
				Drawable coverDrawable = getFallbackDrawable(channel);
				// There is no bundled asset for this id, or it failed to decode, so the small
				// placeholder doubles as the error image.
				if (coverDrawable == null) {
					coverDrawable = ContextCompat.getDrawable(context, R.drawable.placeholder_small);
				}

				// The network URL is still requested while offline; the bundled cover shows only
				// through error() when that load fails.
				AppGlide.with(context.getApplicationContext()) //
						.load(channelCoverUrl) //
						.placeholder(R.drawable.placeholder_small) //
						.error(coverDrawable) //
						.into(holderIcon);
			}

		} catch (Exception e) {
			// Any exception while loading the cover is logged and swallowed. The row keeps its new
			// text while its image view stays as it was, which may be a recycled row's old cover.
			Log.e(TAG, Log.getStackTraceString(e));
		}
	}

	@Nullable
	private Drawable getFallbackDrawable(ChannelVO channel) {
		Drawable coverDrawable = null;
		// Opens the asset only when the id was listed at construction, so channels without a
		// bundled cover never reach the IOException path.
		if (fallbackCoverUrlSet.contains(channel.getChannelId())) {
			try {
				final InputStream is = context.getAssets().open(RADIO_CHANNEL_COVERS_PATH + "/" + channel.getChannelId());
				try {
					// Decoding runs synchronously on the calling thread, here the one running
					// getView. A null result is treated by the caller like a missing asset.
					coverDrawable = Drawable.createFromStream(is, null);
				} finally {
					// Closing in finally releases the stream even if decoding throws. An
					// IOException from close is caught below and logged, leaving the drawable as
					// decoded.
					is.close();
				}

			} catch (IOException e) {
				Log.e(TAG, Log.getStackTraceString(e));
			}
		}
		return coverDrawable;
	}

	// ========================================================
	// Inner and Anonymous Classes
	// ========================================================

	static class ItemHolder {
		/**
		 * Filled once per inflated row and stored as its tag. The title also gets the Grotesk
		 * typeface there, which recycled rows keep.
		 */
		TextView txtTitle;
		TextView txtContent;
		ImageView imgIcon;
		View divider;
	}

}
