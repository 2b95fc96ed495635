/*
 * Bean for one of the user's own issues: a title, a status text, and answer and view counts, each
 * with a plain getter and setter.
 */
package com.calverix.local;

public class LocalMyIssue {

	private String title;
	/**
	 * Free text, not an enum, so any status string is accepted.
	 */
	private String status;
	private int answernum;
	private int viewCount;

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}

	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}

	public int getAnswernum() {
		return answernum;
	}
	public void setAnswernum(int answernum) {
		this.answernum = answernum;
	}

	public int getViewCount() {
		return viewCount;
	}
	public void setViewCount(int viewCount) {
		this.viewCount = viewCount;
	}

}
