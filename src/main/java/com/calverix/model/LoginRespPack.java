/*
 * Login response: a session id and the logged-in user's data.
 */
package com.calverix.model;

import com.calverix.model.vo.UserVO;

public class LoginRespPack extends BaseRespPack {
	public String sessionId;
	public UserVO user;
}
