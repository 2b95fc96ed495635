/*
 * Service item response: one item with its comments, a page of items, or the list of categories.
 */
package com.calverix.model;

import com.calverix.model.vo.CategoryVO;
import com.calverix.model.vo.CommentVO;
import com.calverix.model.vo.PageVO;
import com.calverix.model.vo.ServiceItemVO;
import java.util.List;

public class ServiceItemRespPack extends BaseRespPack {
	public ServiceItemVO item;
	public List<CommentVO> comments;
	public PageVO<ServiceItemVO> items;
	/**
	 * Each call fills whichever fields it needs, and fields missing from the JSON stay null.
	 */
	public List<CategoryVO> categories;
}
