/*
 * Response carrying one page of coupons and the inherited status.
 */
package com.calverix.model;

import com.calverix.model.vo.CouponVO;
import com.calverix.model.vo.PageVO;

public class CouponRespPack extends BaseRespPack {
	public PageVO<CouponVO> page;
}
