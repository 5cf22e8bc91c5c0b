/*
 * Plain value holder for one piece of extra content: a type string, a headline, a numeric topic id
 * and a topic display type. The three-argument and no-argument constructors fill missing strings
 * with empty text instead of null. Getters therefore return non-null strings unless a setter or
 * the full constructor is given null.
 */
package de.valbenix.radioapp.model.news;

public class AdditionalContentVO {

    private String type, headline;
    private int topicUid;
    private String topicDisplayType;

    public AdditionalContentVO(String type, String headline, int topicUid,
                               String topicDisplayType) {
        this.type = type;
        this.headline = headline;
        this.topicUid = topicUid;
        this.topicDisplayType = topicDisplayType;
    }

    ;

    /**
     * Use this when no headline is known; headline becomes empty text.
     */
    public AdditionalContentVO(String type, int topicUid, String topicDisplayType) {
        this.type = type;
        this.headline = "";
        this.topicUid = topicUid;
        this.topicDisplayType = topicDisplayType;
    }

    ;

    /**
     * All strings start empty and the topic id starts at zero, so getters work before any setter
     * runs.
     */
    public AdditionalContentVO() {
        this.type = "";
        this.headline = "";
        this.topicUid = 0;
        this.topicDisplayType = "";
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getTopicUid() {
        return topicUid;
    }

    public void setTopicUid(int topicUid) {
        this.topicUid = topicUid;
    }

    public String getTopicDisplayType() {
        return topicDisplayType;
    }

    public void setTopicDisplayType(String topicDisplayType) {
        this.topicDisplayType = topicDisplayType;
    }

    public String getHeadline() {
        return headline;
    }

    public void setHeadline(String headline) {
        this.headline = headline;
    }

}
