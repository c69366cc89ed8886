package com.bravodor.myguitarphone;

import android.opengl.GLSurfaceView;
import java.util.Random;
import javax.microedition.khronos.opengles.GL10;

public class MainStage extends GLSurfaceView {
    static class STiles {
        int x;
        float y;
        int color;
        float tiles_x;
        float tiles_y;
        float tiles_width;
    }

    Random rand = new Random();
    Texture img_star_big_y = new Texture();
    Texture[] img_game_note_message = new Texture[4];
    Texture img_game_back = new Texture();
    Texture img_game_string = new Texture();
    Texture img_game_string_shadow = new Texture();
    Texture img_text_start = new Texture();
    Texture img_text_continue = new Texture();
    Texture[] img_tiles = new Texture[4];
    SGameNoteMessage game_note_message;
    SFly[] fly;
    /**
     * SongData times count in steps of 15000 / 100 = 150 ms.
     */
    float note_ms = 15000.0f / 100;

    SGameString[] game_string;
    STiles[] tiles;
    Texture[] img_circle_60 = new Texture[4];
    float screen_width = 0;
    float screen_height = 0;
    float scale_width = 0;
    float scale_height = 0;

    int status = 0;
    int tiles_end = 0;
    STiles tiles_first;
    boolean tiles_first_show;
    int tiles_touch = 0;
    int tiles_x_previous = 0;
    int song_select = 0;
    int song_time_index = 0;
    float song_time = 0.0f;
    float song_time_die;

    float icon_game_zoom = 0;

