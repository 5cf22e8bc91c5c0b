package de.valbenix.radioapp.help.model;

import android.view.Gravity;

public class ImageVO extends ContentVO {

	public enum EGravity {
		LEFT, CENTER, RIGHT;
	}

	/**
	 * -1 until set, meaning no drawable was given.
	 */
	private int resID;
	/**
	 * Stays 1f when HelpDAO cannot resolve the weight resource.
	 */
	private float weight;
	private EGravity gravity;

	public ImageVO() {
		this(-1, 1f, EGravity.LEFT);
	}

	public ImageVO(int resID, float weight, EGravity gravity) {
		super();
		this.resID = resID;
		this.weight = weight;
		this.gravity = gravity;
	}

	public int getResID() {
		return resID;
	}

	public void setResID(int resID) {
		this.resID = resID;
	}

	public float getWeight() {
		return weight;
	}

	public void setWeight(float weight) {
		this.weight = weight;
	}

	/**
	 * @return the gravity
	 */
	public EGravity getGravity() {
		return gravity;
	}

	/**
	 * @param gravity
	 *            the gravity to set
	 */
	public void setGravity(EGravity gravity) {
		this.gravity = gravity;
	}

	/**
	 * Parse gravity to a real android value.
	 * 
	 * @return the real android value of the gravity value.
	 */
	public int getParsedGravity() {
		if (gravity == EGravity.CENTER)
			return Gravity.CENTER;
		else if (gravity == EGravity.RIGHT)
			return Gravity.RIGHT;
		return Gravity.LEFT;
	}

}
