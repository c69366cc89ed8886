package com.bravodor.myguitarphone;
import android.opengl.GLSurfaceView;
import android.widget.Toast;
import java.util.Random;

public class MainStage extends GLSurfaceView {
    int game_hard = 0;
    int number_red_key_press;
    float number_red_key_press_ok;
    int number_yellow_star_get;


    int chord_show_length;
    SPickShow[] pick_show = new SPickShow[13];
    int pick_show_select = -1;
    int pick_show_select_next = -1;
    int pick_show_select_popup = -1;

    int chord_show_select = -1;


    int status = 0;

    float pattern_time = 0.0F;


    float scale_width;
    float scale_height;

    float popup_x;

    float metronome_time;




    Random rand = new Random();

    float scroll_pick;
    static String[] CHORD_ELEMENT2;
    float scroll_time_signature;
    static String[] CHORD_ELEMENT3;
    float scroll_chord_element3;
    float scroll_chord_element2;
    float edit_view_x;
    float edit_view_zoom;
    float edit_view_y;

    float scroll_chord_element1;

    boolean edit_ask_save;



    static final int SONG_LENGTH;
    int song_select = 0;
    static final int SONG_RECORDING_LENGTH;
    static final int SONG_MIDI;
    static final int SONG_EDIT;
    int song_time_index = 0;
    float song_time = 0.0F;

    int[][] song_recording;
    String[][] song_recording_lyric;

    int[] song_edit = new int[2000];
    int song_edit_length = 0;
    SSongEditLyric[] song_edit_lyric = new SSongEditLyric[1000];


    int[] song_midi = new int[2000];
    int song_midi_length = 0;


    int note_play_length;



    boolean game_can_continue;


    float[][] BACK_COLOR;
    int select_back_color;
    int select_back_color_last;

    SPopupEditChord popup_edit_chord;
    SPopupEditPattern popup_edit_pattern;
    SPopupEditTimeSignatureTempo popup_edit_time_signature_tempo;


    float chord_show_x0;
    float chord_show_xend;
    float chord_show_cx;




    float note_ms = 15000.0F / 100;
    int[] chord_show = new int[17];

    int tempo = 100;
    float[] back_color;

    SFly[] fly;



    boolean edit_chord_pattern = false;

    static class SFly {
        float x1,x2,y1,y2,d,percent,percent_zoom,percent_zoom_max;
        int id;
        boolean zoom;
    }
    static class SPopupEditChord {
        boolean show;
        float arrow_x,arrow_y,arrow_angle,x,y;
        int chord,chord_element1,chord_element2,chord_element3,edit_chord;
            int chord_index;
            int song_time_source;



        /**
         * One view value per first element.
         */
        int[] chord_element1_view=new int[CHORD_ELEMENT1.length];

        SPopupEditChord() {
            show=false;
        }
    }

    String SongDescription(int song) {
        // Song indexes run through built-in songs first, then recordings, then SONG_MIDI and
        // SONG_EDIT. Names are stored in pairs, and the odd entry is the description.
        if(song<SONG_LENGTH) return Guitar.SONG_NAME[song*2+1];
        else if(song<(SONG_LENGTH+SONG_RECORDING_LENGTH)) return Guitar.SONG_NAME_RECORDING[(song-SONG_LENGTH)*2+1];
        return "";
    }
    int SongData(int song, int index) {
        int[] a;
        if(song<SONG_LENGTH) {
            // Out-of-range indexes and missing recordings return 0.
            if(index>=0&&index<songLength(song)) return songData(song,index);
        } else if(song<(SONG_LENGTH+SONG_RECORDING_LENGTH)) {
            a = song_recording[song-SONG_LENGTH];
            if(a!=null&&index>=0&&index<a.length) return a[index];
        }else if(song == SONG_MIDI) {
            if(index>=0&&index<song_midi_length) return song_midi[index];
        } else if(song == SONG_EDIT) {
            if(index>=0&&index<song_edit_length) return song_edit[index];
        }

        return 0;
    }
    int SongLength(int song) {
        int[] a;
        if(song<SONG_LENGTH) return songLength(song);
        else if(song<(SONG_LENGTH+SONG_RECORDING_LENGTH)) {
            a = song_recording[song-SONG_LENGTH];
            if(a!=null) return a.length;
        } else if(song == SONG_MIDI) return song_midi_length;
        else if(song == SONG_EDIT) return song_edit_length;
        return 0;
    }
    String SongLyric(int song, int index) {
        // Unlike SongData, this has no bounds check. SONG_MIDI has no lyrics and returns "".
        if(song<SONG_LENGTH) return songLyric(index);
        else if(song<(SONG_LENGTH+SONG_RECORDING_LENGTH)) return song_recording_lyric[song-SONG_LENGTH][index];
        else if(song == SONG_EDIT) return song_edit_lyric[index].lyric;
        return "";
    }
    int SongStar(int song) {
        int length = SongLength(song);

        int t;
        if(length>0) {
            // Song data holds (time, code) pairs, so length/2-1 is the index of the last pair.
            // With length 462, t is 230: t/100 gives 2, and 230%50 is 30, which adds 1 for 3
            // stars. With length 502, t is 250 and the result stays 2.
            t=(length/2)-1;
            length=t/100;
            if(t%50>0) length++;
            return length;
        }
        return 0;
    }



