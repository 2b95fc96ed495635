/*
 * Coupon states, matched by constant name, each with a Chinese display label in desc.
 */
package com.calverix.model.enums;

public enum CouponStatus {
	unused("可使用"), used("已使用"), expired("已过期");

	public final String desc;

	CouponStatus(String desc) {
		this.desc = desc;
	}
}
