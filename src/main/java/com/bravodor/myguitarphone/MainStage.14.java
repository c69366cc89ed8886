package com.bravodor.myguitarphone;

import android.opengl.GLSurfaceView;
import javax.microedition.khronos.opengles.GL10;

public class MainStage extends GLSurfaceView {

    float screen_width, screen_height;
    float scale_height;

    //Textures
    Texture[] img_dot_color = new Texture[9];

    Texture img_popup_arrow = new Texture();            //Editing View

    Texture img_text_tempo = new Texture();             //Editing View

    Texture img_button_minus = new Texture(), img_button_plus = new Texture();
    Texture img_button_up = new Texture();
    Texture img_button_o_back = new Texture();

    Texture img_button_off = new Texture(), img_button_on = new Texture();   //Editing View
    Texture img_chord_play = new Texture(), img_chord_stop = new Texture();

    Texture img_guitar_note_o = new Texture();          //Editing View
    Texture[] img_pick_back = new Texture[11];

    Texture[] img_time_signature = new Texture[MainStage.IMG_TIME_SIGNATURE_LENGTH];   //Editing View

    Texture img_star_big_y = new Texture();

    //Data
    boolean edit_chord_pattern = false;                 //Editing View

    int pick_show_select = -1;                          //Editing View
    float scroll_pick;                                  //Editing View
    float scroll_time_signature;                        //Editing View

    static String[] TIME_SIGNATURE;                     //Editing View

    int tempo = 100;

    SYellowStarGet[] yellow_star_get;
    int number_yellow_star_get;

    //Editing view
    SPopupEditPattern popup_edit_pattern;
    SPopupEditNote popup_edit_note;
    SPopupEditTimeSignatureTempo popup_edit_time_signature_tempo;

    void DrawEditPattern(GL10 gl){
        float tx = popup_edit_pattern.x, ty = popup_edit_pattern.y;
        float yt;

        // The full-screen layer is drawn first so that the popup and everything after it lie on
        // top. Later draws always cover earlier ones.
        this.DrawImage(gl, this.img_dot_color[4], 0, 0, this.screen_width, this.screen_height);

        // Popup layout uses a 640 by 240 unit box, and every offset is scaled by scale_height.
        this.DrawPopupBack(gl, tx, ty, 640*this.scale_height, 240*this.scale_height, 0);
        this.DrawImageCenter(gl, this.img_popup_arrow, popup_edit_pattern.arrow_x, popup_edit_pattern.arrow_y, popup_edit_pattern.arrow_angle);

        //Pins
        this.DrawImage(gl, this.img_dot_color[4], tx + 270*this.scale_height, ty + 24*this.scale_height, 100*this.scale_height, 192*this.scale_height);
        // Slot 0 is the "None" entry, so the loop runs one past the pattern count. Each slot sits
        // 100 units apart and is centred at x 320 minus scroll_pick; with scroll_pick 200, slot 2
        // sits at the centre.
        for (int i=0; i<Guitar.PATTERN[popup_edit_pattern.time_signature].length+1; i++){
            yt = i*100-this.scroll_pick;
            // Only slots within 230 units of the centre are drawn; the boxes drawn after the loop
            // cover the parts that slide past the edges.
            if (-230<=yt && yt<230){
                if (i==0){
                    this.DrawImageCenter(gl, this.img_pick_back[9], tx + (320+yt)*this.scale_height, ty + 120*this.scale_height);
                    this.DrawString(gl, "None", tx + (320+yt)*this.scale_height, ty + 112*this.scale_height, 1, 0, this.scale_height, 1, 0);
                }else {
                    // time_signature indexes img_pick_back (11 entries), and entry 9 is the "None"
                    // background, so time_signature must stay between 0 and 10.
                    this.DrawImageCenter(gl, this.img_pick_back[this.popup_edit_pattern.time_signature], tx + (320+yt)*this.scale_height, ty + 120*this.scale_height);
                    if (popup_edit_pattern.time_signature<6){
                        this.DrawImageCenter(gl, this.img_time_signature[popup_edit_pattern.time_signature], tx + (320+yt)*this.scale_height, ty + 88*this.scale_height);
                    }
                    DrawNumberCenter(gl, String.format("%d", i), tx + (320+yt)*this.scale_height, ty + 120*this.scale_height, this.scale_height, 1);
                }
            }

        }
        // These are drawn after the picks on purpose, so they mask picks scrolling off the left
        // and right edges.
        this.DrawImage(gl, this.img_dot_color[0], tx + 39*this.scale_height, ty + 24*this.scale_height, 101*this.scale_height, 192*this.scale_height);
        this.DrawImage(gl, this.img_dot_color[0], tx + 500*this.scale_height, ty + 24*this.scale_height, 101*this.scale_height, 192*this.scale_height);

        //Time Signature
        this.DrawImage(gl, this.img_dot_color[4], tx + 20*this.scale_height, ty + 88*this.scale_height, 100*this.scale_height, 64*this.scale_height);
        for (int i=0; i<MainStage.TIME_SIGNATURE.length; i++){
            // Rows are 64 units apart around y 120; with scroll_time_signature 128, row 2 is
            // centred.
            yt = i*64-this.scroll_time_signature;
            if (-107<=yt && yt<107){
                DrawString(gl, MainStage.TIME_SIGNATURE[i], tx + 70*this.scale_height, ty + (120+yt)*this.scale_height, 1, 1, this.scale_height, 1, 0);
            }
        }
        this.DrawImage(gl, this.img_dot_color[2], tx + 19*this.scale_height, ty + 24*this.scale_height, 2*this.scale_height, 192*this.scale_height);
        this.DrawImage(gl, this.img_dot_color[2], tx + 119*this.scale_height, ty + 24*this.scale_height, 2*this.scale_height, 192*this.scale_height);
        this.DrawImage(gl, this.img_dot_color[2], tx + 519*this.scale_height, ty + 24*this.scale_height, 2*this.scale_height, 192*this.scale_height);
        // The top and bottom boxes must follow the list, so they hide rows that pass the 107-unit
        // window.
        this.DrawImage(gl, this.img_dot_color[0], tx + 20*this.scale_height, ty + 1*this.scale_height, 100*this.scale_height, 23*this.scale_height);
        this.DrawImage(gl, this.img_dot_color[0], tx+ 20*this.scale_height, ty + 216*this.scale_height, 100*this.scale_height, 23*this.scale_height);

        //Replace all
        if (!this.edit_chord_pattern){
            this.DrawString(gl, "Replace all", tx + 580*this.scale_height, ty + 46*this.scale_height, 1, 1, this.scale_height, 0.68f, 0);
            if (this.popup_edit_pattern.replace_all){
                this.DrawImage(gl, this.img_button_on, tx + 538*this.scale_height, ty + 72*this.scale_height);
            }else {
                this.DrawImage(gl, this.img_button_off, tx + 538*this.scale_height, ty + 72*this.scale_height);
            }
        }

        // -1 means nothing is selected for playback, so the play button shows; any other value
        // shows the stop button.
        if (this.pick_show_select!=-1){
            this.DrawImageCenter(gl, this.img_chord_stop, tx + 580*this.scale_height, ty + 194*this.scale_height);
        }else {
            this.DrawImageCenter(gl, this.img_chord_play, tx + 580*this.scale_height, ty + 194*this.scale_height);
        }
    }

