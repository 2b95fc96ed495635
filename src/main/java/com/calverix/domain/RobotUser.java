/*
 * An EaseUser built from a username alone, adding no fields or behaviour.
 */
package com.calverix.domain;

public class RobotUser extends EaseUser {
	
	public RobotUser(String username) {
		super(username);
	}

}
