package com.calnoria.webviewpager.articleviewpager.view.pagerviews.common;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calnoria.webviewpager.R;

public class FoldArticleShadowController {

    private static final float ALPHA_PERCENT = 0.60f;

    private ImageView leftShadow;
    private ImageView rightShadow;

    /**
     * Copies position, rotation and pivot so the shadow turns exactly with the half it covers;
     * only X is copied, so Y comes from the layout params.
     */
    private void bindShadowToView(View shadow, View thisView, float cameraDistance) {
        shadow.setX(thisView.getX());
        shadow.setRotationY(thisView.getRotationY());
        shadow.setPivotX(thisView.getPivotX());
        shadow.setPivotY(thisView.getPivotY());
        shadow.setCameraDistance(cameraDistance);
    }

    private ImageView createShadow(ViewGroup parent, int shadowResId, float shadowWidth) {
        ImageView shadow = new ImageView(parent.getContext());
        RelativeLayout.LayoutParams shadowLp = new RelativeLayout.LayoutParams((int) shadowWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
        shadow.setImageResource(shadowResId);
        shadow.setScaleType(ImageView.ScaleType.FIT_XY);
        // Hardware layer keeps the per-frame alpha and rotation changes cheap.
        shadow.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        parent.addView(shadow, shadowLp);
        return shadow;
    }

    private void setAlphaFromRotation(View theShadow, View thisView) {
        float rotationY = thisView.getRotationY();

        // Alpha grows linearly with tilt: 0 when flat, 0.60 at 90 degrees, e.g. 45 degrees gives
        // 0.30. Rotations past 90 exceed 0.60.
        float alpha = Math.abs(rotationY) / 90 * ALPHA_PERCENT;
        theShadow.setAlpha(alpha);
    }

    /**
     * Must run before any other public method, which would otherwise hit null shadows. Both start
     * hidden.
     */
    public void addShadows(ViewGroup parent, float shadowWidth) {
        leftShadow = createShadow(parent, R.drawable.flip_half_left_shadow, shadowWidth);
        rightShadow = createShadow(parent, R.drawable.flip_half_right_shadow, shadowWidth);

        hideShadows();
    }

    public void bindShadows(View left, View right, float cameraDistance){
        bindShadowToView(leftShadow, left, cameraDistance);
        bindShadowToView(rightShadow, right, cameraDistance);

        setAlphaFromRotation(rightShadow, right);
        setAlphaFromRotation(leftShadow, left);
    }

    public void hideShadows() {
        leftShadow.setVisibility(View.GONE);
        rightShadow.setVisibility(View.GONE);
    }

    public void showShadows() {
        leftShadow.setVisibility(View.VISIBLE);
        rightShadow.setVisibility(View.VISIBLE);

        // Raised above the fold halves, which the parent may have added after the shadows.
        leftShadow.bringToFront();
        rightShadow.bringToFront();
    }
}
