/*
 * Groups the news overview into four lists (top, regional, sport and magazine news) plus one
 * optional news-to-hear item. The constructor creates each list empty. Each list has add overloads
 * for one item or a whole ListVO, and a clear method. Getters hand out the live list, not a copy,
 * so changes made through them show up here. newsToHear stays null until it is set.
 */
package de.valbenix.radioapp.model.news;

import de.valbenix.radioapp.model.ListVO;

import java.util.List;

public class NewsOverviewVO {

    private ListVO<NewsItemVO> topnews;
    private NewsToHearItemVO newsToHear;
    private ListVO<RegioNewsItemVO> regionews;
    private ListVO<NewsItemVO> sportnews;
    private ListVO<NewsItemVO> magazin;

    public NewsOverviewVO() {
        this.topnews = new ListVO<NewsItemVO>();
        this.newsToHear = null;
        this.regionews = new ListVO<RegioNewsItemVO>();
        this.sportnews = new ListVO<NewsItemVO>();
        this.magazin = new ListVO<NewsItemVO>();
    }

    public void addTopnews(NewsItemVO topnewsItem) {
        this.topnews.add(topnewsItem);

    }

    public void addTopnews(ListVO<NewsItemVO> topnewsItems) {
        this.topnews.addAll(topnewsItems);
    }

    /**
     * Declared as List, but the object returned is the stored ListVO itself.
     */
    public List<NewsItemVO> getTopnews() {
        return topnews;
    }

    public NewsToHearItemVO getNewsToHear() {
        return newsToHear;
    }

    public void setNewsToHear(NewsToHearItemVO newsToHear) {
        this.newsToHear = newsToHear;
    }

    public void addRegioNews(RegioNewsItemVO regioNewsItem) {
        this.regionews.add(regioNewsItem);
    }

    public void addRegioNews(ListVO<RegioNewsItemVO> regioNewsItems) {
        this.regionews.addAll(regioNewsItems);
    }

    public List<RegioNewsItemVO> getRegionews() {
        return regionews;
    }

    public void addSportnews(NewsItemVO sportNewsItem) {
        this.sportnews.add(sportNewsItem);

    }

    public void addSportnews(ListVO<NewsItemVO> sportnewsList) {
        this.sportnews.addAll(sportnewsList);

    }

    public List<NewsItemVO> getSportnews() {
        return sportnews;
    }

    /**
     * The clear methods empty a list in place, so a list reference obtained earlier from a getter
     * is empty afterwards as well.
     */
    public void clearTopnews() {
        this.topnews.clear();

    }

    public void clearRegionews() {
        this.regionews.clear();

    }

    public void clearSportnews() {
        this.sportnews.clear();

    }

    public List<NewsItemVO> getMagazin() {
        return magazin;
    }

    public void addMagazinnews(NewsItemVO newsVO) {
        this.magazin.add(newsVO);
    }

    public void clearMagazinnews() {
        this.magazin.clear();
    }

    /**
     * added ListVO to End of List
     *
     * @param newsVOList The ListVO of NewsVOs which should add to the end of the List
     */
    public void addMagazinnews(ListVO<NewsItemVO> newsVOList) {
        // Unlike the other bulk adders, this one skips a null argument instead of handing it to
        // addAll. magazin is set in the constructor and never replaced, so only the argument check
        // can matter.
        if (this.magazin != null && newsVOList != null)
            this.magazin.addAll(newsVOList);
    }

}
