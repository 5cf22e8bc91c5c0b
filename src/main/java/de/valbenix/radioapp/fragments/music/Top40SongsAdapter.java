/*
 * Top 40 version of SongsAdapter: rows use the Top 40 song layout, purchase clicks are tracked
 * under the Top 40 category, and each row also shows the song's chart position.
 */
package de.valbenix.radioapp.fragments.music;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.model.music.Top40SongVO;

import java.util.List;

public class Top40SongsAdapter extends SongsAdapter<Top40SongVO> {
	
	public Top40SongsAdapter(Context context, int textViewResourceId, Activity activity, String imageFolder, ISongAdapterCallbacks callbacks, List<Top40SongVO> elements) {
		super(context, textViewResourceId, activity, imageFolder, callbacks, elements);
	}

	@Override
	protected Integer getGaCategoryId() {
		return R.string.ga_category_top40;
	}
	
	@Override
	View getItemView() {
		return (this.getActivity().getLayoutInflater().inflate(R.layout.layout_listitem_top40_song, null));
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// The base class fills the cover, texts and buttons; only the position is added here,
		// formatted as a decimal, e.g. 7 becomes "7".
		View view = super.getView(position, convertView, parent);
		
		Top40SongVO song = this.getItem(position);
		this.setViewText(view, R.id.tv_musik_top40_listitem_position, String.format ("%1$d", song.getPosition()));
		
        return view;
	}
}
