/*
 * Mutable holder for one flight row: flight number texts, a scheduled and an expected time in
 * three forms each (a long, a text with date, and a plain text), and several text columns. Every
 * String field starts as an empty string, so getters return "" rather than null until a value is
 * set. The two long times start at 0. FlugplanDAO fills the scheduled and expected fields from
 * either departure or arrival keys, so the same fields serve both directions.
 */
package de.valbenix.radioapp.model.flugplan;

public class FlugVO {
	
	/**
	 * Numeric scheduled time, kept alongside its two text forms stdWithDate and std.
	 */
	private long stdTime;
	private String stdWithDate = "";
	
	private String icon = "";
	private String fln = "";
	private String flnClean = "";
	private String std = "";
	/**
	 * Numeric expected time, matching the text forms etdWithDate and etd.
	 */
	private long etdTime;
	private String etdWithDate = "";
	private String etd = "";
	private String tml = "";
	private String hal = "";
	private String ase = "";
	private String aus = "";
	private String sre = "";
	private String typ = "";
	private String lvg = "";
	private String bem = "";
	private String rou = "";
	private String roun = "";
	private String land = "";
	
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public String getFln() {
		return fln;
	}
	public void setFln(String fln) {
		this.fln = fln;
	}
	public String getFlnClean() {
		return flnClean;
	}
	public void setFlnClean(String flnClean) {
		this.flnClean = flnClean;
	}
	public long getStdTime() {
		return stdTime;
	}
	public void setStdTime(long stdTime) {
		this.stdTime = stdTime;
	}
	public String getStdWithDate() {
		return stdWithDate;
	}
	public void setStdWithDate(String stdWithDate) {
		this.stdWithDate = stdWithDate;
	}
	public String getStd() {
		return std;
	}
	public void setStd(String std) {
		this.std = std;
	}
	public long getEtdTime() {
		return etdTime;
	}
	public void setEtdTime(long etdTime) {
		this.etdTime = etdTime;
	}
	public String getEtdWithDate() {
		return etdWithDate;
	}
	public void setEtdWithDate(String etdWithDate) {
		this.etdWithDate = etdWithDate;
	}
	public String getEtd() {
		return etd;
	}
	public void setEtd(String etd) {
		this.etd = etd;
	}
	public String getTml() {
		return tml;
	}
	public void setTml(String tml) {
		this.tml = tml;
	}
	public String getHal() {
		return hal;
	}
	public void setHal(String hal) {
		this.hal = hal;
	}
	public String getAus() {
		return aus;
	}
	public void setAus(String aus) {
		this.aus = aus;
	}
	public String getTyp() {
		return typ;
	}
	public void setTyp(String typ) {
		this.typ = typ;
	}
	public String getLvg() {
		return lvg;
	}
	public void setLvg(String lvg) {
		this.lvg = lvg;
	}
	public String getBem() {
		return bem;
	}
	public void setBem(String bem) {
		this.bem = bem;
	}
	public String getRou() {
		return rou;
	}
	public void setRou(String rou) {
		this.rou = rou;
	}
	public String getRoun() {
		return roun;
	}
	public void setRoun(String roun) {
		this.roun = roun;
	}
	public String getLand() {
		return land;
	}
	public void setLand(String land) {
		this.land = land;
	}
	public String getSre() {
		return sre;
	}
	public void setSre(String sre) {
		this.sre = sre;
	}
	public String getAse() {
		return ase;
	}
	public void setAse(String ase) {
		this.ase = ase;
	}
	
}
