/*
 * Holds two news item lists, filled separately, plus an optional hash string. AdditionalContentDAO
 * fills it through the add overloads. Both lists start empty and no setter replaces them, so each
 * getter returns the same live ListVO that the add methods append to, one item at a time or a
 * whole list at once.
 */
package de.valbenix.radioapp.model.news;

import de.valbenix.radioapp.model.ListVO;

public class AdditionalContent {

    private ListVO<NewsItemVO> additionalNews1 = new ListVO<NewsItemVO>();
    private ListVO<NewsItemVO> additionalNews2 = new ListVO<NewsItemVO>();
    /**
     * Stays null until setHash runs; the DAO sets it only when the JSON has a hash key.
     */
    private String hash;

    public ListVO<NewsItemVO> getAdditionalNews1() {
        return additionalNews1;
    }

    public void addAdditionalNews1(NewsItemVO additionalNews1) {
        this.additionalNews1.add(additionalNews1);
    }

    public ListVO<NewsItemVO> getAdditionalNews2() {
        return additionalNews2;
    }

    public void addAdditionalNews2(NewsItemVO additionalNews2) {
        this.additionalNews2.add(additionalNews2);
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public void addAdditionalNews1(ListVO<NewsItemVO> additionalNews1) {
        this.additionalNews1.addAll(additionalNews1);
    }

    public void addAdditionalNews2(ListVO<NewsItemVO> additionalNews2) {
        this.additionalNews2.addAll(additionalNews2);
    }

}