    void DrawGame(GL10 gl) {
        DrawStar(gl);
        int i;
        // fly must hold at least 24 entries. Each is drawn at fraction d along the line from
        // (x1,y1) to (x2,y2).
        for (i = 0; i < 24; i++)
            DrawImageCenter(gl, img_circle_60[fly[i].id], // image
                    (fly[i].x1 + (fly[i].x2 - fly[i].x1) * fly[i].d) * scale_width, // x
                    (fly[i].y1 + (fly[i].y2 - fly[i].y1) * fly[i].d) * scale_height, // y
                    img_circle_60[fly[i].id].width * fly[i].percent * fly[i].percent_zoom, // width
                    img_circle_60[fly[i].id].height * fly[i].percent * fly[i].percent_zoom); // height
        DrawImageCenter(gl, img_game_back, screen_width / 2, screen_height / 2);
        // Shadows grow by only a quarter of the string's vibration. They are drawn before the
        // strings so the strings lie on top. The signed last arguments mirror the left and right
        // sides.
        DrawImageCenter(gl, img_game_string_shadow, screen_width / 2 - 270 * scale_height, screen_height / 2, 40 * scale_height * (1 + (game_string[0].vibrating - 1) / 4), screen_height * 1.1f * (1 + (game_string[0].vibrating - 1) / 4), 23.4f);
        DrawImageCenter(gl, img_game_string_shadow, screen_width / 2 - 88 * scale_height, screen_height / 2, 40 * scale_height * (1 + (game_string[1].vibrating - 1) / 4), screen_height * 1.1f * (1 + (game_string[1].vibrating - 1) / 4), 8.3f);
        DrawImageCenter(gl, img_game_string_shadow, screen_width / 2 + 88 * scale_height, screen_height / 2, 40 * scale_height * (1 + (game_string[2].vibrating - 1) / 4), screen_height * 1.1f * (1 + (game_string[2].vibrating - 1) / 4), -8.3f);
        DrawImageCenter(gl, img_game_string_shadow, screen_width / 2 + 270 * scale_height, screen_height / 2, 40 * scale_height * (1 + (game_string[3].vibrating - 1) / 4), screen_height * 1.1f * (1 + (game_string[3].vibrating - 1) / 4), -23.4f);
        DrawImageCenter(gl, img_game_string, screen_width / 2 - 294 * scale_height, screen_height / 2, 11 * scale_height * game_string[0].vibrating, screen_height * 1.1f * game_string[0].vibrating, 23.4f);
        DrawImageCenter(gl, img_game_string, screen_width / 2 - 98 * scale_height, screen_height / 2, 11 * scale_height * game_string[1].vibrating, screen_height * 1.1f * game_string[1].vibrating, 8.3f);
        DrawImageCenter(gl, img_game_string, screen_width / 2 + 98 * scale_height, screen_height / 2, 11 * scale_height * game_string[2].vibrating, screen_height * 1.1f * game_string[2].vibrating, -8.3f);
        DrawImageCenter(gl, img_game_string, screen_width / 2 + 294 * scale_height, screen_height / 2, 11 * scale_height * game_string[3].vibrating, screen_height * 1.1f * game_string[3].vibrating, -23.4f);
        // The touch buttons are 228.6 wide and 228.5 apart, so they sit edge to edge. Their height
        // keeps the 0.77 ratio used for tiles.
        DrawImageCenter(gl, img_tiles[3], screen_width / 2 - 342.75f * scale_height, 472.5f * scale_height, 228.6f * scale_height * game_string[0].touch_button_tiles_percent_zoom, 228.6f * scale_height * 0.77f * game_string[0].touch_button_tiles_percent_zoom);
        DrawImageCenter(gl, img_tiles[3], screen_width / 2 - 114.25f * scale_height, 472.5f * scale_height, 228.6f * scale_height * game_string[1].touch_button_tiles_percent_zoom, 228.6f * scale_height * 0.77f * game_string[1].touch_button_tiles_percent_zoom);
        DrawImageCenter(gl, img_tiles[3], screen_width / 2 + 114.25f * scale_height, 472.5f * scale_height, 228.6f * scale_height * game_string[2].touch_button_tiles_percent_zoom, 228.6f * scale_height * 0.77f * game_string[2].touch_button_tiles_percent_zoom);
        DrawImageCenter(gl, img_tiles[3], screen_width / 2 + 342.75f * scale_height, 472.5f * scale_height, 228.6f * scale_height * game_string[3].touch_button_tiles_percent_zoom, 228.6f * scale_height * 0.77f * game_string[3].touch_button_tiles_percent_zoom);
        // tiles
        int j, note;
        // Every tile in this frame is placed from this one copy of the field.
        float song_time = this.song_time;
        int tiles_new = this.song_time_index;
        float tiles_draw_stop = 0, note_time;
        // Clamp to the last note index.
        if (tiles_new >= SongLength(song_select) / 2)
            tiles_new = SongLength(song_select) / 2 - 1;
        while (tiles_new > 0 && tiles_new < SongLength(song_select) / 2 && tiles_draw_stop < 0.3f) {
            // How far this note is behind song_time, as a fraction of the 1750 ms travel span.
            // Walk back until a note is at least 0.3 behind (y 1.05) or index 0 is reached, so
            // tiles sliding off the bottom are still drawn.
            tiles_draw_stop = (song_time - note_ms * SongData(song_select, tiles_new * 2)) / 1750;
            if (tiles_draw_stop < 0.3f)
                tiles_new--;
        }
        note_time = note_ms * SongData(song_select, tiles_new * 2);
        // Step back to the first note sharing this timestamp, so a chord is handled from its start
        // and still yields a single tile.
        while (tiles_new > 0) {
            if (note_time != note_ms * SongData(song_select, (tiles_new - 1) * 2))
                break;
            tiles_new--;
        }
        tiles_draw_stop = 0;
        // xi: first untouched tile not found yet, xj: no tile drawn yet for the current note group
        int xi = 1, xj;
        j = tiles_new;
        // Draw notes up to 0.9 * 1750 = 1575 ms ahead.
        while (j < SongLength(song_select) / 2 - 1 && tiles_draw_stop < 0.9f) {
            tiles_draw_stop = (note_ms * SongData(song_select, j * 2) - song_time) / 1750;
            if (tiles_draw_stop < 0.9f) {
                note_time = note_ms * SongData(song_select, j * 2);
                xj = 1;
                // xj lets only the first note in the accepted range of each same-time group
                // produce a tile.
                for (; j < SongLength(song_select) / 2; j++) {
                    if (note_time != note_ms * SongData(song_select, j * 2))
                        break;
                    note = SongData(song_select, j * 2 + 1);
                    if (note >= 0 && (note < 150 || note >= 8000) && note < 10000)
                        if (xj != 0) {
                            // A column is picked only once per index. tiles_end holds the highest
                            // index already placed, so later frames keep that tile's column and
                            // color.
                            if (tiles_end < j) {
                                do {
                                    tiles[j].x = rand.nextInt(4);
                                } while (tiles[j].x / 2 == tiles_x_previous / 2);
                                tiles_x_previous = tiles[j].x;
                                tiles[j].color = 0;
                                tiles_end = j;
                            }
                            // A note at the current song time sits at y 0.75. A note 0.9 ahead
                            // sits at y -0.15, above the screen.
                            tiles[j].y = 0.75f - tiles_draw_stop;
                            if (tiles[j].color == 0) {
                                if (xi != 0) {
                                    tiles_touch = j;
                                    xi = 0;
                                }
                                // y reaches 1 when song_time is 437.5 ms past the note (0.25 *
                                // 1750). The first color 0 tile to get there ends play with status
                                // 6.
                                if (tiles[j].y >= 1) {
                                    song_time_die = song_time - 160.0f;
                                    tiles[j].color = 2;
                                    this.song_time_index = j;
                                    SetStatus(6);
                                }
                            }
                            // Depth curve: y 0 maps to 0, y 0.75 to 0.65625 and y 1 to 1, so tiles
                            // speed up and grow as they come down. At tiles_y 1 the width is (92 +
                            // 208) * 1.15 = 345 scaled units.
                            tiles[j].tiles_y = tiles[j].y * (tiles[j].y * 0.5f + 0.5f);
                            tiles[j].tiles_width = (92 + tiles[j].tiles_y * 208) * scale_height * 1.15f;
                            switch (tiles[j].x) {
                                case 0:
                                    tiles[j].tiles_x = screen_width / 2 - (138 + tiles[j].tiles_y * 312) * scale_height;
                                    break;
                                case 1:
                                    tiles[j].tiles_x = screen_width / 2 - (46 + tiles[j].tiles_y * 104) * scale_height;
                                    break;
                                case 2:
                                    tiles[j].tiles_x = screen_width / 2 + (46 + tiles[j].tiles_y * 104) * scale_height;
                                    break;
                                case 3:
                                    tiles[j].tiles_x = screen_width / 2 + (138 + tiles[j].tiles_y * 312) * scale_height;
                                    break;
                            }
                            // In status 9 the tile to touch pulses with icon_game_zoom and carries
                            // the continue text.
                            if (status != 9) {
                                DrawImageCenter(gl, img_tiles[tiles[j].color], tiles[j].tiles_x, tiles[j].tiles_y * screen_height, tiles[j].tiles_width, tiles[j].tiles_width * 0.77f);
                            } else {
                                if (tiles_touch == j) {
                                    DrawImageCenter(gl, img_tiles[tiles[j].color], tiles[j].tiles_x, tiles[j].tiles_y * screen_height, tiles[j].tiles_width * (0.75f + icon_game_zoom / 4), tiles[j].tiles_width * 0.77f * (0.75f + icon_game_zoom / 4));
                                    DrawImageCenter(gl, img_text_continue, tiles[j].tiles_x, tiles[j].tiles_y * screen_height);
                                } else {
                                    DrawImageCenter(gl, img_tiles[tiles[j].color], tiles[j].tiles_x, tiles[j].tiles_y * screen_height, tiles[j].tiles_width, tiles[j].tiles_width * 0.77f);
                                }
                            }
                            xj = 0;
                        }
                }
            }
        }
        if (tiles_first_show) {
            // The opening tile belongs to the fixed time -2000 ms. It is hidden for good once
            // song_time passes -1300 ms, where its y would exceed 1.15.
            tiles_draw_stop = (-2000 - song_time) / 1750;
            if (tiles_draw_stop >= -0.4f) {
                tiles_first.y = 0.75f - tiles_draw_stop;
                tiles_first.tiles_y = tiles_first.y * (tiles_first.y * 0.5f + 0.5f);
                tiles_first.tiles_width = (92 + tiles_first.tiles_y * 208) * scale_height * 1.15f;
                switch (tiles_first.x) {
                    case 0:
                        tiles_first.tiles_x = screen_width / 2 - (138 + tiles_first.tiles_y * 312) * scale_height;
                        break;
                    case 1:
                        tiles_first.tiles_x = screen_width / 2 - (46 + tiles_first.tiles_y * 104) * scale_height;
                        break;
                    case 2:
                        tiles_first.tiles_x = screen_width / 2 + (46 + tiles_first.tiles_y * 104) * scale_height;
                        break;
                    case 3:
                        tiles_first.tiles_x = screen_width / 2 + (138 + tiles_first.tiles_y * 312) * scale_height;
                        break;
                }
                if (status == 4) {
                    DrawImageCenter(gl, img_tiles[tiles_first.color], tiles_first.tiles_x, tiles_first.tiles_y * screen_height, tiles_first.tiles_width * (0.75f + icon_game_zoom / 4), tiles_first.tiles_width * 0.77f * (0.75f + icon_game_zoom / 4));
                    DrawImageCenter(gl, img_star_big_y, tiles_first.tiles_x, (tiles_first.tiles_y - 0.06f) * screen_height, img_text_start.height * 1.25f, img_text_start.height * 1.25f);
                    DrawImageCenter(gl, img_text_start, tiles_first.tiles_x, tiles_first.tiles_y * screen_height);
                    // The second copy sits 457 scaled units to the right, with its two stars 20
                    // units either side.
                    DrawImageCenter(gl, img_tiles[tiles_first.color], tiles_first.tiles_x + 457 * scale_height, tiles_first.tiles_y * screen_height, tiles_first.tiles_width * (0.75f + icon_game_zoom / 4), tiles_first.tiles_width * 0.77f * (0.75f + icon_game_zoom / 4));
                    DrawImageCenter(gl, img_star_big_y, tiles_first.tiles_x + 437 * scale_height, (tiles_first.tiles_y - 0.06f) * screen_height, img_text_start.height * 1.25f, img_text_start.height * 1.25f);
                    DrawImageCenter(gl, img_star_big_y, tiles_first.tiles_x + 477 * scale_height, (tiles_first.tiles_y - 0.06f) * screen_height, img_text_start.height * 1.25f, img_text_start.height * 1.25f);
                    DrawImageCenter(gl, img_text_start, tiles_first.tiles_x + 457 * scale_height, tiles_first.tiles_y * screen_height);
                } else {
                    DrawImageCenter(gl, img_tiles[tiles_first.color], tiles_first.tiles_x, tiles_first.tiles_y * screen_height, tiles_first.tiles_width, tiles_first.tiles_width * 0.77f);
                }
            } else {
                tiles_first_show = false;
            }
        }

        // A message_id of -1 means no message is shown.
        if (game_note_message.message_id != -1)
            DrawImageCenter(gl, img_game_note_message[game_note_message.message_id], screen_width / 2, screen_height / 4, img_game_note_message[game_note_message.message_id].width * game_note_message.percent, img_game_note_message[game_note_message.message_id].height * game_note_message.percent);
    }
}
