/*
 * Serializable set of URLs for one image at four sizes.
 */
package com.calverix.model.vo;

import java.io.Serializable;

public class ImageSetVO implements Serializable {
	public String largeUrl;
	public String mediumUrl;
	public String smallUrl;
	public String iconUrl;
}
