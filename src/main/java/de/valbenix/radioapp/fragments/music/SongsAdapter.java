/*
 * Fills song list rows for a chart screen. Each getView call inflates a new row through the
 * subclass's getItemView, then fills in the cover, artist, title and shop links from the song at
 * that position. When the song has a hook URL, both the hook button and the cover send clicks to
 * the ISongAdapterCallbacks playAudio method, and both pass the hook button, so playback changes
 * always show on that one view. Shop buttons carry their URL in the view tag; a click opens it
 * with an ACTION_VIEW intent and, when a subclass supplies a category id, sends a tracking event
 * labelled with the channel name.
 */
package de.valbenix.radioapp.fragments.music;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.model.music.SongVO;
import de.valbenix.radioapp.network.DownloadImageAsyncHelper;
import de.valbenix.radioapp.tracking.GlobalTracker;
import de.valbenix.radioapp.util.Log;

import java.util.ArrayList;
import java.util.List;

public abstract class SongsAdapter<TElement extends SongVO> extends ArrayAdapter<TElement> {

	/**
	 * Receives play requests and button-state updates; it is dereferenced for every song with a
	 * hook URL, so it must be set for such lists.
	 */
	private ISongAdapterCallbacks callbacks;
	/**
	 * Only read for tracking labels; until setChannelName is called it stays null and
	 * getGaChannelLabel falls back to an empty string.
	 */
	private String channelName;
	/**
	 * Used to read colors, load covers, inflate rows in subclasses and start intents, so it must
	 * stay valid while the list is shown.
	 */
	private Activity activity;
	private String imageFolder;
	
	public SongsAdapter(Context context, int textViewResourceId, Activity activity, String imageFolder, ISongAdapterCallbacks callbacks, List<TElement> elements) {
		super(context, textViewResourceId, elements);
		
		this.callbacks = callbacks;
		this.activity = activity;
		this.imageFolder = imageFolder;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final SongVO song = getItem(position);
    	
    	View songView = getItemView();
    	
    	// Alternates row colors by position parity: rows 0, 2 and 4 are white, rows 1, 3 and 5
    	// light grey.
    	int backgroundColor = activity.getResources().getColor(this.isEven(position) ? R.color.ffh_white : R.color.ffh_light_grey);
    	songView.setBackgroundColor(backgroundColor);
    	
    	final ImageView coverImageView = (ImageView)songView.findViewById(R.id.iv_musik_top40_listitem_cover);
    	DownloadImageAsyncHelper.loadImageAsync(this.activity, coverImageView, Uri.parse(song.getCoverUrl()), R.drawable.standbild_audio);

    	final View hookButton = songView.findViewById(R.id.iv_musik_top40_listitem_playhook);
    	
    	setViewText(songView, R.id.tv_musik_top40_listitem_artist, song.getArtist());
        setViewText(songView, R.id.tv_musik_top40_listitem_title, song.getTitle());
        // Shop URLs are stored as view tags here; the loop further down reads them back to decide
        // visibility, and the shared click listener reads them again to know which URL to open.
        setViewTag(songView, R.id.iv_musik_top40_listitem_amazon, song.getAmazonUrl());
        setViewTag(songView, R.id.iv_musik_top40_listitem_musicload, song.getMusicloadUrl());
        setViewTag(songView, R.id.iv_musik_top40_listitem_playstore, song.getPlaystoreUrl());
        
        // A hook URL that is null, empty or only whitespace means no preview: the hook button is
        // hidden and neither play listener is attached.
        if (song.getHookUrl() != null && !song.getHookUrl().trim().isEmpty()) {
        	hookButton.setVisibility(View.VISIBLE);
        	// the cover forwards its clicks to the hook button stored in its tag
        	coverImageView.setTag(songView.findViewById(R.id.iv_musik_top40_listitem_playhook));
        	// The button's tag now holds the URL itself, while the cover's tag holds the button,
        	// so the cover listener needs two tag lookups to reach the URL.
        	setViewTag (songView, R.id.iv_musik_top40_listitem_playhook, song.getHookUrl());
        	
        	final ProgressBar loadView = (ProgressBar) songView.findViewById(R.id.songsLoadView);
        	final ImageView hookButtonImg = (ImageView) hookButton;
        	// Lets the callbacks set this button's icon before the row is shown.
        	callbacks.updatePlayingButton (hookButtonImg);
        	
        	View.OnClickListener headerClickLIstener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String url = (String) v.getTag();
					try {
						// Any exception from starting playback is printed and does not propagate
						// out of the click handler.
						callbacks.playAudio((ImageView) v, loadView, url);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
    	  	};
    		
    	  	View.OnClickListener songImageClickListner = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The cover's tag is the hook button; passing that button rather than the
					// cover makes playAudio update the same view as a direct hook click.
					ImageView sender = (ImageView) v.getTag();
					
					if (sender != null) {
						String url = (String)sender.getTag();
						try {
							callbacks.playAudio(sender, loadView, url);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			};
    		
			this.connectClickListener(hookButtonImg, headerClickLIstener);
			this.connectClickListener(coverImageView, songImageClickListner);
			
        } else {
        	hookButton.setVisibility(View.GONE);
        }
        
        ArrayList <View> buttonsList = new ArrayList<>();
        buttonsList.add (songView.findViewById(R.id.iv_musik_top40_listitem_amazon));
    	buttonsList.add (songView.findViewById(R.id.iv_musik_top40_listitem_musicload));
    	buttonsList.add (songView.findViewById(R.id.iv_musik_top40_listitem_playstore));
    	
    	for (View buttonElement : buttonsList) {
    		String tag = (String) buttonElement.getTag();
    		
    		// A button stays visible only when its tag is a non-empty string other than the
    		// literal text "null"; e.g. a song with only an Amazon URL shows one button and hides
    		// the other two.
    		int visibility = (tag != null && !"null".equals(tag) && !tag.isEmpty()) ? View.VISIBLE : View.GONE;
    		buttonElement.setVisibility(visibility);
    	}
    	
    	// The listener goes on all three buttons, hidden ones included; it re-checks the tag, so a
    	// click with no URL does nothing.
    	connectClickListener(buttonsList, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String tag = (String) view.getTag();
				if (tag != null && !tag.isEmpty()) {
					openWebURL(tag);
					
					int eventValue = view.getId();
					// Tracking is optional: the base class returns null here, so only subclasses
					// that override getGaCategoryId send an event.
					Integer gaCategoryId = getGaCategoryId();
					if (gaCategoryId != null) {
						String gaAction = null;
						
						// The clicked view's id picks the action string; any other id leaves
						// gaAction null and skips the event.
						switch(eventValue) {
							case R.id.iv_musik_top40_listitem_amazon: {gaAction = getContext().getResources().getString(R.string.ga_action_buyamazon); break;}
		    				case R.id.iv_musik_top40_listitem_musicload:{gaAction = getContext().getResources().getString(R.string.ga_action_buymusicload); break;}
		    				case R.id.iv_musik_top40_listitem_playstore:{gaAction = getContext().getResources().getString(R.string.ga_action_buygoogleplay); break;}
		    			}
						
						if (gaAction != null)
			  				GlobalTracker.gaTrackEvent(getContext(), gaCategoryId, gaAction, getGaChannelLabel(), 0L);
					}
				}
			}
		});
    	