    void DrawEditNote(GL10 gl){
        float tx = popup_edit_note.x, ty = popup_edit_note.y;

        this.DrawImage(gl, this.img_dot_color[4], 0, 0, this.screen_width, this.screen_height);

        this.DrawPopupBack(gl, tx, ty, 640*this.scale_height, 240*this.scale_height, 0);
        this.DrawImageCenter(gl, this.img_popup_arrow, popup_edit_note.arrow_x, popup_edit_note.arrow_y, popup_edit_note.arrow_angle);

        //String View
        this.DrawImage(gl, this.img_dot_color[2], tx + 139*this.scale_height, ty + 24*this.scale_height, 2*this.scale_height, 192*this.scale_height);
        this.DrawImage(gl, this.img_dot_color[2], tx + 499*this.scale_height, ty + 24*this.scale_height, 2*this.scale_height, 192*this.scale_height);

        this.DrawImageCenter(gl, this.img_chord_play, tx + 70*this.scale_height, ty + 194*this.scale_height);

        this.DrawPopupBack(gl, tx + 160*this.scale_height, ty + 24*this.scale_height, 320*this.scale_height, 192*this.scale_height, 1);
        this.DrawImageCenter(gl, this.img_button_minus, tx + 235*this.scale_height, ty + 120*this.scale_height);
        this.DrawImageCenter(gl, this.img_button_plus, tx + 405*this.scale_height, ty + 120*this.scale_height);

        this.DrawImageCenter(gl, this.img_button_up, tx + 320*this.scale_height, ty + 56*this.scale_height);
        // The same arrow, turned 180 degrees, serves as the down button.
        this.DrawImageCenter(gl, this.img_button_up, tx + 320*this.scale_height, ty + 184*this.scale_height, 180);

        this.DrawImageCenter(gl, this.img_guitar_note_o, tx + 320*this.scale_height, ty + 120*this.scale_height);

        if (popup_edit_note.fret!=-1){
            // fret -1 means no note is chosen. Otherwise the base note of the string plus the fret
            // must stay inside NOTE_NAME.
            DrawString(gl, Guitar.NOTE_NAME[Guitar.STRING_TO_NOTE[popup_edit_note.string] + popup_edit_note.fret], tx + 70*this.scale_height, ty + 120*this.scale_height, 1, 1, this.scale_height, 1, 0);
            DrawString(gl, String.format("%d", popup_edit_note.fret), tx + 320*this.scale_height, ty + 120*this.scale_height, 1, 0, this.scale_height, 1.5f, 0);
        }
    }

