package de.valbenix.radioapp.domain.model.content.audio;

import de.valbenix.radioapp.domain.model.content.base.ContentElement;
import de.valbenix.radioapp.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class FlatAudioContentElement extends ContentElement {

    /**
     * Reuses AudioContentElement.TYPE rather than a string of its own.
     */
    public static String TYPE = AudioContentElement.TYPE;

    private AudioState audioState;

    private Audio audio;

    private String trackingName;

    private int index;

    public FlatAudioContentElement() {
    }

    public String getTrackingName() {
        return trackingName;
    }

    /**
     * Also writes the name into the held Audio when one is set, so it must be called after
     * setAudio to reach it.
     */
    public void setTrackingName(String trackingName) {
        this.trackingName = trackingName;
        if (this.audio != null) {
            this.audio.setTrackingName(trackingName);
        }
    }

    public Audio getAudio() {
        return audio;
    }

    public void setAudio(Audio audio) {
        this.audio = audio;
    }

    public AudioState getAudioState() {
        return audioState;
    }

    public void setAudioState(AudioState audioState) {
        this.audioState = audioState;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Index counts audios only, not separators, so rows alternate by audio position: 0, 2 and 4
     * are even.
     */
    public boolean isEvenRow() {
        return index % 2 == 0;
    }

    public static List<ContentElement> from(AudioContentElement audioContentElement) {
        List<ContentElement> contentElements = new ArrayList<>();

        // A null element yields an empty list.
        if (audioContentElement != null) {
            List<Audio> audios = audioContentElement.getAudios();
            boolean showFooter = !StringUtil.isNullOrEmpty(audioContentElement.getCopyright())
                    || !StringUtil.isNullOrEmpty(audioContentElement.getDescription());

            if (audios != null) {
                for (int iterator = 0; iterator < audios.size(); iterator++) {
                    Audio audio = audios.get(iterator);
                    FlatAudioContentElement flatAudioContentElement = new FlatAudioContentElement();
                    flatAudioContentElement.setIndex(iterator);
                    flatAudioContentElement.setType(audioContentElement.getType());
                    flatAudioContentElement.setAudio(audio);
                    flatAudioContentElement.setTrackingName(audioContentElement.getTrackingName());

                    // A separator goes before every audio except the first, so n audios give 2n -
                    // 1 elements.
                    if (contentElements.size() > 0) {
                        AudioSeparatorContentElement audioSeparatorContentElement = new AudioSeparatorContentElement();
                        contentElements.add(audioSeparatorContentElement);
                    }
                    contentElements.add(flatAudioContentElement);
                }
            }

            if (showFooter) {
                // A separator is added before the footer only when audios precede it; a footer on
                // its own has none.
                if (contentElements.size() > 0) {
                    AudioSeparatorContentElement audioSeparatorContentElement = new AudioSeparatorContentElement();
                    contentElements.add(audioSeparatorContentElement);
                }
                AudioFooterContentElement audioFooterContentElement = new AudioFooterContentElement();
                audioFooterContentElement.setCopyright(audioContentElement.getCopyright());
                audioFooterContentElement.setDescription(audioContentElement.getDescription());
                contentElements.add(audioFooterContentElement);
            }

            // For example, three audios and a footer give flat, separator, flat, separator, flat,
            // separator, footer, and the footer receives the parent's padding and margin. With no
            // audios, a lone footer gets neither.
            if (audios != null && audios.size() > 0) {
                ContentElement contentElement = contentElements.get(contentElements.size() - 1);
                contentElement.setPaddingBottom(audioContentElement.hasPaddingBottom());
                contentElement.setMarginBottom(audioContentElement.hasMarginBottom());
            }
        }
        return contentElements;
    }
}
