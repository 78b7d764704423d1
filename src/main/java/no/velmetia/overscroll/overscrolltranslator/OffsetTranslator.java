/*
 * Moves a view vertically by the overscroll value at either edge. cancel returns the view to zero,
 * and a disabled instance does nothing. The value is applied unscaled, so any damping must already
 * be in it.
 */
package no.velmetia.overscroll.overscrolltranslator;

import android.view.ViewGroup;

public	class OffsetTranslator implements OverscrollTranslator{
	
	private boolean isDisabled;

	public OffsetTranslator(){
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
	}

	public void translatTop(float valueAnimation, ViewGroup view) {
		if(isDisabled) return;
		view.setTranslationY(valueAnimation);
	}

}
