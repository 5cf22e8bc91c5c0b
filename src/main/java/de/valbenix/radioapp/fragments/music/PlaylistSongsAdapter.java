/*
 * Lists playlist songs with the shared SongsAdapter row logic, but with its own row layout and
 * analytics category, and it fills the first column of each row with the song's time value.
 */
package de.valbenix.radioapp.fragments.music;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.model.music.PlaylistSongVO;

import java.util.List;

public class PlaylistSongsAdapter extends SongsAdapter<PlaylistSongVO>{

    public PlaylistSongsAdapter(Context context, int layoutResId, Activity activity, String url, ISongAdapterCallbacks songAdapterCallbacks, List<PlaylistSongVO> listItems) {
        super (context, layoutResId, activity, url, songAdapterCallbacks, listItems);
    }


    @Override
    protected Integer getGaCategoryId() {
        return R.string.ga_category_playlist;
    }

    @Override
    View getItemView() {
        // Inflated without a parent, so the row's root layout params are not applied during
        // inflation.
        return getActivity().getLayoutInflater().inflate(R.layout.layout_listitem_playlist_song, null);
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // The superclass fills the shared fields first; the line below then overwrites the
        // position text.
        view = super.getView(position, view, parent);

        setViewText(view, R.id.tv_musik_top40_listitem_position, getItem(position).getZeit()); // zeit statt position

        return view;
    }
}
