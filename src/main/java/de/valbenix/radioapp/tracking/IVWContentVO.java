package de.valbenix.radioapp.tracking;

/**
 * The SZM (INFOnline) codes of one page: the one logged when the page appears and the one logged
 * when audio plays on it.
 */
public class IVWContentVO {

    private final String text;
    private final String audio;

    public IVWContentVO(String text, String audio) {
        this.text = text;
        this.audio = audio;
    }

    public String getText() {
        return text;
    }

    public String getAudio() {
        return audio;
    }
}
