/*
 * Moves a view vertically by the overscroll value and shifts its children back in growing steps of
 * value/11, counted from the pulled edge. At the top the first child stays put; at the bottom the
 * last child does.
 */
package no.velmetia.overscroll.overscrolltranslator;

import android.view.View;
import android.view.ViewGroup;

public	class OffsetChildrenTranslator implements OverscrollTranslator{
	
	private boolean isDisabled;

	public OffsetChildrenTranslator(){
		isDisabled = false;
	}
	public void cancel(float offset, ViewGroup view){
		if(isDisabled) return;
		view.setTranslationY(0);
	}

	public void setDisabled(boolean isDisabled) {
		this.isDisabled = isDisabled;
	}
	
	public void translatBottom(float valueAnimation, ViewGroup view) {
		if(isDisabled) return;
		view.setTranslationY(valueAnimation);
		float offset = 0;
		// With value 22 and three children, the offsets run 0, -2, -4 from last to first.
		for (int i = view.getChildCount()-1; i >= 0; i--) {
			View child = view.getChildAt(i);
			child.setTranslationY(-offset);
			offset+=valueAnimation/11;
		}
	}

	public void translatTop(float valueAnimation, ViewGroup view) {
		if(isDisabled) return;
		view.setTranslationY(valueAnimation);
		float offset = 0;
		for (int i = 0; i < view.getChildCount(); i++) {
			View child = view.getChildAt(i);
			child.setTranslationY(-offset);
			offset+=valueAnimation/11;
		}
	}

}
