/*
 * Booking order response: one order, its comments, a page of orders, or a new order id.
 */
package com.calverix.model;

import com.calverix.model.vo.BookingOrderVO;
import com.calverix.model.vo.CommentVO;
import com.calverix.model.vo.PageVO;
import java.util.List;

public class BookingOrderRespPack extends BaseRespPack {
	public BookingOrderVO order;
	public List<CommentVO> comments;
	public PageVO<BookingOrderVO> orders;
	public String bookingOrderId;
}
