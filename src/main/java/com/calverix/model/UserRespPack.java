/*
 * User response: session id, user data, rates, service items and comments.
 */
package com.calverix.model;

import com.calverix.model.vo.CommentVO;
import com.calverix.model.vo.ServiceItemVO;
import com.calverix.model.vo.UserVO;
import java.util.List;

public class UserRespPack extends BaseRespPack {
	public String sessionId;
	public UserVO user;
	/**
	 * Primitive fields read as 0 when absent, unlike the nullable Double in CalverixRespPack.
	 */
	public double responseRate;
	public int rate;
	public List<ServiceItemVO> serviceItems;
	public List<CommentVO> comments;
}
