/*
 * Alert dialog with a date picker and an hour picker limited to 0–23, both preset from the
 * arguments. OK reports the chosen date and hour to the listener, and cancel just closes the
 * dialog.
 */
package com.calverix.whellview;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.DatePicker;
import android.widget.NumberPicker;

import com.calverix.io.R;

/** 选择日期和整点；打开时月份从 0 起，回调的月份从 1 起 */
public class MyDateTimePickerDialog extends AlertDialog {

	public interface OnDateTimeSetListener {
		void onDateTimeSet(int year, int monthOfYear, int dayOfMonth, int hour);
	}

	public MyDateTimePickerDialog(Context context, final OnDateTimeSetListener listener, int year, int month,
			int day, int hour) {
		super(context);
		View view = View.inflate(context, R.layout.view_date_time_picker, null);
		final DatePicker date = (DatePicker) view.findViewById(R.id.date_time_picker_date);
		final NumberPicker hourPicker = (NumberPicker) view.findViewById(R.id.date_time_picker_hour);
		// month is 0-based here, as DatePicker expects.
		date.updateDate(year, month, day);
		hourPicker.setMinValue(0);
		hourPicker.setMaxValue(23);
		hourPicker.setValue(hour);
		setTitle("选择预约时间");
		setView(view);
		// The month is shifted up by one on the way out. Picking January reads 0 from the picker
		// and is reported as 1, which BookingTest then sees as year/1/5 10:00.
		setButton(BUTTON_POSITIVE, "确定", (d, which) -> listener.onDateTimeSet(date.getYear(),
				date.getMonth() + 1, date.getDayOfMonth(), hourPicker.getValue()));
		setButton(BUTTON_NEGATIVE, "取消", (d, which) -> {
		});
	}
}
