/*
 * Tilts a view about its X axis, using its measured size for the pivot: 10% down for a bottom pull
 * and 90% down for a top pull. It translates by a third and rotates by value/110 degrees. A top
 * pull also moves the first child to an x equal to the view width, and cancel puts it back at 0.
 */
package no.velmetia.overscroll.overscrolltranslator;

import android.view.View;
import android.view.ViewGroup;

public	class SectionListFlipXTranslator implements OverscrollTranslator{
	
	private boolean isDisabled;

	public SectionListFlipXTranslator(){
		isDisabled = false;
	}
	public void cancel(float offset, ViewGroup view){
		if(isDisabled) return;
		view.setTranslationY(0);
		view.setRotationX(0);
		if(view.getChildCount() == 0) return;
		View viewContainer = view.getChildAt(0);
		viewContainer.setX(0);

	}

	
	public void setDisabled(boolean isDisabled) {
		this.isDisabled = isDisabled;
	}
	
	public void translatBottom(float valueAnimator, ViewGroup view) {
		if(isDisabled) return;
		view.setPivotY((float) view.getMeasuredHeight() * 0.1f);
		view.setPivotX(view.getMeasuredWidth()/2);
		view.setTranslationY(valueAnimator/3);
		// A value of 110 gives rotationX 1 degree and translationY about 36.7.
		view.setRotationX(valueAnimator/110);

	}

	public void translatTop(float valueAnimator, ViewGroup view) {
		if(isDisabled) return;
		if(view.getChildCount() != 0){
			View child = view.getChildAt(0);
			child.setX(view.getWidth());
			
		}
		view.setPivotY((float) view.getMeasuredHeight() * 0.9f);
		view.setPivotX(view.getMeasuredWidth()/2);
		view.setTranslationY(valueAnimator/3);
		view.setRotationX(valueAnimator/110);
	}

}
