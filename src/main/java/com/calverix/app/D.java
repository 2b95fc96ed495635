/*
 * Shared integer codes in three groups: release outcomes, drag kinds and background modes. The
 * values are distinct, so they can be compared with ==.
 */
package com.calverix.app;

// 定义宏
public class D {
	/**'松开后无事件发生,回弹'*/
	public static final int LOOSEN_SPRINGBACK = 10;
	/**'松开后退出'*/
	public static final int LOOSEN_EXIT = 20;
	
	/** 非左右拖动 */
	public static final int MOVE_LEVEL = 101;
	/** 左右拖动 */
	public static final int MOVE_ROTATION = 102;
	
	public static final int BG_TRANSPARENT = 201;
	public static final int BG_BLURRY = 202;	
}
