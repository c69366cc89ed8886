package com.bravodor.myguitarphone;
import android.content.Context;
import android.graphics.PointF;
import android.opengl.GLSurfaceView;
import java.nio.FloatBuffer;
import java.util.Random;

/**
 * GL surface view that holds the app's drawing state: IMG_* and SONG_* constants, textures,
 * touches, popups, songs and game objects. The statics without initializers must be set in a
 * static block before any instance is created, because field initializers below read them.
 */
public class MainStage extends GLSurfaceView {

    static final int ALIGN_LEFT = 0;
    static final int ALIGN_CENTER = 1;
    static final int ALIGN_RIGHT = 2;

    /**
     * Matches the outer size of guitar_string and img_guitar_string, both created as [2][] with
     * their inner arrays still null.
     */
    static final int GUITAR_STRING_LENGTH = 2;

    static final int IMG_DOT_256_256_256 = 0;
    static final int IMG_DOT_230_230_230 = 1;
    static final int IMG_DOT_200_200_200 = 2;
    static final int IMG_DOT_0_0_0 = 3;
    static final int IMG_DOT_0_0_0_10 = 4;
    static final int IMG_DOT_0_0_0_60 = 5;
    static final int IMG_DOT_256_256_256_50 = 6;
    static final int IMG_DOT_BLUE = 7;
    static final int IMG_DOT_220_220_220 = 8;
    /**
     * Sizes img_dot_color, so every IMG_DOT_* index above must stay below 9. Add a new dot colour
     * before this line and raise the count.
     */
    static final int IMG_DOT_LENGTH = 9;

    static final int STATUS_NORMAL = 0;
    static final int STATUS_PLAYING = 1;
    static final int STATUS_EDIT = 2;
    static final int STATUS_EDIT_PLAYING = 3;
    static final int STATUS_GAME_START = 4;
    static final int STATUS_GAME_PLAYING = 5;
    static final int STATUS_GAME_MOVE_TO_DIE = 6;
    static final int STATUS_GAME_DIE = 7;
    static final int STATUS_GAME_MOVE_TO_CONTINUE = 8;
    static final int STATUS_GAME_CONTINUE = 9;
    static final int STATUS_GAME_OVER = 10;

    static final int VIRTUAL_KEYBOARD_STATUS_LOWER = 0;
    static final int VIRTUAL_KEYBOARD_STATUS_UPPER_FIRST = 1;
    static final int VIRTUAL_KEYBOARD_STATUS_UPPER = 2;

    static final int POPUP_NONE = 0;
    static final int POPUP_SETTING = 1;
    static final int POPUP_SONG_LIST = 2;
    static final int POPUP_SAVE_AS = 3;
    static final int POPUP_ASK_EXIT_WITHOUT_SAVING = 4;
    static final int POPUP_ASK_RECORDING = 5;
    static final int POPUP_GAME_OVER = 6;

    static final int SONG_LIST_TAB_RECORDING = 0;
    static final int SONG_LIST_TAB_FAVORITE = 1;
    static final int SONG_LIST_TAB_ALL = 2;
    static final int SONG_LIST_TAB_KIDS = 3;
    static final int SONG_LIST_TAB_MIDI = 4;

    static final int TOP_STATUS_NORMAL = 0;
    static final int TOP_STATUS_DISK = 1;

    static final int CHORD_SHOW_LENGTH_MIN = 4;
    static final int CHORD_SHOW_LENGTH_MAX = 16;

    static final int PICK_SHOW_LENGTH = 12;

    /**
     * Letters are in keyboard row order, with the lower and upper strings aligned index by index.
     * The same position gives the same key in either case, so reordering one string means
     * reordering the other.
     */
    static final String STRING_1_0 = "1234567890";
    static final String STRING_q_m = "qwertyuiopasdfghjklzxcvbnm";
    static final String STRING_Q_M = "QWERTYUIOPASDFGHJKLZXCVBNM";

