/*
 * Holds one playlist result: the day, hour and minute that the JSON reports, the songs, and the
 * social links and teaser taken from the first "content" entry. PlaylistDAO builds it with the
 * full constructor and replaces a day of "null" with "today".
 */
package de.valbenix.radioapp.model.music;

import de.valbenix.radioapp.model.ListVO;
import de.valbenix.radioapp.model.TeaserContentSectionVO;
import de.valbenix.radioapp.model.socialmedia.SocialMediaVO;

public class PlaylistVO {
    private String day;
    /**
     * Hour and minute are 0 when the JSON omits them, because PlaylistDAO reads them with optInt.
     */
    private int hour;
    private int minute;

    private ListVO<PlaylistSongVO> songs;

    private SocialMediaVO social;
    private TeaserContentSectionVO teaser;

    /**
     * The default gives an empty day, an empty song list and an empty teaser, while social stays
     * null. PlaylistDAO, by contrast, may pass a null teaser.
     */
    public PlaylistVO() {
        this("", 0, 0, new ListVO<PlaylistSongVO>(), null, new TeaserContentSectionVO());
    }

    public PlaylistVO(String day, int hour, int minute, ListVO<PlaylistSongVO> songs, SocialMediaVO social, TeaserContentSectionVO teaser) {
        this.day = day;
        this.hour = hour;
        this.minute = minute;
        this.songs = songs;
        this.social = social;
        this.teaser = teaser;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public ListVO<PlaylistSongVO> getSongs() {
        return songs;
    }

    public void setSongs(ListVO<PlaylistSongVO> songs) {
        this.songs = songs;
    }

    public SocialMediaVO getSocial() {
        return social;
    }

    public void setSocial(SocialMediaVO social) {
        this.social = social;
    }

    public TeaserContentSectionVO getTeaser() {
        return teaser;
    }

    public void setTeaser(TeaserContentSectionVO teaser) {
        this.teaser = teaser;
    }
}
