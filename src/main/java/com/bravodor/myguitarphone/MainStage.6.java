package com.bravodor.myguitarphone;
import android.content.Context;
import android.net.Uri;
import android.opengl.GLSurfaceView;

import androidx.documentfile.provider.DocumentFile;
import com.bravodor.myguitarphone.event.ChannelEvent;
import com.bravodor.myguitarphone.event.MidiEvent;
import com.bravodor.myguitarphone.event.NoteOn;
import com.bravodor.myguitarphone.event.ProgramChange;
import com.bravodor.myguitarphone.event.meta.Tempo;
import com.bravodor.myguitarphone.event.meta.TimeSignature;

import java.io.IOException;
import java.util.Random;

/**
 * A view container where OpenGL ES graphics can be drawn on screen.
 * This view can also be used to capture touch events, such as a user
 * interacting with drawn objects.
 */
public class MainStage extends GLSurfaceView {
    static final int SONG_LENGTH;
    static final int SONG_ALL_LENGTH;

    Random rand = new Random();

    boolean edit_chord_pattern = false;
    int top_status = 0;
    int instrument_select = 0;

    int chord_show_select = -1;
    int[] chord_show = new int[17];

    int capo = 0;
    int tempo = 100;
    float game_speed = 1.0f;
    SPickShow[] pick_show = new SPickShow[13];
    int pick_show_select = -1;
    int pick_show_select_next = -1;
    int pick_show_select_popup = -1;
    float pattern_time = 0;
    int pattern_index = 0;
    int popup = 0;
    int status = 0;

    int song_select = 0;
    int[] song_edit = new int[2000];
    int song_edit_length = 0;

    static class SSongEditLyric {
        String lyric;
        float width;
    }
    SSongEditLyric[] song_edit_lyric = new SSongEditLyric[1000];
    int song_edit_lyric_length = 0;

    SSongEditLyricSelect song_edit_lyric_select = new SSongEditLyricSelect();

    int[] song_midi = new int[2000];
    int song_midi_length = 0;
    String song_midi_name = "";
    int song_midi_tempo = 100;

    boolean is_recording = false;

    static class SPopupEditChord {
        float x;
        float y;
        boolean show = false;
        int song_time_source;
        int edit_chord;
        int[] chord_element1_view = new int[CHORD_ELEMENT1.length];
        int chord;
        int chord_element1;
        int chord_element2;
        int chord_element3;
        int chord_index;
        float arrow_x;
        float arrow_y;
        float arrow_angle;
    }
    SPopupEditChord popup_edit_chord;

    SPopupEditPattern popup_edit_pattern;

    SPopupEditNote popup_edit_note;

    SPopupEditTimeSignatureTempo popup_edit_time_signature_tempo;

    boolean popup_virtual_keyboard;
    int virtual_keyboard_key_select;
    int virtual_keyboard_key_select_time_out;

