package com.bravodor.myguitarphone;

import android.graphics.PointF;
import android.opengl.GLSurfaceView;
import java.nio.FloatBuffer;
import javax.microedition.khronos.opengles.GL10;

public class MainStage extends GLSurfaceView {
    static final int SONG_LENGTH;
    static final int SONG_ALL_LENGTH;
    static final int SONG_EDIT;
    static String[][] CHORD_ELEMENT1;
    static final int[] FRET_POS;
    /**
     * This array has one entry fewer than FRET_POS. It is indexed by fret number at 188 and 203.
     */
    int[] FRET_O_POS = new int[FRET_POS.length - 1];
    int fret_pos = 0;
    static String[] TIME_SIGNATURE1;
    static String[] TIME_SIGNATURE2;
    float screen_width, screen_height;
    float scale_width, scale_height;
    float virtual_keyboard_y0;
    int top_status = 0;
    boolean edit_chord_pattern = false;
    int instrument_select = 0;
    int[] speaker = {0, 0};
    private final FloatBuffer vertexBuffer;
    Texture[] img_dot_color = new Texture[9];
    Texture img_popup_arrow = new Texture();
    Texture img_icon_rec = new Texture();
    Texture img_note = new Texture();
    Texture img_button_bar_back = new Texture();
    Texture img_icon_play = new Texture();
    Texture img_icon_stop = new Texture();
    Texture img_icon_pause = new Texture();
    Texture img_icon_3dot = new Texture();
    Texture[] img_guitar_body = new Texture[5];
    Texture img_guitar_hole = new Texture();
    Texture[] img_guitar_neck = new Texture[3];
    Texture img_guitar_nut = new Texture();
    Texture img_guitar_fret = new Texture();
    Texture img_guitar_fret_o = new Texture();
    Texture img_guitar_note_o = new Texture();
    Texture[] img_button_chord_note = new Texture[2];
    Texture[] img_button_speaker = new Texture[2];
    Texture[] img_chord_back = new Texture[5];
    Texture[] img_pick_back = new Texture[11];
    Texture[] img_time_signature = new Texture[IMG_TIME_SIGNATURE_LENGTH];
    Texture[] img_number1_4 = new Texture[4];
    Texture img_fret_right = new Texture();
    PointF guitar_hole = new PointF();
    SGuitarString[][] guitar_string = new SGuitarString[2][];
    int chord_show_select = -1;
    int chord_show_length;
    int[] chord_show = new int[17];
    float chord_show_x0, chord_show_cx;
    float edit_view_x = 0, edit_view_y = 0;
    float edit_view_x_target = -1, edit_view_y_target = -1;
    float edit_view_x_target_v, edit_view_y_target_v;
    int tempo = 100;
    /**
     * This is integer division, computed once at field initialisation. Tempo 100 gives 60000/100/4
     * = 150 ms per sixteenth, while tempo 70 gives 857/4 = 214, not 214.3.
     */
    float note_ms = 60000 / tempo / 4;
    SNotePlay[] note_play;
    int note_play_length;
    float pick_size = 1;
    int status = 0;
    int song_select = 0;
    float song_time = 0;
    /**
     * This holds up to 999 event pairs plus the trailer pair.
     */
    int[] song_edit = new int[2000];
    int song_edit_length = 0;
    float edit_view_zoom;
    static class SSongEditLyric {
        String lyric;
        float width;
    }
    SSongEditLyric[] song_edit_lyric = new SSongEditLyric[1000];
    SSongEditLyricSelect song_edit_lyric_select = new SSongEditLyricSelect();
    boolean popup_virtual_keyboard;
    float[] back_color;
    int timer_cursor;
    boolean is_recording = false;
    SPopupSongEditMenu popup_song_edit_menu;
    SPopupSelectEdit popup_select_edit;
    SPopupEditChord popup_edit_chord;
    SPopupEditPattern popup_edit_pattern;
    SPopupEditNote popup_edit_note;
    SPopupEditTimeSignatureTempo popup_edit_time_signature_tempo;
    int metronome_time_max_source;
    int recoreding_time_source;

    private final class MyRenderer implements Renderer {

