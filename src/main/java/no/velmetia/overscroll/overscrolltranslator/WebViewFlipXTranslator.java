/*
 * Tilts a WebView for overscroll. Below KitKat it only translates by half the value. Otherwise it
 * uses a hardware layer, translates by 0.85 of the value and rotates by value/110 degrees around a
 * pivot 10% down at the bottom or 90% down at the top. cancel resets translation and rotation and
 * sets any layer type other than none back to none. A disabled instance does nothing.
 */
package no.velmetia.overscroll.overscrolltranslator;

import android.view.View;
import android.view.ViewGroup;

public	class WebViewFlipXTranslator implements OverscrollTranslator{
	
	private boolean isDisabled;

	public WebViewFlipXTranslator(){
		isDisabled = false;
	}
	public void cancel(float offset, ViewGroup view){
		if(isDisabled) return;
		view.setTranslationY(0);
		view.setRotationX(0);
		if(view.getLayerType()!= View.LAYER_TYPE_NONE){
			view.setLayerType(View.LAYER_TYPE_NONE, null);	
		}

	}

	public void setDisabled(boolean isDisabled) {
		this.isDisabled = isDisabled;
	}

	public void translatBottom(float valueAnimation, ViewGroup view) {
		if(isDisabled) return;
		if( android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) { //TODO extract to translaotr with decorator or adapter pattern
		view.setTranslationY(valueAnimation/2);
		return;
		}
		if(view.getLayerType() != View.LAYER_TYPE_HARDWARE){
			view.setLayerType(View.LAYER_TYPE_HARDWARE,null);
		}
		// A value of 110 gives translationY 93.5 and rotationX 1 degree.
		view.setTranslationY(valueAnimation*0.85f);
		view.setRotationX(valueAnimation/110);
		view.setPivotY((float) view.getHeight() * 0.1f);
		view.setPivotX(view.getMeasuredWidth()/2);
		
	}

	
	public void translatTop(float valueAnimation, ViewGroup view) {
		if(isDisabled) return;
		if( android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
			view.setTranslationY(valueAnimation/2);
			return;
		}
		if(view.getLayerType() != View.LAYER_TYPE_HARDWARE){
			view.setLayerType(View.LAYER_TYPE_HARDWARE,null);
		}
		view.setTranslationY(valueAnimation*0.85f);
		view.setRotationX(valueAnimation/110);
		view.setPivotX(view.getMeasuredWidth()/2);
		view.setPivotY((float) view.getHeight() * 0.90f);
		
	}

}
