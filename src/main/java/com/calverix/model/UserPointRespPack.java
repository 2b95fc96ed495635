/*
 * Points response: one page of point logs and the current balance.
 */
package com.calverix.model;

import com.calverix.model.vo.PageVO;
import com.calverix.model.vo.PointUsedLogVO;

public class UserPointRespPack extends BaseRespPack {
	public PageVO<PointUsedLogVO> page;
	public Double balance;
}
