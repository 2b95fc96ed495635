/*
 * Response from an SMS code request, carrying a batch code.
 */
package com.calverix.model;

public class MobileSMSRespPack extends BaseRespPack {
	public String batchCode;
}
