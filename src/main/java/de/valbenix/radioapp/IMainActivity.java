/*
 * Declares what fragments and views can ask of the main activity: fragment navigation, the sliding
 * menus, radio playback and channel choice, song info, the load view, and registering form
 * fragments and radio listeners. It also extends the menu-bar, click, ad-client and
 * media-player-listener interfaces, so a single activity object is the callback target for all of
 * them. The broadcast constants name one action and its two extras for location updates.
 */
package de.valbenix.radioapp;

import android.support.annotation.Nullable;
import android.view.View;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import de.valbenix.radioapp.advertisement.videoplaza.VideoplazaClientActivity;
import de.valbenix.radioapp.controller.interfaces.LocationController;
import de.valbenix.radioapp.fragments.BaseFormFragment;
import de.valbenix.radioapp.model.radio.channel.ChannelVO;
import de.valbenix.radioapp.model.radio.player.songinfo.SongInfo;
import de.valbenix.radioapp.view.MediaPlayerWrapper;
import de.valbenix.radioapp.view.interfaces.RadioListener;
import de.valbenix.radioapp.view.tile.WebradioTileView;

import java.util.List;

public interface IMainActivity extends IMenuBar, View.OnClickListener, VideoplazaClientActivity, MediaPlayerWrapper.MediaPlayerWrapperListener {

    String BROADCAST_ACTION__UPDATE_LOCATION = "update-location";
    String BROADCAST_EXTRA__LOCATION_AVAILABILITY = "loaction-availability";
    String BROADCAST_EXTRA__LOCATION = "current-location";

    /**
     * MainActivity.showContent passes true when no sliding panel was open and the content already
     * showed, and false after a panel has finished closing.
     */
    interface OnContentShown {

        void onContentShown(boolean wasActive);

    }

    IFragmentController getFragmentController();

    /**
     * Returns the location controller
     *
     * @return Type: {@link LocationController} or null if service is not available
     */
    @Nullable LocationController getLocationController();

    boolean isMenuOpen();

    void showRadioHelp();

    void openBlitzer();

    boolean isPlaying();

    void playChannel(String channelName);

    void playCurrentChannel();

    void playChannel(ChannelVO channelName);

    List<ChannelVO> getChannelList();

    void blockFullscreenSwipe(boolean doBlock);

    boolean play();

    void stop();

    ChannelVO getCurrentChannel();

    void initWebradioTile(WebradioTileView webradioTile);

    SongInfo getSongInfo();

    void disableNavigationSwipe(boolean allowSwiping);

    SlidingMenu getSlidingMenu();

    ITargetHandler getTargetHandler();

    void registerFormFragment(BaseFormFragment formFragment);

    void unregisterFormFragment(BaseFormFragment formFragment);

    void refreshRadioPlayerOptionView();

    void showLoadView();

    void hideLoadView();

    void addListener(RadioListener listener);

    void removeListener(RadioListener listener);

}
