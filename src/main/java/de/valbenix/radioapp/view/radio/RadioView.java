/*
 * Builds the radio screen in code from a channel list with a title above it and a player view,
 * placed side by side or stacked depending on device type and orientation. The channel list is
 * filled from the ChannelController singleton through a ChannelAdapter. reloadChannelList fetches
 * that list again and hands it to the adapter. The other public methods pass play state, song
 * info, volume, cover, option and purchase updates on to the player view, and let the caller
 * install click listeners on the play button, the cover and the channel list.
 */
package de.valbenix.radioapp.view.radio;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import de.ellefen.app.android.radio.R;
import de.valbenix.radioapp.adapter.channellist.ChannelAdapter;
import de.valbenix.radioapp.model.radio.channel.ChannelController;
import de.valbenix.radioapp.model.radio.channel.ChannelVO;
import de.valbenix.radioapp.model.radio.player.songinfo.SongInfo;
import de.valbenix.radioapp.util.Log;
import de.valbenix.radioapp.view.radio.channellist.RadioChannelListTitleView;
import de.valbenix.radioapp.view.radio.channellist.RadioChannelListView;

import java.util.List;

public class RadioView extends LinearLayout {

    Context context;

    LinearLayout channelListContainerLinearLayout;

    /**
     * Holds the latest list read from ChannelController and is replaced on each loadListData call.
     */
    List<ChannelVO> channels;

    private ChannelAdapter channelAdapter;

    RadioChannelListView listView;

    RadioPlayerView radioView;

    RadioChannelListTitleView titleView;

    public RadioView(Context context) {
        super(context);
        this.context = context;
        setBackgroundColor(getResources().getColor(R.color.radioplayer_background));

        // These three calls create the child views that the layout code below relies on;
        // initListView also loads the channel list that its adapter is built from.
        initListViewTitle();
        initListView();
        initRadioPlayerView();

        channelListContainerLinearLayout = new LinearLayout(context);
        channelListContainerLinearLayout.setOrientation(LinearLayout.VERTICAL);


        LayoutParams titleLP = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleView.setLayoutParams(titleLP);

        // Weight 1 makes the list take whatever height the container has left below the title.
        LayoutParams listLP = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
        listView.setLayoutParams(listLP);

        channelListContainerLinearLayout.addView(titleView);
        channelListContainerLinearLayout.addView(listView);

        // Phones in landscape show channel list and player side by side
        if (!getResources().getBoolean(R.bool.isTablet) && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

            setOrientation(LinearLayout.HORIZONTAL);

            // Both panes get equal weights, so they share the width equally.
            LayoutParams channelListLP = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1f / 2f);
            channelListContainerLinearLayout.setLayoutParams(channelListLP);

            LayoutParams radioLP = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1f / 2f);
            radioView.setLayoutParams(radioLP);

            addView(channelListContainerLinearLayout);
            addView(radioView);

        } else {

            // In the stacked layout the player keeps its own height on top, and the channel list,
            // with weight 1, fills the rest below it.
            setOrientation(LinearLayout.VERTICAL);

            LayoutParams channelListLP = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
            channelListContainerLinearLayout.setLayoutParams(channelListLP);

            LayoutParams radioLP = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            radioView.setLayoutParams(radioLP);

            addView(radioView);
            addView(channelListContainerLinearLayout);
        }

    }

    private void initRadioPlayerView() {
        radioView = new RadioPlayerView(context);
    }

    private void initListViewTitle() {
        titleView = new RadioChannelListTitleView(context);
    }

    private void initListView() {
        // Channels must be loaded before the adapter is created, because the adapter is built from
        // that list.
        loadListData();
        channelAdapter = new ChannelAdapter(context, channels);

        listView = new RadioChannelListView(context);
        listView.setVerticalScrollBarEnabled(false);
        listView.setOverScrollMode(OVER_SCROLL_NEVER);
        listView.setAdapter(channelAdapter);
    }

    public void reloadChannelList() {

        //noinspection HardCodedStringLiteral
        Log.d("RadioView", "reloadChannelList()");

        // The adapter is given the newly fetched list so the channel list shows the controller's
        // current data.
        loadListData();
        if (channelAdapter != null) {
            channelAdapter.setList(channels);
        }
    }

    public void setPlayButtonOnClickListener(OnClickListener listener) {
        // The play button and the cover share one listener. Both ids must exist in the player
        // view, because setOnClickListener is called on each lookup result.
        radioView.findViewById(R.id.radioplayer_playbutton).setOnClickListener(listener);
        radioView.findViewById(R.id.currChannelCover).setOnClickListener(listener);
    }

    public void setChannelListOnClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    private void loadListData() {

        channels = ChannelController.getInstance().getChannelList();
    }

    public void updatePlayState(boolean isPlaying) {
        // The play button is found by id in this view's tree and marked activated while playing;
        // the player view then updates its own play state as well.
        View view = findViewById(R.id.radioplayer_playbutton);
        if (view != null) {
            view.setActivated(isPlaying);
        }
        radioView.updatePlayState(isPlaying);
    }

    public void refreshVolumeBarUI() {
        radioView.refreshVolumeBarUI();
    }

    public void updateSongInfo(SongInfo currentSongInfo) {
        radioView.updateSongInfo(currentSongInfo);
    }

    public void showOptions() {
        // Does nothing while radioView is null; the same guard appears in blockBuyUI.
        if (radioView != null) {
            radioView.openOptions();
        }
    }

    public void clearChannelCover() {
        radioView.clearChannelCover();
    }

    public void refreshRadioOptionView() {
        radioView.refreshOptionView();
    }

    public void blockBuyUI(boolean isSongInfoBought) {
        if (radioView != null) {
            radioView.blockBuyUI(isSongInfoBought);
        }
    }

}
