/*
 * Draws a full-screen background bitmap that drifts with device tilt, with a foreground drawable
 * fixed to the bottom edge. Accelerometer callbacks set target offsets. Each onDraw eases the
 * drawn offsets toward those targets and then invalidates, so the view redraws continuously while
 * attached. Layout sizes both images. Detaching recycles the bitmap and stops the sensor, and
 * attaching again restores both.
 */
package no.vg.pluss.user;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.View;

import com.calnoria.utils.FrameRateCounter;

import no.vg.pluss.R;
import no.vg.pluss.services.utils.LogUtil;

public class ParalaxBackgroundView extends View implements Accelerometer.AccelerometerListener
{
	/**
	 * Pixel reach, in dp, for an offset of 1.0; it is multiplied by density in onDraw.
	 */
	private static final float MAX_X_OFFSET = 30f;
	private static final float MAX_Y_OFFSET = 30f;

	private Bitmap background;
	private Drawable foreground;
	private Rect backgroundRect;

	/**
	 * Target offsets set by the accelerometer; the eased pair below is what gets drawn.
	 */
	private float horizontalOffset;
	private float verticalOffset;

	private float easedHorizontalOffset;
	private float easedVerticalOffset;

	private float density;

	private int deviceRotation;

	public ParalaxBackgroundView(Context context)
	{
		super(context);
		createView();
	}

	public ParalaxBackgroundView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		createView();
	}

	public ParalaxBackgroundView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		createView();
	}

	private void createBitmaps()
	{
		foreground = getResources().getDrawable(R.drawable.hand);		
		background = BitmapFactory.decodeResource(getResources(),
		    R.drawable.bg_welcome);
	}

	private void createView()
	{
		// The bitmaps load before anything else, because layout and drawing both read them.
		createBitmaps();

		// The sensor is skipped in the layout editor, where there is no Activity to cast to.
		if (!isInEditMode())
		{
			initRotationSensor();
		}

		density = getResources().getDisplayMetrics().density;
	}

	private void initBackgroundDrawingRect(int left, int width, int height)
	{
		// The bitmap is scaled to cover the height plus 12 dp, and the rect overhangs every edge,
		// so tilting does not show a gap. With density 2, height 800, width 480 and a 300×412
		// bitmap: OFFSET 24, scale 2, scaled width 600, widthOffset 60, giving a rect of (-72,
		// -36, 552, 836).
		float OFFSET = 12f * getResources().getDisplayMetrics().density;

		float scale = (height + OFFSET) / background.getHeight();
		float scaledWidth = background.getWidth() * scale;

		int widthOffset = (int) ((scaledWidth - width) / 2f);

		backgroundRect = new Rect(left - (int) OFFSET / 2 - widthOffset,
		    -(int) (OFFSET * 1.5f),
		    width + (int) OFFSET / 2 + widthOffset,
		    (int) (height + OFFSET * 1.5f));
	}

	private void initForegroundBounds(int left, int width, int height)
	{	
		// The foreground is scaled to the view width while keeping its aspect. A 240×200 drawable
		// in a 480-wide view gets a scaled height of 400, so its top sits at height minus 400.
		float aspect = (float)width / (float)foreground.getIntrinsicWidth();

		int scaledHeight = (int) ((float) foreground
		    .getIntrinsicHeight() * aspect);

		LogUtil.error(foreground.getIntrinsicHeight()+"  "+scaledHeight+"  "+(width / foreground.getIntrinsicWidth()));
		foreground.setBounds(0, height-scaledHeight, getWidth(), getHeight());
	}

	private void initRotationSensor()
	{
		startRotationSensor();
		FrameRateCounter.timeStep();

		// The context must be an Activity. The rotation is read once, so it does not follow later
		// rotation changes.
		Activity a = (Activity) getContext();
		deviceRotation = a.getWindowManager().getDefaultDisplay().getRotation();
	}

	private void updatedEasedOffset()
	{
		// Each frame moves the drawn offset toward the target by 11 × delta of the remaining gap.
		// With a delta of 0.016, a gap of 1.0 closes by 0.176.
		float delta = FrameRateCounter.timeStep();
		easedHorizontalOffset += ((horizontalOffset - easedHorizontalOffset) * 11) * delta;
		easedVerticalOffset += ((verticalOffset - easedVerticalOffset) * 11) * delta;
	}

	@Override
	public void onAccelerationChanged(float x, float y, float z)
	{

		// Each rotation maps the device axes onto screen axes, divides by 7 and adds a bias of 0.2
		// horizontally and 0.5 vertically. In the default rotation with x = 0 and y = 0, the
		// targets are 0.2 and 0.5. At density 2, that is a shift of 12 px right and 30 px down.
		switch (deviceRotation)
		{
		case Surface.ROTATION_90:
			horizontalOffset = (x / 7f + 0.2f);
			verticalOffset = y / 7f + 0.5f;
			break;
		case Surface.ROTATION_180:
			horizontalOffset = (-x / 7f + 0.2f);
			verticalOffset = y / 7f + 0.5f;
			break;
		case Surface.ROTATION_270:
			horizontalOffset = (y / 7f + 0.2f);
			verticalOffset = x / 7f + 0.5f;
			break;
		default:
			horizontalOffset = (x / 7f + 0.2f);
			verticalOffset = -y / 7f + 0.5f;
			break;
		}
	}

	@Override
	public void onShake(float force)
	{
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		// A detach recycled the background and stopped the sensor, so both come back here.
		if (background.isRecycled())
		{
			background = BitmapFactory.decodeResource(getResources(), R.drawable.bg_welcome);
			if (!isInEditMode())
			{
				startRotationSensor();
			}
		}
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		// The bitmap is recycled here and decoded again when the view is attached again.
		background.recycle();
		stopRotationSensor();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		updatedEasedOffset();

		// The translation is wrapped in save/restore so that only the background moves and the
		// foreground stays fixed.
		canvas.save();
		canvas.translate(easedHorizontalOffset * MAX_X_OFFSET * density,
		    easedVerticalOffset * MAX_Y_OFFSET * density);
		canvas.drawBitmap(background, null, backgroundRect, null);
		canvas.restore();

		foreground.draw(canvas);

		
		// Invalidating from onDraw schedules the next frame, which keeps the easing running.
		invalidate();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
	    int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
		// Android passes the edges in parent coordinates, while the drawing is in the view's own,
		// so the rects start at 0 and take the width and height.
		initBackgroundDrawingRect(0, right - left, bottom - top);
		initForegroundBounds(0, right - left, bottom - top);
		
	}

	public void startRotationSensor()
	{
		Accelerometer.startListening(this, getContext());
	}

	public void stopRotationSensor()
	{
		Accelerometer.stopListening();
	}
}
