/*
 * Calls MainStage's methods directly on a launched app, with a fresh app per test from the @Before
 * method. Songs are int arrays of (time, value) pairs, as the first tests build them by hand.
 * Later tests round-trip a recording through storage, correct chord elements and search the list.
 * The last ones feed bad MIDI files and look up songs out of range.
 */
package com.bravodor.myguitarphone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.net.Uri;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules that the jobs rest on, each group through MainStage's own methods. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    Phone phone;
    MainStage stage;

    @Before
    public void start() throws Exception {
        phone = Phone.start();
        stage = phone.stage;
    }

    @Test
    public void songEditCorrectionDropsEmptySlotsAndKeepsOrder() {
        // Pairs (0, -1) and (4, -1) go, while (2, 126), (4, 10000) and (8, 3) stay in order, so 10
        // entries become 6.
        int[] edit = {0, -1, 2, 126, 4, -1, 4, 10000, 8, 3};
        // song_edit_length marks how many entries count; the correction is expected to shorten it
        // from 10 to 6.
        System.arraycopy(edit, 0, stage.song_edit, 0, edit.length);
        stage.song_edit_length = edit.length;
        stage.SongEditCorrection();
        assertEquals("[2, 126, 4, 10000, 8, 3]", Arrays.toString(Arrays.copyOf(stage.song_edit, stage.song_edit_length)));
    }

    @Test
    public void chordAndPatternBarFollowsTheSong() {
        // Seven distinct chords (one repeated) widen the bar from 6 to 7; two distinct patterns fill two pads.
        stage.song_recording[0] = new int[]{0, 8310, 0, 414, 4, 230, 8, 414, 8, 550, 12, 862, 16, 8101, 16, 222, 20, 734, 24, 8310, 24, 416, 32, 3};
        stage.SetChordPatternShowOfSong(MainStage.SONG_LENGTH);
        assertEquals(7, stage.chord_show_length);
        assertEquals("[264, 80, 400, 712, 72, 584, 266]", Arrays.toString(Arrays.copyOf(stage.chord_show, 7)));
        assertEquals(3, stage.pick_show[0].time_signature);
        assertEquals(10, stage.pick_show[0].pattern);
        assertEquals(1, stage.pick_show[1].time_signature);
        assertEquals(1, stage.pick_show[1].pattern);
        assertEquals(-1, stage.pick_show[2].pattern);
        assertEquals(0, stage.chord_show_select);

        // A song without chords clears the bar and selects nothing.
        stage.song_recording[0] = new int[]{0, 125, 16, 3};
        stage.SetChordPatternShowOfSong(MainStage.SONG_LENGTH);
        assertEquals(0, stage.chord_show[0]);
        assertEquals(-1, stage.chord_show_select);
        assertEquals(-1, stage.pick_show[0].pattern);
    }

    @Test
    public void recordingRoundTripKeepsNotesLyricsTempoAndName() {
        stage.song_recording[1] = new int[]{0, 10000, 4, 125, 8, 10001, 16, 3};
        stage.song_recording_lyric[1][0] = "la la";
        stage.song_recording_lyric[1][1] = "end";
        stage.song_recording_lyric_length[1] = 2;
        stage.song_recording_tempo[1] = 90;
        stage.song_name_recording_rename[1] = "Mine";
        stage.SaveRecoredingSong(1);
        // Writes tempo 500 straight to storage under the key built from
        // Guitar.SONG_NAME_RECORDING[4], above the 240 ceiling; the test expects slot 2 to load as
        // 240.
        stage.SaveValueInt("tempo" + Guitar.SONG_NAME_RECORDING[4], 500);
        // With slot 1 cleared, the checks below can pass only if LoadRecordingSong refills it from
        // storage.
        stage.song_recording[1] = null;

        stage.LoadRecordingSong();
        assertArrayEquals(new int[]{0, 10000, 4, 125, 8, 10001, 16, 3}, stage.song_recording[1]);
        assertEquals("la la", stage.song_recording_lyric[1][0]);
        assertEquals("end", stage.song_recording_lyric[1][1]);
        assertEquals(90, stage.song_recording_tempo[1]);
        // Song index SONG_LENGTH + 1 is expected to name recording slot 1, the one renamed to
        // Mine.
        assertEquals("Mine", stage.SongName(MainStage.SONG_LENGTH + 1));
        // An unsaved slot is the empty song, at tempo 100; a saved tempo is held to 40..240.
        assertArrayEquals(new int[]{0, 3}, stage.song_recording[3]);
        assertEquals(100, stage.song_recording_tempo[3]);
        assertEquals(240, stage.song_recording_tempo[2]);
    }

    @Test
    public void elementCorrectionMovesToAnOfferedChord() {
        // A Dim is not offered: the type falls back to the nearest lower one, Min.
        stage.popup_edit_chord.chord_element1 = 1;
        stage.popup_edit_chord.chord_element2 = 3;
        // The argument picks the element to correct: 2 the type and 3 the extension, as the checks
        // below show.
        stage.ElementCorrection(2);
        assertEquals(2, stage.popup_edit_chord.chord_element2);
        // Min 6 is not offered: the extension falls back to none, and the chord is rebuilt (Am).
        stage.popup_edit_chord.chord_element3 = 1;
        // With chord_index 1 the rebuilt chord is expected to be 80, the value StartTest reads as
        // Am at the head of the default bar.
        stage.popup_edit_chord.chord_index = 1;
        stage.ElementCorrection(3);
        assertEquals(0, stage.popup_edit_chord.chord_element3);
        assertEquals(80, stage.popup_edit_chord.chord);
        // With nothing offered below, the search goes up: type None becomes Maj.
        stage.popup_edit_chord.chord_element2 = 0;
        stage.ElementCorrection(2);
        assertEquals(1, stage.popup_edit_chord.chord_element2);
    }

    @Test
    public void searchFiltersByLowerCaseSubstringAndResetsThePage() {
        stage.popup = MainStage.POPUP_SONG_LIST;
        // A nonzero page makes the reset to page 0 visible.
        stage.song_page_abc = 2;
        stage.virtual_keyboard_text = "JINGLE";
        stage.UpdateSearchSong();
        assertEquals(1, stage.song_abc_length);
        // Index 6 is the one song whose lower-cased name holds jingle.
        assertEquals(6, stage.song_abc[0]);
        assertEquals(0, stage.song_page_abc);
        stage.virtual_keyboard_text = "recording 1";
        stage.UpdateSearchSong();
        // Recording 1 and Recording 10.
        assertEquals(2, stage.song_abc_length);
        // Empty text matches every song, all SONG_ALL_LENGTH of them.
        stage.virtual_keyboard_text = "";
        stage.UpdateSearchSong();
        assertEquals(MainStage.SONG_ALL_LENGTH, stage.song_abc_length);
    }

    @Test
    public void unreadableMidiFileKeepsTheMidiEntry() throws Exception {
        // A good file goes in first, so there is a Midi entry that the bad files must leave alone.
        stage.OpenMidiFile(Uri.fromFile(MidiImportTest.midiFile()));
        int[] before = Arrays.copyOf(stage.song_midi, stage.song_midi_length);
        File text = File.createTempFile("notes", ".mid");
        Files.writeString(text.toPath(), "not a midi file");
        stage.OpenMidiFile(Uri.fromFile(text));
        // 40 bytes keep the 14-byte header and the first track's 8-byte chunk header, but only 18
        // of its 24 declared body bytes. The cut falls inside the track-name event, before its
        // length byte.
        byte[] cut = Arrays.copyOf(Files.readAllBytes(MidiImportTest.midiFile().toPath()), 40);
        Files.write(text.toPath(), cut);
        stage.OpenMidiFile(Uri.fromFile(text));
        assertArrayEquals(before, Arrays.copyOf(stage.song_midi, stage.song_midi_length));
    }

    @Test
    public void nativeSongsAnswerZeroOutOfRange() {
        assertEquals(8310, stage.songData(0, 1));
        assertEquals(10000, stage.songData(0, 7));
        assertEquals("Twinkle", stage.songLyric(0));
        // An index below 0 or at the length, song SONG_LENGTH (the first past the built-ins) and
        // song -1 all answer 0, and an unknown lyric answers the empty string.
        assertEquals(0, stage.songData(0, -1));
        assertEquals(0, stage.songData(0, stage.songLength(0)));
        assertEquals(0, stage.songData(MainStage.SONG_LENGTH, 0));
        assertEquals(0, stage.songLength(-1));
        assertEquals("", stage.songLyric(1000));
        // Every built-in song ends on (end time, time signature).
        for (int song = 0; song < MainStage.SONG_LENGTH; song++)
            assertEquals(song == 4 ? 4 : song == 7 ? 2 : 3, stage.songData(song, stage.songLength(song) - 1));
    }
}
