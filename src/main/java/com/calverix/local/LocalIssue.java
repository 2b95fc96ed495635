/*
 * Serializable bean that holds one issue for display: an id, title and body, a price, answer and
 * view counts, a numeric time kept beside a text creation time, and a name and URL. Each field has
 * a plain getter and setter with no checks or logic.
 */
package com.calverix.local;

import java.io.Serializable;

/**
 * Serializable, so a whole issue can be put into an Intent extra or a Bundle.
 */
public class LocalIssue implements Serializable {

	private String id;
	private String title;
	private String content;
	private double price;
	/**
	 * Stored apart from creatTime; the two are set separately and nothing here keeps them in step.
	 */
	private long time;
	private int answerCount;
	private int viewCount;
	private String creatTime;
	private String name;
	private String url;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}

	public double getPrice() {
		return price;
	}
	public void setPrice(double price) {
		this.price = price;
	}

	public long getTime() {
		return time;
	}
	public void setTime(long time) {
		this.time = time;
	}

	public int getAnswerCount() {
		return answerCount;
	}
	public void setAnswerCount(int answerCount) {
		this.answerCount = answerCount;
	}

	public int getViewCount() {
		return viewCount;
	}
	public void setViewCount(int viewCount) {
		this.viewCount = viewCount;
	}

	public String getCreatTime() {
		return creatTime;
	}
	public void setCreatTime(String creatTime) {
		this.creatTime = creatTime;
	}

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}

}
