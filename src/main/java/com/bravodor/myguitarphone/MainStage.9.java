package com.bravodor.myguitarphone;

import android.opengl.GLSurfaceView;

/*
 * Touch movement handling: updates the moved touch's position and dispatches the
 * change to the guitar strings, the chord and pick scrollers, the time signature
 * scroller, and the song editor's zoom, pan and cursor controls.
 *
 * Members used here that are declared elsewhere in the class:
 *   void RecordingNoteChordPattern(int i)
 *   int SongData(int i, int i1)
 *   void GetNewTempo(float f)
 *   void GetNewTempoSongEdit(float f)
 *   void GetNewSongTime(float f)
 *   void GetNewSongTimeByCursor(float f, float f1)
 *   void GuitarStringVibrating(int i, int i1)
 *   public native void playAudio(int p0, int p1, int p2, float p3)
 *   static class SPopupEditPattern
 *   static class SPopupEditTimeSignatureTempo
 */
public class MainStage extends GLSurfaceView{
    static String[][] CHORD_ELEMENT1;
    static String[] CHORD_ELEMENT2, CHORD_ELEMENT3;
    static String[] TIME_SIGNATURE;
    float screen_width,screen_height;
    boolean touch_string_move_up;
    float touch_string_volume;
    boolean edit_chord_pattern = false;
    int top_status = 0;
    int instrument_select = 0;
    // y positions of the six strings before scaling to the screen
    float[] GUITAR_STRING_Y = new float[]{572.0f, 508.0f, 444.0f, 380.0f, 316.0f, 252.0f};
    float scale_height;
    float scroll_chord_element1, scroll_chord_element1_touch;
    float scroll_chord_element2, scroll_chord_element2_touch;
    float scroll_chord_element3, scroll_chord_element3_touch;
    float scroll_time_signature, scroll_time_signature_touch;
    float scroll_pick, scroll_pick_touch;
    int chord_show_select = -1;
    int[] chord_show = new int[17];
    int touch_index_string = -1;
    int touch_index_element1 = -1, touch_index_element2 = -1, touch_index_element3 = -1;
    int touch_index_time_signature = -1;
    int touch_index_pick = -1;
    int touch_index_tempo_scroll = -1;
    int touch_index_song_scroll = -1;
    int touch_index_song_edit_cursor = -1;
    int[] touch_index_edit = new int[]{-1,-1};
    float scale_width,edit_view_x,edit_view_y,edit_view_zoom;
    int capo = 0;
    int popup = 0;
    int status = 0;
    int song_select = 0;
    int song_edit_length = 0;
    boolean is_recording = false;
    SPopupEditPattern popup_edit_pattern;
    SPopupEditTimeSignatureTempo popup_edit_time_signature_tempo;

    static class STouch{
        int touch_id,time_out_pressed,time_out_moved,string_last;
        float x0,y0,x,y,length_move;
    }
    STouch[] touch = new STouch[10];

