package com.calverix.model.vo;

import java.io.Serializable;

public class UserVO implements Serializable {
	public String id;
	/**
	 * id and calverixId are separate keys. profile may be null.
	 */
	public String calverixId;
	public UserProfileVO profile;
}
