/*
 * Names the three cubic easing shapes that CubicInterpolator can apply.
 */
package no.vg.pluss.utils;

public class EasingType {
    public enum  Type{
        IN,
        OUT,
        INOUT
    }
}
