/*
 * Contract for a source that builds a WidgetVO, where JSON parse failures surface as
 * JSONException.
 */
package de.valbenix.radioapp.model.widgets.dao;

import de.valbenix.radioapp.model.widgets.WidgetVO;

import org.json.JSONException;

public interface IWidgetDAO {
    WidgetVO getWidgets() throws JSONException;
}
