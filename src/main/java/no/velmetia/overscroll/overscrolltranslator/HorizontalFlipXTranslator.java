/*
 * Slides a view sideways by the overscroll value and turns each item inside its first child about
 * the Y axis, the same way for both edges. The first child must be a ViewGroup. Clipping is
 * switched off at both levels so turned items can draw past their parents. cancel restores only
 * the slide, and a disabled instance does nothing.
 */
package no.velmetia.overscroll.overscrolltranslator;

import android.view.View;
import android.view.ViewGroup;

public	class HorizontalFlipXTranslator implements OverscrollTranslator{
	
	private boolean isDisabled;

	public HorizontalFlipXTranslator(){
		isDisabled = false;
	}
	public void cancel(float offset, ViewGroup view){
		if(isDisabled) return;
		view.setTranslationX(0);
	}
	
	public void setDisabled(boolean isDisabled) {
		this.isDisabled = isDisabled;
	}
	
	public void translatBottom(float valueAnimation, ViewGroup view) {
		if(isDisabled) return;
		view.setTranslationX(valueAnimation);
		if(view.getChildCount() == 0) return;
		view.setClipChildren(false);
		ViewGroup viewContainer = (ViewGroup) view.getChildAt(0);
		viewContainer.setClipChildren(false);
		float globalScale = viewContainer.getResources().getDisplayMetrics().density;
		for (int i = 0; i < viewContainer.getChildCount(); i++) {
			View item = viewContainer.getChildAt(i);
			item.setCameraDistance(1400*globalScale);
			item.setPivotX(item.getWidth()/2);
			item.setPivotY((float)item.getHeight() * 0.95f);
			// A value of 50 turns each item -10 degrees around a point near its bottom, with the
			// camera distance set to 1400 times the density.
			item.setRotationY(-valueAnimation/5);
		}
	}

	
	
	public void translatTop(float valueAnimation, ViewGroup view) {
		if(isDisabled) return;
		view.setTranslationX(valueAnimation);
		if(view.getChildCount() == 0) return;
		view.setClipChildren(false);
		ViewGroup viewContainer = (ViewGroup) view.getChildAt(0);
		viewContainer.setClipChildren(false);
		float globalScale = viewContainer.getResources().getDisplayMetrics().density;
		for (int i = 0; i < viewContainer.getChildCount(); i++) {
			View item = viewContainer.getChildAt(i);
			item.setCameraDistance(1400*globalScale);
			item.setPivotX(item.getWidth()/2);
			item.setPivotY((float)item.getHeight() * 0.95f);
			item.setRotationY(-valueAnimation/5);
		}
	}

}
