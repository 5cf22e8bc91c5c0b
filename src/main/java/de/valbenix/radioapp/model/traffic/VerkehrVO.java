/*
 * Collects MeldungVO entries in an ArrayList together with one StauampelVO. The StauampelVO starts
 * as a default instance and is replaced, not modified, by either setStauampel overload.
 */
package de.valbenix.radioapp.model.traffic;

import java.util.ArrayList;
import java.util.List;

public class VerkehrVO {
	private List<MeldungVO> meldungen;
	private StauampelVO stauampel;
	
	public VerkehrVO() {
		this.meldungen = new ArrayList<MeldungVO>();
		this.stauampel = new StauampelVO();
	}
	
	public void addMeldung(String headline, String content, String typeIcon, String streetIcon) {
		meldungen.add(new MeldungVO(headline, content, typeIcon, streetIcon));
	}
	
	public void addMeldung(MeldungVO meldungVO) {
		meldungen.add(meldungVO);
	}
	
	/**
	 * Returns the internal list itself; VerkehrStore reads it directly to build its preview.
	 */
	public List<MeldungVO> getMeldungen() {
		return meldungen;
	}

	public void setStauampel(int meldungenAnzahl, String status, String situation) {
		stauampel = new StauampelVO(meldungenAnzahl, status, situation);
	}
	
	public StauampelVO getStauampel() {
		return stauampel;
	}

	public void setStauampel(StauampelVO stauampelVO) {
		this.stauampel = stauampelVO;
	}

	public void clearMeldungen() {
		meldungen.clear();
	}
	
	@Override
	public String toString() {
		// Calls stauampel.toString directly, so a null passed to setStauampel(StauampelVO) makes
		// this throw NullPointerException.
		return "VerkehrVO [meldungen=" + meldungen.toString() + ", stauampel="
				+ stauampel.toString() + "]";
	}
}