    static int[] IMG_CHAR_WIDTH;

    /**
     * A blank static final must be assigned exactly once in a static initializer. img_char widths
     * and other tables sized from it depend on that value.
     */
    static final int IMG_CHAR_LENGTH;

    static int[] IMG_TIME_SIGNATURE_WIDTH;

    static final int IMG_TIME_SIGNATURE_LENGTH;

    static int[] IMG_NUMBER_WIDTH;

    static final int INSTRUMENT_NYLON_CHORD = 0;
    static final int INSTRUMENT_NYLON = 1;
    static final int INSTRUMENT_STEEL_CHORD = 2;
    static final int INSTRUMENT_STEEL = 3;
    static final int INSTRUMENT_OVERDRIVE_CHORD = 4;
    static final int INSTRUMENT_OVERDRIVE = 5;
    static final int INSTRUMENT_DISTORTION_CHORD = 6;
    static final int INSTRUMENT_DISTORTION = 7;
    static final int INSTRUMENT_CLEAN_CHORD = 8;
    static final int INSTRUMENT_CLEAN = 9;
    /**
     * Even values are the chord variant and odd values the plain variant of the same guitar.
     * Per-guitar texture arrays use INSTRUMENT_LENGTH / 2 = 5 slots, one per pair.
     */
    static final int INSTRUMENT_LENGTH = 10;

    static final int[] FRET_POS;

    static String[][] CHORD_ELEMENT1;

    static String[] CHORD_ELEMENT2;

    static String[] CHORD_ELEMENT3;

    static String[] TIME_SIGNATURE;
    static String[] TIME_SIGNATURE1;
    static String[] TIME_SIGNATURE2;

    static final int[] VIRTUAL_KEYBOARD_POS_1_0;
    static final int[] VIRTUAL_KEYBOARD_POS_Q_M;

    static String[] save_yellow_star;
    static String[] save_yellow_star_recording;

    String package_name = "com.example.myguitarphone";

    /**
     * Final and left unassigned here, so every constructor must set it.
     */
    private final FloatBuffer vertexBuffer;

    Context context;

    Random rand = new Random();

    /**
     * Captured when the view is constructed, so the first elapsed-time measurement runs from
     * construction.
     */
    long time_previous = System.currentTimeMillis();

    int timer_start_audio = 0;

    int onAudioReady_count = -1;

    static class STouch {
        int touch_id;
        float x, y;
        float x0, y0;
        float length_move;
        int time_out_pressed;
        int time_out_moved;
        int string_last;
    }

    /**
     * Room for ten simultaneous touches. The slots start null and need STouch objects before use.
     */
    STouch[] touch = new STouch[10];

    boolean edit_chord_pattern = false;

    int top_status = TOP_STATUS_NORMAL, instrument_select = INSTRUMENT_NYLON_CHORD;
    float instrument_select_pos = 0;
    float posy_bar_disk = -100;
    /**
     * Two entries, matching the two-element img_button_speaker array.
     */
    int[] speaker = {0, 0};

    /**
     * Texture arrays start with null elements, unlike the single Texture fields, which are created
     * eagerly.
     */
    Texture[] img_dot_color = new Texture[IMG_DOT_LENGTH];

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

    Texture[] img_guitar_icon = new Texture[INSTRUMENT_LENGTH / 2];
    Texture[] img_guitar_text = new Texture[INSTRUMENT_LENGTH / 2];
    Texture[] img_guitar_body = new Texture[INSTRUMENT_LENGTH / 2];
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

    /**
     * Reads a blank static final, which is already assigned because static initialization finishes
     * before any instance exists.
     */
    Texture[] img_time_signature = new Texture[IMG_TIME_SIGNATURE_LENGTH];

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

    static class SGuitarString {
        float vibrating;
        float vibrating_v;
        float y;
    }

    SGuitarString[][] guitar_string = new SGuitarString[2][];

