/*
 * Simple holder that pairs a tag string with a percentage value, with no range checks.
 */
package com.calverix.local;

public class LocalTag {
	
	private String tag;
	private double perCent;
	
	public double getPerCent() {
		return perCent;
	}
	public void setPerCent(double perCent) {
		this.perCent = perCent;
	}
	public String getTag() {
		return tag;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}

}
