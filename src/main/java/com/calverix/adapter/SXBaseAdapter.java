/*
 * Base adapter whose only addition is the timestamp format shared by the subclasses that show
 * dates.
 */
package com.calverix.adapter;

import android.widget.BaseAdapter;

public abstract class SXBaseAdapter extends BaseAdapter {

	protected static final String DATE_PATTERN = "yyyy/MM/dd HH:mm";

}
