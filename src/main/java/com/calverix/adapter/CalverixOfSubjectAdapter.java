/*
 * Adds nothing to SortsAdapter, which does all the rendering of these service items.
 */
package com.calverix.adapter;

import android.content.Context;

import com.calverix.model.vo.ServiceItemVO;

import java.util.List;

/** 师父主页里他的服务项目，行与分类列表相同 */
public class CalverixOfSubjectAdapter extends SortsAdapter {

	public CalverixOfSubjectAdapter(Context context, List<ServiceItemVO> list) {
		super(context, list);
	}
}
