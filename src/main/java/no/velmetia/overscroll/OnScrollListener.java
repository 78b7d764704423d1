/*
 * A single-method callback interface that is notified when a scroll position changes.
 */
package no.velmetia.overscroll;

public interface OnScrollListener{
	
	public void onScrollChanged(int l, int t, int oldl, int oldt);
}
