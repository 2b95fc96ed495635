/*
 * Base of all response packs: a status with a numeric code and a message.
 */
package com.calverix.model;

public class BaseRespPack {
	public Status status;

	public static class Status {
		public Integer code;
		public String message;
	}
}
