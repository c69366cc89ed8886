/*
 * Parses a Standard MIDI File from a stream. It checks the MThd magic, rejects formats above 1,
 * skips the rest of the header, then reads chunks until the header's track count of MTrk chunks is
 * collected. Each MTrk body is read in full and parsed by MidiTrack. Chunks with other IDs are
 * read and dropped without counting. The stream is closed when reading ends.
 */
package com.bravodor.myguitarphone;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A Standard MIDI File, format 0 or 1: the MThd header, then one MidiTrack per MTrk chunk.
 */
public class MidiFile {
    private final List<MidiTrack> tracks = new ArrayList<>();

    public MidiFile(InputStream input) throws IOException {
        if (input == null) throw new IOException("no input");
        try (DataInputStream in = new DataInputStream(input)) {
            if (in.readInt() != 0x4D546864) throw new IOException("not a MIDI file");
            int headerLength = in.readInt();
            int format = in.readUnsignedShort();
            int trackCount = in.readUnsignedShort();
            if (format > 1) throw new IOException("MIDI format " + format + " is not read");
            // Format and track count take 4 of the header's bytes; this skips the rest, including
            // the division word.
            in.skipBytes(headerLength - 4);
            // Only MTrk chunks grow the list, so a file with fewer tracks than declared ends in an
            // EOFException from readInt.
            while (tracks.size() < trackCount) {
                int id = in.readInt();
                byte[] chunk = new byte[in.readInt()];
                in.readFully(chunk);
                if (id == 0x4D54726B) tracks.add(new MidiTrack(chunk));
            }
        }
    }

    public List<MidiTrack> getTracks() {
        return tracks;
    }
}
