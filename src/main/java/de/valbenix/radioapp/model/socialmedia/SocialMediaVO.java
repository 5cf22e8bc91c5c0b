/*
 * Holds what sharing one content needs: the headline, a general link and one link per service,
 * plus an optional share count. Every field starts null. containShareCount tells callers whether
 * getCount can be unboxed.
 */
package de.valbenix.radioapp.model.socialmedia;

/**
 * Share data of a content: the headline to share, the links per service and the share count,
 * which stays null while there is none to show.
 */
public class SocialMediaVO {

    /**
     * Boxed Integer, so "no count" (null) stays distinct from a count of zero.
     */
    private Integer count;
    private String headline;
    private String commonUrl;
    private String facebookUrl;
    private String twitterUrl;
    private String whatsappUrl;

    public SocialMediaVO() {
    }

    /**
     * Returns null when no count is set, so unboxing it to int without checking containShareCount
     * throws a NullPointerException.
     */
    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    /**
     * A count of 0 still gives true; only null means there is no count.
     */
    public boolean containShareCount() {
        return count != null;
    }

    public String getHeadline() {
        return headline;
    }

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    public String getCommonUrl() {
        return commonUrl;
    }

    public void setCommonUrl(String commonUrl) {
        this.commonUrl = commonUrl;
    }

    public String getFacebookUrl() {
        return facebookUrl;
    }

    public void setFacebookUrl(String facebookUrl) {
        this.facebookUrl = facebookUrl;
    }

    public String getTwitterUrl() {
        return twitterUrl;
    }

    public void setTwitterUrl(String twitterUrl) {
        this.twitterUrl = twitterUrl;
    }

    public String getWhatsappUrl() {
        return whatsappUrl;
    }

    public void setWhatsappUrl(String whatsappUrl) {
        this.whatsappUrl = whatsappUrl;
    }

    @Override
    public String toString() {
        // Quotes the strings but not the count. For example: count=3, headline='News'.
        return "SocialMediaVO{" +
                "count=" + count +
                ", headline='" + headline + '\'' +
                ", commonUrl='" + commonUrl + '\'' +
                ", facebookUrl='" + facebookUrl + '\'' +
                ", twitterUrl='" + twitterUrl + '\'' +
                ", whatsappUrl='" + whatsappUrl + '\'' +
                '}';
    }
}
