package com.torberel.sc.avacar.util;

import android.animation.ArgbEvaluator;

/**
 * A colour between two colours: fraction 0 gives the start colour, 1 the end colour.
 */
public class ColorGradient {

    private static final ArgbEvaluator EVALUATOR = new ArgbEvaluator();
    private final int startColor;
    private final int endColor;

    public ColorGradient(int startColor, int endColor) {
        this.startColor = startColor;
        this.endColor = endColor;
    }

    /** The fraction is clamped to 0..1. */
    public int getColor(float fraction) {
        float f = Math.max(0f, Math.min(1f, fraction));
        return (Integer) EVALUATOR.evaluate(f, startColor, endColor);
    }
}
