package de.valbenix.radioapp.model.radio.jsinterface;

/**
 * The radio's state as web pages get it from the JavaScript bridge (serialized by Gson): whether
 * it plays, and the id of the current channel.
 */
public class JSRadioStatus {

    private boolean playing;
    private String channel;

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }
}