    /**
     * Six string heights, descending by 64 each (572, 508, ... 252), one per entry of
     * img_guitar_string_shadow.
     */
    float[] GUITAR_STRING_Y = {572, 508, 444, 380, 316, 252};

    float chord_show_x0, chord_show_xend;

    float chord_show_cx;
    int chord_show_length;

    /**
     * 64 suffixes in rows of eight (e.g. 16 is "m", 24 is "dim"). Position is significant, so
     * inserting or removing an entry shifts every later suffix.
     */
    String[] CHORD_ELEMENT23 = {"", "", "", "", "", "", "", "", "", "6", "7", "M7", "(9)", "9", "11", "13", "m", "m6", "m7", "mM7", "m(9)", "m9", "m11", "m13", "dim", "dim6", "dim7", "", "*(9)", "*9", "*11", "*13", "aug", "", "aug7", "+M7", "+(9)", "aug9", "aug11", "aug13", "sus2", "6sus2", "7sus2", "M7sus2", "(9)sus2", "9sus2", "11sus2", "13sus2", "sus4", "6sus", "7sus", "M7sus", "(9)sus", "9sus", "11sus", "13sus", "5", "56", "57", "5M7", "5(9)", "59", "511", "513"};

    int chord_show_select = -1;
    /**
     * One slot more than CHORD_SHOW_LENGTH_MAX: 16 + 1 = 17. The visible count itself is meant to
     * stay within 4..16.
     */
    int[] chord_show = new int[CHORD_SHOW_LENGTH_MAX + 1];

    /**
     * -1 marks "no touch assigned", the same convention as chord_show_select and pick_show_select.
     */
    int touch_index_string = -1, touch_index_element1 = -1, touch_index_element2 = -1, touch_index_element3 = -1, touch_index_time_signature = -1, touch_index_pick = -1, touch_index_tempo_scroll = -1, touch_index_song_scroll = -1, touch_index_song_edit_cursor = -1;
    int[] touch_index_edit = {-1, -1};

    boolean touch_string_move_up;
    float touch_string_volume;

    float song_time_die;

    int number_red_key_press;
    float number_red_key_press_ok;

    float metronome_time;

    float edit_view_x, edit_view_y, edit_view_zoom;
    float edit_view_x_target = -1, edit_view_x_target_v;
    float edit_view_y_target = -1, edit_view_y_target_v;

    float song_time_continue;

    int capo = 0;

    int tempo = 100;

    float game_speed = 1;

    /**
     * Computed once from the initial tempo: 15000 / 100 = 150 ms, a quarter of a beat at tempo
     * beats per minute. Nothing here recomputes it, so code that changes tempo must also update
     * note_ms.
     */
    float note_ms = 15000.0f/tempo;

    float scroll_chord_element1, scroll_chord_element1_touch;
    float scroll_chord_element2, scroll_chord_element2_touch;
    float scroll_chord_element3, scroll_chord_element3_touch;
    float scroll_time_signature, scroll_time_signature_touch;

    static class SPickShow {
        int pattern;
        int time_signature;
        float x, y;
    }

    /**
     * PICK_SHOW_LENGTH + 1 = 13 slots. The elements start null.
     */
    SPickShow[] pick_show = new SPickShow[PICK_SHOW_LENGTH + 1];
    int pick_show_select = -1;
    int pick_show_select_next = -1;
    int pick_show_select_popup = -1;
    boolean pick_zoom_in = false;
    float pick_size = 1;

    float pattern_time = 0;
    int pattern_index = 0;
    float scroll_pick, scroll_pick_touch;

    PointF guitar_hole = new PointF();

    /**
     * One entry fewer than FRET_POS, read from the static table at construction time. FRET_POS
     * must be assigned first and be non-empty, or the length is negative and allocation throws.
     */
    int[] FRET_O_POS = new int[FRET_POS.length - 1];
    int fret_pos = 0;