        return songView;
	}
	
	protected Integer getGaCategoryId() {
		return null;
	}
	
	protected String getGaChannelLabel() {
		return (this.channelName != null) ? this.channelName : "";
	}
	
	/**
	 * Subclasses return a new, unfilled row; getView looks up its children by the list item ids,
	 * and setViewText and setViewTag skip any child the layout lacks.
	 */
	abstract View getItemView();
	
	public String getChannelName() {
		return channelName;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}
	
	public Activity getActivity() {
		return activity;
	}
	
	//*------------------------------------------------------------------*
	/**
    * Opens the given URL in a viewer, e.g. when a buy button was clicked.
    */
	public void openWebURL(String inURL) {
		Log.d ("SongsAdapter", "Uri.parse(inURL)->"+Uri.parse(inURL));
		Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(inURL));
		// If no installed activity handles the intent, the ActivityNotFoundException is caught and
		// only logged, so the click has no visible effect.
		try {
			this.activity.startActivity(browse);
		} catch (ActivityNotFoundException e) {
			Log.d ("SongsAdapter", "no activity found for "+inURL);
		}
	}
	
	protected void setViewTag(View parent, int id, String tag) {
		View childItem = (View) parent.findViewById(id);
		
		if (childItem != null) {
			childItem.setTag(tag);
		}
	}
	
	protected void setViewText(View parent, int id, String text) {
        TextView textView = (TextView)parent.findViewById(id);
        
        if (textView != null)
            textView.setText(text);
    }
	
	protected void connectClickListener(ArrayList<View> views, View.OnClickListener clickListener) {
		for (View view : views) {
			this.connectClickListener(view, clickListener);
		}
	}
	
	protected void connectClickListener(View view, View.OnClickListener clickListener) {
		if (view != null) {
			view.setOnClickListener(clickListener);
		}
	}
	
	 /**
	  * Tests the lowest bit: 4 & 1 is 0, so 4 is even; 7 & 1 is 1, so 7 is odd.
	  */
	 boolean isEven(int val) {
	     return (val & 0x01) == 0;
	 }
}
