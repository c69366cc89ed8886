package com.bravodor.myguitarphone;
import android.content.Context;
import android.content.SharedPreferences;
import android.opengl.GLSurfaceView;
import android.os.CountDownTimer;
import javax.microedition.khronos.opengles.GL10;

public class MainStage extends GLSurfaceView {

    String package_name = "com.bravodor.myguitarphone";

    static final int IMG_CHAR_LENGTH;
    static int[] IMG_CHAR_WIDTH;

    Texture[] img_dot_color = new Texture[9];

    Texture[][] img_char = new Texture[3][];

    Texture[] img_popup_angle = new Texture[3];
    Texture img_popup_arrow = new Texture();
    Texture img_text_settings = new Texture();
    Texture img_text_songs = new Texture();
    Texture img_text_save_as = new Texture();
    Texture img_song_right = new Texture();
    Texture img_tab1 = new Texture();
    Texture img_tab1s = new Texture();
    Texture img_tab2 = new Texture();
    Texture img_tab2s = new Texture();

    Texture img_icon_rec = new Texture();
    Texture img_icon_heart = new Texture();
    Texture img_search_bar = new Texture();

    Texture img_text_capo = new Texture();
    Texture img_text_tempo = new Texture();
    Texture img_text_metronome = new Texture();
    Texture img_text_edit_chords_patterns = new Texture();
    Texture img_button_470x80 = new Texture();

    Texture img_button_facebook = new Texture();
    Texture img_button_rate_review = new Texture();
    Texture img_button_more_apps = new Texture();

    Texture img_button_minus = new Texture();
    Texture img_button_plus = new Texture();
    Texture img_button_up = new Texture();
    Texture img_button_o_back = new Texture();
    Texture img_button_off = new Texture();
    Texture img_button_on = new Texture();
    Texture img_note = new Texture();

    Texture img_chord_grid = new Texture();
    Texture img_chord_o = new Texture();
    Texture img_chord_x = new Texture();
    Texture img_chord_play = new Texture();
    Texture img_chord_stop = new Texture();

    Texture img_button_setting = new Texture();
    Texture img_button_top_back = new Texture();
    Texture img_button_bar_back = new Texture();

    Texture img_icon_play = new Texture();
    Texture img_icon_stop = new Texture();
    Texture img_icon_pause = new Texture();
    Texture img_icon_list = new Texture();
    Texture img_icon_3dot = new Texture();
    Texture img_icon_disk = new Texture();
    Texture img_icon_down = new Texture();
    Texture img_icon_game = new Texture();

    Texture[] img_guitar_icon = new Texture[5];
    Texture[] img_guitar_text = new Texture[5];
    Texture[] img_guitar_body = new Texture[5];
    Texture img_guitar_hole = new Texture();
    Texture[] img_guitar_neck = new Texture[3];
    Texture img_guitar_nut = new Texture();
    Texture img_guitar_fret = new Texture();
    Texture img_guitar_fret_o = new Texture();
    Texture img_guitar_note_o = new Texture();
    Texture[] img_button_chord_note = new Texture[2];
    Texture[] img_button_speaker = new Texture[2];
    Texture[] img_guitar_string_shadow = new Texture[6];
    Texture[][] img_guitar_string = new Texture[2][];
    Texture[] img_chord_back = new Texture[5];
    Texture[] img_pick_back = new Texture[11];

    static int[] IMG_TIME_SIGNATURE_WIDTH;
    static final int IMG_TIME_SIGNATURE_LENGTH;
    Texture[] img_time_signature = new Texture[IMG_TIME_SIGNATURE_LENGTH];
    static int[] IMG_NUMBER_WIDTH;
    Texture[] img_number = new Texture[10];
    Texture[] img_number1_4 = new Texture[4];

    Texture img_star_small_g = new Texture();
    Texture img_star_small_y = new Texture();
    Texture img_star_big_g = new Texture();
    Texture img_star_big_y = new Texture();
    Texture img_star_big_g2 = new Texture();
    Texture img_star_big_y2 = new Texture();

    Texture[] img_game_note_message = new Texture[4];
    Texture img_game_back = new Texture();
    Texture img_game_string = new Texture();
    Texture img_game_string_shadow = new Texture();
    Texture img_line_h1 = new Texture();
    Texture img_text_start = new Texture();
    Texture img_text_continue = new Texture();
    Texture[] img_tiles = new Texture[4];
    Texture[] img_circle_60 = new Texture[4];
    Texture img_fret_right = new Texture();

    int popup = 0;

