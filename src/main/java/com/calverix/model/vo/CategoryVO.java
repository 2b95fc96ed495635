/*
 * Category entry with a name, title, description and image URL.
 */
package com.calverix.model.vo;

public class CategoryVO {
	public String name;
	public String title;
	public String description;
	public String imgUrl;
}