        public void onDrawFrame(GL10 gl) {
            // State advances before drawing, so each frame shows the current tick.
            onTick();
            gl.glClearColor(back_color[0], back_color[1], back_color[2], 1);
            gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
            gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
            // Status 0/1 shows the instrument, 2/3 the song editor and 4..10 the game. Status 1
            // also marks played notes, and status 3 means the song is playing.
            switch (status) {
                case 0:
                case 1:
                    // The selection is read once, so the whole frame highlights one chord even if
                    // it changes mid-frame.
                    int _chord_show_select = chord_show_select;
                    switch (instrument_select) {
                        case 0:
                        case 1:
                            DrawImage(gl, img_guitar_body[0], 0, 0);
                            DrawImage(gl, img_guitar_body[0], 0, screen_height - img_guitar_body[0].height);
                            DrawImageCenter(gl, img_guitar_hole, guitar_hole.x, guitar_hole.y);
                            DrawImageCenter(gl, img_guitar_neck[0], screen_width / 2, 412 * scale_height);
                            break;
                        case 2:
                        case 3:
                            DrawImage(gl, img_guitar_body[1], 0, 0, 180);
                            DrawImage(gl, img_guitar_body[1], 0, screen_height - img_guitar_body[1].height, 180);
                            DrawImageCenter(gl, img_guitar_hole, guitar_hole.x, guitar_hole.y);
                            DrawImageCenter(gl, img_guitar_neck[0], screen_width / 2, 412 * scale_height, 180);
                            break;
                        case 4:
                        case 5:
                            DrawImage(gl, img_guitar_body[2], 0, 0);
                            DrawImage(gl, img_guitar_body[2], 0, screen_height - img_guitar_body[2].height);
                            DrawImageCenter(gl, img_guitar_neck[1], screen_width / 2, 412 * scale_height);
                            break;
                        case 6:
                        case 7:
                            DrawImage(gl, img_guitar_body[3], 0, 0);
                            DrawImage(gl, img_guitar_body[3], 0, screen_height - img_guitar_body[3].height);
                            DrawImageCenter(gl, img_guitar_neck[1], screen_width / 2, 412 * scale_height, 180);
                            break;
                        case 8:
                        case 9:
                            DrawImage(gl, img_guitar_body[4], 0, 0);
                            DrawImage(gl, img_guitar_body[4], 0, screen_height - img_guitar_body[4].height);
                            DrawImageCenter(gl, img_guitar_neck[2], screen_width / 2, 412 * scale_height);
                            break;
                    }
                    DrawTop(gl);
                    // Odd instrument_select values are note mode and even values chord mode. The
                    // same parity picks the mode button and the speaker state.
                    if (instrument_select % 2 == 1) {
                        DrawImageCenter(gl, img_fret_right, 82 * scale_width, 680 * scale_height, 180);
                        DrawImageCenter(gl, img_fret_right, 152 * scale_width, 680 * scale_height);
                    }
                    DrawImageCenter(gl, img_button_chord_note[instrument_select % 2], 1180 * scale_width, 680 * scale_height);
                    if (top_status == 1) {
                        DrawImageCenter(gl, img_button_speaker[speaker[instrument_select % 2]], 1064 * scale_width, 680 * scale_height);
                    }
                    int x, y, a, b, c;
                    if (edit_chord_pattern) {
                        for (x = 0; x < chord_show_length; ++x) {
                            // A chord code packs three fields. code/4000 selects the
                            // CHORD_ELEMENT1 column, and (code%1000)/64 is the row, where 0 means
                            // an empty slot. The low six bits index CHORD_ELEMENT23. For example,
                            // 4137 gives b = 1, a = 2 and y*8+c = 9.
                            c = chord_show[x] % 1000;
                            b = chord_show[x] / 4000;
                            a = c / 64;
                            y = c % 64 / 8;
                            c = c % 8;
                            if (a != 0) {
                                DrawImageCenter(gl, img_chord_back[0], chord_show_x0 + x * chord_show_cx, 379 * scale_height, chord_show_cx * 0.8f, img_chord_back[0].height);
                                DrawString(gl, CHORD_ELEMENT1[a][b] + CHORD_ELEMENT23[y * 8 + c], chord_show_x0 + x * chord_show_cx, 173 * scale_height, 1, 0, scale_height, 1, chord_show_cx * 0.8f);
                            } else {
                                DrawImageCenter(gl, img_chord_back[2], chord_show_x0 + x * chord_show_cx, 379 * scale_height, chord_show_cx * 0.8f, img_chord_back[2].height);
                            }
                        }
                        // In pattern editing, an extra slot after the last chord shows a plus (two
                        // crossed bars at 144) and a minus bar at 200.
                        DrawImageCenter(gl, img_chord_back[3], chord_show_x0 + chord_show_length * chord_show_cx, 172 * scale_height, chord_show_cx * 0.8f, img_chord_back[3].height);
                        DrawImageCenter(gl, img_dot_color[0], chord_show_x0 + chord_show_length * chord_show_cx, 144 * scale_height, 28 * scale_height, 4 * scale_height);
                        DrawImageCenter(gl, img_dot_color[0], chord_show_x0 + chord_show_length * chord_show_cx, 144 * scale_height, 4 * scale_height, 28 * scale_height);
                        DrawImageCenter(gl, img_dot_color[0], chord_show_x0 + chord_show_length * chord_show_cx, 200 * scale_height, 28 * scale_height, 4 * scale_height);
                        DrawGuitarString(gl, 0);
                        DrawPick(gl);
                    } else if (instrument_select % 2 == 0) {
                        for (x = 0; x < chord_show_length; ++x) {
                            c = chord_show[x] % 1000;
                            b = chord_show[x] / 4000;
                            a = c / 64;
                            y = c % 64 / 8;
                            c = c % 8;
                            if (a != 0) {
                                if (x != _chord_show_select) {
                                    DrawImageCenter(gl, img_chord_back[0], chord_show_x0 + x * chord_show_cx, 379 * scale_height, chord_show_cx * 0.8f, img_chord_back[0].height);
                                } else {
                                    // The selected chord grows with pick_size: width scales fully,
                                    // height only by 0.8 + 0.2*pick_size.
                                    DrawImageCenter(gl, img_chord_back[1], chord_show_x0 + x * chord_show_cx, 379 * scale_height, chord_show_cx * 0.8f * pick_size, img_chord_back[1].height * (0.8f + pick_size * 0.2f));
                                }
                                DrawString(gl, CHORD_ELEMENT1[a][b] + CHORD_ELEMENT23[y * 8 + c], chord_show_x0 + x * chord_show_cx, 173 * scale_height, 1, 0, scale_height, 1, chord_show_cx * 0.8f);
                            }
                        }
                        DrawGuitarString(gl, 0);
                        DrawPick(gl);
                    } else {
                        // The neck scrolls by fret_pos: every x is shifted left by
                        // FRET_POS[fret_pos] layout units.
                        DrawImage(gl, img_dot_color[5], -FRET_POS[fret_pos] * scale_width, 228 * scale_height, FRET_POS[1] * scale_width, 368 * scale_height);
                        DrawImage(gl, img_guitar_nut, (FRET_POS[1] - FRET_POS[fret_pos]) * scale_width - 20 * scale_height, 228 * scale_height);
                        for (x = 2; x < FRET_POS.length; ++x) {
                            DrawImage(gl, img_guitar_fret, (FRET_POS[x] - FRET_POS[fret_pos]) * scale_width, 228 * scale_height);
                        }
                        // Position dots go at frets 3, 5, 7, 9, 15 and 17, with a pair at 12
                        // placed above and below centre.
                        DrawImageCenter(gl, img_guitar_fret_o, (FRET_O_POS[3] - FRET_POS[fret_pos]) * scale_width, 412 * scale_height);
                        DrawImageCenter(gl, img_guitar_fret_o, (FRET_O_POS[5] - FRET_POS[fret_pos]) * scale_width, 412 * scale_height);
                        DrawImageCenter(gl, img_guitar_fret_o, (FRET_O_POS[7] - FRET_POS[fret_pos]) * scale_width, 412 * scale_height);
                        DrawImageCenter(gl, img_guitar_fret_o, (FRET_O_POS[9] - FRET_POS[fret_pos]) * scale_width, 412 * scale_height);
                        DrawImageCenter(gl, img_guitar_fret_o, (FRET_O_POS[12] - FRET_POS[fret_pos]) * scale_width, 348 * scale_height);
                        DrawImageCenter(gl, img_guitar_fret_o, (FRET_O_POS[12] - FRET_POS[fret_pos]) * scale_width, 476 * scale_height);
                        DrawImageCenter(gl, img_guitar_fret_o, (FRET_O_POS[15] - FRET_POS[fret_pos]) * scale_width, 412 * scale_height);
                        DrawImageCenter(gl, img_guitar_fret_o, (FRET_O_POS[17] - FRET_POS[fret_pos]) * scale_width, 412 * scale_height);
                        DrawGuitarString(gl, 1);
                        // Entries with note -1 are empty. Frets at or beyond FRET_O_POS.length
                        // have no position and are not drawn.
                        if (status == 1 && note_play_length <= note_play.length) {
                            for (int i = 0; i < note_play_length; ++i) {
                                if (note_play[i].note != -1) {
                                    b = note_play[i].string;
                                    c = note_play[i].fret;
                                    if (c < FRET_O_POS.length) {
                                        DrawImageCenter(gl, img_guitar_note_o, (FRET_O_POS[c] - FRET_POS[fret_pos]) * scale_width, guitar_string[1][b].y * scale_height);
                                    }
                                }
                            }
                        }
                    }
                    break;
                case 2:
                case 3: // song mode
                    DrawImage(gl, img_dot_color[0], 0, 0, screen_width, screen_height);
                    // The trailer pair at the end of song_edit holds the bar data: the last entry
                    // is the time signature and the one before it is the length in steps.
                    // song_edit_length must be at least 2. A time signature outside 0..5 draws
                    // only the background and popups.
                    int time_signature = song_edit[song_edit_length - 1];
                    if (time_signature >= 0 && time_signature < 6) {
                        // a is the beat count: four steps per beat. b is beats per bar, so the
                        // line at i % b == 0 uses the darker colour to mark a bar start.
                        a = song_edit[song_edit_length - 2] / 4;
                        b = Guitar.TIME_SIGNATURE_TO_BAR_LENGTH[time_signature] / 4;
                        // This is the screen height in the 1280-unit layout width, before zoom. A
                        // 1920x1080 screen gives 720.
                        float view_bottom = screen_height * 1280f / screen_width;
                        for (int i = 0; i < a; ++i) {
                            // Rows hold 12 beats, 80 units apart starting at x 160, and rows are
                            // 300 units apart starting at y 260. Beat 13 lands at x 240, y 560
                            // before scrolling. The culling margins of 172 and 128 cover the chord
                            // marks above a row and the lyrics below it.
                            float y_src = (i / 12) * 300 + 260 - edit_view_y;
                            if (y_src + 172 < 0 || y_src - 128 >= view_bottom) {
                                continue;
                            }
                            float x_src = (i % 12) * 80 + 160 - edit_view_x;
                            DrawImage(gl, img_dot_color[(i % b == 0) ? 3 : 1],
                                    (x_src - 1) * edit_view_zoom * scale_width, (y_src - 1) * edit_view_zoom * scale_width,
                                    2 * edit_view_zoom * scale_width, 102 * edit_view_zoom * scale_width);
                            // At the end of each row, and after the last beat, this draws the
                            // closing bar line, the TAB letters and six string lines spaced 20
                            // apart, running from x 160 to the row end.
                            if ((i + 1) % 12 == 0 || i == a - 1) {
                                DrawImage(gl, img_dot_color[3],
                                        (x_src + 80 - 1) * edit_view_zoom * scale_width, (y_src - 1) * edit_view_zoom * scale_width,
                                        2 * edit_view_zoom * scale_width, 102 * edit_view_zoom * scale_width);
                                DrawString(gl, "T", (80 - edit_view_x) * edit_view_zoom * scale_width, (y_src + 20) * edit_view_zoom * scale_width, 1, 1, scale_width, edit_view_zoom, 0);
                                DrawString(gl, "A", (80 - edit_view_x) * edit_view_zoom * scale_width, (y_src + 50) * edit_view_zoom * scale_width, 1, 1, scale_width, edit_view_zoom, 0);
                                DrawString(gl, "B", (80 - edit_view_x) * edit_view_zoom * scale_width, (y_src + 80) * edit_view_zoom * scale_width, 1, 1, scale_width, edit_view_zoom, 0);
                                for (int j = 0; j < 6; j++) {
                                    DrawImage(gl, img_dot_color[3],
                                            (160 - edit_view_x) * edit_view_zoom * scale_width, (y_src - 1 + j * 20) * edit_view_zoom * scale_width,
                                            (x_src + 80 - 160 + edit_view_x) * edit_view_zoom * scale_width, 2 * edit_view_zoom * scale_width);
                                }
                            }
                        }
                        float y_src = 72 - edit_view_y;
                        if (y_src + 50 >= 0 && y_src < view_bottom) {
                            DrawPopupBack(gl, (20 - edit_view_x) * edit_view_zoom * scale_width, (y_src) * edit_view_zoom * scale_width, 120 * edit_view_zoom * scale_width, 50 * edit_view_zoom * scale_width, 1);
                            DrawImage(gl, img_note, (30 - edit_view_x) * edit_view_zoom * scale_width, (y_src + 6) * edit_view_zoom * scale_width, img_note.width_source * edit_view_zoom * scale_width, img_note.height_source * edit_view_zoom * scale_width);
                            DrawImage(gl, img_dot_color[3], (58 - edit_view_x) * edit_view_zoom * scale_width, (y_src + 19) * edit_view_zoom * scale_width, 14 * edit_view_zoom * scale_width, 3 * edit_view_zoom * scale_width);
                            DrawImage(gl, img_dot_color[3], (58 - edit_view_x) * edit_view_zoom * scale_width, (y_src + 28) * edit_view_zoom * scale_width, 14 * edit_view_zoom * scale_width, 3 * edit_view_zoom * scale_width);
                            DrawString(gl, String.format("%d", tempo), (106 - edit_view_x) * edit_view_zoom * scale_width, (y_src + 25) * edit_view_zoom * scale_width, 1, 1, scale_width, edit_view_zoom * 0.8f, 0);
                        }
                        y_src = 260 - edit_view_y;
                        if (y_src + 100 >= 0 && y_src < view_bottom) {
                            DrawPopupBack(gl, (100 - edit_view_x) * edit_view_zoom * scale_width, (y_src) * edit_view_zoom * scale_width, 40 * edit_view_zoom * scale_width, 100 * edit_view_zoom * scale_width, 1);
                            DrawString(gl, TIME_SIGNATURE1[time_signature], (120 - edit_view_x) * edit_view_zoom * scale_width, (y_src + 30) * edit_view_zoom * scale_width, 1, 1, scale_width, edit_view_zoom * 0.8f, 0);
                            DrawImage(gl, img_dot_color[3], (105 - edit_view_x) * edit_view_zoom * scale_width, (y_src + 48.5f) * edit_view_zoom * scale_width, 30 * edit_view_zoom * scale_width, 3 * edit_view_zoom * scale_width);
                            DrawString(gl, TIME_SIGNATURE2[time_signature], (120 - edit_view_x) * edit_view_zoom * scale_width, (y_src + 70) * edit_view_zoom * scale_width, 1, 1, scale_width, edit_view_zoom * 0.8f, 0);
                        }
                        // The add buttons sit one beat past the last beat, in the same row and
                        // column grid as the beat lines.
                        y_src = 260 + a / 12 * 300 - edit_view_y;
                        if (y_src + 172 >= 0 && y_src - 128 < view_bottom) {
                            float x_src = 160 + a % 12 * 80 - edit_view_x;
                            DrawPopupBack(gl, (x_src + 40) * edit_view_zoom * scale_width, (y_src + 18) * edit_view_zoom * scale_width, 64 * edit_view_zoom * scale_width, 64 * edit_view_zoom * scale_width, 1);
                            DrawImage(gl, img_dot_color[3], (x_src + 56) * edit_view_zoom * scale_width, (y_src + 47) * edit_view_zoom * scale_width, 32 * edit_view_zoom * scale_width, 6 * edit_view_zoom * scale_width);
                            DrawPopupBack(gl, (x_src + 144) * edit_view_zoom * scale_width, (y_src + 18) * edit_view_zoom * scale_width, 64 * edit_view_zoom * scale_width, 64 * edit_view_zoom * scale_width, 1);
                            DrawImage(gl, img_dot_color[3], (x_src + 160) * edit_view_zoom * scale_width, (y_src + 47) * edit_view_zoom * scale_width, 32 * edit_view_zoom * scale_width, 6 * edit_view_zoom * scale_width);
                            DrawImage(gl, img_dot_color[3], (x_src + 173) * edit_view_zoom * scale_width, (y_src + 34) * edit_view_zoom * scale_width, 6 * edit_view_zoom * scale_width, 32 * edit_view_zoom * scale_width);
                        }
                        // song_edit holds (time, value) pairs, time in sixteenth steps with 48 per
                        // row and 20 units each. The last pair is the trailer read at 213, so the
                        // loop stops one pair short. Negative values draw nothing.
                        for (int i = 0; i < song_edit_length / 2 - 1; ++i) {
                            y_src = 260 + song_edit[i * 2] / 48 * 300 - edit_view_y;
                            if (y_src + 172 >= 0 && y_src - 128 < view_bottom) {
                                float x_src = 160 + song_edit[i * 2] % 48 * 20 - edit_view_x;
                                if (song_edit[i * 2 + 1] >= 0) {
                                    // Values 0..149 are tab notes: string row m = 5 - v/25 and
                                    // fret n = v%25. For example, v = 27 gives m = 4 and fret 2,
                                    // drawn on the line at y + 80.
                                    if (song_edit[i * 2 + 1] < 150) {
                                        int m = 5 - song_edit[i * 2 + 1] / 25;
                                        int n = song_edit[i * 2 + 1] % 25;
                                        DrawImageCenter(gl, img_guitar_note_o, x_src * edit_view_zoom * scale_width, (y_src + m * 20) * edit_view_zoom * scale_width, 20 * edit_view_zoom * scale_width, 20 * edit_view_zoom * scale_width);
                                        DrawString(gl, String.format("%d", n), x_src * edit_view_zoom * scale_width, (y_src + m * 20) * edit_view_zoom * scale_width, 1, 0, scale_width, edit_view_zoom / 2, 0);
                                    } else if (song_edit[i * 2 + 1] < 8000) {
                                        a = (song_edit[i * 2 + 1] - 150) / 4000;
                                        c = (song_edit[i * 2 + 1] - 150) % 1000;
                                        DrawImageCenter(gl, img_chord_back[4], x_src * edit_view_zoom * scale_width, (y_src - 94) * edit_view_zoom * scale_width, 40 * edit_view_zoom * scale_width, 48 * edit_view_zoom * scale_width);
                                        DrawString(gl, CHORD_ELEMENT1[c / 64][a] + CHORD_ELEMENT23[c % 64], x_src * edit_view_zoom * scale_width, (y_src - 94) * edit_view_zoom * scale_width, 1, 0, scale_width, edit_view_zoom * 0.65f, 40 * edit_view_zoom * scale_width);
                                    } else if (song_edit[i * 2 + 1] < 10000) {
                                        a = (song_edit[i * 2 + 1] - 8000) / 100;
                                        b = (song_edit[i * 2 + 1] - 8000) % 100;
                                        DrawImageCenter(gl, img_pick_back[a], x_src * edit_view_zoom * scale_width, (y_src - 35) * edit_view_zoom * scale_width, 50 * edit_view_zoom * scale_width, 50 * edit_view_zoom * scale_width);
                                        if (a < 6) {
                                            DrawImageCenter(gl, img_time_signature[a], x_src * edit_view_zoom * scale_width, (y_src - 51) * edit_view_zoom * scale_width, 0.6f * (img_time_signature[a].width_source * edit_view_zoom * scale_width), 0.6f * (img_time_signature[a].height_source * edit_view_zoom * scale_width));
                                        }
                                        DrawNumberCenter(gl, String.format("%d", b + 1), x_src * edit_view_zoom * scale_width, (y_src - 35) * edit_view_zoom * scale_width, scale_width, 0.5f * edit_view_zoom);
                                    } else {
                                        c = song_edit[i * 2 + 1] - 10000;
                                        song_edit_lyric[c].width = DrawString(gl, SongLyric(SONG_EDIT, c), x_src * edit_view_zoom * scale_width, (y_src + 136) * edit_view_zoom * scale_width, 0, 1, scale_width, edit_view_zoom * 0.8f, 0);
                                    }
                                }
                            }
                        }
                        // Elapsed time is converted to fractional steps. With note_ms 150,
                        // song_time 7350 gives 49 steps: row 1 and x = 180. The offset of 132 puts
                        // the 300-unit playhead 128 above the row top.
                        float note_play_float = song_time / note_ms;
                        y_src = (int) note_play_float / 48 * 300 + 132 - edit_view_y;
                        float x_src = 160 + note_play_float % 48 * 20 - edit_view_x;
                        // Auto-scroll runs only while playing (status 3), and only when no scroll
                        // target is pending (-1). The targets place the playhead at x_src = 20 and
                        // y_src = 68 once the view arrives.
                        if (status == 3) {
                            if (edit_view_y_target == -1) {
                                if ((y_src * edit_view_zoom * scale_width) < 0 || (y_src + 300) * edit_view_zoom * scale_width >= screen_height) {
                                    edit_view_y_target_v = 0;
                                    edit_view_y_target = (int) note_play_float / 48 * 300 + 64;
                                }
                            }
                            if (edit_view_x_target == -1) {
                                if ((x_src * edit_view_zoom * scale_width) < 0 || (x_src) * edit_view_zoom * scale_width >= screen_width) {
                                    edit_view_x_target_v = 0;
                                    edit_view_x_target = note_play_float % 48 * 20 + 140;
                                }
                            }
                        }
                        DrawImage(gl, img_dot_color[7], (x_src - 1.5f) * edit_view_zoom * scale_width, (y_src) * edit_view_zoom * scale_width, 3 * edit_view_zoom * scale_width, 300 * edit_view_zoom * scale_width);
                        DrawImage(gl, img_button_bar_back, 567 * scale_width, 0);
                        a = song_select;
                        // This is the progress bar width: 640 layout units times the fraction
                        // played. The song's second-to-last data entry is used as its length in
                        // steps, the same slot read from song_edit at 215.
                        float song_time_source = 640 * scale_width * song_time / (note_ms * SongData(a, SongLength(a) - 2));
                        DrawImage(gl, img_dot_color[6], 572 * scale_width, 0, song_time_source, 64 * scale_width);
                        float song_name_width = DrawString(gl, SongName(a), 892 * scale_width, 32 * scale_width, 1, 0, scale_height, 1, 640 * scale_width);
                        // The text cursor is drawn only while timer_cursor is below 500.
                        if (popup_virtual_keyboard && timer_cursor < 500) {
                            if (song_edit_lyric_select.index != -1) {
                                // If the selected lyric sits below three quarters of the keyboard
                                // top, it is clamped there and the view scrolls by the overshoot,
                                // converted back to layout units. The cursor is skipped until that
                                // scroll target clears.
                                if (song_edit_lyric_select.y > virtual_keyboard_y0 * 0.75f) {
                                    float y_sub = song_edit_lyric_select.y - virtual_keyboard_y0 * 0.75f;
                                    song_edit_lyric_select.y = virtual_keyboard_y0 * 0.75f;
                                    if (edit_view_y_target == -1) {
                                        edit_view_y_target_v = 0;
                                        edit_view_y_target = edit_view_y + y_sub / (edit_view_zoom * scale_width);
                                    }
                                } else {
                                    if (edit_view_y_target == -1) {
                                        DrawImage(gl, img_dot_color[3], song_edit_lyric_select.x + song_edit_lyric[song_edit_lyric_select.index].width, song_edit_lyric_select.y, 2 * edit_view_zoom * scale_width, 36 * edit_view_zoom * scale_width);
                                    }
                                }
                            } else {
                                DrawImage(gl, img_dot_color[0], 893 * scale_width + song_name_width / 2, 12 * scale_width, 2 * scale_width, 40 * scale_width);
                            }
                        }
                        if (status == 3) {
                            DrawImageCenter(gl, img_icon_pause, 604 * scale_width, 32 * scale_width);
                        } else {
                            DrawImageCenter(gl, img_icon_play, 604 * scale_width, 32 * scale_width);
                        }
                        if (song_time != 0) {
                            DrawImageCenter(gl, img_icon_stop, 668 * scale_width, 32 * scale_width);
                        }
                        DrawImageCenter(gl, img_icon_3dot, 1180 * scale_width, 32 * scale_width);
                    }
                    // Only one of these popups draws per frame, in this priority order, over a
                    // dimming layer.
                    if (popup_song_edit_menu.show) {
                        DrawImage(gl, img_dot_color[4], 0, 0, screen_width, screen_height);
                        DrawImageCenter(gl, img_popup_arrow, popup_song_edit_menu.arrow_x, popup_song_edit_menu.arrow_y, popup_song_edit_menu.arrow_angle);
                        DrawPopupBack(gl, popup_song_edit_menu.x, popup_song_edit_menu.y, 212 * scale_height, 276 * scale_height, 0);
                        DrawString(gl, "Rename", popup_song_edit_menu.x + 20 * scale_height, popup_song_edit_menu.y + 42 * scale_height, 0, 1, scale_height, 1, 0);
                        // Save is drawn with style 2 instead of 1 when the song index lies outside
                        // SONG_LENGTH..SONG_ALL_LENGTH-1.
                        a = ((popup_song_edit_menu.song_select < SONG_LENGTH || popup_song_edit_menu.song_select >= SONG_ALL_LENGTH) ? 2 : 1);
                        DrawString(gl, "Save", popup_song_edit_menu.x + 20 * scale_height, popup_song_edit_menu.y + 106 * scale_height, 0, a, scale_height, 1, 0);
                        DrawString(gl, "Save as", popup_song_edit_menu.x + 20 * scale_height, popup_song_edit_menu.y + 170 * scale_height, 0, 1, scale_height, 1, 0);
                        DrawString(gl, "Exit", popup_song_edit_menu.x + 20 * scale_height, popup_song_edit_menu.y + 234 * scale_height, 0, 1, scale_height, 1, 0);
                    } else if (popup_select_edit.show) {
                        DrawImage(gl, img_dot_color[4], 0, 0, screen_width, screen_height);
                        DrawImageCenter(gl, img_popup_arrow, popup_select_edit.arrow_x, popup_select_edit.arrow_y, popup_select_edit.arrow_angle);
                        DrawPopupBack(gl, popup_select_edit.x, popup_select_edit.y, 212 * scale_height, 276 * scale_height, 0);
                        DrawString(gl, "Edit Chord", popup_select_edit.x + 20 * scale_height, popup_select_edit.y + 42 * scale_height, 0, 1, scale_height, 1, 0);
                        DrawString(gl, "Edit Pattern", popup_select_edit.x + 20 * scale_height, popup_select_edit.y + 106 * scale_height, 0, 1, scale_height, 1, 0);
                        DrawString(gl, "Edit Note", popup_select_edit.x + 20 * scale_height, popup_select_edit.y + 170 * scale_height, 0, 1, scale_height, 1, 0);
                        DrawString(gl, "Edit Lyric", popup_select_edit.x + 20 * scale_height, popup_select_edit.y + 234 * scale_height, 0, 1, scale_height, 1, 0);
                    } else if (popup_edit_note.show) {
                        DrawEditNote(gl);
                    } else if (popup_edit_time_signature_tempo.show) {
                        DrawEditTimeSignatureTempo(gl);
                    }
                    break;
                case 4: //game mode
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                    DrawGame(gl);
                    DrawTopGame(gl);
                    break;
            }
            if (is_recording) {
                // Adding four periods keeps the left operand non-negative during the countdown.
                // Java's % keeps the dividend's sign, so a negative operand would break the blink
                // test. The icon shows for the first half of each metronome period.
                if ((recoreding_time_source + metronome_time_max_source * 4) % metronome_time_max_source < metronome_time_max_source / 2) {
                    DrawImageCenter(gl, img_icon_rec, 1240 * scale_width, 129 * scale_width, 50 * scale_width, 50 * scale_width);
                }
                if (recoreding_time_source < 0) {
                    // During the count-in, (-t-1)/period picks the digit image. With a period of
                    // 600, t = -2400 gives index 3 and t = -1 gives index 0, so t must stay within
                    // -4*period..-1.
                    DrawImageCenter(gl, img_number1_4[(-recoreding_time_source - 1) / metronome_time_max_source], screen_width / 2, screen_height / 2);
                }
            }
            // The chord and pattern editors draw after every mode, and DrawPopup and the keyboard
            // draw last so they stay on top.
            if (popup_edit_chord.show) {
                DrawEditChord(gl);
            } else if (popup_edit_pattern.show) {
                DrawEditPattern(gl);
            }
            DrawPopup(gl);
            DrawVirtualKeyboard(gl);
        }
    }
}
