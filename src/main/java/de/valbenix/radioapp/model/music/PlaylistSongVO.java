/*
 * A playlist song: the common song fields plus zeit, which PlaylistSongsDAO reads from the "zeit"
 * JSON field.
 */
package de.valbenix.radioapp.model.music;

public class PlaylistSongVO extends SongVO {
    private String zeit;

    /**
     * Leaves zeit null; PlaylistSongsDAO sets it after SongsDAO has filled the base fields.
     */
    public PlaylistSongVO() {

    }

    public PlaylistSongVO(String zeit, String artist, String title, String coverUrl, String hookUrl,
                          String itunesUrl, String amazonUrl, String musicloadUrl, String playstoreUrl) {
        super(artist, title, coverUrl, hookUrl, itunesUrl, amazonUrl, musicloadUrl, playstoreUrl);
        this.zeit = zeit;
    }

    public String getZeit() {
        return zeit;
    }

    public void setZeit(String zeit) {
        this.zeit = zeit;
    }
}
