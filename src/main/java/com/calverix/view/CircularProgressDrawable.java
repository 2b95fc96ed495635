/*
 * Drawable that shows a 270-degree arc turning once per second, with its angle taken from the
 * uptime clock. While running is true, each draw asks for another draw, which keeps it turning. It
 * starts running when created; stop ends the loop and start begins it again.
 */
package com.calverix.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/** 加载中的旋转圆弧，创建后即转动，stop() 停止 */
public class CircularProgressDrawable extends Drawable implements Animatable {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private final float borderWidth;
	/**
	 * True from creation, so the arc turns without a call to start.
	 */
	private boolean running = true;

	public CircularProgressDrawable(int color, float borderWidth) {
		this.borderWidth = borderWidth;
		paint.setColor(color);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(borderWidth);
		paint.setStrokeCap(Paint.Cap.ROUND);
	}

	@Override
	public void draw(Canvas canvas) {
		Rect b = getBounds();
		// The radius is reduced by the stroke width so the stroke stays inside the bounds; 100x100
		// bounds with width 8 give radius 42.
		float r = Math.min(b.width(), b.height()) / 2f - borderWidth;
		oval.set(b.exactCenterX() - r, b.exactCenterY() - r, b.exactCenterX() + r, b.exactCenterY() + r);
		// Angle from time, not from a counter, so the speed does not depend on frame rate; 250 ms
		// into a second gives 90 degrees.
		float angle = SystemClock.uptimeMillis() % 1000 * 0.36f;
		canvas.drawArc(oval, angle, 270, false, paint);
		if (running) {
			// Asking for the next frame from inside draw is what keeps the arc turning; once
			// running is false the last frame stays on screen.
			invalidateSelf();
		}
	}

	@Override
	public void start() {
		running = true;
		// Needed to start the draw loop again, since a stopped drawable no longer asks to be
		// drawn.
		invalidateSelf();
	}

	@Override
	public void stop() {
		running = false;
	}

	@Override
	public boolean isRunning() {
		return running;
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		// Translucent because only the stroke is painted and the rest of the bounds stays clear.
		return PixelFormat.TRANSLUCENT;
	}
}
