package no.vg.pluss;

import android.app.Activity;

/**
 *	Closes itself as soon as it is resumed, playing the scale transition on the way out.
 */
public class SamsungMakeAndRestartActivityBugfix extends Activity{

	@Override
	protected void onResume() {
		super.onResume();
		// Sets the close animation for this activity; the first id is the entering one, the second
		// the exiting one.
		overridePendingTransition(R.anim.scale_down_from_large_size, R.anim.scale_up_from_reg_size);
		finish();
	}


}
