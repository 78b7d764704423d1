/*
 * Tilts a view about its X axis for overscroll and puts it on a hardware layer while it moves. A
 * bottom pull translates by a third and rotates by value/200 degrees around a pivot 10% down. A
 * top pull translates by half around a pivot 90% down. The flag lets cancel clear only a layer
 * this instance set, and a disabled instance leaves the view alone.
 */
package no.velmetia.overscroll.overscrolltranslator;

import android.view.View;
import android.view.ViewGroup;

public	class FlipXTranslator implements OverscrollTranslator{
	boolean hasSwitchedToHardwareLayer;

	
	private boolean isDisabled;
	
	public FlipXTranslator(){
		isDisabled = false;

		hasSwitchedToHardwareLayer = false;
	}
	
	public void cancel(float offset, ViewGroup view){
		if(isDisabled) return;
		view.setTranslationY(0);
		view.setRotationX(0);
		if(hasSwitchedToHardwareLayer){
			view.setLayerType(View.LAYER_TYPE_NONE, null);
			hasSwitchedToHardwareLayer = false;
		}
	}
	
	public void setDisabled(boolean isDisabled) {
		this.isDisabled = isDisabled;
	}

	public void translatBottom(float flingAnimationOffset, ViewGroup view) {
		if(isDisabled) return;
		if(view.getLayerType() != View.LAYER_TYPE_HARDWARE) {
			view.setLayerType(View.LAYER_TYPE_HARDWARE,null);
			hasSwitchedToHardwareLayer = true;
		}
		// A value of -90 gives translationY -30 and rotationX -0.45 degrees.
		view.setTranslationY(flingAnimationOffset/3);
		view.setPivotX(view.getWidth()/2);
		view.setPivotY((float) view.getHeight() * 0.1f);
		view.setRotationX(flingAnimationOffset/200);
		
	}

	
	
	public void translatTop(float valueAnimation, ViewGroup view) {
		if(isDisabled) return;
		if(view.getLayerType() != View.LAYER_TYPE_HARDWARE) {
			view.setLayerType(View.LAYER_TYPE_HARDWARE,null);
			hasSwitchedToHardwareLayer = true;

		}

		view.setTranslationY(valueAnimation/2);
		view.setPivotX(view.getWidth()/2);
		view.setPivotY((float)view.getHeight() * 0.90f);
		view.setRotationX(valueAnimation/200);
			
	}

}
