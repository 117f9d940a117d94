/*
 * Maps animation progress to a damped oscillation that overshoots and settles at 1, for use as an
 * Android view animation interpolator.
 */
package com.lanletia.helpers;

import android.view.animation.Interpolator;

/** A damped bounce: 1 - e^(-t/amplitude) * cos(frequency * t). */
public class MyBounceInterpolator implements Interpolator {

    private final double amplitude;
    private final double frequency;

    public MyBounceInterpolator(double amplitude, double frequency) {
        this.amplitude = amplitude;
        this.frequency = frequency;
    }

    @Override
    public float getInterpolation(float time) {
        // At t=0 this gives 0; with amplitude 0.2 and frequency 20, t=1 gives about 0.997.
        return (float) (-1 * Math.pow(Math.E, -time / amplitude) * Math.cos(frequency * time) + 1);
    }
}