    void RandomFly(int index) {
        fly[index].id=rand.nextInt(4);
        fly[index].x1=rand.nextInt(1280);
        fly[index].y1=rand.nextInt(720);
        fly[index].x2=rand.nextInt(1280);
        fly[index].y2=rand.nextInt(720);
        // Scale between 0.2 and 5.2. The off-screen end lies percent*30 beyond the edge.
        fly[index].percent =rand.nextFloat()*5+0.2f;
        // Move one end point just outside the 1280x720 screen
        switch (rand.nextInt(12)) {
            case 0:
                fly[index].y1 =fly[index].percent *-30;
                fly[index].x2 =1280+fly[index].percent *30;
                break;
            case 1:
                fly[index].y1 =fly[index].percent *-30;
                fly[index].y2 =720+fly[index].percent *30;
                break;
            case 2:
                fly[index].y1 =fly[index].percent *-30;
                fly[index].x2 =fly[index].percent *-30;
                break;

            case 3:
                fly[index].x1 =1280+fly[index].percent *30;
                fly[index].y2 =720+fly[index].percent *30;
                break;
            case 4:
                fly[index].x1 =1280+fly[index].percent *30;
                fly[index].x2 =fly[index].percent *-30;
                break;

            case 5:
                fly[index].y1 =720+fly[index].percent *30;
                fly[index].x2 =fly[index].percent *-30;
                break;

            case 6:
                fly[index].y2 =fly[index].percent *-30;
                fly[index].x1 =1280+fly[index].percent *30;
                break;
            case 7:
                fly[index].y2 =fly[index].percent *-30;
                fly[index].y1 =720+fly[index].percent *30;
                break;
            case 8:
                fly[index].y2 =fly[index].percent *-30;
                fly[index].x1 =fly[index].percent *-30;
                break;

            case 9:
                fly[index].x2 =1280+fly[index].percent *30;
                fly[index].y1 =720+fly[index].percent *30;
                break;
            case 10:
                fly[index].x2 =1280+fly[index].percent *30;
                fly[index].x1 =fly[index].percent *-30;
                break;
            case 11:
                fly[index].y2 =720+fly[index].percent *30;
                fly[index].x1 =fly[index].percent *-30;
                break;
        }
        fly[index].percent_zoom =1;
        fly[index].zoom=false;
    }
    void RandomBackColor() {
        // Keeps the outgoing colour in back_color before switching, and its index in
        // select_back_color_last.
        for (int i=0;i<3;i++) back_color[i]=BACK_COLOR[select_back_color][i];
        int t;
        do {
            // Picks 1..10 and never the current colour, so BACK_COLOR needs rows up to index 10.
            // Index 0 is never picked here.
            t=rand.nextInt(10)+1;
        } while (select_back_color==t);
        select_back_color_last=select_back_color;
        select_back_color=t;
    }

    void SetBackColor(int color) {
        if(select_back_color!=color) {

            for (int i = 0; i < 3; i++)
                back_color[i] = BACK_COLOR[select_back_color][i];
            select_back_color_last = select_back_color;

            select_back_color = color;
        }
    }
    boolean ElementAvailable(int element, int select) {
        switch (element) {
            case 1:
                return true;
            case 2:
                for (int i=0;i<CHORD_ELEMENT3.length;i++)
                    if(Guitar.CHORD[popup_edit_chord.chord_element1*64+select*8+i].length!=0)
                        return true;
                return false;
            case 3:
                if(Guitar.CHORD[popup_edit_chord.chord_element1*64+popup_edit_chord.chord_element2*8+select].length!=0)
                    return true;
                return false;
        }
        return false;
    }

