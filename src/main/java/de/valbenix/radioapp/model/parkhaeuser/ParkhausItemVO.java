package de.valbenix.radioapp.model.parkhaeuser;

import java.util.ArrayList;
import java.util.List;

/**
 * One city of the parking overview with its occupancy in percent. Map config, areas and content
 * come from the city's detail document and are only filled for the city that was asked for: the
 * map config stays null, the lists stay empty otherwise.
 */
public class ParkhausItemVO {

	private String name = "";
	private String key = "";
	private int percentage;
	private MapConfigVO mapConfig;
	private List<AreaVO> areas = new ArrayList<AreaVO>();
	private List<ContentVO> content = new ArrayList<ContentVO>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public int getPercentage() {
		return percentage;
	}

	public void setPercentage(int percentage) {
		this.percentage = percentage;
	}

	public MapConfigVO getMapConfig() {
		return mapConfig;
	}

	public void setMapConfig(MapConfigVO mapConfig) {
		this.mapConfig = mapConfig;
	}

	public List<AreaVO> getAreas() {
		return areas;
	}

	public void setAreas(List<AreaVO> areas) {
		this.areas = areas;
	}

	public List<ContentVO> getContent() {
		return content;
	}

	public void setContent(List<ContentVO> content) {
		this.content = content;
	}

	@Override
	public String toString() {
		return "ParkhausItemVO [name=" + name + ", key=" + key + ", percentage=" + percentage + ", mapConfig="
				+ mapConfig + ", areas=" + areas + ", content=" + content + "]";
	}
}
