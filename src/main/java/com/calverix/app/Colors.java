/*
 * Holds a fixed palette as int colours, parsed once from hex strings when the class loads; each
 * name repeats its hex code.
 */
package com.calverix.app;

import android.graphics.Color;

public abstract class Colors {
	
	public static final int COLOR_FF1834 = Color.parseColor("#FF1834");
	
	public static final int COLOR_FF5E8C = Color.parseColor("#FF5E8C");
	
	public static final int COLOR_D5D5D5 = Color.parseColor("#D5D5D5");
	
	public static final int COLOR_4C4C4C = Color.parseColor("#4C4C4C");
	
	public static final int COLOR_C2C2C2 = Color.parseColor("#C2C2C2");
	
	public static final int COLOR_7DCB27 = Color.parseColor("#7DCB27");
}
