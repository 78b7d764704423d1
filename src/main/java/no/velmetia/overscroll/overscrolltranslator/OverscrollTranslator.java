/*
 * Turns an overscroll value into a view transform for either edge, with cancel to restore and a
 * disable switch.
 */
package no.velmetia.overscroll.overscrolltranslator;

import android.view.ViewGroup;

public	interface OverscrollTranslator{
	
	public void translatBottom(float valueAnimator, ViewGroup view);
	public void translatTop(float valueAnimator, ViewGroup view);
	public void cancel(float offset, ViewGroup view);
	public void setDisabled(boolean isDisabled);
}
