/*
 * Contract for sources that return topic news items; parsing may throw JSONException.
 */
package de.valbenix.radioapp.model.news.dao;

import de.valbenix.radioapp.model.news.NewsItemVO;

import java.util.List;

import org.json.JSONException;

public interface IMagazinDAO {
    public List<NewsItemVO> getTopicNews() throws JSONException;
}
