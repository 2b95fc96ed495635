/*
 * Serializable record of one point change: the order, the amount, the status with its text, the
 * pay mode, the user and item images, and the update time.
 */
package com.calverix.model.vo;

import com.calverix.model.enums.FeeStatus;
import java.io.Serializable;
import java.util.Date;

public class PointUsedLogVO implements Serializable {
	public String orderId;
	public String orderName;
	public double point;
	public FeeStatus status;
	/**
	 * Kept as a string beside the enum status; the two are not derived from each other.
	 */
	public String statusDesc;
	public String payMode;
	public String targetClass;
	public String userName;
	public String userImg;
	public String itemImg;
	public Date updateAt;
}