    void ElementCorrection(int element) {
        // Changing an element stops any pattern and resets the chord index to 0.
        TurnOffPattern();
        popup_edit_chord.chord_index = 0;


        switch (element) {
            case 1:
                break;
            case 2:
                if(ElementAvailable(2,popup_edit_chord.chord_element2)) {

                } else {
                    // Prefers the nearest usable value below the current one, then searches
                    // upward. If neither finds one, the value stays as it was.
                    for (int i=popup_edit_chord.chord_element2-1;i>=0;i--) {
                        if(ElementAvailable(2,i)) {
                            popup_edit_chord.chord_element2=i;
                            return;
                        }
                    }
                    for (int i=popup_edit_chord.chord_element2+1;i<CHORD_ELEMENT2.length;i++) {
                        if(ElementAvailable(2,i)) {
                            popup_edit_chord.chord_element2=i;
                            break;
                        }
                    }

                }
                break;
            case 3:
                if(ElementAvailable(3,popup_edit_chord.chord_element3)) {

                } else {
                    for (int i=popup_edit_chord.chord_element3-1;i>=0;i--) {
                        if(ElementAvailable(3,i)) {
                            popup_edit_chord.chord_element3=i;
                            UpdateEditChord();
                            return;
                        }
                    }
                    for (int i=popup_edit_chord.chord_element3+1;i<CHORD_ELEMENT3.length;i++) {
                        if(ElementAvailable(3,i)) {
                            popup_edit_chord.chord_element3=i;

                            break;
                        }
                    }
                }
                // Also runs when the current third element was already usable, so the chord is
                // rebuilt every time.
                UpdateEditChord();
                break;
        }

    }
    void UpdateEditChord() {
        // Packs the chord as view*4000 + index*1000 + element1*64 + element2*8 + element3. View 1,
        // index 2 and elements 3, 4, 5 give 4000+2000+192+32+5 = 6229. PopupEditChordShow unpacks
        // the same layout.
        popup_edit_chord.chord= popup_edit_chord.chord_element1_view[popup_edit_chord.chord_element1]*4000+ popup_edit_chord.chord_index
                *1000+ popup_edit_chord.chord_element1*64+ popup_edit_chord.chord_element2*8+ popup_edit_chord.chord_element3;
        if(edit_chord_pattern) {
            if(chord_show_select!=-1) {
                chord_show[chord_show_select]= popup_edit_chord.chord;
            }
        } else if(status==2) {
            if(popup_edit_chord.chord!=0)
                song_edit[ popup_edit_chord.edit_chord*2+1]= popup_edit_chord.chord+150;
            else song_edit[ popup_edit_chord.edit_chord*2+1]=-1;
            edit_ask_save=true;
        }
    }
    void UpdateEditPattern() {
        if(edit_chord_pattern) {
            if(pick_show_select_popup!=-1) {
                pick_show[pick_show_select_popup].time_signature= popup_edit_pattern.time_signature;
                pick_show[pick_show_select_popup].pattern= popup_edit_pattern.pattern;
            }
        } else if(status==2) {

            int t;
            if(popup_edit_pattern.pattern==-1) t=-1;
            else t= popup_edit_pattern.time_signature*100+ popup_edit_pattern.pattern+8000;

            if(popup_edit_pattern.replace_all) {
                for(int i=0;i<popup_edit_pattern.edit_multi_pattern_length; i++)
                    song_edit[popup_edit_pattern.edit_multi_pattern[i]*2+1]=t;
            } else {
                song_edit[ popup_edit_pattern.edit_pattern*2+1]= t;
            }


            edit_ask_save=true;
        }
    }
    void PopupEditChordShow(float arrow_x, float arrow_y, float arrow_angle, float x, float y, int chord) {
        popup_edit_pattern.show=false;

        popup_edit_chord.arrow_x=arrow_x;
        popup_edit_chord.arrow_y=arrow_y;
        popup_edit_chord.arrow_angle=arrow_angle;
        popup_edit_chord.x=x;
        popup_edit_chord.y=y;

        popup_edit_chord.chord=chord;
        // Splits the packed chord back into index, elements and, below, view (chord/4000).
        popup_edit_chord.chord_index = chord%4000/1000;
        chord=chord%1000;

        popup_edit_chord.chord_element1=chord/64;
        popup_edit_chord.chord_element2=(chord%64)/8;
        popup_edit_chord.chord_element3=chord%8;

        scroll_chord_element1= popup_edit_chord.chord_element1*64;
        scroll_chord_element2 = popup_edit_chord.chord_element2*64;
        scroll_chord_element3 = popup_edit_chord.chord_element3*64;


        // Only the current first element keeps its view; the others reset to 0.
        for (int i = 0; i< popup_edit_chord.chord_element1_view.length; i++) {
            if(i!= popup_edit_chord.chord_element1) {
                popup_edit_chord.chord_element1_view[i]=0;
            } else {
                popup_edit_chord.chord_element1_view[i]= popup_edit_chord.chord/4000;
            }
        }



        // A negative edit slot means the track has no room, and the popup stays hidden.
        if(status==2&& popup_edit_chord.edit_chord<0) {
            Toast.makeText(MainActivity.activity, "Track is too long!", Toast.LENGTH_SHORT).show();
        } else popup_edit_chord.show =true;



    }

