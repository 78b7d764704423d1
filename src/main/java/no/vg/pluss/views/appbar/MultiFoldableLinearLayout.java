/*
 * Draws its category rows as a folding strip. After the first layout with a nonzero bottom, each
 * child is snapshotted into a MultiFoldMesh, and while animating, draw paints these meshes stacked
 * up from the bottom instead of the real children. seekToProgressInPercent sets the shared
 * progress, which drives each mesh's collapse, a fake rotation from an accelerate curve and the
 * shadow alpha, and shows the layout once progress passes 0.2. destroyResources frees meshes and
 * removes rows; detaching also frees the shadow bitmaps, which attaching reloads.
 */
package no.vg.pluss.views.appbar;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.LinearLayout;

import no.vg.pluss.R;

public class MultiFoldableLinearLayout extends LinearLayout {
    private Bitmap bottomShadow;

    /**
     * Shadow alpha is 255 times (1 - progress) times this, so progress 0 gives 178 and progress
     * 0.5 gives 89.
     */
    private static final float MAX_SHADOW_ALPHA_IN_PRERCENT = 0.7f;
    /**
     * Shadow bitmaps
     */
    private Bitmap topShadow;
    private float progressPercent;
    private Paint shadowPaint = new Paint();
    /**
     * Never started; it serves only as a curve sampler through setCurrentPlayTime in
     * getFakeRotationAmount.
     */
    private ValueAnimator flipAnimator = ValueAnimator.ofFloat(0.0F, 1.0F).setDuration(5000);
    /**
     * Used to determine if views should be animating
     */
    private boolean isAnimating = true;

    /**
     * Accelerate-Interpolator used to compute the fake rotation amount
     */
    private AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator(1.6f);

    /**
     * The array holding all the mesh elements
     */
    private MultiFoldMesh[] viewMeshes;


    public MultiFoldableLinearLayout(Context context) {
        super(context);
        initThisView();
    }

