/*
 * Response with the URL, title, description and icon for sharing.
 */
package com.calverix.model;

public class ShareRespPack extends BaseRespPack {
	public String shareUrl;
	public String shareTitle;
	public String shareDesc;
	public String shareIcon;
}
