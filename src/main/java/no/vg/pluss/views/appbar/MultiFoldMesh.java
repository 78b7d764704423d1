package no.vg.pluss.views.appbar;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * Bitmap mesh of 3x4 vertices (2 columns, 3 rows of cells) used to fake a fold of one row
 * snapshot; TOTAL_SLICES_COUNT is the vertex count, (2+1)*(3+1)=12.
 */
public class MultiFoldMesh {
	private static final int HORIZONTAL_SLICES = 2;
	private static final int VERTICAL_SLICES = 3;
	private static final int TOTAL_SLICES_COUNT = 12;

	private Paint mPaint;
	private final float[] mVerts = new float[TOTAL_SLICES_COUNT * 2];
	/**
	 * Keeps the rest positions; setXA and setYA offset from these, so their results never build on
	 * earlier frames.
	 */
	private final float[] mVertsCopy = new float[TOTAL_SLICES_COUNT * 2];
	private Bitmap viewSnapshotBitmap;
	private boolean isTopAnchorPoint = false;
	private float maxPivotXOffset;

	public MultiFoldMesh(Bitmap bitmap) {
		this.viewSnapshotBitmap = bitmap;
		createPaint();
		createVerts();
	}

	private void createPaint() {
		mPaint = new Paint();
		mPaint.setColor(Color.BLACK);
		mPaint.setFilterBitmap(true);
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setTextSize(40);
	}

	/**
	 * Create the bitmap mesh
	 */
	private void createVerts() {
		float width = viewSnapshotBitmap.getWidth();
		float height = viewSnapshotBitmap.getHeight();
		int index = 0;
		// Vertices are stored row by row, 3 per row: indices 0-2 are the top row and 9-11 the
		// bottom row, with the left edge at 0,3,6,9 and the right edge at 2,5,8,11.
		for (int y = 0; y <= VERTICAL_SLICES; y++) {
			float fy = y * height / VERTICAL_SLICES;
			for (int x = 0; x <= HORIZONTAL_SLICES; x++) {
				float fx = x * width / HORIZONTAL_SLICES;
				setXY(mVerts, index, fx, fy);
				setXY(mVertsCopy, index, fx, fy);
				index += 1;
			}
		}
	}

	public void destroyBitmap() {
		if (viewSnapshotBitmap != null) {
			viewSnapshotBitmap.recycle();
			viewSnapshotBitmap = null;
		}

	}

	public void draw(Canvas pCanvas) {
		pCanvas.save();
		pCanvas.drawBitmapMesh(viewSnapshotBitmap, HORIZONTAL_SLICES, VERTICAL_SLICES, mVerts, 0, null, 0, mPaint);
		pCanvas.restore();
	}

	public float getMaxPivotXOffset() {
		return maxPivotXOffset;
	}

	public boolean isTopAnchorPoint() {
		return isTopAnchorPoint;
	}

	/**
	 * Sets the X values of the outer points
	 *
	 * @param pRotation percent 0 = no additional rotation, 1 if maximun rotation
	 */
	public void setFakeRotationInPercent(float pRotation) {
		// The anchored edge narrows the most (a factor of 1.0, then 0.8 and 0.5 moving away from
		// it), so it looks tilted away. Left points move right and right points move left by the
		// same amount.
		if (isTopAnchorPoint) {
			setXA(mVerts, 0, maxPivotXOffset * pRotation);
			setXA(mVerts, 2, -maxPivotXOffset * pRotation);
			setXA(mVerts, 3, maxPivotXOffset * 0.8f * pRotation);
			setXA(mVerts, 5, -maxPivotXOffset * 0.8f * pRotation);
			setXA(mVerts, 6, maxPivotXOffset * 0.5f * pRotation);
			setXA(mVerts, 8, -maxPivotXOffset * 0.5f * pRotation);
		} else {
			setXA(mVerts, 3, maxPivotXOffset * 0.5f * pRotation);
			setXA(mVerts, 5, -maxPivotXOffset * 0.5f * pRotation);
			setXA(mVerts, 6, maxPivotXOffset * 0.8f * pRotation);
			setXA(mVerts, 8, -maxPivotXOffset * 0.8f * pRotation);
			setXA(mVerts, 9, maxPivotXOffset * 1.0f * pRotation);
			setXA(mVerts, 11, -maxPivotXOffset * 1.0f * pRotation);

		}
	}

	/**
	 * Sets the Y values of the points below the first row
	 *
	 * @param pCollapse is value between 0 and 1
	 */
	public void setHeight(float pCollapse) {
		// The offsets bend the interior rows off the linear third positions. Math.max keeps them
		// from rising above the collapsed bottom row, whose Y value is negative.
		float offset1 = maxPivotXOffset * 0.25f * pCollapse;
		if (isTopAnchorPoint) {
			offset1 = -maxPivotXOffset * 0.15f * pCollapse;
		}
		float offset2 = maxPivotXOffset * 0.15f * pCollapse;
		if (isTopAnchorPoint) {
			offset2 = -maxPivotXOffset * 0.25f * pCollapse;

		}

		// pCollapse 1 lifts the bottom row by the full bitmap height, so the row collapses onto its top
		// edge. For example, with a height of 60, rows 1 and 2 go near -20 and -40.
		float height = -viewSnapshotBitmap.getHeight() * pCollapse;

		setYA(mVerts, 3, Math.max(height, height * 0.3333f + offset1));
		setYA(mVerts, 4, Math.max(height, height * 0.3333f + offset1));
		setYA(mVerts, 5, Math.max(height, height * 0.3333f + offset1));

		setYA(mVerts, 6, Math.max(height, height * 0.6666f + offset2));
		setYA(mVerts, 7, Math.max(height, height * 0.6666f + offset2));
		setYA(mVerts, 8, Math.max(height, height * 0.6666f + offset2));

		setYA(mVerts, 9, height);
		setYA(mVerts, 10, height);
		setYA(mVerts, 11, height);

	}

	public void setMaxPivotXOffset(float pMaxPivotXOffset) {
		maxPivotXOffset = pMaxPivotXOffset;
	}

	/**
	 * Determines whether to rotate from bottom or top
	 *
	 * @param pTopAnchorPoint boolean
	 */
	public void setTopAnchorPoint(boolean pTopAnchorPoint) {
		isTopAnchorPoint = pTopAnchorPoint;
	}

	/**
	 * Helper method for mesh
	 *
	 * @param pVerts
	 * @param index
	 * @param f
	 */
	public void setXA(float[] pVerts, int index, float f) {
		pVerts[(index * 2) + 0] = mVertsCopy[(index * 2) + 0] + f;

	}

	/**
	 * Helper method for mesh
	 *
	 * @param pVerts
	 * @param index
	 * @param fx
	 * @param fy
	 */
	public void setXY(float[] pVerts, int index, float fx, float fy) {
		pVerts[index * 2 + 0] = fx;
		pVerts[index * 2 + 1] = fy;
	}

	/**
	 * Helper method for mesh
	 *
	 * @param pVerts
	 * @param index
	 * @param f
	 */
	public void setYA(float[] pVerts, int index, float f) {
		pVerts[(index * 2) + 1] = (mVertsCopy[(index * 2) + 1] + f);
	}
}
