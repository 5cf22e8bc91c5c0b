/*
 * Holds what one background load gathers for the morning show screen: topic items, static content
 * and CSS text.
 */
package de.valbenix.radioapp.fragments.onair;

import de.valbenix.radioapp.model.news.MorningshowStaticContentVO;
import de.valbenix.radioapp.model.news.NewsItemVO;

import java.util.List;

public class MorningshowContent {

    List<NewsItemVO> news;
    MorningshowStaticContentVO staticContent;
    String cssText = "";
}
