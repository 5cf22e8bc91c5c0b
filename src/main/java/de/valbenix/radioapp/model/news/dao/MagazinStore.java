/*
 * Static holder for one shared magazine news list; the holder is created on the first getInstance
 * call. getMagazinNews creates an empty list when none is set. setMagazinNews replaces the list
 * with the caller's, so after setting null the next get returns a new empty list.
 */
package de.valbenix.radioapp.model.news.dao;

import de.valbenix.radioapp.model.news.NewsItemVO;

import java.util.ArrayList;
import java.util.List;

public class MagazinStore {

    private static MagazinStore magazin;
    private List<NewsItemVO> list;

    private MagazinStore() {
        this.list = null;
    }

    public static MagazinStore getInstance() {
        if (magazin == null) {
            magazin = new MagazinStore();
        }
        return magazin;

    }

    public List<NewsItemVO> getMagazinNews() {
        if (list == null) {
            this.list = new ArrayList<NewsItemVO>();
        }

        return this.list;

    }

    public void setMagazinNews(List<NewsItemVO> list) {
        this.list = list;

    }

}
