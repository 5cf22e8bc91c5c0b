/*
 * Holds studio data: moderator name and image, a sendung string, two webcam flags, the current
 * song, optional social links and an ordered list of webcams. Webcams are appended with addWebcam,
 * read by position with getWebcamAtIndex and emptied with clearWebcams. getWebcams returns the
 * internal list itself, so changes made through it alter this object.
 */
package de.valbenix.radioapp.model.webcams;

import de.valbenix.radioapp.model.ScaledImageVO;
import de.valbenix.radioapp.model.socialmedia.SocialMediaVO;

import java.util.ArrayList;
import java.util.List;

public class StudioVO {
	
	private String moderatorName = "";
	/**
	 * Image and song start as empty objects rather than null, but social starts null, so readers
	 * of getSocial must handle null.
	 */
	private ScaledImageVO moderatorImage = new ScaledImageVO();
	private String sendung = "";
	private boolean webcamNightMode = false;
	private boolean webcamHide = false;
	private SongVO song = new SongVO();
	private SocialMediaVO social = null;
	/**
	 * This list is package-private, so other classes in this package can modify it directly.
	 */
	List<WebcamVO> webcams = new ArrayList<WebcamVO>();
	
	public StudioVO() {
		
	}
	
	public String getModeratorName() {
		return moderatorName;
	}

	public void setModeratorName(String moderatorName) {
		this.moderatorName = moderatorName;
	}

	public ScaledImageVO getModeratorImage() {
		return moderatorImage;
	}

	public void setModeratorImage(ScaledImageVO moderatorImage) {
		this.moderatorImage = moderatorImage;
	}

	public String getSendung() {
		return sendung;
	}

	public void setSendung(String sendung) {
		this.sendung = sendung;
	}

	public boolean isWebcamNightMode() {
		return webcamNightMode;
	}

	public void setWebcamNightMode(boolean webcamNightMode) {
		this.webcamNightMode = webcamNightMode;
	}

	public boolean isWebcamHide() {
		return webcamHide;
	}

	public void setWebcamHide(boolean webcamHide) {
		this.webcamHide = webcamHide;
	}

	public SongVO getSong() {
		return song;
	}

	public void setSong(SongVO song) {
		this.song = song;
	}
	
	public void addWebcam(WebcamVO vo) {
		this.webcams.add(vo);
	}
	
	public List<WebcamVO> getWebcams() {
		return webcams;
	}
	
	/**
	 * Returns null for an index at or past the end; with two webcams, index 2 gives null. A
	 * negative index is not caught and makes List.get throw IndexOutOfBoundsException.
	 */
	public WebcamVO getWebcamAtIndex(int index) {
		
		if(index < webcams.size()) return webcams.get(index);
		else return null;
	}
	
	public void clearWebcams() {
		webcams.clear();
	}

	public SocialMediaVO getSocial() {
		return social;
	}

	public void setSocial(SocialMediaVO social) {
		this.social = social;
	}
	
	@Override
	public String toString() {
		return "StudioVO [moderatorName=" + moderatorName + ", moderatorImage=" + moderatorImage + ", sendung=" + sendung + ", webcamNightMode=" + webcamNightMode + ", webcamHide=" + webcamHide + ", song=" + song + ", social="
				+ social + ", webcams=" + webcams + "]";
	}
}
