/*
 * Pairs a regional display name with one news item. The name starts as empty text and the item
 * stays null until setNewsItem runs.
 */
package de.valbenix.radioapp.model.news;

public class RegioNewsItemVO {

    private String displayName;
    private NewsItemVO newsItem;

    public RegioNewsItemVO() {
        this.displayName = "";
        this.newsItem = null;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public NewsItemVO getNewsItem() {
        return newsItem;
    }

    public void setNewsItem(NewsItemVO newsItem) {
        this.newsItem = newsItem;
    }

}
