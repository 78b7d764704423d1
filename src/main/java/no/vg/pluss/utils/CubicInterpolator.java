/*
 * Maps an animation's progress fraction through a cubic easing curve, choosing an accelerating,
 * decelerating or symmetric shape from the EasingType.Type given at construction.
 */
package no.vg.pluss.utils;

import android.view.animation.Interpolator;

public class CubicInterpolator implements Interpolator {

    private EasingType.Type type;

    public CubicInterpolator (EasingType.Type type) {
        this.type = type;
    }

    private float in (float k){
        return k * k * k;
    }

    private float inout(float k) {
        // Doubling k splits the range at 0.5. For example, input 0.25 gives 0.5 × 0.5³ = 0.0625,
        // and input 0.75 shifts k to −0.5, giving 0.5 × (−0.125 + 2) = 0.9375.
        if ((k *= 2) < 1) return 0.5f * k * k * k;
        return 0.5f * ((k -= 2) * k * k + 2);
    }

    private float out (float k){
        // Input 0.5 gives (−0.5)³ + 1 = 0.875.
        return ((k = k - 1f) * k * k + 1f);
    }

    @Override
    public float getInterpolation(float input) {
        if (type == EasingType.Type.IN){
            return in(input);
        } else if (type == EasingType.Type.OUT) {
            return out(input);
        } else if (type == EasingType.Type.INOUT){
            return inout(input);
        }else{
            return 0;
        }
    }
}