    int popup = POPUP_NONE;
    float popup_y720 = -540;

    boolean close_popup = false;
    float popup_x;

    float screen_width, screen_height;
    float scale_width, scale_height;
    int count_star_yellow;

    float virtual_keyboard_y0, virtual_keyboard_y;

    int status = STATUS_NORMAL;

    boolean edit_ask_save;

    int song_select = 0;
    int song_time_index_get_star;

    float song_time = 0;
    
    int game_hard = 0;

    int song_list_tab = SONG_LIST_TAB_ALL;

    /**
     * Fixed capacity of 2000. song_edit_length counts the used slots, and writers must keep it at
     * or below the array size.
     */
    int[] song_edit = new int[2000];
    int song_edit_length = 0;
    String song_edit_name = "";
    
    static class SSongEditLyric {
        String lyric;
        float width;
    }

    /**
     * Capacity 1000 lyric entries, tracked by song_edit_lyric_length. The elements start null.
     */
    SSongEditLyric[] song_edit_lyric = new SSongEditLyric[1000];
    int song_edit_lyric_length = 0;
    
    static class SSongEditLyricSelect {
        float x, y;
        /**
         * -1 means no lyric is selected.
         */
        int index = -1;
    }
    
    SSongEditLyricSelect song_edit_lyric_select = new SSongEditLyricSelect();

    /**
     * Same fixed 2000 capacity as song_edit, with song_midi_length counting the used slots.
     */
    int[] song_midi = new int[2000];
    int song_midi_length = 0;
    String song_midi_name = "";
    int song_midi_tempo = 100;

    boolean is_recording = false;
    boolean next_popup_ask_recording = false;
    int recoreding_time_source;

    final static int SONG_RECORDING_LENGTH;
    int[][] song_recording;
    String[][] song_recording_lyric;
    int[] song_recording_lyric_length;
    int[] song_recording_tempo;
    int song_recording_select = 0;
    float recording_time;

    final static int SONG_ALL_LENGTH;
    final static int SONG_KIDS_LENGTH;
    int[] song_order;

    String[] song_name_abc_en;

    int[] song_kids_order;

    String[] song_kids_name_order;
    
    int[] song_abc;
    int[] song_favorite;
    int song_abc_length;
    int song_favorite_length;
    boolean[] song_is_favorite;
    int song_page_abc;
    int song_page_favorite;
    int song_page_kids;
    int song_page_recording;
    int[] song_index;

    String[] song_name_recording_rename;
    
    String search_song_text;
    
    static class SPopupSongEditMenu {
        boolean show = false;
        float x, y, arrow_x, arrow_y, arrow_angle;
        int song_select;
    }
    
    SPopupSongEditMenu popup_song_edit_menu;
    
    static class SPopupFavorite {
        boolean show = false;
        float x, y, arrow_x, arrow_y, arrow_angle;
        int song_select;
        String string_line1;
    }
    
    SPopupFavorite popup_favorite;
    
    static class SPopupSelectEdit {
        boolean show = false;
        float x, y, arrow_x, arrow_y, arrow_angle;
        float y0;
        int song_time_source;
        int line;
    }

    SPopupSelectEdit popup_select_edit;
    
    static class SPopupEditChord {
        boolean show = false;
        float x, y, arrow_x, arrow_y, arrow_angle;
        int song_time_source;
        int chord, chord_index;
        int edit_chord;
        int chord_element1, chord_element2, chord_element3;
        /**
         * Sized from the non-final static CHORD_ELEMENT1 each time a popup object is built. If
         * CHORD_ELEMENT1 is null then, construction throws, and a later reassignment of it is not
         * reflected here.
         */
        int[] chord_element1_view = new int[CHORD_ELEMENT1.length];
    }
    
    SPopupEditChord popup_edit_chord;
    
