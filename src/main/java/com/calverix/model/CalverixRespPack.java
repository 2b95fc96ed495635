/*
 * Response for an instant calverix: the entry, a response rate, service items and comments.
 */
package com.calverix.model;

import com.calverix.model.vo.InstantCalverixVO;
import com.calverix.model.vo.CommentVO;
import com.calverix.model.vo.ServiceItemVO;
import java.util.List;

public class CalverixRespPack extends BaseRespPack {
	public InstantCalverixVO calverix;
	/**
	 * Boxed Double, so it stays null when the response leaves it out.
	 */
	public Double responseRate;
	public List<ServiceItemVO> serviceItems;
	public List<CommentVO> comments;
}