    void PopupEditPatternShow(float arrow_x, float arrow_y, float arrow_angle, float x, float y, int pattern_time_signature, int pattern_pick) {
        popup_edit_chord.show=false;

        popup_edit_pattern.arrow_x=arrow_x;
        popup_edit_pattern.arrow_y=arrow_y;
        popup_edit_pattern.arrow_angle=arrow_angle;
        popup_edit_pattern.x=x;
        popup_edit_pattern.y=y;

        // A pattern of -1 keeps the previous time signature.
        if(pattern_pick!=-1)
            popup_edit_pattern.time_signature = pattern_time_signature;


        popup_edit_pattern.pattern=pattern_pick;




        scroll_time_signature = popup_edit_pattern.time_signature*64;
        // Shifts by one so that pattern -1 scrolls to 0.
        scroll_pick =(popup_edit_pattern.pattern+1)*100;

        if(status==2&&popup_edit_pattern.edit_pattern<0) {
            Toast.makeText(MainActivity.activity, "Track is too long!", Toast.LENGTH_SHORT).show();
        } else popup_edit_pattern.show = true;


    }
    // Removes entries whose chord is -1 by compacting the array
    void SongEditCorrection() {
        int j=0;
        // Works on pairs. j counts kept pairs, so the length ends as j*2.
        for (int i=0;i<song_edit_length/2;i++) {
            if(song_edit[i*2+1]!=-1) {
                if(i!=j) {
                    song_edit[j*2]=song_edit[i*2];
                    song_edit[j*2+1]=song_edit[i*2+1];
                }
                j++;
            }
        }

        song_edit_length =j*2;
    }
    void SetChordShow(int index, int chord) {
        chord_show[index]=chord;
    }
    void SetChordPatternShowOfSong(int song) {
        int i,j,k;
        boolean add;
        int c=0,c1=0;
        // Collects distinct chords and patterns in song order. Chords are capped at 16, and
        // chord_show_length widens as needed; patterns are capped at 12. Hitting either limit ends
        // the whole scan, not just that kind.
        for (i=0;i<SongLength(song)/2;i++) {
            add=true;
            j=SongData(song,i*2+1);
            if(j>=150&&j<8000) {
                j-=150;
                for (k=0;k<c;k++) {
                    if(chord_show[k]==j) {
                        add=false;
                        break;
                    }
                }
                if(add) {
                    if(c>=chord_show_length) {
                        if(chord_show_length <16) {
                            chord_show_length++;
                            chord_show_cx =(chord_show_xend -chord_show_x0)/ chord_show_length;
                        } else break;
                    }
                    chord_show[c]=j;
                    c++;
                }
            } else if(j>=8000&&j<10000) {
                j-=8000;
                for (k=0;k<c1;k++) {
                    if((pick_show[k].time_signature *100+ pick_show[k].pattern)==j) {
                        add=false;
                        break;
                    }
                }
                if(add) {
                    if(c1>=12) break;
                    pick_show[c1].time_signature =j/100;
                    pick_show[c1].pattern =j%100;

                    c1++;
                }
            }
        }
        // Clears unused slots so entries from a previous song don't show.
        for (i=c;i<chord_show_length;i++) {
            chord_show[i]=0;
        }
        for (i=c1;i<12;i++) {
            pick_show[i].pattern =-1;
        }
        // Selects the first non-empty chord slot, or -1 when there is none.
        for (i=0;i< chord_show_length;i++) {
            if(chord_show[i]!=0) {
                chord_show_select=i;
                return;
            }
        }
        chord_show_select=-1;
    }
    void TurnOffPattern() {
        pick_show_select_next=-1;
        pick_show_select=-1;
    }
    void TurnOffSong() {
        // State 1 returns to 0 and state 3 to 2, both rewinding. State 5 settles stars and moves
        // to 10 without rewinding.
        if(status==1) {
            SetStatus(0);
            SetSongTime(0);
        }else if(status==3) {
            SetStatus(2);
            SetSongTime(0);
        }else if(status==5) {
            CheckGetYellowStar(game_hard);
            game_can_continue =false;
            SetStatus(10);
        }
        note_play_length =0;
        TurnOffPattern();

    }
    void RefreshNoteQuarter() {
        float a,prev_note_ms;
        prev_note_ms=note_ms;

        // Milliseconds per time unit, so tempo 100 gives 150.
        note_ms =15000f/tempo;
        // Rescales the play position so it stays on the same note after a tempo change. Positions
        // under 0.4 of a unit snap back to the start.
        a = song_time*note_ms/prev_note_ms;
        song_time = (a<note_ms*0.4)?0:a;


        a= pattern_time*(note_ms/prev_note_ms);
        pattern_time =a;
        metronome_time*=note_ms/prev_note_ms;
    }

