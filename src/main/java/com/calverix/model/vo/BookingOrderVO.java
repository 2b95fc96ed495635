/*
 * Serializable booking order: the item, the provider and buyer, the status, texts about the
 * request and the reply, the accepted duration, the payment amounts, and timestamps.
 */
package com.calverix.model.vo;

import com.calverix.model.enums.OrderStatus;
import java.io.Serializable;
import java.util.Date;

public class BookingOrderVO implements Serializable {
	public String id;
	public ServiceItemVO serviceItem;
	public UserVO serviceProvider;
	public UserVO buyer;
	public OrderStatus status;
	public String question;
	public String reservation;
	public String acceptResponse;
	public String rejectReason;
	public DurationVO acceptDuration;
	/**
	 * Payment is split into three nullable Doubles; nothing here checks how they relate.
	 */
	public Double needToPay;
	public Double walletPay;
	public Double couponPay;
	public Date createAt;
	public Date updateAt;
	public Date providerConfirmAt;
}