    Texture img_vk_button84x44;
    Texture img_vk_button84x44s;
    Texture img_vk_button84x56;
    Texture img_vk_button84x56s;
    Texture img_vk_button484x56;
    Texture img_vk_button484x56s;
    Texture img_vk_button118x56;
    Texture img_vk_button118x56s;
    Texture img_vk_button134x56;
    Texture img_vk_button134x56s;
    Texture[] img_vk_shift;
    Texture img_vk_back;
    Texture img_vk_enter;
    boolean popup_virtual_keyboard;



    boolean ad_view_show;
    boolean ad_view_show_last;

    Context context;


    // Tạo timer để show hide ad view.
    void TimerAdViewShowHide() {
        // Runs for 100000000 ms (about 27.8 hours) with a tick every 500 ms. After that, onFinish
        // does nothing, so the ad view stops following ad_view_show. CountDownTimer posts its
        // ticks to the Looper of the thread that calls this method, so that thread must have one.
        CountDownTimer countDownTimer = new CountDownTimer(100000000, 500) {
            public void onTick(long millisUntilFinished) {
                // Only a change of ad_view_show touches the view. Both flags start false, so
                // nothing happens until the first switch to true.
                if (ad_view_show_last != ad_view_show) {
                    ad_view_show_last = ad_view_show;
                    // While adView is still null, the change is recorded as handled anyway. It is
                    // not applied later when adView appears, only on the next change.
                    if (MainActivity.adView != null) {
                        if (ad_view_show) {
                            MainActivity.adView.setVisibility(VISIBLE);
                        } else {
                            MainActivity.adView.setVisibility(GONE);
                        }
                    }
                }
            }

            public void onFinish() {

            }
        };
        countDownTimer.start();
    }

    // Cập nhật biến quản lý hiển thị ad View
    void UpdateAdViewShowHide() {
        // The ad shows only while some popup is open (any nonzero value) and the virtual keyboard
        // is not. Opening the keyboard over a popup hides it again.
        if (popup != 0 && !popup_virtual_keyboard) ad_view_show = true;
        else ad_view_show = false;
    }

