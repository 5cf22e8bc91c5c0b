package de.valbenix.radioapp.model.parkhaeuser;

import java.util.ArrayList;
import java.util.List;

/**
 * The parking overview: the teaser content and the list of cities with their occupancy. Both lists
 * start empty, never null.
 */
public class ParkhausVO {

	private List<ParkhausItemVO> list = new ArrayList<ParkhausItemVO>();
	private List<ContentVO> content = new ArrayList<ContentVO>();

	public List<ParkhausItemVO> getList() {
		return list;
	}

	public void setList(List<ParkhausItemVO> list) {
		this.list = list;
	}

	public List<ContentVO> getContent() {
		return content;
	}

	public void setContent(List<ContentVO> content) {
		this.content = content;
	}

	@Override
	public String toString() {
		return "ParkhausVO [list=" + list + ", content=" + content + "]";
	}
}
