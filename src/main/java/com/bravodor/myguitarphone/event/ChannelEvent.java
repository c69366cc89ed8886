/*
 * A channel message reduced to its tick and the channel from the low four bits of its status byte
 * (0..15); data bytes are not kept.
 */
package com.bravodor.myguitarphone.event;

/**
 * A channel message: note off, aftertouch, control change, channel pressure and pitch bend stay
 * this class; note on and program change have their own.
 */
public class ChannelEvent extends MidiEvent {
    private final int channel;

    public ChannelEvent(long tick, int channel) {
        super(tick);
        this.channel = channel;
    }

    public int getChannel() {
        return channel;
    }
}
