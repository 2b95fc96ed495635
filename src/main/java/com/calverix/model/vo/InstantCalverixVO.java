/*
 * Instant calverix entry: its user and a nullable rate.
 */
package com.calverix.model.vo;

public class InstantCalverixVO {
	public UserVO user;
	public Double rate;
}
