/*
 * Adds nothing to AnswerAdapter; each LocalSaihus row shows its head image and name the same way.
 */
package com.calverix.adapter;

import android.content.Context;

import com.calverix.local.LocalSaihus;

import java.util.List;

/** 师父在线页的横向师父列表，行与回答者相同 */
public class CalveRixAdapter extends AnswerAdapter {

	public CalveRixAdapter(Context context, List<LocalSaihus> list) {
		super(context, list);
	}
}
