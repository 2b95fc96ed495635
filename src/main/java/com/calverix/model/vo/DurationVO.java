/*
 * Serializable duration: a display text and a start hour as a string.
 */
package com.calverix.model.vo;

import java.io.Serializable;

public class DurationVO implements Serializable {
	public String desc;
	public String hStart;
}
