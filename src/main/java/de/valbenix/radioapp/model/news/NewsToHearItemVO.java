package de.valbenix.radioapp.model.news;

/**
 * The "news to hear" item of the news overview: date and text of the recording and the URL of
 * its audio.
 */
public class NewsToHearItemVO {

    private String date;
    private String text;
    private String source;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
