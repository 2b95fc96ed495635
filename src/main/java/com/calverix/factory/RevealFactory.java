/*
 * Chainable holder for a reveal's start point and duration. Each setter returns this, and unset
 * fields read as 0.
 */
package com.calverix.factory;

/** 圆形揭示动画的参数：起点和时长 */
public class RevealFactory {

	private int startX;
	private int startY;
	private int duration;

	public RevealFactory setStartX(int startX) {
		this.startX = startX;
		return this;
	}

	public RevealFactory setStartY(int startY) {
		this.startY = startY;
		return this;
	}

	public RevealFactory setDuration(int duration) {
		this.duration = duration;
		return this;
	}

	public int getStartX() {
		return startX;
	}

	public int getStartY() {
		return startY;
	}

	public int getDuration() {
		return duration;
	}
}
