/*
 * Holds one step's duration, start and end position, and start and end opacity as plain fields,
 * with a setter for each and a getter for all but the index. The class validates nothing, so any
 * range rules rest with the code that fills it in.
 */
package com.bokecc.sdk.mobile.live.widget;

/**
 * 跑马灯的一步动画：起止位置为相对父布局的比例，时长为毫秒
 */
class MarqueeAction {
	/**
	 * Written through setIndex; the class has no getter for it.
	 */
	private int index;
	/**
	 * Milliseconds, per the class comment; the value is stored exactly as given.
	 */
	private int duration;
	/**
	 * Start and end positions are fractions of the parent layout's size, so 0.5 means halfway
	 * across or down.
	 */
	private float startXpos;
	private float startYpos;
	/**
	 * The opacity is stored as given, with no clamping.
	 */
	private float startAlpha;
	private float endXpos;
	private float endYpos;
	private float endAlpha;

	public void setIndex(int index) {
		this.index = index;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public float getStartXpos() {
		return startXpos;
	}

	public void setStartXpos(float startXpos) {
		this.startXpos = startXpos;
	}

	public float getStartYpos() {
		return startYpos;
	}

	public void setStartYpos(float startYpos) {
		this.startYpos = startYpos;
	}

	public float getStartAlpha() {
		return startAlpha;
	}

	public void setStartAlpha(float startAlpha) {
		this.startAlpha = startAlpha;
	}

	public float getEndXpos() {
		return endXpos;
	}

	public void setEndXpos(float endXpos) {
		this.endXpos = endXpos;
	}

	public float getEndYpos() {
		return endYpos;
	}

	public void setEndYpos(float endYpos) {
		this.endYpos = endYpos;
	}

	public float getEndAlpha() {
		return endAlpha;
	}

	public void setEndAlpha(float endAlpha) {
		this.endAlpha = endAlpha;
	}
}