    void DrawEditTimeSignatureTempo(GL10 gl){
        float tx = popup_edit_time_signature_tempo.x, ty = popup_edit_time_signature_tempo.y;
        float yt;

        this.DrawImage(gl, this.img_dot_color[4], 0, 0, this.screen_width, this.screen_height);

        this.DrawPopupBack(gl, tx, ty, 640*this.scale_height, 240*this.scale_height, 0);
        this.DrawImageCenter(gl, this.img_popup_arrow, popup_edit_time_signature_tempo.arrow_x, popup_edit_time_signature_tempo.arrow_y, popup_edit_time_signature_tempo.arrow_angle);

        //Time Signature
        this.DrawImage(gl, this.img_dot_color[4], tx + 20*this.scale_height, ty + 88*this.scale_height, 100*this.scale_height, 64*this.scale_height);
        // Unlike the pattern popup, this list leaves out the last TIME_SIGNATURE entry.
        for (int i=0; i<MainStage.TIME_SIGNATURE.length - 1; i++){
            yt = i*64-this.scroll_time_signature;
            if (-107<=yt && yt<107){
                DrawString(gl, MainStage.TIME_SIGNATURE[i], tx + 70*this.scale_height, ty + (120+yt)*this.scale_height, 1, 1, this.scale_height, 1, 0);
            }
        }
        this.DrawImage(gl, this.img_dot_color[2], tx + 19*this.scale_height, ty + 24*this.scale_height, 2*this.scale_height, 192*this.scale_height);
        this.DrawImage(gl, this.img_dot_color[2], tx + 119*this.scale_height, ty + 24*this.scale_height, 2*this.scale_height, 192*this.scale_height);
        this.DrawImage(gl, this.img_dot_color[0], tx + 20*this.scale_height, ty + 1*this.scale_height, 100*this.scale_height, 23*this.scale_height);
        this.DrawImage(gl, this.img_dot_color[0], tx + 20*this.scale_height, ty + 216*this.scale_height, 100*this.scale_height, 23*this.scale_height);

        //Tempo
        this.DrawPopupBack(gl, tx + 145*this.scale_height, ty + 70*this.scale_height, 470*this.scale_height, 100*this.scale_height, 1);
        this.DrawImage(gl, this.img_text_tempo, tx + 165*this.scale_height, ty + 109*this.scale_height);
        this.DrawImage(gl, this.img_button_minus, tx + 275*this.scale_height, ty + 95*this.scale_height);
        this.DrawImage(gl, this.img_button_plus, tx + 545*this.scale_height, ty + 95*this.scale_height);

        this.DrawImage(gl, this.img_dot_color[2], tx + 335*this.scale_height, ty + 118*this.scale_height, 200*this.scale_height, 4*this.scale_height);
        // The knob's x is 295 plus the tempo, and the track runs from 335 to 535, so tempos from
        // 40 to 240 land on the track; tempo 100 puts the knob at 395.
        this.DrawImageCenter(gl, this.img_button_o_back, tx + (295+tempo)*this.scale_height, ty + 120*this.scale_height);
        this.DrawString(gl, String.format("%d", this.tempo), tx + (295+tempo)*this.scale_height, ty + 120*this.scale_height, 1, 1, this.scale_height, 1, 0);
    }

    void DrawStar(GL10 gl){
        // Only the first number_yellow_star_get entries are drawn; the rest of the array is
        // ignored.
        for (int c=0; c<this.number_yellow_star_get; c++){
            // percent scales both sides of the star, so 0.5 draws it at half width and half
            // height.
            this.DrawImageCenter(gl, this.img_star_big_y, yellow_star_get[c].x, yellow_star_get[c].y, this.img_star_big_y.width*yellow_star_get[c].percent, this.img_star_big_y.height*yellow_star_get[c].percent, yellow_star_get[c].angle);
        }
    }
}
