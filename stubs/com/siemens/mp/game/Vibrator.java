/*
 * Stand-in for the Siemens phone API: the vibrator is a device, so this only records the calls.
 */
package com.siemens.mp.game;

public class Vibrator {
    /** How many times the vibrator was triggered, and for how long the last time, in ms. */
    public static int count;
    public static int lastDuration;

    public static void triggerVibrator(int duration) {
        count++;
        lastDuration = duration;
    }
}
