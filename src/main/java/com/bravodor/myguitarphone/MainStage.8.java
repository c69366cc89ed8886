package com.bravodor.myguitarphone;

import android.opengl.GLSurfaceView;

/**
 * Touches are tracked in ten fixed slots; every touch_index_* field holds a slot index into touch,
 * or -1 when no slot owns that control.
 */
public class MainStage extends GLSurfaceView {
    static final int[] FRET_POS;
    static final int[] VIRTUAL_KEYBOARD_POS_1_0;
    static final int[] VIRTUAL_KEYBOARD_POS_Q_M;
    boolean popup_virtual_keyboard;
    static class STouch {
        float x0, y0;
        float x, y;
        float length_move;
        int time_out_moved;
        int time_out_pressed;
        int string_last;
        int touch_id;
    }
    /**
     * A slot is free when its touch_id is -9999.
     */
    STouch[] touch = new STouch[10];

    int chord_show_select = -1, chord_show_length;
    int[] chord_show = new int[17];
    float chord_show_x0, chord_show_cx;
    SPickShow[] pick_show = new SPickShow[13];

    int status = 0;

    float scale_width, scale_height, screen_width;
    float virtual_keyboard_y;
    float popup_x;
    float edit_view_x, edit_view_y, edit_view_zoom;
    float scroll_time_signature, scroll_time_signature_touch;
    float scroll_pick, scroll_pick_touch;
    float scroll_chord_element1, scroll_chord_element1_touch;
    float scroll_chord_element2, scroll_chord_element2_touch;
    float scroll_chord_element3, scroll_chord_element3_touch;

    boolean edit_chord_pattern = false;
    int top_status = 0;
    int instrument_select = 0;
    /**
     * Strings sit 64 units apart in 720-high layout units. Index 0 is lowest on screen, at 572.
     */
    float[] GUITAR_STRING_Y = {572.0f, 508.0f, 444.0f, 380.0f, 316.0f, 252.0f};
    float touch_string_volume;
    int touch_index_string = -1, touch_index_element1 = -1, touch_index_element2 = -1, touch_index_element3 = -1, touch_index_time_signature = -1, touch_index_pick = -1, touch_index_tempo_scroll = -1;
    int touch_index_song_scroll = -1, touch_index_song_edit_cursor = -1;
    int touch_index_edit[] = {-1, -1};
    int capo = 0, tempo = 100;
    /**
     * Milliseconds per grid step at the starting tempo: 60000 / 4 / 100 = 150.
     */
    float note_ms = 60000.0f / 4 / tempo;

    int pattern_index = 0;
    float pattern_time = 0.0f;
    int pick_show_select = -1;
    int pick_show_select_next = -1;
    int fret_pos = 0;

    int popup = 0; // 1 : tempo
    /**
     * Kept in 720-high layout units and multiplied by scale_height when hit-testing.
     */
    float popup_y720 = -540.0f;

    float song_time = 0.0f;
    boolean is_recording = false;

    SPopupSongEditMenu popup_song_edit_menu;
    SPopupFavorite popup_favorite;
    SPopupSelectEdit popup_select_edit;
    SPopupEditChord popup_edit_chord;
    SPopupEditPattern popup_edit_pattern;
    SPopupEditNote popup_edit_note;
    SPopupEditTimeSignatureTempo popup_edit_time_signature_tempo;

