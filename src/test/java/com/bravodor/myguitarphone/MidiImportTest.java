/*
 * Builds a small format 1 MIDI file in memory and feeds it through the Midi tab and the document
 * picker. It then checks the parsed entry, its tempo and name, and that playing it sets a string
 * vibrating. RulesTest reuses midiFile for its unreadable-file case.
 */
package com.bravodor.myguitarphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MidiImportTest {
    static byte[] track(int... bytes) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A chunk header is 'MTrk' and a four-byte big-endian length; only the low two bytes are
        // filled, so a body must stay under 65536 bytes.
        out.writeBytes(new byte[]{'M', 'T', 'r', 'k', 0, 0, (byte) (bytes.length >> 8), (byte) bytes.length});
        for (int b : bytes) out.write(b);
        return out.toByteArray();
    }

    /** A format 1 file: tempo 120 and 3/4; a guitar on channel 0 (running status, a sysex); drums on 9. */
    static File midiFile() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 1, 0, 3, 0x01, (byte) 0xE0});
        // Header: length 6, format 1, three tracks, 0x01E0 = 480 ticks per quarter. The tempo
        // event holds 0x07A120 = 500000 µs per quarter, so 60000000 / 500000 = 120 bpm.
        out.writeBytes(track(0, 0xFF, 0x51, 3, 0x07, 0xA1, 0x20, 0, 0xFF, 0x58, 4, 3, 2, 24, 8, 0, 0xFF, 0x03, 1, 'G', 0, 0xFF, 0x2F, 0));
        // Delta 0x83 0x60 is 3 * 128 + 96 = 480 ticks, one quarter. The bytes 64 100 reuse the
        // 0x90 status. The final note-on with velocity 0 ends G4 at tick 1440.
        out.writeBytes(track(0, 0xC0, 25, 0, 0xF0, 2, 0x7E, 0xF7, 0, 0x90, 60, 100, 0x83, 0x60, 64, 100, 0, 0x80, 60, 0,
                0x83, 0x60, 0x90, 67, 90, 0, 0xB0, 7, 100, 0, 0xE0, 0, 64, 0x83, 0x60, 0x90, 67, 0, 0, 0xFF, 0x2F, 0));
        // 0x99 is a note-on on channel 9, and 0x81 0x70 = 240 ticks, an eighth, passes before 0x89
        // releases it.
        out.writeBytes(track(0, 0x99, 36, 100, 0x81, 0x70, 0x89, 36, 0, 0, 0xFF, 0x2F, 0));
        File file = File.createTempFile("song", ".mid");
        Files.write(file.toPath(), out.toByteArray());
        return file;
    }

    /** Midi tab, "Select midi file...", the picker, the parsed Midi entry, and it plays. */
    @Test
    public void pickedMidiFileBecomesTheMidiEntryAndPlays() throws Exception {
        File file = midiFile();
        Phone phone = SongListTest.openList();
        MainStage stage = phone.stage;
        phone.tap(1030, 518);
        assertEquals(MainStage.SONG_LIST_TAB_MIDI, stage.song_list_tab);
        phone.tap(640, 250);
        assertTrue(phone.noticed.contains("started: android.intent.action.OPEN_DOCUMENT audio/midi"));
        phone.pick(file);
        // The expected times 0, 4, 8 and 12 match ticks 0, 480, 960 and 1440 at four steps per
        // quarter.
        assertEquals("[0, 101, 4, 125, 8, 128, 12, 2]", Arrays.toString(Arrays.copyOf(stage.song_midi, stage.song_midi_length)));
        assertEquals(120, stage.song_midi_tempo);
        assertEquals(file.getName(), stage.song_midi_name);

        phone.frames(100);
        phone.tap(500, 108);
        assertEquals(MainStage.SONG_MIDI, stage.song_select);
        assertEquals(MainStage.STATUS_PLAYING, stage.status);
        // C4, the first note, sounds on string 4 at once.
        phone.frames(200);
        assertTrue(stage.guitar_string[1][4].vibrating > 1);
    }
}
