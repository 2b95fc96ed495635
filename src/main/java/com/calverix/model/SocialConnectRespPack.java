/*
 * Response whose only field of its own is the integer awesome.
 */
package com.calverix.model;

public class SocialConnectRespPack extends BaseRespPack {
	public int awesome;
}
