/*
 * Serializable service item with its owner, images, pricing kind, price and ice-breaking price,
 * rating and awesome data. parseItemType picks the label shown for how the item is priced.
 */
package com.calverix.model.vo;

import com.calverix.model.enums.ServiceItemType;
import java.io.Serializable;

public class ServiceItemVO implements Serializable {
	public String id;
	public String subject;
	public String description;
	public String descriptionPlan;
	public UserVO owner;
	public ImageSetVO imgSet;
	public ServiceItemType itemType;
	public DurationVO duration;
	public Double price;
	public Double iceBreakingPrice;
	public int rate;
	public boolean awesome;
	public int awesomeCount;

	public boolean isDurationType() {
		return itemType == ServiceItemType.duration;
	}

	/**
	 * For a duration item the label is duration.desc, so duration must be set; otherwise it is
	 * itemType.desc, so itemType must not be null.
	 */
	public String parseItemType() {
		return isDurationType() ? duration.desc : itemType.desc;
	}
}
