/*
 * Base of all parsed events; the tick is the absolute position MidiTrack summed from delta times.
 */
package com.bravodor.myguitarphone.event;

/**
 * One event of a MIDI track, at its absolute tick from the start of the track.
 */
public abstract class MidiEvent {
    private final long tick;

    protected MidiEvent(long tick) {
        this.tick = tick;
    }

    public long getTick() {
        return tick;
    }
}
