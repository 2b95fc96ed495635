/*
 * Bean for one listed entry with an id, name, title, URL and a list of tags, each with a plain
 * getter and setter.
 */
package com.calverix.local;

import java.util.List;

public class LocalSaihus {

	private String id;
	private String name;
	private String title;
	private String url;
	/**
	 * The getter and setter hand over this same list object, so changes made through either side
	 * are shared.
	 */
	private List<LocalTag> tags;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}

	public List<LocalTag> getTags() {
		return tags;
	}
	public void setTags(List<LocalTag> tags) {
		this.tags = tags;
	}

}
