/*
 * Eases an animation fraction with a cosine S-curve, applied once per round so that more rounds
 * make it steeper.
 */
package com.calnoria.webviewpager.articleviewpager.view.pagerviews.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Interpolator;

public class CustomAccelerateDecelereateInterpolator implements Interpolator {

	int intePolationRounds;

	public CustomAccelerateDecelereateInterpolator() {
		intePolationRounds = 2;
	}

	public CustomAccelerateDecelereateInterpolator(int rounds) {
		this.intePolationRounds = rounds;
	}

	public CustomAccelerateDecelereateInterpolator(Context context, AttributeSet attrs) {

	}

	public float getInterpolation(float input) {
		float output = input;

		for (int i = 0; i < intePolationRounds; i++) {
			// One round maps x to 0.5 - cos(xπ)/2, which keeps 0, 0.5 and 1 fixed. Two rounds take
			// 0.25 to 0.146 and then 0.052. With zero rounds, as the Context constructor leaves
			// it, the input is returned unchanged.
			output = (float) (Math.cos((output + 1) * Math.PI) / 2.0f) + 0.5f;
		}

		return output;
	}

}
