/*
 * Coupon with an id, a name, a nullable price, a status and an expiry date.
 */
package com.calverix.model.vo;

import com.calverix.model.enums.CouponStatus;
import java.util.Date;

public class CouponVO {
	public String id;
	public String name;
	public Double price;
	public CouponStatus status;
	public Date invalidDate;
}
