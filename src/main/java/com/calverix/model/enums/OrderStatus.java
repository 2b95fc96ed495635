/*
 * Booking order states, matched by constant name, each with a Chinese display label.
 */
package com.calverix.model.enums;

public enum OrderStatus {
	draft("待支付"),
	wait("待接单"),
	accept("已接单"),
	complete("待确认"),
	confirm("已完成"),
	cancel("已取消"),
	timeout("已超时"),
	reject("已拒绝"),
	blocked("申诉中"),
	refund("已退款");

	/**
	 * Named pubDesc here, while the other enums name their label desc.
	 */
	public final String pubDesc;

	OrderStatus(String pubDesc) {
		this.pubDesc = pubDesc;
	}
}
