/*
 * Stand-in for the Siemens phone API: collects a tempo and notes (note number, length code) and
 * builds a Melody from them.
 */
package com.siemens.mp.game;

import java.util.Vector;

public class MelodyComposer {
    private int bpm;
    private final Vector notes = new Vector();

    public void resetMelody() {
        bpm = 0;
        notes.removeAllElements();
    }

    public void setBPM(int bpm) {
        this.bpm = bpm;
    }

    public void appendNote(int note, int length) {
        notes.addElement(new int[] {note, length});
    }

    public Melody getMelody() {
        int[][] all = new int[notes.size()][];
        notes.copyInto(all);
        return new Melody(bpm, all);
    }
}
