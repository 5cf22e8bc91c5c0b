/*
 * Keeps one process-wide list of StaucamVO behind a lazily created singleton. getList creates an
 * empty list on first use. setList may replace the list, even with null, and the next getList then
 * creates a new empty one.
 */
package de.valbenix.radioapp.model.traffic.dao;

import de.valbenix.radioapp.model.traffic.StaucamVO;

import java.util.ArrayList;
import java.util.List;

public class StaucamStore {
    // Statische Klassenvariable, die auf das Singleton verweist
    private static StaucamStore store = null;

    // Attribute
    private List<StaucamVO> list = null;

    private StaucamStore() {
        super();
    }

    public static StaucamStore getInstance() {
        if (StaucamStore.store == null) {
            StaucamStore.store = new StaucamStore();
        }

        return StaucamStore.store;
    }

	public List<StaucamVO> getList() {
		if (list == null) {
			list = new ArrayList<StaucamVO>();
		}
		return list;
	}

	public void setList(List<StaucamVO> list) {
		this.list = list;
	}
}
