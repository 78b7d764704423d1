/*
 * Moves a view sideways by the overscroll value at either edge, with no damping of its own. cancel
 * returns the view to zero, and a disabled instance leaves it untouched.
 */
package no.velmetia.overscroll.overscrolltranslator;

import android.view.ViewGroup;

public	class HorizontalOffsetTranslator implements OverscrollTranslator{
	
	private boolean isDisabled;

	public HorizontalOffsetTranslator(){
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
	}

	
	
	public void translatTop(float valueAnimation, ViewGroup view) {
		if(isDisabled) return;
			view.setTranslationX(valueAnimation);
	}

}