    /**
     * Cuts every sprite out of the shared atlas by pixel rectangle (x, y, width, height). Every
     * array slot and every img_vk_ field must already hold a Texture, because the declarations
     * only allocate empty slots or leave the field null.
     */
    void InitCropBitmap() {
        for (int i = 0; i < 9; i++) {
            img_dot_color[i].CropBitmap(440 + i, 220, 1, 1);
        }

        // Glyphs sit side by side with no gaps, so each x is the sum of the earlier widths: widths
        // 10 and 12 put the third glyph at x 22. Rows 0, 1 and 2 are 28-pixel strips at y 0, 28
        // and 56. IMG_CHAR_WIDTH and each img_char row need at least IMG_CHAR_LENGTH entries.
        int left_x = 0;
        for (int i = 0; i < IMG_CHAR_LENGTH; i++) {
            img_char[0][i].CropBitmap(left_x, 0, IMG_CHAR_WIDTH[i], 28);
            img_char[1][i].CropBitmap(left_x, 28, IMG_CHAR_WIDTH[i], 28);
            img_char[2][i].CropBitmap(left_x, 56, IMG_CHAR_WIDTH[i], 28);
            left_x += IMG_CHAR_WIDTH[i];
        }

        for (int i = 0; i < 3; i++) {
            img_popup_angle[i].CropBitmap(436 + i * 20, 348, 20, 20);
        }
        img_popup_arrow.CropBitmap(240, 358, 40, 22);

        img_text_settings.CropBitmap(526, 240, 116, 28);
        img_text_songs.CropBitmap(642, 240, 90, 28);
        img_text_save_as.CropBitmap(665, 218, 110, 22);
        img_song_right.CropBitmap(240, 469, 37, 134);
        img_tab1.CropBitmap(277, 469, 180, 73);
        img_tab1s.CropBitmap(277, 542, 180, 73);
        img_tab2.CropBitmap(457, 469, 260, 73);
        img_tab2s.CropBitmap(457, 542, 260, 73);

        img_icon_rec.CropBitmap(1181, 300, 40, 40);
        img_icon_heart.CropBitmap(1181, 271, 32, 29);
        img_search_bar.CropBitmap(861, 290, 320, 50);

        img_text_capo.CropBitmap(732, 240, 70, 28);
        img_text_tempo.CropBitmap(802, 240, 90, 28);
        img_text_metronome.CropBitmap(892, 240, 149, 22);
        img_text_edit_chords_patterns.CropBitmap(861, 268, 302, 22);
        img_button_470x80.CropBitmap(762, 540, 470, 80);

        img_button_facebook.CropBitmap(774, 348, 172, 17);
        img_button_rate_review.CropBitmap(946, 348, 118, 17);
        img_button_more_apps.CropBitmap(1064, 348, 99, 17);

        img_button_minus.CropBitmap(366, 243, 50, 50);
        img_button_plus.CropBitmap(416, 243, 50, 50);
        img_button_up.CropBitmap(1106, 200, 50, 50);
        img_button_o_back.CropBitmap(466, 238, 60, 60);
        img_button_off.CropBitmap(381, 298, 84, 50);
        img_button_on.CropBitmap(465, 298, 84, 50);
        img_note.CropBitmap(1216, 262, 16, 38);

        img_chord_grid.CropBitmap(320, 299, 61, 81);
        img_chord_o.CropBitmap(280, 369, 11, 11);
        img_chord_x.CropBitmap(291, 369, 9, 11);
        img_chord_play.CropBitmap(381, 348, 23, 32);
        img_chord_stop.CropBitmap(404, 348, 32, 32);

        img_button_setting.CropBitmap(518, 123, 78, 77);
        img_button_top_back.CropBitmap(440, 123, 78, 97);
        img_button_bar_back.CropBitmap(596, 123, 654, 77);

        img_icon_play.CropBitmap(584, 200, 23, 32);
        img_icon_stop.CropBitmap(607, 200, 32, 32);
        img_icon_pause.CropBitmap(639, 200, 26, 28);
        img_icon_list.CropBitmap(558, 200, 26, 26);
        img_icon_3dot.CropBitmap(600, 232, 30, 6);
        img_icon_disk.CropBitmap(518, 200, 40, 40);
        img_icon_down.CropBitmap(558, 232, 42, 8);
        img_icon_game.CropBitmap(1056, 200, 50, 50);

        img_guitar_icon[0].CropBitmap(240, 380, 88, 89);
        img_guitar_icon[1].CropBitmap(240 + 88, 380, 88, 89);
        img_guitar_icon[2].CropBitmap(416, 380, 88, 88);
        img_guitar_icon[3].CropBitmap(504, 380, 88, 87);
        img_guitar_icon[4].CropBitmap(592, 380, 88, 87);
        img_guitar_text[0].CropBitmap(496, 348, 59, 23);
        img_guitar_text[1].CropBitmap(555, 348, 53, 23);
        img_guitar_text[2].CropBitmap(608, 348, 54, 23);
        img_guitar_text[3].CropBitmap(662, 348, 51, 23);
        img_guitar_text[4].CropBitmap(713, 348, 61, 23);
        img_guitar_body[0].CropBitmap(0, 720, 1280, 240);
        img_guitar_body[1].CropBitmap(0, 960, 1280, 240);
        img_guitar_body[2].CropBitmap(0, 1200, 1280, 480);
        img_guitar_body[3].CropBitmap(0, 1680, 1280, 480);
        img_guitar_body[4].CropBitmap(0, 2160, 1280, 480);
        img_guitar_hole.CropBitmap(2104, 0, 456, 228);
        for (int i = 0; i < 3; i++) {
            img_guitar_neck[i].CropBitmap(1280, 1488 + i * 384, 1280, 384);
        }
        img_guitar_nut.CropBitmap(1232, 252, 30, 368);
        img_guitar_fret.CropBitmap(1262, 344, 18, 376);
        img_guitar_fret_o.CropBitmap(320, 243, 46, 46);
        img_guitar_note_o.CropBitmap(549, 268, 64, 64);
        for (int i = 0; i < 2; i++) {
            img_button_chord_note[i].CropBitmap(613 + i * 124, 268, 124, 80);
        }
        img_button_speaker[0].CropBitmap(1156, 200, 47, 38);
        img_button_speaker[1].CropBitmap(1203, 200, 47, 36);

        // Index 5 is the thinnest (4 px) and index 0 the thickest (9 px). Each y is the previous y
        // plus the previous height: 0, 4, 9, 15, 22, 30.
        img_guitar_string_shadow[5].CropBitmap(1278, 0, 1, 4);
        img_guitar_string_shadow[4].CropBitmap(1278, 4, 1, 5);
        img_guitar_string_shadow[3].CropBitmap(1278, 9, 1, 6);
        img_guitar_string_shadow[2].CropBitmap(1278, 15, 1, 7);
        img_guitar_string_shadow[1].CropBitmap(1278, 22, 1, 8);
        img_guitar_string_shadow[0].CropBitmap(1278, 30, 1, 9);

        // Same heights and y values as the shadows, one pixel column to the right.
        img_guitar_string[0][5].CropBitmap(1279, 0, 1, 4);
        img_guitar_string[0][4].CropBitmap(1279, 4, 1, 5);
        img_guitar_string[0][3].CropBitmap(1279, 9, 1, 6);
        img_guitar_string[0][2].CropBitmap(1279, 15, 1, 7);
        img_guitar_string[0][1].CropBitmap(1279, 22, 1, 8);
        img_guitar_string[0][0].CropBitmap(1279, 30, 1, 9);

        // Full-width strips with the same heights 4 to 9, stacked from y 84: 84, 88, 93, 99, 106,
        // 114.
        img_guitar_string[1][5].CropBitmap(0, 84, 1280, 4);
        img_guitar_string[1][4].CropBitmap(0, 88, 1280, 5);
        img_guitar_string[1][3].CropBitmap(0, 93, 1280, 6);
        img_guitar_string[1][2].CropBitmap(0, 99, 1280, 7);
        img_guitar_string[1][1].CropBitmap(0, 106, 1280, 8);
        img_guitar_string[1][0].CropBitmap(0, 114, 1280, 9);

        for (int i = 0; i < 3; i++) {
            img_chord_back[i].CropBitmap(0 + i * 80, 210, 80, 510);
        }
        img_chord_back[3].CropBitmap(240, 219, 80, 140);
        img_chord_back[4].CropBitmap(240, 123, 80, 96);

        for (int i = 0; i < 10; i++) {
            // Ten 100-pixel tiles in one row, so i = 9 starts at x 1140.
            img_pick_back[i].CropBitmap(240 + 100 * i, 620, 100, 100);
        }
        img_pick_back[10].CropBitmap(320, 123, 120, 120);

        // Packed left to right like the glyphs, in a 30-pixel strip at y 180.
        // IMG_TIME_SIGNATURE_WIDTH needs at least IMG_TIME_SIGNATURE_LENGTH entries.
        int left2_x = 0;
        for (int i = 0; i < IMG_TIME_SIGNATURE_LENGTH; i++) {
            img_time_signature[i].CropBitmap(left2_x, 180, IMG_TIME_SIGNATURE_WIDTH[i], 30);
            left2_x += IMG_TIME_SIGNATURE_WIDTH[i];
        }

        // Digits 0 to 9 are packed the same way in a 36-pixel strip at y 144. IMG_NUMBER_WIDTH
        // needs at least 10 entries.
        int left3_x = 0;
        for (int i = 0; i < 10; i++) {
            img_number[i].CropBitmap(left3_x, 144, IMG_NUMBER_WIDTH[i], 36);
            left3_x += IMG_NUMBER_WIDTH[i];
        }
        img_number1_4[0].CropBitmap(822, 367, 64, 173);
        img_number1_4[1].CropBitmap(886, 367, 114, 173);
        img_number1_4[2].CropBitmap(1000, 367, 113, 173);
        img_number1_4[3].CropBitmap(1113, 367, 119, 173);

        img_star_small_g.CropBitmap(2400, 451, 20, 19);
        img_star_small_y.CropBitmap(2420, 451, 20, 19);
        img_star_big_g.CropBitmap(2320, 470, 60, 58);
        img_star_big_y.CropBitmap(2380, 470, 60, 58);
        img_star_big_g2.CropBitmap(2192, 466, 64, 62);
        img_star_big_y2.CropBitmap(2256, 466, 64, 62);


        img_game_note_message[0].CropBitmap(1898, 528, 104, 44);
        img_game_note_message[1].CropBitmap(2002, 528, 118, 44);
        img_game_note_message[2].CropBitmap(2120, 528, 141, 44);
        img_game_note_message[3].CropBitmap(2261, 528, 179, 44);

        img_game_back.CropBitmap(1280, 768, 1280, 720);
        img_game_string.CropBitmap(2440, 451, 11, 1);
        img_game_string_shadow.CropBitmap(2451, 451, 40, 1);

        img_line_h1.CropBitmap(0, 0, 1079, 14);

        img_text_start.CropBitmap(1595, 546, 117, 26);
        img_text_continue.CropBitmap(1712, 546, 186, 26);

        for (int i = 0; i < 4; i++) {
            img_tiles[i].CropBitmap(1544 + i * 254, 572, 254, 196);
            // A 2 x 2 grid: i % 2 picks the column and i / 2 the row, so i = 3 sits at (2500,
            // 512).
            img_circle_60[i].CropBitmap(2440 + i % 2 * 60, 452 + i / 2 * 60, 60, 60);
        }
        img_fret_right.CropBitmap(717, 572, 38, 48);

        img_vk_button84x44.CropBitmap(1280, 168, 84, 44);
        img_vk_button84x44s.CropBitmap(1364, 112, 84, 44);
        img_vk_button84x56.CropBitmap(1364, 156, 84, 56);
        img_vk_button84x56s.CropBitmap(1280, 112, 84, 56);
        img_vk_button484x56.CropBitmap(1532, 56, 484, 56);
        img_vk_button484x56s.CropBitmap(1532, 0, 484, 56);
        img_vk_button118x56.CropBitmap(1280, 56, 118, 56);
        img_vk_button118x56s.CropBitmap(1280, 0, 118, 56);
        img_vk_button134x56.CropBitmap(1398, 56, 134, 56);
        img_vk_button134x56s.CropBitmap(1398, 0, 134, 56);
        for (int i = 0; i < 3; i++) {
            img_vk_shift[i].CropBitmap(1448 + i * 29, 112, 29, 32);
        }
        img_vk_back.CropBitmap(1535, 112, 35, 23);
        img_vk_enter.CropBitmap(1570, 112, 40, 34);
    }