    void RefreshSongTimeIndex() {
        int index, song_select=MainStage.this.song_select;
        float t=song_time;

        for (index=0;index<SongLength(song_select)/2;index++) {
            // Picks the first event at or after the current time. If there is none it takes the
            // last event, and an empty song gives -1.
            if((note_ms*SongData(song_select,index*2))>=t) {
                song_time_index=index;
                return;
            }
        }
        song_time_index=SongLength(song_select)/2-1;
    }
    void SetSongTime(float t) {
        song_time=t;
        number_red_key_press=0;
        number_yellow_star_get=0;
        number_red_key_press_ok=0;

        RefreshSongTimeIndex();
    }
    void GetNewTempo(float x) {
        // Tempo follows the drag offset from the popup, clamped to 40..240.
        int t=(int)((x- popup_x)/scale_height)-170;
        if(t<40) t=40;
        else if(t>240) t=240;
        if(tempo!=t) {
            tempo=t;
            RefreshNoteQuarter();
        }
    }
    void GetNewTempoSongEdit(float x) {
        int t=(int)((x - popup_edit_time_signature_tempo.x)/scale_height)-295;
        if(t<40) t=40;
        else if(t>240) t=240;
        if(tempo!=t) {
            tempo=t;
            RefreshNoteQuarter();
            edit_ask_save=true;
        }
    }

    void GetNewSongTime(float x) {

        int song_select_copy=song_select;

        float t;
        // Time of the last event, since the final pair starts at length-2. An empty song reads 0
        // there, which pins the result to 0.
        t = note_ms * SongData(song_select_copy, SongLength(song_select_copy) - 2);
        float length,rate;
        if(status==2||status==3) length=640;
        else length=571;


        // The timeline starts at x 572. It is 640 units wide in states 2 and 3 and 571 otherwise,
        // both scaled to the screen.
        rate=((x-572*scale_width)/(length*scale_width))*t;
        if(rate<0) rate=0;
        SetSongTime(rate>t?t:rate);
    }
    void GetNewSongTimeByCursor(float x, float y) {
        int song_select_copy=song_select;

        float t,a;
        t = note_ms * SongData(song_select_copy, SongLength(song_select_copy) - 2);

        // Each bar row is 300 units tall and holds 48 time units, each 20 units wide. The 132 and
        // 160 margins and the scroll offset apply after zoom is divided out.
        int bar=(int)((y/(edit_view_zoom*scale_width)-132+edit_view_y)/300);
        a=bar*48+(((x/(edit_view_zoom*scale_width))-160+edit_view_x)/20);

        a=note_ms*a;

        if(a<0) a=0;
        SetSongTime(a>t?t:a);
    }

}
