/*
 * Receives a ScaleFlow's notices that scrolling started and that it stopped.
 */
package no.vg.pluss.homescreen.coverflow;

public interface ScaleFlowEventListener {
	public void onScrollingEnded();

	public void onScrollingStarted();
}