    static class SPopupEditPattern {
        boolean show = false;
        float x, y, arrow_x, arrow_y, arrow_angle;
        /**
         * Starts at 3 rather than 0.
         */
        int time_signature = 3;
        int pattern, edit_pattern;
        /**
         * Fixed 2000 capacity, with edit_multi_pattern_length giving the count in use.
         */
        int[] edit_multi_pattern = new int[2000];
        int edit_multi_pattern_length;
        
        int song_time_source;
        
        boolean replace_all;
        
        int pattern_source, time_signature_source;
    }
    
    SPopupEditPattern popup_edit_pattern;
    
    static class SPopupEditNote {
        boolean show = false;
        float x, y, arrow_x, arrow_y, arrow_angle;
        int string, fret;
        int edit_note;
        
        int song_time_source;
    }

    SPopupEditNote popup_edit_note;
    
    static class SPopupEditTimeSignatureTempo {
        boolean show = false;
        float x, y, arrow_x, arrow_y, arrow_angle;
        int time_signature;
    }

    SPopupEditTimeSignatureTempo popup_edit_time_signature_tempo;

    static class SNotePlay {
        int string;
        int fret;
        int note;
    }

    SNotePlay[] note_play;
    int note_play_length;
    
    boolean metronome;
    int metronome_time_max_source;

    int song_time_index = 0;
    Texture img_vk_button84x44, img_vk_button84x44s;
    Texture img_vk_button84x56, img_vk_button84x56s;
    Texture img_vk_button484x56, img_vk_button484x56s;
    Texture img_vk_button118x56, img_vk_button118x56s;
    Texture img_vk_button134x56, img_vk_button134x56s;
    Texture[] img_vk_shift;
    Texture img_vk_back, img_vk_enter;
    
    boolean popup_virtual_keyboard;
    int virtual_keyboard_status;
    int virtual_keyboard_key_select;
    int virtual_keyboard_key_select_time_out;
    String virtual_keyboard_text;
    int timer_cursor;
    
    final static int SONG_EDIT;
    final static int SONG_LENGTH;

    final static int SONG_MIDI;
    
    final static int NUMBER_BACK_COLOR = 11;

    int[] song_star;
    int[][] song_star_yellow;
    int timer_count_star_yellow;
    boolean game_can_continue;

    static class SGameNoteMessage {
        int message_id;
        boolean zoom_in;
        float percent;
    }
    
    SGameNoteMessage game_note_message;
    
    float icon_game_zoom;
    boolean icon_game_zoom_in;
    
    final static int NUMBER_YELLOW_STAR_GET = 32;
    
    static class SYellowStarGet {
        float percent;
        float x, y;
        float v;
        float angle;
        float percent1, percent2;
        boolean up;
    }
    
    SYellowStarGet[] yellow_star_get;
    int number_yellow_star_get;
    
    final static int NUMBER_FLY = 24;
    
    static class SFly {
        float x1, y1, x2, y2;
        int id;
        float percent;
        float percent_zoom;
        boolean zoom;
        float d;
        float percent_zoom_max;
    }

    SFly[] fly;
    
    static class SGameString {
        float vibrating;
        float vibrating_v;
        float touch_button_tiles_percent_zoom;
    }

    SGameString[] game_string;
    
    final static int TILES_LENGTH = 5000;
    
    final static int TILES_COLOR_BLACK = 0;
    final static int TILES_COLOR_WHITE = 1;
    final static int TILES_COLOR_RED = 2;
    
    static class STiles {
        int x, color;
        float y, tiles_width;
        float tiles_x, tiles_y;
    }
    
    STiles[] tiles;
    int tiles_end;
    int tiles_touch, tiles_x_previous;
    boolean tiles_first_show;
    STiles tiles_first;
    
    float[][] BACK_COLOR;
    int select_back_color, select_back_color_last;
    float[] back_color;

    boolean ad_view_show, ad_view_show_last;
    
    boolean earned_reward;
}
