/*
 * Program change; only tick and channel are kept, the program number is dropped.
 */
package com.bravodor.myguitarphone.event;

public class ProgramChange extends ChannelEvent {
    public ProgramChange(long tick, int channel) {
        super(tick, channel);
    }
}