    // Takes a free touch slot (touch_id == -9999) and routes the press to the virtual keyboard,
    // a popup, the edit panels, the chord and pattern pickers, the guitar strings or the song timeline.
    void OnAllPressed(int id, float x, float y) {
        int i;
        for (i = 0; i < 10; i++) {
            if (touch[i].touch_id == -9999) {
                touch[i].touch_id = id;
                touch[i].x = x; touch[i].y = y;
                touch[i].x0 = x; touch[i].y0 = y;
                touch[i].length_move = 0.0f;
                touch[i].time_out_moved = 0;
                touch[i].time_out_pressed = 0;
                touch[i].string_last = -1;
                break;
            }
        }
        // All ten slots are busy, so the press is dropped. From here on, i is the slot just taken.
        if (i == 10) return;

        // While the keyboard is up it swallows every press, even one that hits no key. Tables hold
        // x,y pairs, and each key box is centred on its pair.
        if (popup_virtual_keyboard) {
            for (i = 0; i < 10; i++)
                if (PointInRect(x, y, (VIRTUAL_KEYBOARD_POS_1_0[i * 2] - 50) * scale_width, virtual_keyboard_y + (VIRTUAL_KEYBOARD_POS_1_0[i * 2 + 1] - 26) * scale_width, 100 * scale_width, 52 * scale_width))
                    SetVirtualKeyboardKeySelect(i);
            for (i = 0; i < 26; i++)
                if (PointInRect(x, y, (VIRTUAL_KEYBOARD_POS_Q_M[i * 2] - 50) * scale_width, virtual_keyboard_y + (VIRTUAL_KEYBOARD_POS_Q_M[i * 2 + 1] - 32) * scale_width, 100 * scale_width, 64 * scale_width))
                    SetVirtualKeyboardKeySelect(i + 10);
            if (PointInRect(x, y, 157 * scale_width, virtual_keyboard_y + 186 * scale_width, 100 * scale_width, 64 * scale_width))
                SetVirtualKeyboardKeySelect(39);
            if (PointInRect(x, y, 1006 * scale_width, virtual_keyboard_y + 186 * scale_width, 134 * scale_width, 64 * scale_width))
                SetVirtualKeyboardKeySelect(40);
            if (PointInRect(x, y, 190 * scale_width, virtual_keyboard_y + 250 * scale_width, 100 * scale_width, 64 * scale_width))
                SetVirtualKeyboardKeySelect(42);
            if (PointInRect(x, y, 290 * scale_width, virtual_keyboard_y + 250 * scale_width, 100 * scale_width, 64 * scale_width))
                SetVirtualKeyboardKeySelect(37);
            if (PointInRect(x, y, 390 * scale_width, virtual_keyboard_y + 250 * scale_width, 500 * scale_width, 64 * scale_width))
                SetVirtualKeyboardKeySelect(36);
            if (PointInRect(x, y, 890 * scale_width, virtual_keyboard_y + 250 * scale_width, 100 * scale_width, 64 * scale_width))
                SetVirtualKeyboardKeySelect(38);
            if (PointInRect(x, y, 990 * scale_width, virtual_keyboard_y + 250 * scale_width, 150 * scale_width, 64 * scale_width))
                SetVirtualKeyboardKeySelect(41);
            return;
        }

        // Popups 2 to 6 swallow presses. The tempo popup starts a drag only on the bar or on the
        // knob, whose left edge moves with tempo (tempo 100 puts it at 270..330).
        if (popup != 0) {
            float _popup_y720 = popup_y720 * scale_height;
            switch (popup) {
                case 1: {
                    if (PointInRect(x, y, popup_x + 210 * scale_height, _popup_y720 + 330 * scale_height, 200 * scale_height, 80 * scale_height) ||
                            PointInRect(x, y, popup_x + (170 + tempo) * scale_height, _popup_y720 + 330 * scale_height, 60 * scale_height, 80 * scale_height)) {
                        touch_index_tempo_scroll = i;
                        GetNewTempo(x);
                    }
                    return;
                }
                case 2: {
                    return;
                }
                case 3: {
                    return;
                }
                case 4: {
                    return;
                }
                case 5: {
                    return;
                }
                case 6: {
                    return;
                }
                default:
                    break;
            }
        }

        // Edit panels are checked in this order, and each returns even on a miss, so nothing under
        // an open panel sees the press.
        if (popup_edit_pattern.show) {
            float _x = popup_edit_pattern.x, _y = popup_edit_pattern.y;
            if (PointInRect(x, y, _x + 20 * scale_height, _y, 100 * scale_height, 240 * scale_height)) {
                scroll_time_signature_touch = scroll_time_signature;
                touch_index_time_signature = i;
            } else if (PointInRect(x, y, _x + 120 * scale_height, _y, 400 * scale_height, 240 * scale_height)) {
                scroll_pick_touch = scroll_pick;
                touch_index_pick = i;
            }
            return;
        }

        if (popup_edit_chord.show) {
            float _x = popup_edit_chord.x, _y = popup_edit_chord.y;
            if (PointInRect(x, y, _x + 140 * scale_height, _y, 150 * scale_height, 240 * scale_height)) {
                scroll_chord_element1_touch = scroll_chord_element1;
                touch_index_element1 = i;
            } else if (PointInRect(x, y, _x + 290 * scale_height, _y, 150 * scale_height, 240 * scale_height)) {
                scroll_chord_element2_touch = scroll_chord_element2;
                touch_index_element2 = i;
            } else if (PointInRect(x, y, _x + 440 * scale_height, _y, 150 * scale_height, 240 * scale_height)) {
                scroll_chord_element3_touch = scroll_chord_element3;
                touch_index_element3 = i;
            }
            return;
        }

        if (popup_edit_time_signature_tempo.show) {
            float _x = popup_edit_time_signature_tempo.x, _y = popup_edit_time_signature_tempo.y;
            if (PointInRect(x, y, _x + 20 * scale_height, _y, 100 * scale_height, 240 * scale_height)) {
                scroll_time_signature_touch = scroll_time_signature;
                touch_index_time_signature = i;
            } else if (PointInRect(x, y, _x + 335 * scale_height, _y + 80 * scale_height, 200 * scale_height, 80 * scale_height) ||
                    PointInRect(x, y, _x + (295 + tempo) * scale_height, _y + 80 * scale_height, 60 * scale_height, 80 * scale_height)) {
                touch_index_tempo_scroll = i;
                GetNewTempoSongEdit(x);
            }
            return;
        }

        if (popup_favorite.show || popup_edit_note.show || popup_select_edit.show || popup_song_edit_menu.show) return;

        switch (status) {
            case 0:
            case 1: {

                if (!edit_chord_pattern) {
                    if (instrument_select % 2 == 0) {
                        // Chord k is centred on chord_show_x0 + k*cx. With x0=150 and cx=100 the
                        // strip starts at 100, so x=260 gives chord 1. Zero entries are empty and
                        // fall through to the picks.
                        if (PointInRect(x, y, chord_show_x0 - chord_show_cx / 2, 120 * scale_height, chord_show_length * chord_show_cx, 480 * scale_height)) {
                            int chord = (int) ((x - (chord_show_x0 - chord_show_cx / 2)) / chord_show_cx);
                            if (chord >= 0 && chord < chord_show_length && chord_show[chord] != 0) {
                                // Tapping the selected chord again clears the selection.
                                if (chord_show_select != chord) {
                                    chord_show_select = chord;
                                    if (is_recording)
                                        RecordingNoteChordPattern(chord_show[chord] + 150);
                                } else
                                    chord_show_select = -1;
                                return;
                            }
                        }

                        // Only the first 12 pick slots are hit-tested. A pattern of -1 marks an
                        // empty slot.
                        for (int j = 0; j < 12; j++) {
                            if (pick_show[j].pattern != -1 && PointInRect(x, y, pick_show[j].x - 50 * scale_height, pick_show[j].y - 64 * scale_height, 100 * scale_height, 128 * scale_height)) {
                                // The tap queues the pattern. It starts at once, from step 0, only
                                // when none is playing. Tapping the queued one again unqueues it.
                                if (pick_show_select_next != j) {
                                    pick_show_select_next = j;
                                    if (pick_show_select == -1) {
                                        pattern_time = 0.0f;
                                        pattern_index = 0;
                                        pick_show_select = j;
                                        if (is_recording)
                                            RecordingNoteChordPattern(8000 + pick_show[j].time_signature * 100 + pick_show[j].pattern);
                                    }
                                } else
                                    pick_show_select_next = -1;
                                return;
                            }
                        }

                        int fret;
                        if (PointInRect(x, y, 0, (GUITAR_STRING_Y[5] - 32) * scale_height, screen_width, 384 * scale_height)) {
                            // Rows count up from the band top at 220 (layout units), and the
                            // string index is flipped. y=230 gives row 0, string 5; y=560 gives
                            // row 5, string 0. The range check catches truncation at the band's
                            // bottom edge.
                            int String = 5 - (int) ((y - (GUITAR_STRING_Y[5] - 32) * scale_height) / (64 * scale_height));
                            if (String >= 0 && String < 6) {
                                // With no chord selected, the open string (fret 0) is played.
                                fret = 0;
                                if (chord_show_select != -1) {
                                    int chord = chord_show[chord_show_select];
                                    // Chord code: the last three digits pick the chord and the
                                    // thousands digit (mod 4) picks the fingering. Each fingering
                                    // row holds a (flag, fret) pair per string, and a flag other
                                    // than 1 mutes that string.
                                    int chord_name = chord % 1000;
                                    if (chord_name > 0 && chord_name < Guitar.CHORD.length && Guitar.CHORD[chord_name].length != 0) {
                                        int chord_finger = (chord % 4000) / 1000;
                                        if (Guitar.CHORD[chord_name][chord_finger][String * 2] == 1) {
                                            fret = Guitar.CHORD[chord_name][chord_finger][String * 2 + 1];
                                        } else fret = -1;
                                    }
                                }
                                touch_string_volume = 1.0f;
                                if (fret != -1) {
                                    GuitarStringVibrating(0, String);
                                    playAudio(String, fret + capo, instrument_select, 0.8f);
                                    if (is_recording)
                                        RecordingNoteChordPattern(String * 25 + fret);
                                    touch[i].string_last = String;
                                }
                                // A muted string still claims the touch, so a drag from it keeps
                                // strumming.
                                touch_index_string = i;
                                return;
                            }
                        }
                    } else {
                        if (PointInRect(x, y, 0, (GUITAR_STRING_Y[5] - 32) * scale_height, screen_width, 384 * scale_height)) {
                            int String = 5 - (int) ((y - (GUITAR_STRING_Y[5] - 32) * scale_height) / (64 * scale_height));
                            if (String >= 0 && String < 6) {
                                // Here i is reused as the fret index. The slot index is no longer
                                // needed, because every path below returns.
                                for (i = 0; i < FRET_POS.length-1; i++) {
                                    // Fret edges are measured relative to FRET_POS[fret_pos], so
                                    // the neck scrolls with fret_pos. A press between frets is
                                    // still consumed.
                                    if ((FRET_POS[i] - FRET_POS[fret_pos]) * scale_width <= x && x <= (FRET_POS[i+1] - FRET_POS[fret_pos]) * scale_width) {
                                        GuitarStringVibrating(1, String);
                                        playAudio(String, i + capo, instrument_select, 0.8f);
                                        if (is_recording)
                                            RecordingNoteChordPattern(String * 25 + i);
                                        return;
                                    }
                                }
                                return;
                            }
                        }
                    }
                }

                if (top_status == 1) {
                    // When song_time is not zero, the first 64 units of the scrub bar are left out
                    // so the press is ignored.
                    if (song_time != 0 && PointInRect(x,y, 636 * scale_width, 0, 64 * scale_width, 69 * scale_width)) return;
                    if (PointInRect(x,y, 636 * scale_width, 0, 443* scale_width, 69 * scale_width)) {
                        touch_index_song_scroll = i;
                        GetNewSongTime(x);
                    } else if (PointInRect(x,y, 567 * scale_width, 0, 650 * scale_width, 69 * scale_width)) {

                    }
                }
                break;
            }
            case 2:
            case 3: {
                if (song_time != 0 && PointInRect(x,y, 636 * scale_width, 0, 64 * scale_width, 69 * scale_width)) return;
                if (PointInRect(x,y, 636 * scale_width, 0, 443* scale_width, 69 * scale_width)) {
                    touch_index_song_scroll = i;
                    GetNewSongTime(x);
                    return;
                } else if (PointInRect(x,y, 567 * scale_width, 0, 650 * scale_width, 69 * scale_width)) {
                    return;
                }
                // Layout is 48 steps per row, 20 units per step and 300 units per row. The 40-wide
                // cursor hit box is centred on the step. n=50 gives row 1, column 2: _y = 432 -
                // edit_view_y and _x = 180 - edit_view_x. The % keeps the fraction of a step.
                float n = song_time / note_ms;
                float _y = 80 + 52 + 300 * ((int) n / 48) - edit_view_y;
                float _x = 80 + 80 + 20 * (n % 48) - edit_view_x - 20;
                if (PointInRect(x, y, _x * edit_view_zoom * scale_width, _y * edit_view_zoom * scale_width, 40 * edit_view_zoom * scale_width, 300 * edit_view_zoom * scale_width)) {
                    touch_index_song_edit_cursor = i;
                    GetNewSongTimeByCursor(x, y);
                } else {
                    // The first free finger takes slot 0, and any later one overwrites slot 1.
                    if (touch_index_edit[0] == -1) touch_index_edit[0] = i;
                    else touch_index_edit[1] = i;
                    // Once two fingers are down, both origins are reset, so pinch and pan are
                    // measured from that moment.
                    if(touch_index_edit[1] != -1) {
                        for (int ii = 0; ii < 2; ii++) {
                            touch[touch_index_edit[ii]].x0 = touch[touch_index_edit[ii]].x;
                            touch[touch_index_edit[ii]].y0 = touch[touch_index_edit[ii]].y;
                        }
                    }
                }
                break;
            }
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10: {
                // Only a press that TouchTiles reports as handled returns early.
                if (TouchTiles(i)) return;
                break;
            }
        }
    }
}
