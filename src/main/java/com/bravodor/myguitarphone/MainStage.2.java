package com.bravodor.myguitarphone;

import android.content.Context;
import android.content.res.AssetManager;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class MainStage extends GLSurfaceView
{
    static
    {
        System.loadLibrary("native-lib");
    }

    /**
     * Fret x positions, 26 entries in increasing order. InitValue derives FRET_O_POS from the
     * midpoints of neighbouring entries, so entries must stay sorted.
     */
    static final int[] FRET_POS = new int[]{0, 140, 274, 403, 526, 644, 758, 867, 972, 1072, 1168, 1261, 1350, 1435, 1517, 1596, 1671, 1743, 1812, 1879, 1943, 2004, 2063, 2120, 2174, 2226};

    /**
     * Song name tables hold two entries per song; the display name is at the even index, as
     * InitValue reads it at (k-1)*2.
     */
    static final int SONG_LENGTH = Guitar.SONG_NAME.length / 2;
    static final int SONG_RECORDING_LENGTH = Guitar.SONG_NAME_RECORDING.length / 2;
    static final int SONG_ALL_LENGTH = SONG_LENGTH + SONG_RECORDING_LENGTH;
    static final int SONG_KIDS_LENGTH = Guitar.SONG_KIDS.length;
    /**
     * SONG_MIDI and SONG_EDIT are indices one and two past the last real song, so they never
     * collide with a built-in or recorded song index.
     */
    static final int SONG_MIDI = SONG_ALL_LENGTH;
    static final int SONG_EDIT = SONG_ALL_LENGTH + 1;
    int song_order[];
    int song_page_abc, song_page_favorite, song_page_kids, song_page_recording;
    static class SPopupSongEditMenu
    {
        boolean show = false;
        float x, y;
        int song_select;
        float arrow_x, arrow_y, arrow_angle;
    }
    SPopupSongEditMenu popup_song_edit_menu;

    static class SPopupFavorite
    {
        boolean show = false;
        float x, y;
        int song_select;
        float arrow_x, arrow_y, arrow_angle;
        String string_line1;
    }
    SPopupFavorite popup_favorite;

    static class SPopupSelectEdit
    {
        boolean show = false;
        float x, y, y0;
        int line, song_time_source;
        float arrow_x, arrow_y, arrow_angle;
    }
    SPopupSelectEdit popup_select_edit;

    static class SPopupEditChord
    {
        boolean show = false;
        float x, y;
        int chord, edit_chord;
        int chord_element1, chord_element2, chord_element3;
        int chord_index;
        int song_time_source;
        float arrow_x, arrow_y, arrow_angle;
        int[] chord_element1_view;
        SPopupEditChord()
        {
            // Sized from the static CHORD_ELEMENT1 table, so it always has one slot per root
            // choice (13, including "None").
            chord_element1_view = new int[CHORD_ELEMENT1.length];
        }
    }
    SPopupEditChord popup_edit_chord;

    SPopupEditPattern popup_edit_pattern;

    static class SPopupEditNote
    {
        boolean show = false;
        float x, y;
        int string, fret;
        int song_time_source;
        float arrow_x, arrow_y, arrow_angle;
        int edit_note;
    }
    SPopupEditNote popup_edit_note;

    SPopupEditTimeSignatureTempo popup_edit_time_signature_tempo;

    static class SNotePlay
    {
        int fret;
        int note;
        int string;
    }
    SNotePlay note_play[];
    int note_play_length;

    boolean metronome;
    int metronome_time_max_source;

    Texture img_vk_button84x44, img_vk_button84x44s;
    Texture img_vk_button84x56, img_vk_button84x56s;
    Texture img_vk_button484x56, img_vk_button484x56s;
    Texture img_vk_button118x56, img_vk_button118x56s;
    Texture img_vk_button134x56, img_vk_button134x56s;

    Texture img_vk_shift[];
    Texture img_vk_back, img_vk_enter;
    boolean popup_virtual_keyboard;
    int virtual_keyboard_status;
    int virtual_keyboard_key_select, virtual_keyboard_key_select_time_out;
    String virtual_keyboard_text;
    int timer_cursor;
    /**
     * Flat x,y pairs, one pair per key: ten keys on one row at y 32.
     */
    final static int VIRTUAL_KEYBOARD_POS_1_0[] = new int[]
    {
        190, 32, 290, 32, 390, 32, 490, 32, 590, 32,
        690, 32, 790, 32, 890, 32, 990, 32, 1090, 32
    };

    /**
     * Flat x,y pairs: 10 keys at y 90, 9 at y 154 and 7 at y 218, 26 keys in all.
     */
    final static int VIRTUAL_KEYBOARD_POS_Q_M[] = new int[]
    {
        190, 90, 290, 90, 390, 90, 490, 90, 590, 90,
        690, 90, 790, 90, 890, 90, 990, 90, 1090, 90,
        240, 154, 340, 154, 440, 154, 540, 154, 640, 154,
        740, 154, 840, 154, 940, 154, 1040, 154,
        340, 218, 440, 218, 540, 218, 640, 218, 740, 218,
        840, 218, 940, 218,
    };

    /**
     * Pixel width of each glyph. Its length sets IMG_CHAR_LENGTH, which sizes each of the three
     * img_char sets, so adding a width needs a matching glyph.
     */
    static int IMG_CHAR_WIDTH[] = {15, 9, 15, 15, 16, 15, 15, 15, 15, 15, 22, 17, 20, 19, 17, 15, 20, 18, 4, 13, 18, 15, 22, 18, 21, 17, 22, 20, 18, 18, 18, 20, 28, 20, 20, 18, 15, 14, 15, 15, 15, 10, 15, 14, 4, 7, 14, 3, 22, 14, 16, 14, 15, 10, 14, 8, 14, 14, 23, 16, 15, 15, 4, 4, 11, 10, 15, 6, 6, 12, 9, 19, 4, 14};
    static final int IMG_CHAR_LENGTH = IMG_CHAR_WIDTH.length;

    static int IMG_TIME_SIGNATURE_WIDTH[] = {34, 34, 33, 32, 33, 41};
    static final int IMG_TIME_SIGNATURE_LENGTH = IMG_TIME_SIGNATURE_WIDTH.length;

    static int IMG_NUMBER_WIDTH[] = {25, 14, 24, 24, 25, 24, 22, 23, 25, 23};

    /**
     * Each root has one or two spellings. Index 0 is "None", so real roots start at 1.
     */
    static String CHORD_ELEMENT1[][] = { {"None"},{"A"},{"A#", "B|"},{"B"},{"C"},{"C#", "D|"},{"D"},{"D#", "E|"},{"E"},{"F"},{"F#", "G|"},{"G"},{"G#", "A|"} };
    static String CHORD_ELEMENT2[] = { "None", "Maj", "Min", "Dim", "Aug", "Sus2", "Sus4", "5" };
    static String CHORD_ELEMENT3[] = { "None", "6", "7", "Maj7", "add9", "9", "11", "13" };

    /**
     * Seven entries, but only the first six have split parts in TIME_SIGNATURE1/TIME_SIGNATURE2.
     * "Finish" at index 6 has none, so it must not be used to index those tables.
     */
    static String TIME_SIGNATURE[] = { "2/2", "2/4", "3/4", "4/4", "6/8", "12/8", "Finish" };
    /**
     * The text before the slash of each TIME_SIGNATURE entry; TIME_SIGNATURE2 holds the text after
     * it.
     */
    static String TIME_SIGNATURE1[] = { "2", "2", "3", "4", "6", "12" };
    static String TIME_SIGNATURE2[] = { "2", "4", "4", "4", "8", "8" };

    int song_recording[][], song_recording_lyric_length[], song_recording_tempo[];
    String song_recording_lyric[][];
    int song_abc[], song_favorite[], song_abc_length, song_favorite_length;
    int song_index[], song_kids_order[];
    boolean song_is_favorite[];

    String song_name_abc_en[];
    String song_kids_name_order[];
    String song_name_recording_rename[];

    String search_song_text;

    int song_star[], song_star_yellow[][], timer_count_star_yellow;
    boolean game_can_continue;
    SGameNoteMessage game_note_message;

    float icon_game_zoom;
    boolean icon_game_zoom_in;

    SGameString game_string[];

    int popup;
    static String save_yellow_star[] = new String[]{"YellowStar", "YellowStar2"};
    static String save_yellow_star_recording[] = new String[]{"YellowStarRecording", "YellowStar2Recording"};
    SYellowStarGet yellow_star_get[];
    int number_yellow_star_get;

    SFly fly[];

    STiles tiles[];
    int tiles_end, tiles_touch, tiles_x_previous;
    STiles tiles_first;

    /**
     * Written as 0..255 and divided by 255 in place in InitValue. For example, 172 becomes about
     * 0.675. InitValue must therefore run only once, or the colours darken again.
     */
    float BACK_COLOR[][] =  {
            { 0, 0, 0 },
            { 172,171,117 },
            { 179,145,113 },
            { 188,127,144 },
            { 174,144,169 },
            { 145,125,166 },
            { 110,134,169 },
            { 113,158,173 },
            { 133,162,138 },
            { 149,170,128 },
            { 161,151,127 },
    };
    int select_back_color, select_back_color_last;
    float back_color[];

    boolean ad_view_show;
    boolean ad_view_show_last;
    boolean earned_reward;

    Context context;

    private final FloatBuffer vertexBuffer;

    public MainStage(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        song_recording = new int[SONG_RECORDING_LENGTH][];
        song_recording_lyric = new String[SONG_RECORDING_LENGTH][];
        song_recording_lyric_length = new int[SONG_RECORDING_LENGTH];
        song_recording_tempo = new int[SONG_RECORDING_LENGTH];
        song_order = new int[SONG_ALL_LENGTH];
        song_name_abc_en = new String[SONG_ALL_LENGTH];
        song_kids_order = new int[SONG_KIDS_LENGTH];
        song_kids_name_order = new String[SONG_KIDS_LENGTH];
        song_abc = new int[SONG_ALL_LENGTH];
        song_favorite = new int[SONG_ALL_LENGTH];
        song_abc_length = 0;
        song_favorite_length = 0;
        song_is_favorite = new boolean[SONG_ALL_LENGTH];
        song_page_abc = 0;
        song_page_favorite = 0;
        song_page_kids = 0;
        song_page_recording = 0;
        song_index = new int[5];
        song_name_recording_rename = new String[SONG_RECORDING_LENGTH];
        search_song_text = "";
        popup_song_edit_menu = new SPopupSongEditMenu();
        popup_favorite = new SPopupFavorite();
        popup_select_edit = new SPopupSelectEdit();
        popup_edit_chord = new SPopupEditChord();
        popup_edit_pattern = new SPopupEditPattern();
        popup_edit_note = new SPopupEditNote();
        popup_edit_time_signature_tempo = new SPopupEditTimeSignatureTempo();
        note_play = new SNotePlay[6];
        note_play_length = 0;
        metronome = false;
        metronome_time_max_source = 4;
        img_vk_button84x44 = new Texture();
        img_vk_button84x44s = new Texture();
        img_vk_button84x56 = new Texture();
        img_vk_button84x56s = new Texture();
        img_vk_button484x56 = new Texture();
        img_vk_button484x56s = new Texture();
        img_vk_button118x56 = new Texture();
        img_vk_button118x56s = new Texture();
        img_vk_button134x56 = new Texture();
        img_vk_button134x56s = new Texture();
        img_vk_shift = new Texture[3];
        img_vk_back = new Texture();
        img_vk_enter = new Texture();
        popup_virtual_keyboard = false;
        virtual_keyboard_status = 0;
        virtual_keyboard_key_select = -1;
        virtual_keyboard_key_select_time_out = 0;
        virtual_keyboard_text = "";
        timer_cursor = 0;
        // One slot more than SONG_ALL_LENGTH, so index SONG_MIDI (equal to SONG_ALL_LENGTH) is
        // valid here and in song_star_yellow.
        song_star = new int[SONG_ALL_LENGTH + 1];
        song_star_yellow = new int[SONG_ALL_LENGTH + 1][];
        timer_count_star_yellow = 0;
        game_can_continue = true;
        game_note_message = new SGameNoteMessage();
        icon_game_zoom = 1.0f;
        icon_game_zoom_in = true;
        yellow_star_get = new SYellowStarGet[32];
        number_yellow_star_get = 0;
        fly = new SFly[24];
        game_string = new SGameString[4];
        // Fixed pool of 5000 tiles, all created in InitValue. tiles_end of -1 means no tile is in
        // use.
        tiles = new STiles[5000];
        tiles_end = -1;
        tiles_touch = -1;
        tiles_x_previous = -1;
        tiles_first = new STiles();
        select_back_color = 0;
        select_back_color_last = 0;
        back_color = new float[]{0, 0, 0};
        ad_view_show = false;
        ad_view_show_last = false;
        earned_reward = false;
        this.context = context;
        // RGBA 8 bits per channel, with no depth or stencil buffer. GLSurfaceView needs this call
        // before setRenderer, or it throws.
        setEGLConfigChooser(8, 8, 8, 8 , 0, 0);
        setRenderer(new MyRenderer());
        // Direct buffer for 12 floats of 4 bytes each, in native byte order as OpenGL requires for
        // client-side vertex data.
        final ByteBuffer bb = ByteBuffer.allocateDirect(12 * 4);
        bb.order(ByteOrder.nativeOrder());
        vertexBuffer = bb.asFloatBuffer();
        // Unit quad centred on the origin. The vertex order (bottom-left, bottom-right, top-left,
        // top-right) suits a triangle strip.
        vertexBuffer.put(new float[]{
                -0.5f, -0.5f, 0.0f,
                0.5f, -0.5f, 0.0f,
                -0.5f, 0.5f, 0.0f,
                0.5f, 0.5f, 0.0f
        });
        // Rewind so reads start at the first vertex instead of after the last float written.
        vertexBuffer.position(0);

        // Runs last because it fills the arrays allocated above, such as note_play, song_star, fly
        // and tiles.
        InitValue();
    }
    void Pause()
    {
        stopAudio();
    }
    void Destroy()
    {
        stopAudio();
    }
    /**
     * Each press closes only the topmost open layer, checked in this priority order, and returns
     * false. It returns true only when nothing is left to close.
     */
    boolean onBackPressed()
    {
        if(popup_virtual_keyboard)
        {
            TurnOffVirtualKeyboard();
            return false;
        }
        else if(popup_edit_chord.show)
        {
            popup_edit_chord.show = false;
            return false;
        }
        else if(popup_edit_pattern.show)
        {
            popup_edit_pattern.show = false;
            return false;
        }
        else if(popup_edit_note.show)
        {
            popup_edit_note.show = false;
            return false;
        }
        else if(popup_song_edit_menu.show)
        {
            popup_song_edit_menu.show = false;
            return false;
        }
        else if(popup_select_edit.show)
        {
            popup_select_edit.show = false;
            return false;
        }
        else if(popup_edit_time_signature_tempo.show)
        {
            popup_edit_time_signature_tempo.show = false;
            return false;
        }
        else if(popup_favorite.show)
        {
            popup_favorite.show = false;
            return false;
        }
        else if (popup != 0)
        {
            close_popup = true;
            return false;
        }
        else if (status == 1 || status == 3)
        {
            TurnOffSong();
            return false;
        }
        else if (pick_show_select != -1)
        {
            TurnOffPattern();
            return false;
        }
        else if (edit_chord_pattern)
        {
            edit_chord_pattern = false;
            return false;
        }
        else if(status == 2)
        {
            // Unsaved edits open popup 4 instead of leaving edit mode.
            if(edit_ask_save)
            {
                popup = 4;
                UpdateAdViewShowHide();
                return false;
            }
            else
            {
                SetSelectSong(popup_song_edit_menu.song_select);
                SetStatus(0);
                return false;
            }
        }
        else if(is_recording)
        {
            StopRecording();
            return false;
        }
        else if(metronome)
        {
            metronome = false;
            return false;
        }
        else if (status >= 4)
        {
            // From any status of 4 or above, rewind to time 0 and go back to status 0.
            top_status = 1;
            SetSongTime(0);
            SetStatus(0);
            return false;
        }
        else
        {
            return true;
        }
    }
    void InitValue ()
    {
        LoadRecordingSong();

        OrderSong();

        for (int i = 0; i < SONG_KIDS_LENGTH; i++)
        {
            song_kids_name_order[i] = Guitar.SONG_NAME[(Guitar.SONG_KIDS[i]-1)*2];
            song_kids_order[i] = Guitar.SONG_KIDS[i]-1;
        }
        // Exchange sort by name, case-sensitive through compareTo. Both arrays are swapped
        // together so each name stays paired with its song index.
        for (int i = 0; i < SONG_KIDS_LENGTH - 1; i++)
        {
            for (int j = i + 1; j < SONG_KIDS_LENGTH; j++)
            {
                if (song_kids_name_order[i].compareTo(song_kids_name_order[j]) > 0)
                {
                    String s = song_kids_name_order[i];
                    song_kids_name_order[i] = song_kids_name_order[j];
                    song_kids_name_order[j] = s;

                    int nn = song_kids_order[i];
                    song_kids_order[i] = song_kids_order[j];
                    song_kids_order[j] = nn;
                }
            }
        }

        LoadFavoriteSong();

        // -9999 is a value no Android pointer id takes, so a fresh slot matches no touch.
        for (int i = 0; i < 10; i++)
        {
            touch[i] = new STouch();
            touch[i].touch_id = -9999;
        }
        for (int j = 0; j<2; j++)
        {
            guitar_string[j] = new SGuitarString[6];
            for (int i = 0; i< 6; i++)
            {
                guitar_string[j][i] = new SGuitarString();
                guitar_string[j][i].y = GUITAR_STRING_Y[i];
                // 0.0015 per step.
                guitar_string[j][i].vibrating_v = 1.5f / 1000f;
                guitar_string[j][i].vibrating = 1;
            }
        }
        for (int i = 0; i<16; i++)
        {
            chord_show[i] = 0;
        }
        for (int i = 0; i< 6; i++)
        {
            note_play[i] = new SNotePlay();
        }
        for (int i = 0; i<1000; i++)
            song_edit_lyric[i] = new SSongEditLyric();

        FRET_O_POS[0]   = (FRET_POS[0]+FRET_POS[1]-30)/2 + 4;

        for (int i = 1; i<FRET_POS.length-1; i++)
        {
            FRET_O_POS[i]   = (FRET_POS[i]+FRET_POS[i+1])/2 + 4;
        }

        chord_show_length = 6;
        SetChordShow (0, 80);
        SetChordShow (1, 400);
        SetChordShow (2, 712);
        SetChordShow (3, 264);

        chord_show_select = 0;

        // pattern -1 marks an empty slot. Only the first seven of the 13 slots get a preset below.
        for (int i=0; i<13; i++)
        {
            pick_show[i] = new SPickShow();
            pick_show[i].pattern = -1;
        }

        pick_show[0].time_signature = 4;
        pick_show[0].pattern = 0;
        pick_show[1].time_signature = 4;
        pick_show[1].pattern = 1;
        pick_show[2].time_signature = 4;
        pick_show[2].pattern = 2;
        pick_show[3].time_signature = 1;
        pick_show[3].pattern = 5;
        pick_show[4].time_signature = 1;
        pick_show[4].pattern = 6;
        pick_show[5].time_signature = 6;
        pick_show[5].pattern = 0;
        pick_show[6].time_signature = 3;
        pick_show[6].pattern = 10;

        // Defaults are written before LoadSongYellowStar, so loaded values override them. Any song
        // without saved data keeps -1 and zeros.
        for (int i = 0; i < SONG_ALL_LENGTH + 1; i++)
        {
            song_star[i] = -1;
            song_star_yellow[i] = new int[2];
            song_star_yellow[i][1] = 0;
            song_star_yellow[i][0] = 0;
        }
        LoadSongYellowStar();
        for (int i = 0;i < 32; i++)
        {
            yellow_star_get[i] = new SYellowStarGet();
        }

        for (int i = 0; i < BACK_COLOR.length; i++)
        {
            for (int j = 0; j < 3; j++)
                BACK_COLOR[i][j] /= 255f;
        }
        // back_color starts as 0,0,0, so it stays black after this division.
        for (int i = 0; i < 3; i++)
        {
            back_color[i] /= 255f;
        }

        for (int i = 0; i < 24; i++)
        {
            fly[i] = new SFly();
            RandomFly(i);
            // Overrides whatever RandomFly set for d with a value in [0, 1).
            fly[i].d = rand.nextFloat();
        }
        for (int i = 0; i < 5000; i++)
        {
            tiles[i] = new STiles();
        }
        for (int i = 0; i < 4; i++)
        {
            game_string[i] = new SGameString();
            game_string[i].vibrating_v = 1.5f / 1000f;
            game_string[i].vibrating = 1;
            game_string[i].touch_button_tiles_percent_zoom = 1;
        }

        Texture.LoadBitmap(R.drawable.imgs, getContext());
        for (int i = 0; i < 9; i++)
        {
            img_dot_color[i] = new Texture();
        }
        for (int i = 0; i < 3; i++)
        {
            img_char[i] = new Texture[IMG_CHAR_LENGTH];
            for (int j = 0; j < IMG_CHAR_LENGTH; j++)
                img_char[i][j] = new Texture();
        }
        for (int i = 0; i < 3; i++)
        {
            img_popup_angle[i] = new Texture();
        }
        for (int i = 0; i < 5; i++)
        {
            img_guitar_icon[i] = new Texture();
            img_guitar_text[i] = new Texture();
            img_guitar_body[i] = new Texture();
        }
        for (int i = 0; i < 3; i++)
        {
            img_guitar_neck[i] = new Texture();
        }
        for (int i = 0; i < 2; i++)
        {
            img_button_chord_note[i] = new Texture();
            img_button_speaker[i] = new Texture();
        }
        for (int i = 0; i < 6; i++)
        {
            img_guitar_string_shadow[i] = new Texture();
        }
        for (int i = 0; i < 2; i++)
        {
            img_guitar_string[i] = new Texture[6];
            for (int j = 0; j < 6; j++)
            {
                img_guitar_string[i][j] = new Texture();
            }
        }
        for (int i = 0; i < 5; i++)
        {
            img_chord_back[i] = new Texture();
        }
        for (int i = 0; i < 11; i++)
        {
            img_pick_back[i] = new Texture();
        }
        for (int i = 0; i < IMG_TIME_SIGNATURE_LENGTH; i++)
        {
            img_time_signature[i] = new Texture();
        }
        for (int i = 0; i < 10; i++)
        {
            img_number[i] = new Texture();
        }
        for (int i = 0; i < 4; i++)
        {
            img_number1_4[i] = new Texture();
        }
        for (int i = 0; i < 3; i++)
        {
            img_vk_shift[i] = new Texture();
        }
        for (int i = 0; i < 4; i++)
        {
            img_game_note_message[i] = new Texture();
            img_tiles[i] = new Texture();
            img_circle_60[i] = new Texture();
        }

        // Picks only from built-in songs, never from recordings, since the bound is SONG_LENGTH.
        song_select = rand.nextInt(SONG_LENGTH);

        AssetManager as = getResources().getAssets();
        // The index passed with each asset fixes its slot, 0 to 5.
        loadAsset(as, "g1.mpp", 0);
        loadAsset(as, "g2.mpp", 1);
        loadAsset(as, "g3.mpp", 2);
        loadAsset(as, "g4.mpp", 3);
        loadAsset(as, "g5.mpp", 4);
        loadAsset(as, "o.mpp", 5);

        loadSong(as, "s.txt");

        // Audio starts only after every asset and the song file have been loaded.
        startAudio();
        TimerAdViewShowHide();
    }

}
