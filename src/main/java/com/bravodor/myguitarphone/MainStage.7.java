package com.bravodor.myguitarphone;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import java.util.Random;

public class MainStage extends GLSurfaceView
{

    static String save_yellow_star[];
    float scale_width, scale_height;
    float screen_width, screen_height;
    static final int SONG_LENGTH;
    int number_red_key_press;
    float number_red_key_press_ok;
    Random rand = new Random();
    STouch touch[] = new STouch[10];
    float game_speed = 1;
    int status = 0;
    int song_select = 0;
    int game_hard = 0;
    int song_edit[] = new int [2000];
    int song_edit_length = 0;
    int song_star[];
    int song_star_yellow[][];
    SGameNoteMessage game_note_message;
    static class SYellowStarGet
    {
        float x;
        float y;
        float angle;
        float percent;
        float v;
        float percent1;
        float percent2;
        boolean up;
    }
    SYellowStarGet yellow_star_get[];
    int number_yellow_star_get;
    void CheckGetYellowStar(int position){
        // a yellow star is earned when more than 90% of the red key presses were hit well
        if (number_red_key_press_ok > number_red_key_press * 0.9f && number_yellow_star_get < 32) {
            // X is drawn again until it falls outside the middle third, so stars appear only at
            // the left or right side.
            do
                yellow_star_get[number_yellow_star_get].x = (int) rand.nextInt((int)screen_width);
            while(yellow_star_get[number_yellow_star_get].x >= screen_width / 3 && yellow_star_get[number_yellow_star_get].x < screen_width * 2 / 3);
            // Y falls between 70 and screen_height / 2 - 10 (both times scale_width), so the star
            // always lands in the upper half. nextInt throws if screen_height / 2 is not above 80
            // * scale_width.
            yellow_star_get[number_yellow_star_get].y = (int) rand.nextInt((int)(screen_height / 2 - 80 * scale_width)) + 70 * scale_width;
            yellow_star_get[number_yellow_star_get].angle = rand.nextInt(360);
            yellow_star_get[number_yellow_star_get].percent2 = rand.nextFloat() + 0.5f;
            // percent2 is in [0.5, 1.5), and percent1 lies between percent2 / 1.2 and percent2.
            yellow_star_get[number_yellow_star_get].percent1 = yellow_star_get[number_yellow_star_get].percent2 / (1 + rand.nextFloat() / 5);
            yellow_star_get[number_yellow_star_get].percent = 0;
            yellow_star_get[number_yellow_star_get].v = 1.0f / 1000;
            yellow_star_get[number_yellow_star_get].up = true;

            number_yellow_star_get++;
            // The stored best only grows, and it never exceeds song_star for the song.
            if(song_star_yellow[song_select][position] < number_yellow_star_get){
                song_star_yellow[song_select][position] = number_yellow_star_get;
                if(song_star_yellow[song_select][position] > song_star[song_select])
                    song_star_yellow[song_select][position] = song_star[song_select];
                // Built-in songs save the whole row for this position as space-separated counts,
                // e.g. "3 0 5 ".
                if (song_select < SONG_LENGTH) {
                    String value = "";
                    for (int kk = 0; kk < SONG_LENGTH; kk++) {
                        value = value + String.format("%d ", song_star_yellow[kk][position]);
                    }
                    SaveValueString(save_yellow_star[position], value);
                } else {
                    SaveRecordingYellowStar();
                }
            }
            if(status == 5) {
                RandomBackColor();
            }
        }
        // Both counters reset whether or not a star was earned, so each call judges only the
        // presses since the last call.
        number_red_key_press = 0;
        number_red_key_press_ok = 0;
    }
    void AddNoteToGameNoteMessage(int id){
        // A miss (id 0) still counts as a press. For example, 8 perfect and 2 good hits give 9 of
        // 10, which is not above 9, so no star.
        number_red_key_press ++;
        if(id == 3)
            number_red_key_press_ok += 1.0f;
        else if(id == 2)
            number_red_key_press_ok += 0.5f;
        else if(id == 1)
            number_red_key_press_ok += 0.25f;

        game_note_message.message_id = id;
        game_note_message.zoom_in = true;
        game_note_message.percent = 1;
    }
    SGameString game_string[];
    STiles tiles[];
    int tiles_touch;
    STiles tiles_first;
    boolean TouchTiles(int position) {

        if (status == 4) {

            // The hit box is tiles_width wide, centred on tiles_x, and 2 * tiles_width tall,
            // centred on tiles_y * screen_height.
            if (PointInRect(touch[position].x, touch[position].y, tiles_first.tiles_x - tiles_first.tiles_width * 1/2, tiles_first.tiles_y * screen_height - tiles_first.tiles_width, tiles_first.tiles_width, tiles_first.tiles_width * 2)) {
                game_hard = 0;
                game_speed = 1;
                SetStatus(5);
                tiles_first.color = 1;
                game_string[tiles_first.x].touch_button_tiles_percent_zoom = 1.2f;
            } else if (PointInRect(touch[position].x, touch[position].y, tiles_first.tiles_x + 457 * scale_height - tiles_first.tiles_width * 1/2, tiles_first.tiles_y * screen_height - tiles_first.tiles_width, tiles_first.tiles_width, tiles_first.tiles_width * 2)) {
                game_hard = 1;
                game_speed = 1.2f;
                // Hard mode moves the first tile two strings over.
                tiles_first.x += 2;
                SetStatus(5);
                tiles_first.color = 1;
                game_string[tiles_first.x].touch_button_tiles_percent_zoom = 1.2f;
            }
            return true;
        }
        else if (status == 5) {
            if(tiles_touch >= 0) {
                if (PointInRect(touch[position].x, touch[position].y, tiles[tiles_touch].tiles_x - tiles[tiles_touch].tiles_width * 1/2, tiles[tiles_touch].tiles_y * screen_height - tiles[tiles_touch].tiles_width, tiles[tiles_touch].tiles_width, tiles[tiles_touch].tiles_width * 2)) {
                    tiles[tiles_touch].color = 1;
                    // rate the hit by its distance from the target line
                    if(Math.abs(tiles[tiles_touch].tiles_y*720 - 67.5f*7)<40)
                        AddNoteToGameNoteMessage(3);
                    else if(Math.abs(tiles[tiles_touch].tiles_y*720 - 67.5f*7)<60)
                        AddNoteToGameNoteMessage(2);
                    else if(Math.abs(tiles[tiles_touch].tiles_y*720 - 67.5f*7)<80)
                        AddNoteToGameNoteMessage(1);
                    else
                        AddNoteToGameNoteMessage(0);
                    game_string[tiles[tiles_touch].x].vibrating = 3;
                    game_string[tiles[tiles_touch].x].touch_button_tiles_percent_zoom = 1.2f;
                }
            }
            return true;
        }
        else if (status == 9) {
            if(tiles_touch >= 0) {
                if (PointInRect(touch[position].x, touch[position].y, tiles[tiles_touch].tiles_x - tiles[tiles_touch].tiles_width * 1/2, tiles[tiles_touch].tiles_y * screen_height - tiles[tiles_touch].tiles_width, tiles[tiles_touch].tiles_width, tiles[tiles_touch].tiles_width * 2)) {
                    // In status 9 a hit only returns to status 5 and is not rated.
                    SetStatus(5);
                    tiles[tiles_touch].color = 1;
                    game_string[tiles[tiles_touch].x].touch_button_tiles_percent_zoom = 1.2f;
                }
            }
            return true;
        }
        else if (status >= 4 && status <= 10) {


            // The other statuses from 4 to 10 take the touch without acting. Returning false lets
            // the caller handle it elsewhere.
            return true;
        }
        return false;
    }
    // chords are stored as 150 + chord index, kept sorted by position
    void AddChordToSongEdit(int x, int y){
        // The last pair is never examined, so an x not below an earlier pair's position is not
        // inserted.
        for(int i=0; i<song_edit_length / 2 - 1; i++){
            if(song_edit[i * 2] == x && song_edit[i * 2 + 1] >= 150 && song_edit[i * 2 + 1] < 8000){
                song_edit[i * 2 + 1] = 150 + y;
                return;
            }
            if(song_edit[i * 2] > x){
                // Pairs are shifted from the end backwards so none is overwritten before it moves.
                for(int j = song_edit_length / 2; j>i; j--){
                    song_edit[j * 2] = song_edit[(j - 1) * 2];
                    song_edit[j * 2 + 1] = song_edit[(j - 1) * 2 + 1];

                }
                song_edit_length += 2;
                song_edit[i * 2] = x;
                song_edit[i * 2 + 1] = 150 + y;

                return;
            }
        }
        return;
    }
    @Override public boolean onTouchEvent(MotionEvent ev) {

        int action, pointer_index, pointer_id;

        action = ev.getActionMasked();
        pointer_index = ev.getActionIndex();
        pointer_id = ev.getPointerId(pointer_index);

        try {
            switch(action) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                    OnAllPressed(pointer_id, ev.getX(pointer_index), ev.getY(pointer_index));
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_CANCEL:
                    OnAllReleased(pointer_id, ev.getX(pointer_index), ev.getY(pointer_index));
                    break;
                case MotionEvent.ACTION_MOVE:
                    // pointer_id is reused here as the pointer count. Move events carry every
                    // pointer, not just the action index.
                    pointer_id = ev.getPointerCount();
                    for (pointer_index = 0; pointer_index < pointer_id; pointer_index ++) {
                        OnAllMoved(ev.getPointerId(pointer_index), (float)ev.getX(pointer_index), (float)ev.getY(pointer_index));
                    }
                    break;
            }
        }
        catch (Exception ee) {
            // errors while handling a touch are ignored
        }
        // Returning true keeps the rest of the gesture coming to this view after ACTION_DOWN.
        return true;

    }
}
