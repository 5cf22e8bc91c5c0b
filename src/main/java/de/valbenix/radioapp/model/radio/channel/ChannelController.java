/*
 * Keeps the app-wide list of radio channels and which one is current, and publishes each change of
 * the current channel. Every mutation (replacing the list, stepping forward or back, or setting an
 * index) ends in onChannelChanged. That method pushes the channel at the current index into a
 * BehaviorSubject, so a new subscriber first receives the latest channel, and slow consumers see
 * only the newest one.
 */
package de.valbenix.radioapp.model.radio.channel;

import android.support.annotation.NonNull;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.Subject;

import java.util.ArrayList;
import java.util.List;

public class ChannelController {

	//current channel data
	private final List<ChannelVO> channels = new ArrayList<>();

	private static ChannelController instance;
	private Subject<ChannelVO> currentChannelSubject;

	private ChannelController() {
		currentChannelSubject = BehaviorSubject.create();
	}

	@NonNull
	public static ChannelController getInstance() {
		if (instance == null) {
			instance = new ChannelController();
		}

		return instance;
	}

	/**
	 * Replaces the contents while keeping the same list object. The index is not reset, so the
	 * channel now sitting at the old index is the one re-emitted.
	 */
	public void setChannels(List<ChannelVO> channels) {
		this.channels.clear();
		this.channels.addAll(channels);
		onChannelChanged();
	}

	public int getCurrChannelIndex() {
		return currentChannelIndex;
	}

	public ChannelVO getCurrChannel() {
		//only give back a lesser index
        if (getCurrChannelIndex() < channels.size()){
            return channels.get(getCurrChannelIndex());
        }

		return null;
	}

	public Flowable<ChannelVO> getCurrentChannelFlowable() {
		return currentChannelSubject.toFlowable(BackpressureStrategy.LATEST);
	}

	public void skipToNext() {
        int numberOfChannels = channelListSize();
        currentChannelIndex++;
        // Wraps to the first channel: with three channels, index 2 becomes 3 and then 0. With an
        // empty list the index also returns to 0, and nothing is emitted.
        if (currentChannelIndex >= numberOfChannels) {
            currentChannelIndex = 0;
        }
		onChannelChanged();
	}

    public void skipToPrevious() {
        int numberOfChannels = channelListSize();
        currentChannelIndex--;
        // From index 0 with three channels this yields 2. Math.max keeps an empty list at index 0
        // instead of -1.
        if (currentChannelIndex < 0 ) {
            // wrap around to the last channel
            currentChannelIndex = Math.max(numberOfChannels - 1, 0);
        }
        onChannelChanged();
    }

	private void onChannelChanged() {
		ChannelVO currentChannel = getChannelByIndex(currentChannelIndex);

		// An index past the end gives null, and then nothing is published, so subscribers keep the
		// previous channel.
		if (currentChannel != null){
			currentChannelSubject.onNext(currentChannel);
		}
	}

	public void setCurrChannel(int index) {
		this.currentChannelIndex = index;
		onChannelChanged();
	}

	public List<ChannelVO> getChannelList() {
		return channels;
	}

	public List<ChannelVO> getPlaylist() {
		List<ChannelVO> playlist = new ArrayList<>();

		for (int i = 0; i < channels.size(); i++) {
			if (channels.get(i).getPlaylist().length() > 0) {
				playlist.add(channels.get(i));
			}
		}

		return playlist;
	}

	public ChannelVO getChannelByChannelId(String channelId) {
		for (ChannelVO channel : channels) {
			if (channel.getChannelId().equalsIgnoreCase(channelId)) {
				return  channel;
			}
		}

		return null;
	}

	/**
	 * Matching ignores case. An unknown id also returns 0, which cannot be told apart from the
	 * first channel.
	 */
	public int getChannelIndexById(String channelId) {
		if (channels == null ) {
			return 0;
		}

		for (int i = 0; i < channels.size(); i++) {
			if (channels.get(i).getChannelId().equalsIgnoreCase(channelId)) {
				return i;
			}
		}

		return 0;
	}

	public ChannelVO getChannelByIndex(int index) {
		//only give back a lesser index
		if (index < channels.size()){
			return channels.get(index);
		}

		return null;

	}

	private int channelListSize() {
		return channels == null? -1 : channels.size();
	}

	private int currentChannelIndex = 0;
}
