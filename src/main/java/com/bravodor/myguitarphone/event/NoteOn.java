/*
 * Note on with its key number and velocity as read; velocity 0 is kept here, not turned into a
 * note off.
 */
package com.bravodor.myguitarphone.event;

public class NoteOn extends ChannelEvent {
    private final int note, velocity;

    public NoteOn(long tick, int channel, int note, int velocity) {
        super(tick, channel);
        this.note = note;
        this.velocity = velocity;
    }

    public int getNoteValue() {
        return note;
    }

    public int getVelocity() {
        return velocity;
    }
}
