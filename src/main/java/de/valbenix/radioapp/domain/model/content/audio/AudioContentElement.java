package de.valbenix.radioapp.domain.model.content.audio;

import de.valbenix.radioapp.domain.model.content.base.ContentElement;

import java.util.List;

/**
 * A block of audios with a shared copyright, description and tracking name. It is shown
 * flattened into FlatAudioContentElement rows (see FlatAudioContentElement.from).
 */
public class AudioContentElement extends ContentElement {

    public static String TYPE = "audio";

    private List<Audio> audios;

    private String copyright;

    private String description;

    private String trackingName;

    public List<Audio> getAudios() {
        return audios;
    }

    public String getCopyright() {
        return copyright;
    }

    public String getDescription() {
        return description;
    }

    public String getTrackingName() {
        return trackingName;
    }
}