    void OnAllMoved(int id, float x, float y)
    {
        int index = -1;
        for(int i = 0; i < 10;i++) if(touch[i].touch_id == id){
            // Total path length is kept for the strum promotion check.
            touch[i].length_move += Math.sqrt( (touch[i].x - x)*(touch[i].x - x) + (touch[i].y - y)*(touch[i].y - y));
            touch[i].x = x; touch[i].y = y;
            touch[i].time_out_moved = 0;
            index = i;
            break;
        }
        // Moves from an id that is not tracked are ignored.
        if(index == -1) return;
        switch(popup)
        {
            case 1: if(touch_index_tempo_scroll == index)
            {
                GetNewTempo(x);
            } return;
            // Popups 2 to 6 swallow all moves, and popup 1 passes only the tempo drag.
            case 2: case 3: case 4: case 5: case 6: return;
            default:
                if(touch_index_string == index)
                {
                    // Once the finger leaves the band of ±32 (half the 64 spacing) around the last
                    // string, that string may sound again.
                    if(touch[index].string_last != -1)
                        if(y < (GUITAR_STRING_Y[ touch[index].string_last ] - 32.0f)*scale_height
                                || y >= (GUITAR_STRING_Y[ touch[index].string_last ] + 32.0f)*scale_height )
                            touch[index].string_last = -1;
                    int start, end, next;
                    // Strings are walked in the order the finger crosses them. Moving down (y
                    // growing) starts at index 5, whose y of 252 is the smallest, so notes sound
                    // in strum order.
                    if(touch[index].y >= touch[index].y0) {start = 5; end = -1; next= -1;}
                    else {start = 0; end = 6; next = 1;}
                    for(int string = start; string != end; string+=next)
                    {
                        float striny = GUITAR_STRING_Y[ string ]*scale_height;
                        // The product of the two signed distances is negative only when the string
                        // lies strictly between the previous and current y, so a string sounds
                        // only when the finger crosses it. string_last stops a repeat on the same
                        // string.
                        if( (touch[index].y - striny)*(touch[index].y0 - striny) < 0 && touch[index].string_last !=  string)
                        {
                            int fret = 0;
                            // With no chord selected, or chord 0 or out of range, fret stays 0 and
                            // the open string plays.
                            if(chord_show_select != -1)
                            {
                                int chord_number = chord_show[chord_show_select] % 1000;
                                if(chord_number > 0 && chord_number < Guitar.CHORD.length &&
                                        Guitar.CHORD[chord_number].length != 0)
                                {
                                    // chord_show packs the chord number in the last three digits
                                    // and the variation in the thousands, 0 to 3. For example,
                                    // 2012 gives chord 12, variation 2.
                                    int variation = (chord_show[chord_show_select] % 4000) / 1000;
                                    // Each string has a pair in the chord table: a flag, then a
                                    // fret. A flag other than 1 gives -1, and that string stays
                                    // silent.
                                    fret = (Guitar.CHORD[chord_number][variation][string*2] == 1)?Guitar.CHORD[chord_number][variation][string*2+1]:-1;
                                }
                            }

                            // Reversing the strum direction resets the volume to full.
                            if(touch[index].y > touch[index].y0)
                            {
                                if(touch_string_move_up)
                                {
                                    touch_string_move_up = false;
                                    touch_string_volume = 1.0f;
                                }
                            } else {
                                if(!touch_string_move_up)
                                {
                                    touch_string_move_up = true;
                                    touch_string_volume = 1.0f;
                                }
                            }
                            if(fret != -1)
                            {
                                GuitarStringVibrating(0,string);
                                playAudio(string, capo + fret, instrument_select, touch_string_volume * 0.8f);
                                // String and fret are recorded as one int without the capo. For
                                // example, string 3 at fret 2 gives 77.
                                if(is_recording) RecordingNoteChordPattern(25*string + fret);
                                // Each sounded string softens the next one within a strum: 1.0,
                                // 0.86, 0.74 and so on, all played at 0.8 of that.
                                touch_string_volume *= 0.86f;
                                touch[index].string_last = -1;
                            }
                        }
                    }
                    // The next move segment starts here, so each crossing is counted once.
                    touch[index].y0 = touch[index].y;
                } else {
                if(touch_index_element1 == index)
                {
                    // The offset is the scroll at touch-down minus the drag in unscaled units. It
                    // is clamped to 0 through (count-1)*64, with 64 per entry. For example, 10
                    // entries give a maximum of 576.
                    float offset = this.scroll_chord_element1_touch - (touch[index].y - touch[index].y0)/scale_height;
                    if(offset < 0) offset = 0.0f;
                    scroll_chord_element1 = offset > (CHORD_ELEMENT1.length - 1)*64 ?
                            (CHORD_ELEMENT1.length - 1)*64 : offset;
                } else
                if(touch_index_element2 == index)
                {
                    float offset = this.scroll_chord_element2_touch - (touch[index].y - touch[index].y0)/scale_height;
                    if(offset < 0) offset = 0.0f;
                    scroll_chord_element2 = offset > (CHORD_ELEMENT2.length - 1)*64 ?
                            (CHORD_ELEMENT2.length - 1)*64 : offset;
                } else
                if(touch_index_element3 == index)
                {
                    float offset = this.scroll_chord_element3_touch - (touch[index].y - touch[index].y0)/scale_height;
                    if(offset < 0) offset = 0.0f;
                    scroll_chord_element3 = offset > (CHORD_ELEMENT3.length - 1)*64 ?
                            (CHORD_ELEMENT3.length - 1)*64 : offset;
                } else
                if(touch_index_time_signature == index)
                {
                    float offset = this.scroll_time_signature_touch - (touch[index].y - touch[index].y0)/scale_height;
                    if(offset < 0) offset = 0.0f;
                    if(popup_edit_pattern.show)
                    {
                        scroll_time_signature = offset > (TIME_SIGNATURE.length - 1)*64 ?
                                (TIME_SIGNATURE.length - 1)*64 : offset;
                    } else if(popup_edit_time_signature_tempo.show) {
                        // This popup cannot scroll to the last time signature entry.
                        scroll_time_signature = offset > (TIME_SIGNATURE.length - 2)*64 ?
                                (TIME_SIGNATURE.length - 2)*64 : offset;
                    }
                } else
                if(touch_index_pick == index)
                {
                    float offset = this.scroll_pick_touch - (touch[index].x - touch[index].x0)/scale_width;
                    if(offset < 0) offset = 0.0f;
                    // Each pattern is 100 wide, and the limit is length*100, not (length-1)*100.
                    scroll_pick = offset > (Guitar.PATTERN[popup_edit_pattern.time_signature].length)*100 ?
                            (Guitar.PATTERN[popup_edit_pattern.time_signature].length)*100 : offset;
                } else
                if(top_status == 1 && touch_index_song_scroll == index)
                {
                    GetNewSongTime(x);
                } else
                if(status == 2 || status == 3) {
                    // These return early, so a cursor or tempo drag never also pans the view.
                    if(touch_index_song_edit_cursor == index)
                    {
                        GetNewSongTimeByCursor(x,y);
                        return;
                    }
                    if(touch_index_tempo_scroll == index)
                    {
                        GetNewTempoSongEdit(x);
                        return;
                    }
                    if(touch_index_edit[0] != -1 && touch_index_edit[1] != -1){
                        if(touch_index_edit[0] == index || touch_index_edit[1] == index)
                        {
                            // two-finger pinch: zoom and pan around the fingers' midpoint
                            float d_prev = (float)Math.sqrt((touch[touch_index_edit[1]].x0 - touch[touch_index_edit[0]].x0)*(touch[touch_index_edit[1]].x0 - touch[touch_index_edit[0]].x0)
                                        + (touch[touch_index_edit[1]].y0 - touch[touch_index_edit[0]].y0)*(touch[touch_index_edit[1]].y0 - touch[touch_index_edit[0]].y0));
                            float d_current = (float)Math.sqrt((touch[touch_index_edit[1]].x - touch[touch_index_edit[0]].x)*(touch[touch_index_edit[1]].x - touch[touch_index_edit[0]].x)
                                    + (touch[touch_index_edit[1]].y - touch[touch_index_edit[0]].y)*(touch[touch_index_edit[1]].y - touch[touch_index_edit[0]].y));
                            float prev_zoom = edit_view_zoom;
                            // A zero distance would divide by zero or collapse the zoom. The zoom
                            // stays within 1 to 4.
                            if(d_prev != 0 && d_current != 0) {
                                float new_zoom = d_current*prev_zoom/d_prev;
                                if(new_zoom < 1.0f) new_zoom = 1.0f;
                                edit_view_zoom = new_zoom > 4.0f? 4.0f : new_zoom;
                            }
                            float sx = ((touch[touch_index_edit[0]].x + touch[touch_index_edit[1]].x)/2.0f -
                                    ((touch[touch_index_edit[0]].x0 + touch[touch_index_edit[1]].x0)/2.0f))/scale_width;
                            // The vertical drag is also divided by scale_width, so both axes use
                            // the same units as the 1280-wide view.
                            float sy = ((touch[touch_index_edit[0]].y + touch[touch_index_edit[1]].y)/2.0f -
                                    ((touch[touch_index_edit[0]].y0 + touch[touch_index_edit[1]].y0)/2.0f))/scale_width;
                            // This is the visible height in the same units as the 1280-wide view.
                            // For example, a 1920×1080 screen gives 720.
                            float view_height = 1280.0f*screen_height/screen_width;
                            // This keeps the point under the fingers' midpoint fixed on screen
                            // while the zoom changes, and then adds the midpoint's drag as a pan.
                            edit_view_y = edit_view_y - (sy)/(edit_view_zoom) - (view_height/edit_view_zoom - view_height/prev_zoom )
                                    *((touch[touch_index_edit[0]].y + touch[touch_index_edit[1]].y)/2.0f)/screen_height;
                            if(edit_view_y <0) edit_view_y = 0;
                            // SongData returns an int, so /48 truncates before *300. For example,
                            // 100 gives (2*300+132) = 732, times the zoom.
                            float v = (SongData(song_select,song_edit_length - 2)/48*300 + 132)*edit_view_zoom;
                            if(edit_view_y > v) edit_view_y = v;
                            edit_view_x = edit_view_x - (sx)/edit_view_zoom - (1280.0f/edit_view_zoom - 1280.0f/prev_zoom)
                                    *((touch[touch_index_edit[0]].x + touch[touch_index_edit[1]].x)/2.0f)/screen_width;
                            if(edit_view_x < 0) edit_view_x = 0;
                            // The visible width is 1280/zoom, so at zoom 2 the left edge can go at
                            // most to 640.
                            if(edit_view_x > 1280.0f - 1280.0f/edit_view_zoom) edit_view_x = 1280.0f - 1280.0f/edit_view_zoom;
                            // Both start points move to the current ones, so the next move applies
                            // only the new delta.
                            for(int t = 0; t < 2; t++){
                                touch[touch_index_edit[t]].x0 = touch[touch_index_edit[t]].x;
                                touch[touch_index_edit[t]].y0 = touch[touch_index_edit[t]].y;
                            }
                            return;
                        }
                    }
                    for(int t = 0; t < 2; t++)
                        if(touch_index_edit[t] == index)
                        {
                            float dx = (touch[index].x - touch[touch_index_edit[t]].x0)/scale_width;
                            float dy = (touch[touch_index_edit[t]].y - touch[touch_index_edit[t]].y0)/scale_width;
                            edit_view_y = edit_view_y - dy/edit_view_zoom;
                            if(edit_view_y <0) edit_view_y = 0;
                            float v = (SongData(song_select,song_edit_length - 2)/48*300 + 132)*edit_view_zoom;
                            if(edit_view_y > v) edit_view_y = v;
                            edit_view_x = edit_view_x - (dx)/edit_view_zoom;
                            if(edit_view_x < 0) edit_view_x = 0;
                            if(edit_view_x > 1280.0f - 1280.0f/edit_view_zoom) edit_view_x = 1280.0f - 1280.0f/edit_view_zoom;
                            touch[touch_index_edit[t]].x0 = touch[touch_index_edit[t]].x;
                            touch[touch_index_edit[t]].y0 = touch[touch_index_edit[t]].y;
                            return;
                        }
                } else {
                    if(status == 0 || status == 1) {
                        // A plain touch becomes a strum only after its total path exceeds 30
                        // scaled units, outside chord-pattern editing, and only for even
                        // instrument_select.
                        if(!edit_chord_pattern && touch[index].length_move > scale_width*30.0f && instrument_select % 2 == 0)
                        {
                            touch_index_string = index;
                            // The strum starts from here, so strings passed before promotion do
                            // not sound.
                            touch[index].y0 = touch[index].y;
                            touch_string_volume = 1.0f;
                            touch[index].string_last = -1;
                        }
                    }
                }

                }
                return;
        }
    }

}
