/*
 * Stand-in for the Siemens phone API: a melody made by MelodyComposer, carrying its tempo and
 * notes. The buzzer is a device, so play only records the melody as the last one played.
 */
package com.siemens.mp.game;

public class Melody {
    /** The melody most recently played. */
    public static Melody lastPlayed;

    /** Beats per minute. */
    public final int bpm;
    /** Note and length pairs in the order they were appended. */
    public final int[][] notes;

    Melody(int bpm, int[][] notes) {
        this.bpm = bpm;
        this.notes = notes;
    }

    public void play() {
        lastPlayed = this;
    }
}