    /**
     * apply() updates the in-memory preferences at once and writes the file in the background, so
     * a following Load sees the value even before it reaches disk.
     */
    void SaveValueString(String key, String value) {
        SharedPreferences.Editor editor;
        editor = context.getSharedPreferences(package_name, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Returns "" for a key that was never saved, so a saved empty string and a missing key look
     * the same.
     */
    String LoadValueString(String key) {
        SharedPreferences prefs;
        prefs = context.getSharedPreferences(package_name, Context.MODE_PRIVATE);
        String text_value = prefs.getString(key, "");
        return text_value;
    }

    void SaveValueInt(String key, int value) {
        SharedPreferences.Editor editor;
        editor = context.getSharedPreferences(package_name, Context.MODE_PRIVATE).edit();
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * Returns 0 for a missing key, which cannot be told apart from a saved 0. getInt throws
     * ClassCastException if the key holds a value of another type.
     */
    int LoadValueInt(String key) {
        SharedPreferences prefs;
        prefs = context.getSharedPreferences(package_name, Context.MODE_PRIVATE);
        int int_value = prefs.getInt(key, 0);
        return int_value;
    }





    /**
     * Every overload calls prepare with GL_CLAMP_TO_EDGE before each draw. This one uses the
     * texture's own width and height and passes 0 as the last argument.
     */
    void DrawImage(GL10 gl, Texture texture, float x, float y) {
        texture.prepare(gl, GL10.GL_CLAMP_TO_EDGE);
        texture.draw(gl, x, y, texture.width, texture.height, 0);
    }
    void DrawImage(GL10 gl, Texture texture, float x, float y, float a) {
        texture.prepare(gl, GL10.GL_CLAMP_TO_EDGE);
        texture.draw(gl, x, y, texture.width, texture.height, a);
    }

    void DrawImage(GL10 gl, Texture texture, float x, float y, float w, float h) {
        texture.prepare(gl, GL10.GL_CLAMP_TO_EDGE);
        texture.draw(gl, x, y, w, h, 0);
    }
    void DrawImage(GL10 gl, Texture texture, float x, float y, float w, float h, float a) {
        texture.prepare(gl, GL10.GL_CLAMP_TO_EDGE);
        texture.draw(gl, x, y, w, h, a);
    }


    /**
     * x, y is the centre, so the corner is offset by half the size: an 80 x 40 texture at (100,
     * 100) is drawn from (60, 80).
     */
    void DrawImageCenter(GL10 gl, Texture texture, float x, float y) {
        texture.prepare(gl, GL10.GL_CLAMP_TO_EDGE);
        texture.draw(gl, x - texture.width / 2.0F, y - texture.height / 2.0F, texture.width, texture.height, 0);
    }
    void DrawImageCenter(GL10 gl, Texture texture, float x, float y, float a) {
        texture.prepare(gl, GL10.GL_CLAMP_TO_EDGE);
        texture.draw(gl, x - texture.width / 2.0F, y - texture.height / 2.0F, texture.width, texture.height, a);
    }

    /**
     * Centres on the given w and h, not on the texture's own size.
     */
    void DrawImageCenter(GL10 gl, Texture texture, float x, float y, float w, float h) {
        texture.prepare(gl, GL10.GL_CLAMP_TO_EDGE);
        texture.draw(gl, x - w / 2, y - h / 2, w, h, 0);
    }
    void DrawImageCenter(GL10 gl, Texture texture, float x, float y, float w, float h, float a) {
        texture.prepare(gl, GL10.GL_CLAMP_TO_EDGE);
        texture.draw(gl, x - w / 2, y - h / 2, w, h, a);
    }

}
