package com.calverix.model.vo;

import java.io.Serializable;

public class UserProfileVO implements Serializable {
	public String name;
	public String title;
	public String description;
	public String introduction;
	public String experience;
	/**
	 * avatarURL and avatarImageSet are separate, and neither is filled from the other.
	 */
	public String avatarURL;
	public ImageSetVO avatarImageSet;
}
