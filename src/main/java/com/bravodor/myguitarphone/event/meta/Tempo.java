/*
 * Holds a tempo event's microseconds per quarter note, given as three bytes by MidiTrack.
 */
package com.bravodor.myguitarphone.event.meta;

import com.bravodor.myguitarphone.event.MidiEvent;

/**
 * Set Tempo meta event: microseconds per quarter note.
 */
public class Tempo extends MidiEvent {
    private final int mpqn;

    public Tempo(long tick, int mpqn) {
        super(tick);
        this.mpqn = mpqn;
    }

    /**
     * 60,000,000 microseconds per minute over mpqn: 500000 gives 120.0; an mpqn of 0 gives
     * Infinity.
     */
    public float getBpm() {
        return 60000000f / mpqn;
    }
}
