/*
 * Number-only text field whose getCode returns the entered text with leading and trailing
 * whitespace removed.
 */
package com.calverix.input;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

/** 验证码输入框 */
public class CodeInput extends EditText {

	public CodeInput(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Set after super reads the attributes, so this number type replaces any input type given
		// in the layout.
		setInputType(InputType.TYPE_CLASS_NUMBER);
	}

	public String getCode() {
		return getText().toString().trim();
	}
}
