/*
 * Service item pricing kinds, single use or by duration, each with a display label.
 */
package com.calverix.model.enums;

public enum ServiceItemType {
	number("单次"), duration("按时长");

	public final String desc;

	ServiceItemType(String desc) {
		this.desc = desc;
	}
}
