/*
 * Stand-in for the Siemens phone API: the backlight is a device, so this only keeps its state.
 */
package com.siemens.mp.game;

public class Light {
    /** Whether the backlight is on. */
    public static boolean on;

    public static void setLightOn() {
        on = true;
    }

    public static void setLightOff() {
        on = false;
    }
}
