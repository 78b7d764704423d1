package no.velmetia.overscroll.overscrolltranslator;

import android.view.View;
import android.view.ViewGroup;

/**
 * Moves the view and pushes up to its last five children apart by a quarter of the offset per
 * step, for a stretched look.
 */
public	class OffsetChildrenAlotTranslator implements OverscrollTranslator{
	
	private boolean isDisabled;

	public OffsetChildrenAlotTranslator(){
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
		int movingViews = 4;
		float offset = 0;
		// At the bottom only the last five children move, starting from the last. With fewer
		// children all of them move, and with no children the loop does nothing.
		for (int i = view.getChildCount()-1; i >= Math.max(0, view.getChildCount()-1-movingViews); i--) {
			View child = view.getChildAt(i);
			child.setTranslationY(-offset);
			offset+=valueAnimation/4;
		}
	}

	
	
	/**
	 * At the top every child is spread, child i by -i*offset/4.
	 */
	public void translatTop(float valueAnimation, ViewGroup view) {
		if(isDisabled) return;
		view.setTranslationY(valueAnimation);
		float offset = 0;
		for (int i = 0; i < view.getChildCount(); i++) {
			View child = view.getChildAt(i);
			child.setTranslationY(-offset);
			offset+=valueAnimation/4;
		}
	}

}
