/*
 * A chart song: the common song fields plus its rank, which Top40SongsDAO reads from the
 * "position" JSON field.
 */
package de.valbenix.radioapp.model.music;

public class Top40SongVO extends SongVO {
    /**
     * This is 0 both after the empty constructor and when the JSON has no position.
     */
    private int position;

    public Top40SongVO() {
        super();
        this.position = 0;
    }

    public Top40SongVO(int position, String artist, String title, String coverUrl, String hookUrl,
                       String itunesUrl, String amazonUrl, String musicloadUrl, String playstoreUrl) {
        super(artist, title, coverUrl, hookUrl, itunesUrl, amazonUrl, musicloadUrl, playstoreUrl);
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

}