    /**
     * Create bitmaps, do flip animation on this
     *
     * @param index index of view to flip
     */
    private void createAndAddMesh(int index) {
        View child = getChildAt(index);
        // The child must already be laid out with nonzero width and height, since
        // Bitmap.createBitmap rejects a zero size.
        Bitmap bitmap = Bitmap.createBitmap(child.getWidth(), child.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        child.draw(canvas);

        MultiFoldMesh mesh = new MultiFoldMesh(bitmap);
        // Maximum sideways vertex shift of 11 dp, 22 px at density 2.
        mesh.setMaxPivotXOffset(11 * getResources().getDisplayMetrics().density);
        viewMeshes[index] = mesh;
    }

    /**
     * Create all the mesh elements by looping through the
     * views in the layout.
     */
    private void createMeshes() {
        viewMeshes = new MultiFoldMesh[getChildCount()];

        for (int i = 0; i < getChildCount(); i++) {
            createAndAddMesh(i);
        }
    }

    private void createShadows() {
        topShadow = BitmapFactory.decodeResource(getResources(), R.drawable.multi_flip_top_shadow);
        bottomShadow = BitmapFactory.decodeResource(getResources(), R.drawable.multi_flip_bottom_shadow);
    }

    private void drawFlipMeshes(Canvas pCanvas) {
        float currentProgress = progressPercent;
        float rowTop = getHeight();
        float currentH = getChildAt(0).getHeight();
        // Every row uses the first child's height; with a layout height of 300, rows of 60 and
        // progress 0.5, each row is 30 tall and the rows are drawn at 270, 240 and upward.
        float height = currentH * currentProgress;
        // The bottom row is top-anchored and anchors then alternate, giving the zigzag of a fold.
        boolean topAnchor = true;
        float fakeAmount = getFakeRotationAmount();
        for (int i = viewMeshes.length - 1; i >= 0; i--) {
            pCanvas.save();
            rowTop -= height;
            pCanvas.translate(0, rowTop);

            drawMesh(pCanvas, topAnchor, fakeAmount, i);
            topAnchor = drawShadow(pCanvas, height, topAnchor);

            pCanvas.restore();

        }
    }

    private void drawMesh(Canvas pCanvas, boolean pTopAnchor, float pFakeAmount, int i) {
        MultiFoldMesh fmesh = viewMeshes[i];
        fmesh.setTopAnchorPoint(pTopAnchor);
        // Collapse is the inverse of progress, so progress 1 draws the snapshots flat.
        fmesh.setHeight(1.0F - progressPercent);
        fmesh.setFakeRotationInPercent(1.0F - pFakeAmount);
        fmesh.draw(pCanvas);
    }

    private boolean drawShadow(Canvas pCanvas, float height, boolean topAnchor) {
        if (topAnchor) {
            // The rect is one pixel taller than the row so adjacent shadows leave no gap; the
            // returned flag is the opposite anchor for the next row up.
            pCanvas.drawBitmap(bottomShadow, null, new RectF(0.0f, 0.0f, getWidth(), height + 1.0f), shadowPaint);
            return false;
        } else {
            pCanvas.drawBitmap(topShadow, null, new RectF(0.0f, 0.0f, getWidth(), height + 1.0f), shadowPaint);
            return true;
        }
    }

    private void ensureVisibility() {
        // Only ever shows the layout, never hides it, and restarts the mesh drawing when it does.
        if (getVisibility() != VISIBLE && progressPercent > 0.2f) {
            setVisibility(VISIBLE);
            setAnimating(true);
        }
    }

    private float getFakeRotationAmount() {
        flipAnimator.setInterpolator(accelerateInterpolator);
        // AccelerateInterpolator(1.6) gives progress to the power 3.2, so progress 0.5 samples
        // about 0.109 and the mesh rotation is about 0.891.
        flipAnimator.setCurrentPlayTime((long) (5000f * progressPercent));

        return (Float) flipAnimator.getAnimatedValue();
    }

    private void initThisView() {
        setOrientation(VERTICAL);
        setBackgroundResource(R.drawable.appbar_top_shadow);
        createShadows();
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    void destroyResources() {
        if (viewMeshes != null) {
            for (MultiFoldMesh mesh : viewMeshes) {
                mesh.destroyBitmap();
            }

        }

        // Leaving this null makes the next layout with a nonzero bottom snapshot the rows again.
        viewMeshes = null;
        if (getChildCount() != 0) {
            removeAllViews();
        }

    }

    @Override
    public void draw(Canvas pCanvas) {
        // Without rows, as after a detach, there is nothing to fold and the view draws as usual.
        if (isAnimating() && getChildCount() != 0) {
            // Black fills the space the folded rows leave, and invalidate requests a new frame
            // each time, so drawing repeats while animating stays true.
            pCanvas.drawColor(Color.BLACK);
            drawFlipMeshes(pCanvas);
            invalidate();
        } else {
            super.draw(pCanvas);
        }
    }

    public boolean isAnimating() {
        return isAnimating;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A detach recycles the shadows, so they are made again when the view comes back.
        if (topShadow == null) {
            createShadows();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        destroyResources();
        if (topShadow != null) {
            topShadow.recycle();
            bottomShadow.recycle();

            topShadow = null;
            bottomShadow = null;
        }
    }

    @Override
    protected void onLayout(boolean pChanged, int pLeft, int pTop, int pRight, int pBottom) {
        super.onLayout(pChanged, pLeft, pTop, pRight, pBottom);
        if (viewMeshes == null && pBottom != 0) {
            createMeshes();
        }
    }

    public void seekToProgressInPercent(float pProgress) {
        progressPercent = pProgress;
        shadowPaint.setAlpha((int) (255.0F * (1.0F - pProgress) * MAX_SHADOW_ALPHA_IN_PRERCENT));
        ensureVisibility();
    }

    public void setAnimating(boolean pIsAnimated) {
        isAnimating = pIsAnimated;
    }
}
