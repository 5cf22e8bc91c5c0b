/*
 * Declares a single call that returns a StauampelVO and may throw JSONException.
 */
package de.valbenix.radioapp.model.traffic.dao;

import de.valbenix.radioapp.model.traffic.StauampelVO;

import org.json.JSONException;

public interface IVerkehrDAO {

	public StauampelVO getStauampel() throws JSONException;

}
