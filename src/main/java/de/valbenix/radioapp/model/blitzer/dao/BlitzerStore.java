/*
 * Keeps the downloaded Blitzer regions in one process-wide instance, created lazily by
 * getInstance. From them it derives a short camera preview and a total camera count.
 */
package de.valbenix.radioapp.model.blitzer.dao;

import de.valbenix.radioapp.model.blitzer.BlitzerVO;
import de.valbenix.radioapp.model.blitzer.CamVO;

import java.util.ArrayList;
import java.util.List;

public class BlitzerStore {

	private List<BlitzerVO> blitzer = new ArrayList<BlitzerVO>();
	private static final int PREV_SIZE = 3;
	
	private BlitzerStore () {
		super();
	}
	
	private static BlitzerStore store=null;
	
	public static BlitzerStore getInstance() {
		if (null == store) {
			store = new BlitzerStore();
		}
		return store;
	}

	public List<BlitzerVO> getBlitzer() {
		return blitzer;
	}

	public void setBlitzer(List<BlitzerVO> blitzer) {
		this.blitzer = blitzer;
	}
	
	/**
	 * Walks the regions in list order and takes cameras until PREV_SIZE is reached. Regions with 2
	 * and 4 cams give both cams of the first region, then the first cam of the second.
	 */
	public List<CamVO> getBlitzerPreview() {
		List<CamVO> entries = new ArrayList<CamVO>();
		for(int i=0;i<blitzer.size();i++) {
			List<CamVO> helper = blitzer.get(i);
			for (int j=0;j<helper.size();j++) {
				if(entries.size()<PREV_SIZE) {
					entries.add(helper.get(j));
				}
			}
			if(entries.size()>PREV_SIZE) {
				break;
			}
		}

		return entries;
	}
	
	public int getWeitereBlitzer(){
		int nb = 0;
		for(int i=0;i<blitzer.size();i++) {
			List<CamVO> helper = blitzer.get(i);
			for (int j=0;j<helper.size();j++) {
				nb++;
			}
		}
		return nb;
	}

}
