/*
 * Fee states, matched by constant name, each with a Chinese display label in desc.
 */
package com.calverix.model.enums;

public enum FeeStatus {
	processing("处理中"), success("成功"), fail("失败");

	public final String desc;

	FeeStatus(String desc) {
		this.desc = desc;
	}
}