    /**
     * Parses a MIDI file into song_midi as (tick / 120, string * 25 + fret) pairs, followed by one
     * closing pair. If the file cannot be opened or parsed, the IOException is caught and the
     * previous song_midi content is kept, because song_midi_length is only reset after the
     * MidiFile is built.
     */
    public void OpenMidiFile(Uri uri) {
        try {
            MidiFile midiFile = new MidiFile(MainActivity.activity.getContentResolver().openInputStream(uri));
            song_midi_length = 0;
            // Time signature index: 2/2 = 0, 2/4 = 1, 3/4 = 2, 4/4 = 3, 6/8 = 4, 12/8 = 5. The
            // default is 4/4. Any other signature leaves the last recognised value in place.
            int time_signature_midi = 3;
            int tempo_total = 0;
            int tempo_total_num = 0;
            int guitar_channel = -1;
            for (MidiTrack track : midiFile.getTracks()) {
                for (MidiEvent event : track.getEvents()) {
                    if (event instanceof TimeSignature){
                        TimeSignature time_signature = (TimeSignature)event;
                        switch (time_signature.getNumerator()) {
                            case 2:
                                switch (time_signature.getRealDenominator()) {
                                    case 2:
                                        time_signature_midi = 0;
                                        break;
                                    case 4:
                                        time_signature_midi = 1;
                                        break;
                                }
                                break;
                            case 3:
                                if (time_signature.getRealDenominator() == 4)
                                    time_signature_midi = 2;
                                break;
                            case 4:
                                if (time_signature.getRealDenominator() == 4)
                                    time_signature_midi = 3;
                                break;
                            case 6:
                                if (time_signature.getRealDenominator() == 8)
                                    time_signature_midi = 4;
                                break;
                            case 12:
                                if (time_signature.getRealDenominator() == 8)
                                    time_signature_midi = 5;
                                break;
                        }
                    }
                    if (event instanceof Tempo) {
                        Tempo t = (Tempo) event;
                        // Only the first 100 Tempo events are averaged, which keeps tempo_total
                        // bounded.
                        if (tempo_total_num < 100) {
                            tempo_total_num++;
                            tempo_total += (int) t.getBpm();
                        }
                    }
                    if (event instanceof ProgramChange) {
                        // Any ProgramChange turns note capture on. A later event on channel 9 or
                        // 10 turns it off again, so capture depends on event order across tracks.
                        guitar_channel = 0;
                    }
                    // drum channels are skipped
                    if (event instanceof ChannelEvent) {
                        int channel = ((ChannelEvent) event).getChannel();
                        if (channel == 9 || channel == 10)
                            guitar_channel = -1;
                    }
                    if ((event instanceof NoteOn) && guitar_channel != -1) {
                        NoteOn note_event = (NoteOn) event;
                        // Only notes 40..88 (index 0..48) can be mapped to a string and fret.
                        // Zero-velocity NoteOn events act as note-off and are dropped.
                        int index = note_event.getNoteValue() - 40;
                        if (note_event.getVelocity() > 0 && index >= 0 && index <= 48) {
                            // The length grows by 2 and the capacity is even, so a pair is never
                            // split. Notes beyond capacity are dropped without notice.
                            if (song_midi_length < song_midi.length) {
                                // The tick is cast to int before dividing by 120, e.g. tick 960
                                // becomes 8.
                                song_midi[song_midi_length++] = (int) event.getTick() / 120;
                                // Fret range is 0..24, hence the factor 25. For example, string 2
                                // fret 3 encodes as 53.
                                song_midi[song_midi_length++] = Guitar.NOTE_TO_STRING[index] * 25 + Guitar.NOTE_TO_FRET[index];
                            }
                        }
                    }
                }
            }
            // sort the (tick, note) pairs by tick
            for (int i = 0; i < song_midi_length / 2 - 1; i++) {
                // Exchange sort on pair keys, O(n²). Notes with equal ticks may change their
                // relative order.
                for (int j = i + 1; j < song_midi_length / 2; j++) {
                    if (song_midi[j * 2] < song_midi[i * 2]) {
                        int old;
                        for (int k = 0; k < 2; k++) {
                            old = song_midi[i * 2 + k];
                            song_midi[i * 2 + k] = song_midi[j * 2 + k];
                            song_midi[j * 2 + k] = old;
                        }
                    }
                }
            }

            int bar = 1;
            // After sorting, the last pair holds the largest tick. The song is rounded up to the
            // end of the bar containing it. With a bar length of 16 and a last tick of 37, bar = 3
            // and the end is 48. An empty song gets exactly one bar.
            if (song_midi_length > 0) bar = song_midi[song_midi_length - 2] / Guitar.TIME_SIGNATURE_TO_BAR_LENGTH[time_signature_midi] + 1;
            // closing pair: end tick of the last bar and the time signature
            if (song_midi_length < song_midi.length) song_midi_length += 2;
            song_midi[song_midi_length - 2] = bar * Guitar.TIME_SIGNATURE_TO_BAR_LENGTH[time_signature_midi];
            song_midi[song_midi_length - 1] = time_signature_midi;
            if (tempo_total_num > 0) {
                tempo_total /= tempo_total_num;
                // Imported tempo is clamped to 40..200, while the tempo popup allows up to 240.
                if (tempo_total < 40) tempo_total = 40;
                else if (tempo_total > 200) tempo_total = 200;
                song_midi_tempo = tempo_total;
            }
            DocumentFile documentFile = DocumentFile.fromSingleUri(context, uri);
            if (documentFile != null) song_midi_name = documentFile.getName();
            else song_midi_name = "MIDI";
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    void SelectMidiFile() {
        // The song is stopped before the system picker opens; OpenMidiFile runs later with the
        // chosen Uri.
        TurnOffSong();
        MainActivity.SelectMidiFile();
    }

    boolean ReleasePopupEditChord(float x, float y) {
        if (PointInRect(x, y, popup_edit_chord.x, popup_edit_chord.y, 140.0f * scale_height, 160.0f * scale_height)) {
            // Values of 1000 and above share their base chord; % 1000 gives the Guitar.CHORD
            // index. Tapping cycles through that chord's voicings.
            int edit_chord_base = popup_edit_chord.chord % 1000;
            if (Guitar.CHORD[edit_chord_base].length > 1) {
                TurnOffPattern();
                popup_edit_chord.chord_index = (popup_edit_chord.chord_index + 1) % Guitar.CHORD[edit_chord_base].length;
                UpdateEditChord();
            }
            return true;
        } else if (PointInRect(x, y, popup_edit_chord.x, popup_edit_chord.y + 160.0f * scale_height, 140.0f * scale_height, 80.0f * scale_height)) {
            if (pick_show_select == -1) {
                pattern_time = 0;
                pattern_index = 0;
                pick_show_select_next = -1;
                // Preview slot 12 plays the last pattern of time signature group 6. Slot 16 of
                // chord_show is reserved for the chord being previewed.
                pick_show[12].time_signature = 6;
                pick_show[12].pattern = Guitar.PATTERN[6].length - 1;
                pick_show_select = 12;
                if (!edit_chord_pattern) {
                    chord_show[16] = popup_edit_chord.chord;
                    chord_show_select = 16;
                }
                return true;
            } else {
                TurnOffPattern();
                return true;
            }
        }
        else if (PointInRect(x, y, popup_edit_chord.x, popup_edit_chord.y, 640.0f * scale_height, 240.0f * scale_height)) return true;
        else return false;
    }

    boolean ReleasePopupEditPattern(float x, float y) {
        if (PointInRect(x, y, popup_edit_pattern.x + 520.0f * scale_height, popup_edit_pattern.y + 160.0f * scale_height, 140.0f * scale_height, 80.0f * scale_height)) {
            if (pick_show_select == -1) {
                pattern_time = 0;
                pattern_index = 0;
                if (edit_chord_pattern) {
                    if (pick_show[pick_show_select_popup].pattern != -1)
                        pick_show_select_next = pick_show_select = pick_show_select_popup;
                } else {
                    if (popup_edit_pattern.pattern != -1) {
                        pick_show[12].time_signature = popup_edit_pattern.time_signature;
                        pick_show[12].pattern = popup_edit_pattern.pattern;
                        pick_show_select_next = 12;
                        pick_show_select = 12;
                    }
                }
            } else TurnOffPattern();
            return true;
        }
        else if (!edit_chord_pattern && PointInRect(x, y, popup_edit_pattern.x + 520.0f * scale_height, popup_edit_pattern.y, 140.0f * scale_height, 160.0f * scale_height)) {
            TurnOffPattern();
            popup_edit_pattern.replace_all = !popup_edit_pattern.replace_all;
            // Pattern cells are stored as 8000 + time_signature * 100 + pattern, e.g. 3 and 5 give
            // 8305. -1 means no pattern.
            int new_pattern = popup_edit_pattern.time_signature * 100 + popup_edit_pattern.pattern + 8000;
            if (popup_edit_pattern.pattern == -1) new_pattern = -1;
            // With replace_all on, every linked cell gets the new pattern. With it off, the other
            // cells go back to the source pattern and only edit_pattern keeps the new one.
            // Toggling back and forth therefore restores the original cells.
            if (popup_edit_pattern.replace_all) {
                for (int i = 0; i < popup_edit_pattern.edit_multi_pattern_length; i++)
                    song_edit[popup_edit_pattern.edit_multi_pattern[i] * 2 + 1] = new_pattern;
            } else {
                int old_pattern = popup_edit_pattern.time_signature_source * 100 + popup_edit_pattern.pattern_source + 8000;
                if (popup_edit_pattern.pattern_source == -1) old_pattern = -1;
                for (int i = 0; i < popup_edit_pattern.edit_multi_pattern_length; i++) {
                    if (popup_edit_pattern.edit_multi_pattern[i] != popup_edit_pattern.edit_pattern)
                        song_edit[popup_edit_pattern.edit_multi_pattern[i] * 2 + 1] = old_pattern;
                    else
                        song_edit[popup_edit_pattern.edit_multi_pattern[i] * 2 + 1] = new_pattern;
                }
            }
            return true;
        }
        else if (PointInRect(x, y, popup_edit_pattern.x, popup_edit_pattern.y, 640.0f * scale_height, 240.0f * scale_height))
            return true;
        else return false;
    }

    boolean ReleasePopupEditNote(float x, float y) {
        if (PointInRect(x, y, popup_edit_note.x, popup_edit_note.y + 160.0f * scale_height, 140.0f * scale_height, 80.0f * scale_height)) {
            // The preview plays only for a real note; capo shifts the sounding fret, not the
            // stored one.
            if (popup_edit_note.string >= 0 && popup_edit_note.string < 6 && popup_edit_note.fret >= 0 && popup_edit_note.fret < 25)
                playAudio(popup_edit_note.string, popup_edit_note.fret + capo, instrument_select, 1.0f);
            return true;
        }
        else if (PointInRect(x, y, popup_edit_note.x + 200.0f * scale_height, popup_edit_note.y + 85.0f * scale_height, 70.0f * scale_height, 70.0f * scale_height)) {
            int fret = popup_edit_note.fret;
            // Fret cycles within -1..24, where -1 means no note. Going down from 0 gives -1, and
            // going down from -1 wraps to 24.
            if (fret >= 0) fret--;
            else fret = 24;
            popup_edit_note.fret = fret;
            if (fret >= 0)
                song_edit[popup_edit_note.edit_note * 2 + 1] = popup_edit_note.string * 25 + fret;
            else
                song_edit[popup_edit_note.edit_note * 2 + 1] = -1;
            edit_ask_save = true;
            return true;
        }
        else if (PointInRect(x, y, popup_edit_note.x + 370.0f * scale_height, popup_edit_note.y + 85.0f * scale_height, 70.0f * scale_height, 70.0f * scale_height)) {
            int fret = popup_edit_note.fret;
            if (fret < 24) fret++;
            else fret = -1;
            popup_edit_note.fret = fret;
            if (fret >= 0)
                song_edit[popup_edit_note.edit_note * 2 + 1] = popup_edit_note.string * 25 + fret;
            else
                song_edit[popup_edit_note.edit_note * 2 + 1] = -1;
            edit_ask_save = true;
            return true;
        }
        else if (PointInRect(x, y, popup_edit_note.x + 285.0f * scale_height, popup_edit_note.y + 21.0f * scale_height, 70.0f * scale_height, 70.0f * scale_height)) {
            int string = popup_edit_note.string;
            // A string can only be changed while a fret is set. Each string step moves the popup
            // by 20 zoomed units, and the 5 <-> 0 wrap moves it by 100, which is five steps.
            if (popup_edit_note.fret >= 0) {
                if (string >= 5) {
                    string = 0;
                    popup_edit_note.arrow_y += edit_view_zoom * 100.0f * scale_width;
                    popup_edit_note.y += edit_view_zoom * 100.0f * scale_width;
                }
                else {
                    string++;
                    popup_edit_note.arrow_y -= edit_view_zoom * 20.0f * scale_width;
                    popup_edit_note.y -= edit_view_zoom * 20.0f * scale_width;
                }
                popup_edit_note.string = string;
                song_edit[popup_edit_note.edit_note * 2 + 1] = string * 25 + popup_edit_note.fret;
                edit_ask_save = true;
            }
            return true;
        }
        else if (PointInRect(x, y, popup_edit_note.x + 285.0f * scale_height, popup_edit_note.y + 149.0f * scale_height, 70.0f * scale_height, 70.0f * scale_height)) {
            int string = popup_edit_note.string;
            if (popup_edit_note.fret >= 0) {
                if (string <= 0) {
                    string = 5;
                    popup_edit_note.arrow_y -= edit_view_zoom * 100.0f * scale_width;
                    popup_edit_note.y -= edit_view_zoom * 100.0f * scale_width;
                }
                else {
                    string--;
                    popup_edit_note.arrow_y += edit_view_zoom * 20.0f * scale_width;
                    popup_edit_note.y += edit_view_zoom * 20.0f * scale_width;
                }
                popup_edit_note.string = string;
                song_edit[popup_edit_note.edit_note * 2 + 1] = string * 25 + popup_edit_note.fret;
                edit_ask_save = true;
            }
            return true;
        }
        else if (PointInRect(x, y, popup_edit_note.x, popup_edit_note.y, 640.0f * scale_height, 240.0f * scale_height))
            return true;
        else return false;
    }

    boolean ReleasePopupEditTimeSignatureTempo(float x, float y) {
        if (PointInRect(x, y, popup_edit_time_signature_tempo.x + 265.0f * scale_height, popup_edit_time_signature_tempo.y + 85.0f * scale_height, 70.0f * scale_height, 70.0f * scale_height)) {
            // Tempo stays within 40..240. RefreshNoteQuarter must follow every change.
            if (tempo > 40) {
                tempo--;
                RefreshNoteQuarter();
                edit_ask_save = true;
            }
            return true;
        }
        else if (PointInRect(x, y, popup_edit_time_signature_tempo.x + 535.0f * scale_height, popup_edit_time_signature_tempo.y + 85.0f * scale_height, 70.0f * scale_height, 70.0f * scale_height)) {
            if (tempo < 240) {
                tempo++;
                RefreshNoteQuarter();
                edit_ask_save = true;
            }
            return true;
        }
        else if (PointInRect(x, y, popup_edit_time_signature_tempo.x, popup_edit_time_signature_tempo.y, 640.0f * scale_height, 240.0f * scale_height))
            return true;
        else return false;
    }

    void SetSelectSong(int song) {
        song_select = song;
        SetSongTime(0);
    }

    void SetVirtualKeyboardKeySelect(int key) {
        virtual_keyboard_key_select = key;
        // Picking a key restarts its highlight timeout.
        virtual_keyboard_key_select_time_out = 0;
    }

    void TurnOffVirtualKeyboard() {
        if (popup_virtual_keyboard) {
            popup_virtual_keyboard = false;
            if (song_edit_lyric_select.index != -1) {
                // An empty lyric is deleted when the keyboard closes. Later lyrics shift down one
                // slot, so song_edit references must be renumbered to match.
                if (song_edit_lyric[song_edit_lyric_select.index].lyric.length() == 0) {
                    for (int i = song_edit_lyric_select.index; i < song_edit_lyric_length - 1; i++)
                        song_edit_lyric[i].lyric = song_edit_lyric[i + 1].lyric;
                    if (song_edit_lyric_length > 0) song_edit_lyric_length--;
                    // lyric references are stored as 10000 + lyric index
                    for (int i = 0; i < song_edit_length / 2; i++) {
                        if (song_edit[i * 2 + 1] >= 10000) {
                            int song_edit_lyric_index = song_edit[i * 2 + 1] - 10000;
                            // References above the deleted index drop by one, and references to it
                            // become -1. Deleting lyric 2 turns 10003 into 10002 and 10002 into
                            // -1.
                            if (song_edit_lyric_index > song_edit_lyric_select.index)
                                song_edit[i * 2 + 1]--;
                            else if (song_edit_lyric_index == song_edit_lyric_select.index)
                                song_edit[i * 2 + 1] = -1;
                        }
                    }
                    SongEditCorrection();
                }
                song_edit_lyric_select.index = -1;
            }
            UpdateAdViewShowHide();
        }
    }



    static String[] save_yellow_star_recording;
    int count_star_yellow;
    boolean edit_ask_save;
    int song_time_index_get_star;
    int[] song_star;
    int[][] song_star_yellow;
    int timer_count_star_yellow;
    boolean game_can_continue;
    float scale_height;
    float scale_width;
    float edit_view_zoom;
    boolean tiles_first_show;
    int tiles_end;
    int tiles_touch;
    int tiles_x_previous;
    STiles tiles_first;

    void SetStatus(int new_status) {
        switch (new_status) {
            // Without a loaded rewarded ad, continuing is not offered.
            case 7:
            case 10:
                if (MainActivity.mRewardedAd == null) game_can_continue = false;
                timer_count_star_yellow = 0;
                count_star_yellow = 0;
                popup = 6;
                UpdateAdViewShowHide();
                break;
            case 5:
                top_status = 0;
                break;
            case 4:
                // An empty song is not started, and status stays unchanged.
                if (SongLength(song_select) == 0) {
                    return;
                } else {
                    if (is_recording) StopRecording();
                    // -1 marks a star count not yet computed; it is filled in on first play.
                    if (song_star[song_select] == -1)
                        song_star[song_select] = SongStar(song_select);
                    song_time_index_get_star = 100;
                    SetChordPatternShowOfSong(song_select);
                    SetSelectSong(song_select);
                    tempo = SongTempo(song_select);
                    RefreshNoteQuarter();
                    game_speed = 1.0f;
                    // This must come after SetSelectSong, which resets the time to 0. The negative
                    // time gives a lead-in before the first note.
                    SetSongTime(-2000);
                    tiles_x_previous = -1;
                    tiles_touch = -1;
                    tiles_end = -1;
                    tiles_first.x = rand.nextInt(2);
                    tiles_first.color = 0;
                    tiles_first_show = true;
                    game_can_continue = true;
                    RandomBackColor();
                    if (MainActivity.mRewardedAd == null) MainActivity.loadRewarded();
                }
                break;
            case 6:
                TurnOffPattern();
                stopPlayAudio(9999, 0, 0);
                playAudio(0, 0, instrument_select, 1.0f);
                break;
        }
        if (new_status < 4) {
            // Status values below 4 always reset the background colour.
            SetBackColor(0);
        }
        status = new_status;
    }

    void SaveRecordingYellowStar() {
        // Writes one string per column i, with one space-separated value per song from SONG_LENGTH
        // up to SONG_ALL_LENGTH - 1, e.g. "3 0 5 ".
        for (int i = 0; i < 2; i++) {
            String temp = "";
            for (int j = SONG_LENGTH; j < MainStage.SONG_ALL_LENGTH; j++)
                temp += String.format("%d ", song_star_yellow[j][i]);
            SaveValueString(save_yellow_star_recording[i], temp);
        }
    }

    Context context;
}
