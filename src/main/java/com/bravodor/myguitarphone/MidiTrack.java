/*
 * Decodes one track's bytes into events with absolute ticks by summing the delta times. Running
 * status is honoured. Tempo, time signature, note on and program change get their own classes;
 * other channel messages become plain ChannelEvents. Sysex and other meta events are skipped by
 * their length. Parsing stops at the end-of-track meta event or at the end of the data, and a read
 * past the end becomes an IOException.
 */
package com.bravodor.myguitarphone;

import com.bravodor.myguitarphone.event.ChannelEvent;
import com.bravodor.myguitarphone.event.MidiEvent;
import com.bravodor.myguitarphone.event.NoteOn;
import com.bravodor.myguitarphone.event.ProgramChange;
import com.bravodor.myguitarphone.event.meta.Tempo;
import com.bravodor.myguitarphone.event.meta.TimeSignature;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The events of one MTrk chunk. Meta events other than tempo and time signature, and sysex, are
 * skipped.
 */
public class MidiTrack {
    private final List<MidiEvent> events = new ArrayList<>();
    private final byte[] data;
    private int pos;

    MidiTrack(byte[] data) throws IOException {
        this.data = data;
        // Running total of the delta times, so every event carries its tick from the track's
        // start.
        long tick = 0;
        int status = 0;
        try {
            while (pos < data.length) {
                tick += readVariable();
                int b = data[pos] & 0xFF;
                // A status byte is consumed, but only channel statuses (below 0xF0) are remembered
                // for running status.
                if (b >= 0x80) {
                    pos++;
                    if (b < 0xF0) status = b;
                } else if (status == 0) {
                    throw new IOException("data byte without a status");
                } else {
                    // Running status: the data byte is left unread so it is taken as the first
                    // data byte below.
                    b = status;
                }
                if (b == 0xFF) {
                    int type = data[pos++] & 0xFF;
                    int length = (int) readVariable();
                    // Three big-endian bytes give microseconds per quarter note: 07 A1 20 is
                    // 500000.
                    if (type == 0x51) events.add(new Tempo(tick, (unsignedByte(pos) << 16) | (unsignedByte(pos + 1) << 8) | unsignedByte(pos + 2)));
                    else if (type == 0x58) events.add(new TimeSignature(tick, unsignedByte(pos), unsignedByte(pos + 1)));
                    // The skip uses the declared length whatever was read, so short or long meta
                    // events stay aligned.
                    pos += length;
                    // 0x2F is End of Track; bytes after it are not parsed.
                    if (type == 0x2F) break;
                } else if (b == 0xF0 || b == 0xF7) {
                    int length = (int) readVariable();
                    pos += length;
                } else {
                    int kind = b & 0xF0, channel = b & 0x0F;
                    int d1 = unsignedByte(pos++);
                    // Program change and channel pressure carry one data byte; every other channel
                    // message carries two.
                    if (kind == 0xC0) events.add(new ProgramChange(tick, channel));
                    else if (kind == 0xD0) events.add(new ChannelEvent(tick, channel));
                    else {
                        int d2 = unsignedByte(pos++);
                        // A note on with velocity 0 is still stored as a NoteOn.
                        if (kind == 0x90) events.add(new NoteOn(tick, channel, d1, d2));
                        else events.add(new ChannelEvent(tick, channel));
                    }
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            // Any read past the array, whether in a delta, a status or a data byte, surfaces as
            // one IOException.
            throw new IOException("track ends inside an event", e);
        }
    }

    private int unsignedByte(int index) {
        return data[index] & 0xFF;
    }

    /**
     * Variable-length quantity: 7 bits per byte, most significant first, with the high bit set on
     * every byte but the last. For example, 81 00 is 128.
     */
    private long readVariable() {
        long value = 0;
        int b;
        do {
            b = data[pos++] & 0xFF;
            value = (value << 7) | (b & 0x7F);
        } while ((b & 0x80) != 0);
        return value;
    }

    public List<MidiEvent> getEvents() {
        return events;
    }
}
