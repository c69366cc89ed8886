package com.bravodor.myguitarphone;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.PointF;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Toast;
import androidx.documentfile.provider.DocumentFile;
import com.bravodor.myguitarphone.event.ChannelEvent;
import com.bravodor.myguitarphone.event.MidiEvent;
import com.bravodor.myguitarphone.event.NoteOn;
import com.bravodor.myguitarphone.event.ProgramChange;
import com.bravodor.myguitarphone.event.meta.Tempo;
import com.bravodor.myguitarphone.event.meta.TimeSignature;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Random;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * GL surface view that holds the app's drawing state: IMG_* and SONG_* constants, textures,
 * touches, popups, songs and game objects. Each static is set in declaration order before any
 * instance is created, because field initializers below read them.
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

    /**
     * Pixel width of each glyph. Its length sets IMG_CHAR_LENGTH, which sizes each of the three
     * img_char sets, so adding a width needs a matching glyph.
     */
    static int IMG_CHAR_WIDTH[] = {15, 9, 15, 15, 16, 15, 15, 15, 15, 15, 22, 17, 20, 19, 17, 15, 20, 18, 4, 13, 18, 15, 22, 18, 21, 17, 22, 20, 18, 18, 18, 20, 28, 20, 20, 18, 15, 14, 15, 15, 15, 10, 15, 14, 4, 7, 14, 3, 22, 14, 16, 14, 15, 10, 14, 8, 14, 14, 23, 16, 15, 15, 4, 4, 11, 10, 15, 6, 6, 12, 9, 19, 4, 14};
    static final int IMG_CHAR_LENGTH = IMG_CHAR_WIDTH.length;

    static int IMG_TIME_SIGNATURE_WIDTH[] = {34, 34, 33, 32, 33, 41};
    static final int IMG_TIME_SIGNATURE_LENGTH = IMG_TIME_SIGNATURE_WIDTH.length;

    static int IMG_NUMBER_WIDTH[] = {25, 14, 24, 24, 25, 24, 22, 23, 25, 23};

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

    /**
     * Fret x positions, 26 entries in increasing order. InitValue derives FRET_O_POS from the
     * midpoints of neighbouring entries, so entries must stay sorted.
     */
    static final int[] FRET_POS = new int[]{0, 140, 274, 403, 526, 644, 758, 867, 972, 1072, 1168, 1261, 1350, 1435, 1517, 1596, 1671, 1743, 1812, 1879, 1943, 2004, 2063, 2120, 2174, 2226};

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
    static String save_yellow_star[] = new String[]{"YellowStar", "YellowStar2"};
    static String save_yellow_star_recording[] = new String[]{"YellowStarRecording", "YellowStar2Recording"};

    String package_name = "com.bravodor.myguitarphone";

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
    static final int SONG_RECORDING_LENGTH = Guitar.SONG_NAME_RECORDING.length / 2;
    int[][] song_recording;
    String[][] song_recording_lyric;
    int[] song_recording_lyric_length;
    int[] song_recording_tempo;
    int song_recording_select = 0;
    float recording_time;

    /**
     * Song name tables hold two entries per song; the display name is at the even index, as
     * InitValue reads it at (k-1)*2.
     */
    static final int SONG_LENGTH = Guitar.SONG_NAME.length / 2;
    static final int SONG_ALL_LENGTH = SONG_LENGTH + SONG_RECORDING_LENGTH;
    static final int SONG_KIDS_LENGTH = Guitar.SONG_KIDS.length;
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
    static final int SONG_EDIT = SONG_ALL_LENGTH + 1;
    /**
     * SONG_MIDI and SONG_EDIT are indices one and two past the last real song, so they never
     * collide with a built-in or recorded song index.
     */
    static final int SONG_MIDI = SONG_ALL_LENGTH;
    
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
    float[] back_color;

    boolean ad_view_show, ad_view_show_last;
    
    boolean earned_reward;

    static
    {
        System.loadLibrary("native-lib");
    }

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
        virtual_keyboard_status = VIRTUAL_KEYBOARD_STATUS_LOWER;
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
            top_status = TOP_STATUS_DISK;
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

    /**
     * Parses each stored recording back into its flat array of numbers. A quoted string becomes a
     * lyric and is stored as 10000 plus its lyric index. Any other character between tokens is
     * skipped.
     */
    void LoadRecordingSong()
    {
        int temp[] = new int[2000];
        for (int index = 0; index < SONG_RECORDING_LENGTH; index++)
        {
            song_recording_lyric[index] = new String[1000];
            song_recording_lyric_length[index] = 0;
            String text = LoadValueString(Guitar.SONG_NAME_RECORDING[index*2]);
            int length = 0;
            if (text.length() > 0)
            {
                String number = "";
                int i = 0;
                do
                {
                    // Skip to the next quote or digit, which are the only two token starts.
                    for (; i<text.length() && (text.charAt(i) != '"' && (text.charAt(i) < '0' || text.charAt(i) > '9')); i++)
                    {

                    }
                    if (i<text.length())
                    {
                        if (text.charAt(i) == '"')
                        {
                            number = "";
                            do
                            {
                                i++;
                            } while (i<text.length() && text.charAt(i) != '"' && (number += text.charAt(i)) != null);
                            if (i<text.length() && text.charAt(i) == '"')
                            {
                                i++;
                            }
                            song_recording_lyric[index][song_recording_lyric_length[index]] = number;
                            // Values from 10000 up mean "lyric"; SaveRecoredingSong relies on this
                            // cutoff to write them back as quoted text.
                            temp[length] = 10000+song_recording_lyric_length[index];
                            length++;
                            song_recording_lyric_length[index]++;
                        }
                        else
                        {
                            number = "";
                            while (i < text.length() && text.charAt(i) >= '0' && text.charAt(i) <= '9')
                                number += text.charAt(i++);
                            if (number.length() > 0 && length < temp.length)
                            {
                                temp[length++] = Integer.parseInt(number);
                            }
                        }
                    }

                } while (i < text.length());
            }
            if (length > 0)
            {
                song_recording[index] = new int[length];
                for (int i = 0; i < length; i++)
                    song_recording[index][i] = temp[i];
            }
            else
            {
                // An empty or missing recording falls back to a single pair at time 0 with value
                // 3, the same closing value that StopRecording writes.
                song_recording[index] = new int[]{0, 3};

            }

            int tempo = LoadValueInt("tempo"+Guitar.SONG_NAME_RECORDING[index*2]);
            // A stored 0 means no tempo was saved and becomes 100. Any other value is clamped to
            // 40..240.
            if (tempo == 0) tempo = 100;
            else if (tempo < 40) tempo = 40;
            else if (tempo > 240) tempo = 240;
            song_recording_tempo[index] = tempo;

            song_name_recording_rename[index] = LoadValueString("rename"+Guitar.SONG_NAME_RECORDING[index*2]);
        }
    }

    /**
     * Writes pairs as "time value ", quoting lyric values, which is the text LoadRecordingSong
     * reads. The tempo and rename go under the song key with "tempo" and "rename" prefixes.
     */
    void SaveRecoredingSong(int song_index)
    {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < song_recording[song_index].length/2; i++)
        {
            builder.append(String.format("%d ", song_recording[song_index][i*2]));
            if (song_recording[song_index][i*2+1] < 10000)
                builder.append(String.format("%d ", song_recording[song_index][i*2+1]));
            else
                builder.append(String.format("\"%s\" ", song_recording_lyric[song_index][song_recording[song_index][i*2+1]-10000]));
        }
        SaveValueString(Guitar.SONG_NAME_RECORDING[song_index*2], builder.toString());
        SaveValueInt("tempo"+Guitar.SONG_NAME_RECORDING[song_index*2], song_recording_tempo[song_index]);
        SaveValueString("rename"+Guitar.SONG_NAME_RECORDING[song_index*2], song_name_recording_rename[song_index]);
        // Resets this recording's song_star entry so the next reader sees -1 for it.
        song_star[SONG_LENGTH+song_index] = -1;
    }

    /**
     * Appends one (time, chord_pattern) pair. Both length and capacity stay even, so a passing
     * check always leaves room for two slots.
     */
    void RecordingNoteChordPattern(int chord_pattern)
    {
        if (song_edit_length < song_edit.length)
        {
            int time = recoreding_time_source;
            // Rounds to the nearest step: past half a step counts as the next one. At tempo 100,
            // note_ms is 15000/100 = 150 ms, so 75 ms or more rounds up.
            if (recording_time >= note_ms/2) time++;
            // Pairs with a negative time are dropped, not clamped.
            if (time >= 0)
            {
                song_edit[song_edit_length++] = time;
                song_edit[song_edit_length++] = chord_pattern;
            }
        }
        else
        {
            // A full buffer ends the recording, which then also saves it.
            StopRecording();
        }
    }

    /**
     * Closes the take with an end pair, copies it into the selected recording slot, saves it and
     * selects it. At least one pair must have been recorded, because the end pair reads the time
     * at length-4.
     */
    void StopRecording()
    {
        TurnOffSong();

        is_recording = false;
        metronome = false;

        // With a full buffer no slot is added, so the end pair overwrites the last recorded pair.
        if (song_edit_length < song_edit.length)
            song_edit_length += 2;

        // Rounds up to the start of the bar after the last event. With a bar length of 16, a last
        // time of 20 gives 32, and 32 gives 48.
        song_edit[song_edit_length-2] = (song_edit[song_edit_length-4]/Guitar.TIME_SIGNATURE_TO_BAR_LENGTH[3]+1)*Guitar.TIME_SIGNATURE_TO_BAR_LENGTH[3];
        song_edit[song_edit_length-1] = 3;

        song_recording_tempo[song_recording_select] = tempo;

        song_recording[song_recording_select] = new int[song_edit_length];
        for (int i = 0; i < song_edit_length; i++)
        {
            song_recording[song_recording_select][i] = song_edit[i];
        }
        SaveRecoredingSong(song_recording_select);
        SetSelectSong(SONG_LENGTH+song_recording_select);
    }


    /**
     * Sorts every song by its text key and permutes song_order in step, so song_order[i] is the
     * original index of the i-th name. The search names and the favourites list both depend on
     * this order.
     */
    void OrderSong()
    {
        String s[] = new String[SONG_ALL_LENGTH];

        for (int index = 0; index < SONG_LENGTH; index++)
        {
            s[index] = Guitar.SONG_NAME[index*2]+" "+Guitar.SONG_NAME[index*2+1];
            song_order[index] = index;
        }
        for (int index = 0; index < SONG_RECORDING_LENGTH; index++)
        {
            s[SONG_LENGTH+index] = Guitar.SONG_NAME_RECORDING[index*2]+" "+Guitar.SONG_NAME_RECORDING[index*2+1]+" "+song_name_recording_rename[index];
            if (song_name_recording_rename[index].length() != 0)
                s[SONG_LENGTH+index] += " "+song_name_recording_rename[index];
            song_order[SONG_LENGTH+index] = SONG_LENGTH+index;
        }
        // Exchange sort over all songs, quadratic, swapping keys and indices together.
        for (int i = 0; i < SONG_ALL_LENGTH-1; i++)
        {
            for (int j = i+1; j < SONG_ALL_LENGTH; j++)
            {
                if (s[i].compareTo(s[j]) > 0)
                {
                    String k = s[i];
                    s[i] = s[j];
                    s[j] = k;
                    int temp = song_order[i];
                    song_order[i] = song_order[j];
                    song_order[j] = temp;
                }
            }
        }
        // Lowercased and accent-free, aligned with song_order, so a search can match names typed
        // without diacritics.
        for (int index = 0; index < SONG_ALL_LENGTH; index++)
        {
            song_name_abc_en[index] = Convert_VN_EN(s[index]).toLowerCase();
        }
        UpdateSearchSong();
    }

    /**
     * Reads two space-separated integer columns, one per star. Built-in songs start at index 0 and
     * recordings start at SONG_LENGTH. An empty token ends a list.
     */
    void LoadSongYellowStar()
    {
        for (int star = 0; star < 2; star++)
        {
            String text = LoadValueString(save_yellow_star[star]);
            int i = 0;
            int j = 0;
            do
            {
                for (; i<text.length() && text.charAt(i) == ' '; i++)
                {

                }
                String temp = "";
                while (i < text.length() && text.charAt(i) !=  ' ')
                    temp += text.charAt(i++);
                if (temp.length() > 0)
                {
                    song_star_yellow[j][star] = Integer.parseInt(temp);
                    if (j++ >= SONG_LENGTH)
                        break;
                }
                if (temp.length() == 0)
                    break;
            }while (text.length() > 0);

            text = LoadValueString(save_yellow_star_recording[star]);
            i = 0;
            j = SONG_LENGTH;
            do
            {
                for (; i<text.length() && text.charAt(i) == ' '; i++)
                {

                }
                String temp = "";
                while (i < text.length() && text.charAt(i) !=  ' ')
                    temp += text.charAt(i++);
                if (temp.length() > 0)
                {
                    song_star_yellow[j][star] = Integer.parseInt(temp);
                    if (j++ >= SONG_ALL_LENGTH)
                        break;
                }
                if (temp.length() == 0)
                    break;
            }while (text.length() > 0);
        }
    }

    /**
     * "Favorite" stores built-in indices. "FavoriteRecording" stores recording indices relative to
     * SONG_LENGTH. Out-of-range values are ignored, and a non-numeric token makes parseInt throw.
     */
    void LoadFavoriteSong()
    {
        String text = LoadValueString("Favorite");
        int write = 0;
        for (int index = 0; index < SONG_ALL_LENGTH; index++)
        {
            song_is_favorite[index] = false;
        }
        for (int i = 0; i < text.length();)
        {
            while (i < text.length() && text.charAt(i) == ' ')
                i++;
            String temp = "";
            while (i < text.length() && text.charAt(i) !=  ' ')
                temp += text.charAt(i++);
            if (temp.length() > 0)
            {
                int index = Integer.parseInt(temp);
                if (index >= 0 && index < SONG_LENGTH) song_is_favorite[index] = true;
                if (write++ >= SONG_LENGTH)
                    break;
            }
        }
        text = LoadValueString("FavoriteRecording");
        write = 0;
        for (int i = 0; i < text.length(); )
        {
            while (i < text.length() && text.charAt(i) == ' ')
                i++;
            String temp = "";
            while (i < text.length() && text.charAt(i) !=  ' ')
                temp += text.charAt(i++);
            if (temp.length() > 0)
            {
                int index = Integer.parseInt(temp);
                if (index+SONG_LENGTH >= SONG_LENGTH && index+SONG_LENGTH < SONG_ALL_LENGTH) song_is_favorite[index+SONG_LENGTH] = true;
                if (write++ >= SONG_ALL_LENGTH-SONG_LENGTH)
                    break;
            }
        }
        // Rebuilds the list, so favourites come out in song_order.
        UpdateSongFavorite();
    }

    /**
     * Walks song_order, so favourites keep the sorted order; OrderSong must have filled song_order
     * first.
     */
    void UpdateSongFavorite()
    {
        int length = 0;
        for (int index = 0; index < SONG_ALL_LENGTH; index++)
        {
            if (song_is_favorite[song_order[index]])
            {
                song_favorite[length++] = song_order[index];
            }
        }
        song_favorite_length = length;
    }

    /**
     * Splits favourites back into the two keys LoadFavoriteSong reads, storing recordings offset
     * by -SONG_LENGTH.
     */
    void SaveFavoriteSong()
    {
        String text = "";
        String text2 = "";
        for (int index = 0; index < song_favorite_length; index++)
        {
            if (song_favorite[index] < SONG_LENGTH)
                text += String.format("%d ", song_favorite[index]);
            else
                text2 += String.format("%d ", song_favorite[index]-SONG_LENGTH);
        }
        SaveValueString("Favorite", text);
        SaveValueString("FavoriteRecording", text2);
    }

    /**
     * Maps accented Vietnamese letters to plain ASCII letters. Only precomposed characters are
     * matched, not combining marks.
     */
    String Convert_VN_EN(String s)
    {
        s = s.replaceAll("à|á|ạ|ả|ã|â|ầ|ấ|ậ|ẩ|ẫ|ă|ằ|ắ|ặ|ẳ|ẵ", "a");
        s = s.replaceAll("è|é|ẹ|ẻ|ẽ|ê|ề|ế|ệ|ể|ễ", "e");
        s = s.replaceAll("ì|í|ị|ỉ|ĩ", "i");
        s = s.replaceAll("ò|ó|ọ|ỏ|õ|ô|ồ|ố|ộ|ổ|ỗ|ơ|ờ|ớ|ợ|ở|ỡ", "o");
        s = s.replaceAll("ù|ú|ụ|ủ|ũ|ư|ừ|ứ|ự|ử|ữ", "u");
        s = s.replaceAll("ỳ|ý|ỵ|ỷ|ỹ", "y");
        s = s.replaceAll("đ", "d");

        s = s.replaceAll("À|Á|Ạ|Ả|Ã|Â|Ầ|Ấ|Ậ|Ẩ|Ẫ|Ă|Ằ|Ắ|Ặ|Ẳ|Ẵ", "A");
        s = s.replaceAll("È|É|Ẹ|Ẻ|Ẽ|Ê|Ề|Ế|Ệ|Ể|Ễ", "E");
        s = s.replaceAll("Ì|Í|Ị|Ỉ|Ĩ", "I");
        s = s.replaceAll("Ò|Ó|Ọ|Ỏ|Õ|Ô|Ồ|Ố|Ộ|Ổ|Ỗ|Ơ|Ờ|Ớ|Ợ|Ở|Ỡ", "O");
        s = s.replaceAll("Ù|Ú|Ụ|Ủ|Ũ|Ư|Ừ|Ứ|Ự|Ử|Ữ", "U");
        s = s.replaceAll("Ỳ|Ý|Ỵ|Ỷ|Ỹ", "Y");
        s = s.replaceAll("Đ", "D");

        return s;
    }

    /**
     * Filters song_order by substring. An empty search text matches every song.
     */
    void UpdateSearchSong()
    {
        if (popup == 2)
        {
            search_song_text = virtual_keyboard_text;
        }
        String s = search_song_text.toLowerCase();
        int length = 0;
        for (int index = 0; index < SONG_ALL_LENGTH; index++)
        {
            if (song_name_abc_en[index].contains(s))
            {
                song_abc[length++] = song_order[index];
            }
        }
        song_abc_length = length;
        // Five results per page. With 12 results, page 3 (3*5 = 15 >= 12) resets to page 0.
        if (song_page_abc*5 >= song_abc_length)
            song_page_abc = 0;
    }

    /**
     * Index ranges: built-ins, then recordings (a non-empty rename wins), then SONG_MIDI and
     * SONG_EDIT.
     */
    String SongName(int index)
    {
        if (index < SONG_LENGTH)
        {
            return Guitar.SONG_NAME[index*2];
        }
        else if (index < SONG_LENGTH+SONG_RECORDING_LENGTH)
        {
            if (song_name_recording_rename[index-SONG_LENGTH].length() != 0)
                return song_name_recording_rename[index-SONG_LENGTH];
            return Guitar.SONG_NAME_RECORDING[(index-SONG_LENGTH)*2];
        }
        else if (index == SONG_MIDI)
        {
            return song_midi_name;
        }
        else if (index == SONG_EDIT)
        {
            return song_edit_name;
        }
        else return "";
    }

    int SongTempo(int index)
    {
        if (index < SONG_LENGTH)
        {
            return Guitar.SONG_TEMPO[index];
        }
        else if (index < SONG_LENGTH+SONG_RECORDING_LENGTH)
        {
            return song_recording_tempo[index-SONG_LENGTH];
        }
        else if (index == SONG_MIDI)
        {
            return song_midi_tempo;
        }
        else
        {
            // Any index not matched above uses the current tempo.
            return tempo;
        }
    }

    /**
     * Draws s from the glyph atlas page and returns its width, capped at width_draw.
     * align picks the horizontal anchor: ALIGN_LEFT, ALIGN_CENTER or ALIGN_RIGHT. Unsupported
     * characters are skipped.
     */
    float DrawString(GL10 gl, String s, float x, float y, int align, int page, float scale, float scale2, float width_draw)
    {
        float width = 0;
        // Measuring only happens when alignment, scale2 or a width limit needs it. Otherwise width
        // stays 0, and 0 is returned.
        if (align != ALIGN_LEFT || scale2 != 1.0f || width_draw != 0)
        {
            for (int i = 0; i < s.length(); i++)
            {
                // Glyph index: digits 0-9, A-Z 10-35, a-z 36-61, punctuation 62-73. This table
                // must match the drawing loop below.
                int c = s.charAt(i);
                if (c >= '0' && c <= '9')
                {
                    c = c-'0';
                }
                else if (c >= 'A' && c <= 'Z')
                {
                    c = c-'A'+10;
                }
                else if (c >= 'a' && c <= 'z')
                {
                    c = c-'a'+36;
                }
                else if (c == ' ')
                {
                    width += 6;
                    c = -1;
                }
                else if (c == ',')
                {
                    c = 62;
                }
                else if (c == '.')
                {
                    c = 63;
                }
                else if (c == '#')
                {
                    c = 64;
                }
                else if (c == '|')
                {
                    c = 65;
                }
                else if (c == '*')
                {
                    c = 66;
                }
                else if (c == '(')
                {
                    c = 67;
                }
                else if (c == ')')
                {
                    c = 68;
                }
                else if (c == '+')
                {
                    c = 69;
                }
                else if (c == '/')
                {
                    c = 70;
                }
                else if (c == '&')
                {
                    c = 71;
                }
                else if (c == 39)
                {
                    // 39 is the apostrophe.
                    c = 72;
                }
                else if (c == '?')
                    c = 73;
                else
                {
                    c = -1;
                }
                if (c != -1)
                    width += (IMG_CHAR_WIDTH[c]+2);
            }
            width *= scale2;
        }
        width *= scale;
        float factor2 = 1f;
        if (width_draw != 0 && width > width_draw)
        {
            // Shrinks the text to fit. A width of 200 with width_draw 150 gives factor2 0.75.
            factor2 = width_draw/width;
        }
        // Moves y down by 11 units of glyph height at the final scale.
        y = y-11*scale*scale2*factor2;
        switch (align)
        {
            case ALIGN_CENTER: x = x-width*factor2/2; break;
            case ALIGN_RIGHT: x = x-width*factor2; break;
        }
        for (int i = 0; i < s.length(); i++)
        {
            int c = s.charAt(i);
            if (c >= '0' && c <= '9')
            {
                c = c-'0';
            }
            else if (c >= 'A' && c <= 'Z')
            {
                c = c-'A'+10;
            }
            else if (c >= 'a' && c <= 'z')
            {
                c = c-'a'+36;
            }
            else if (c == ' ')
            {
                // A space advances 6 units without drawing.
                x += scale*6*scale2*factor2;
                c = -1;
            }
            else if (c == ',')
            {
                c = 62;
            }
            else if (c == '.')
            {
                c = 63;
            }
            else if (c == '#')
            {
                c = 64;
            }
            else if (c == '|')
            {
                c = 65;
            }
            else if (c == '*')
            {
                c = 66;
            }
            else if (c == '(')
            {
                c = 67;
            }
            else if (c == ')')
            {
                c = 68;
            }
            else if (c == '+')
            {
                c = 69;
            }
            else if (c == '/')
            {
                c = 70;
            }
            else if (c == '&')
            {
                c = 71;
            }
            else if (c == 39)
            {
                c = 72;
            }
            else if (c == '?')
                c = 73;
            else
            {
                c = -1;
            }
            if (c != -1)
            {
                DrawImage(gl, img_char[page][c], x, y, img_char[page][c].width_source*scale*scale2*factor2, img_char[page][c].height_source*scale*scale2*factor2);
                x += (IMG_CHAR_WIDTH[c]+2)*scale*scale2*factor2;
            }
        }
        if (width_draw != 0 && width > width_draw)
            return width_draw;
        return width;
    }

    /**
     * Centres a string of digit glyphs at x. alpha scales the size along with scale, and
     * non-digits are skipped.
     */
    void DrawNumberCenter(GL10 gl, String s, float x, float y, float scale, float alpha)
    {
        float width = 0;
        for (int i = 0; i < s.length(); i++)
        {
            int c = s.charAt(i);
            if (c >= '0' && c <= '9')
            {
                c = c-'0';
            }
            else
            {
                c = -1;
            }
            if (c != -1)
            {
                width += (IMG_NUMBER_WIDTH[c]+3);
            }
        }
        y = y-20*scale*alpha;
        x = x-width*scale*alpha/2;
        for (int i = 0; i < s.length(); i++)
        {
            int c = s.charAt(i);
            if (c >= '0' && c <= '9')
            {
                c = c-'0';
            }
            else
            {
                c = -1;
            }
            if (c != -1)
            {
                DrawImage(gl, img_number[c], x, y, img_number[c].width_source*scale*alpha, img_number[c].height_source*scale*alpha);
                x += (IMG_NUMBER_WIDTH[c]+3)*scale*alpha;
            }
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

    /**
     * Parses a MIDI file into song_midi as (tick / 120, string * 25 + fret) pairs, followed by one
     * closing pair. If the file cannot be opened or parsed, the IOException is caught and the
     * previous song_midi content is kept, because song_midi_length is only reset after the
     * MidiFile is built.
     */
    public void OpenMidiFile(Uri uri) {
        try {
            MidiFile midiFile = new MidiFile(MainActivity.activity.getContentResolver().openInputStream(uri));
            song_midi_length = 0;
            // Time signature index: 2/2 = 0, 2/4 = 1, 3/4 = 2, 4/4 = 3, 6/8 = 4, 12/8 = 5. The
            // default is 4/4. Any other signature leaves the last recognised value in place.
            int time_signature_midi = 3;
            int tempo_total = 0;
            int tempo_total_num = 0;
            int guitar_channel = -1;
            for (MidiTrack track : midiFile.getTracks()) {
                for (MidiEvent event : track.getEvents()) {
                    if (event instanceof TimeSignature){
                        TimeSignature time_signature = (TimeSignature)event;
                        switch (time_signature.getNumerator()) {
                            case 2:
                                switch (time_signature.getRealDenominator()) {
                                    case 2:
                                        time_signature_midi = 0;
                                        break;
                                    case 4:
                                        time_signature_midi = 1;
                                        break;
                                }
                                break;
                            case 3:
                                if (time_signature.getRealDenominator() == 4)
                                    time_signature_midi = 2;
                                break;
                            case 4:
                                if (time_signature.getRealDenominator() == 4)
                                    time_signature_midi = 3;
                                break;
                            case 6:
                                if (time_signature.getRealDenominator() == 8)
                                    time_signature_midi = 4;
                                break;
                            case 12:
                                if (time_signature.getRealDenominator() == 8)
                                    time_signature_midi = 5;
                                break;
                        }
                    }
                    if (event instanceof Tempo) {
                        Tempo t = (Tempo) event;
                        // Only the first 100 Tempo events are averaged, which keeps tempo_total
                        // bounded.
                        if (tempo_total_num < 100) {
                            tempo_total_num++;
                            tempo_total += (int) t.getBpm();
                        }
                    }
                    if (event instanceof ProgramChange) {
                        // Any ProgramChange turns note capture on. A later event on channel 9 or
                        // 10 turns it off again, so capture depends on event order across tracks.
                        guitar_channel = 0;
                    }
                    // drum channels are skipped
                    if (event instanceof ChannelEvent) {
                        int channel = ((ChannelEvent) event).getChannel();
                        if (channel == 9 || channel == 10)
                            guitar_channel = -1;
                    }
                    if ((event instanceof NoteOn) && guitar_channel != -1) {
                        NoteOn note_event = (NoteOn) event;
                        // Only notes 40..88 (index 0..48) can be mapped to a string and fret.
                        // Zero-velocity NoteOn events act as note-off and are dropped.
                        int index = note_event.getNoteValue() - 40;
                        if (note_event.getVelocity() > 0 && index >= 0 && index <= 48) {
                            // The length grows by 2 and the capacity is even, so a pair is never
                            // split. Notes beyond capacity are dropped without notice.
                            if (song_midi_length < song_midi.length) {
                                // The tick is cast to int before dividing by 120, e.g. tick 960
                                // becomes 8.
                                song_midi[song_midi_length++] = (int) event.getTick() / 120;
                                // Fret range is 0..24, hence the factor 25. For example, string 2
                                // fret 3 encodes as 53.
                                song_midi[song_midi_length++] = Guitar.NOTE_TO_STRING[index] * 25 + Guitar.NOTE_TO_FRET[index];
                            }
                        }
                    }
                }
            }
            // sort the (tick, note) pairs by tick
            for (int i = 0; i < song_midi_length / 2 - 1; i++) {
                // Exchange sort on pair keys, O(n²). Notes with equal ticks may change their
                // relative order.
                for (int j = i + 1; j < song_midi_length / 2; j++) {
                    if (song_midi[j * 2] < song_midi[i * 2]) {
                        int old;
                        for (int k = 0; k < 2; k++) {
                            old = song_midi[i * 2 + k];
                            song_midi[i * 2 + k] = song_midi[j * 2 + k];
                            song_midi[j * 2 + k] = old;
                        }
                    }
                }
            }

            int bar = 1;
            // After sorting, the last pair holds the largest tick. The song is rounded up to the
            // end of the bar containing it. With a bar length of 16 and a last tick of 37, bar = 3
            // and the end is 48. An empty song gets exactly one bar.
            if (song_midi_length > 0) bar = song_midi[song_midi_length - 2] / Guitar.TIME_SIGNATURE_TO_BAR_LENGTH[time_signature_midi] + 1;
            // closing pair: end tick of the last bar and the time signature
            if (song_midi_length < song_midi.length) song_midi_length += 2;
            song_midi[song_midi_length - 2] = bar * Guitar.TIME_SIGNATURE_TO_BAR_LENGTH[time_signature_midi];
            song_midi[song_midi_length - 1] = time_signature_midi;
            if (tempo_total_num > 0) {
                tempo_total /= tempo_total_num;
                // Imported tempo is clamped to 40..200, while the tempo popup allows up to 240.
                if (tempo_total < 40) tempo_total = 40;
                else if (tempo_total > 200) tempo_total = 200;
                song_midi_tempo = tempo_total;
            }
            DocumentFile documentFile = DocumentFile.fromSingleUri(context, uri);
            if (documentFile != null) song_midi_name = documentFile.getName();
            else song_midi_name = "MIDI";
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    void SelectMidiFile() {
        // The song is stopped before the system picker opens; OpenMidiFile runs later with the
        // chosen Uri.
        TurnOffSong();
        MainActivity.SelectMidiFile();
    }

    boolean ReleasePopupEditChord(float x, float y) {
        if (PointInRect(x, y, popup_edit_chord.x, popup_edit_chord.y, 140.0f * scale_height, 160.0f * scale_height)) {
            // Values of 1000 and above share their base chord; % 1000 gives the Guitar.CHORD
            // index. Tapping cycles through that chord's voicings.
            int edit_chord_base = popup_edit_chord.chord % 1000;
            if (Guitar.CHORD[edit_chord_base].length > 1) {
                TurnOffPattern();
                popup_edit_chord.chord_index = (popup_edit_chord.chord_index + 1) % Guitar.CHORD[edit_chord_base].length;
                UpdateEditChord();
            }
            return true;
        } else if (PointInRect(x, y, popup_edit_chord.x, popup_edit_chord.y + 160.0f * scale_height, 140.0f * scale_height, 80.0f * scale_height)) {
            if (pick_show_select == -1) {
                pattern_time = 0;
                pattern_index = 0;
                pick_show_select_next = -1;
                // Preview slot 12 plays the last pattern of time signature group 6. Slot 16 of
                // chord_show is reserved for the chord being previewed.
                pick_show[12].time_signature = 6;
                pick_show[12].pattern = Guitar.PATTERN[6].length - 1;
                pick_show_select = 12;
                if (!edit_chord_pattern) {
                    chord_show[16] = popup_edit_chord.chord;
                    chord_show_select = 16;
                }
                return true;
            } else {
                TurnOffPattern();
                return true;
            }
        }
        else if (PointInRect(x, y, popup_edit_chord.x, popup_edit_chord.y, 640.0f * scale_height, 240.0f * scale_height)) return true;
        else return false;
    }

    boolean ReleasePopupEditPattern(float x, float y) {
        if (PointInRect(x, y, popup_edit_pattern.x + 520.0f * scale_height, popup_edit_pattern.y + 160.0f * scale_height, 140.0f * scale_height, 80.0f * scale_height)) {
            if (pick_show_select == -1) {
                pattern_time = 0;
                pattern_index = 0;
                if (edit_chord_pattern) {
                    if (pick_show[pick_show_select_popup].pattern != -1)
                        pick_show_select_next = pick_show_select = pick_show_select_popup;
                } else {
                    if (popup_edit_pattern.pattern != -1) {
                        pick_show[12].time_signature = popup_edit_pattern.time_signature;
                        pick_show[12].pattern = popup_edit_pattern.pattern;
                        pick_show_select_next = 12;
                        pick_show_select = 12;
                    }
                }
            } else TurnOffPattern();
            return true;
        }
        else if (!edit_chord_pattern && PointInRect(x, y, popup_edit_pattern.x + 520.0f * scale_height, popup_edit_pattern.y, 140.0f * scale_height, 160.0f * scale_height)) {
            TurnOffPattern();
            popup_edit_pattern.replace_all = !popup_edit_pattern.replace_all;
            // Pattern cells are stored as 8000 + time_signature * 100 + pattern, e.g. 3 and 5 give
            // 8305. -1 means no pattern.
            int new_pattern = popup_edit_pattern.time_signature * 100 + popup_edit_pattern.pattern + 8000;
            if (popup_edit_pattern.pattern == -1) new_pattern = -1;
            // With replace_all on, every linked cell gets the new pattern. With it off, the other
            // cells go back to the source pattern and only edit_pattern keeps the new one.
            // Toggling back and forth therefore restores the original cells.
            if (popup_edit_pattern.replace_all) {
                for (int i = 0; i < popup_edit_pattern.edit_multi_pattern_length; i++)
                    song_edit[popup_edit_pattern.edit_multi_pattern[i] * 2 + 1] = new_pattern;
            } else {
                int old_pattern = popup_edit_pattern.time_signature_source * 100 + popup_edit_pattern.pattern_source + 8000;
                if (popup_edit_pattern.pattern_source == -1) old_pattern = -1;
                for (int i = 0; i < popup_edit_pattern.edit_multi_pattern_length; i++) {
                    if (popup_edit_pattern.edit_multi_pattern[i] != popup_edit_pattern.edit_pattern)
                        song_edit[popup_edit_pattern.edit_multi_pattern[i] * 2 + 1] = old_pattern;
                    else
                        song_edit[popup_edit_pattern.edit_multi_pattern[i] * 2 + 1] = new_pattern;
                }
            }
            return true;
        }
        else if (PointInRect(x, y, popup_edit_pattern.x, popup_edit_pattern.y, 640.0f * scale_height, 240.0f * scale_height))
            return true;
        else return false;
    }

    boolean ReleasePopupEditNote(float x, float y) {
        if (PointInRect(x, y, popup_edit_note.x, popup_edit_note.y + 160.0f * scale_height, 140.0f * scale_height, 80.0f * scale_height)) {
            // The preview plays only for a real note; capo shifts the sounding fret, not the
            // stored one.
            if (popup_edit_note.string >= 0 && popup_edit_note.string < 6 && popup_edit_note.fret >= 0 && popup_edit_note.fret < 25)
                playAudio(popup_edit_note.string, popup_edit_note.fret + capo, instrument_select, 1.0f);
            return true;
        }
        else if (PointInRect(x, y, popup_edit_note.x + 200.0f * scale_height, popup_edit_note.y + 85.0f * scale_height, 70.0f * scale_height, 70.0f * scale_height)) {
            int fret = popup_edit_note.fret;
            // Fret cycles within -1..24, where -1 means no note. Going down from 0 gives -1, and
            // going down from -1 wraps to 24.
            if (fret >= 0) fret--;
            else fret = 24;
            popup_edit_note.fret = fret;
            if (fret >= 0)
                song_edit[popup_edit_note.edit_note * 2 + 1] = popup_edit_note.string * 25 + fret;
            else
                song_edit[popup_edit_note.edit_note * 2 + 1] = -1;
            edit_ask_save = true;
            return true;
        }
        else if (PointInRect(x, y, popup_edit_note.x + 370.0f * scale_height, popup_edit_note.y + 85.0f * scale_height, 70.0f * scale_height, 70.0f * scale_height)) {
            int fret = popup_edit_note.fret;
            if (fret < 24) fret++;
            else fret = -1;
            popup_edit_note.fret = fret;
            if (fret >= 0)
                song_edit[popup_edit_note.edit_note * 2 + 1] = popup_edit_note.string * 25 + fret;
            else
                song_edit[popup_edit_note.edit_note * 2 + 1] = -1;
            edit_ask_save = true;
            return true;
        }
        else if (PointInRect(x, y, popup_edit_note.x + 285.0f * scale_height, popup_edit_note.y + 21.0f * scale_height, 70.0f * scale_height, 70.0f * scale_height)) {
            int string = popup_edit_note.string;
            // A string can only be changed while a fret is set. Each string step moves the popup
            // by 20 zoomed units, and the 5 <-> 0 wrap moves it by 100, which is five steps.
            if (popup_edit_note.fret >= 0) {
                if (string >= 5) {
                    string = 0;
                    popup_edit_note.arrow_y += edit_view_zoom * 100.0f * scale_width;
                    popup_edit_note.y += edit_view_zoom * 100.0f * scale_width;
                }
                else {
                    string++;
                    popup_edit_note.arrow_y -= edit_view_zoom * 20.0f * scale_width;
                    popup_edit_note.y -= edit_view_zoom * 20.0f * scale_width;
                }
                popup_edit_note.string = string;
                song_edit[popup_edit_note.edit_note * 2 + 1] = string * 25 + popup_edit_note.fret;
                edit_ask_save = true;
            }
            return true;
        }
        else if (PointInRect(x, y, popup_edit_note.x + 285.0f * scale_height, popup_edit_note.y + 149.0f * scale_height, 70.0f * scale_height, 70.0f * scale_height)) {
            int string = popup_edit_note.string;
            if (popup_edit_note.fret >= 0) {
                if (string <= 0) {
                    string = 5;
                    popup_edit_note.arrow_y -= edit_view_zoom * 100.0f * scale_width;
                    popup_edit_note.y -= edit_view_zoom * 100.0f * scale_width;
                }
                else {
                    string--;
                    popup_edit_note.arrow_y += edit_view_zoom * 20.0f * scale_width;
                    popup_edit_note.y += edit_view_zoom * 20.0f * scale_width;
                }
                popup_edit_note.string = string;
                song_edit[popup_edit_note.edit_note * 2 + 1] = string * 25 + popup_edit_note.fret;
                edit_ask_save = true;
            }
            return true;
        }
        else if (PointInRect(x, y, popup_edit_note.x, popup_edit_note.y, 640.0f * scale_height, 240.0f * scale_height))
            return true;
        else return false;
    }

    boolean ReleasePopupEditTimeSignatureTempo(float x, float y) {
        if (PointInRect(x, y, popup_edit_time_signature_tempo.x + 265.0f * scale_height, popup_edit_time_signature_tempo.y + 85.0f * scale_height, 70.0f * scale_height, 70.0f * scale_height)) {
            // Tempo stays within 40..240. RefreshNoteQuarter must follow every change.
            if (tempo > 40) {
                tempo--;
                RefreshNoteQuarter();
                edit_ask_save = true;
            }
            return true;
        }
        else if (PointInRect(x, y, popup_edit_time_signature_tempo.x + 535.0f * scale_height, popup_edit_time_signature_tempo.y + 85.0f * scale_height, 70.0f * scale_height, 70.0f * scale_height)) {
            if (tempo < 240) {
                tempo++;
                RefreshNoteQuarter();
                edit_ask_save = true;
            }
            return true;
        }
        else if (PointInRect(x, y, popup_edit_time_signature_tempo.x, popup_edit_time_signature_tempo.y, 640.0f * scale_height, 240.0f * scale_height))
            return true;
        else return false;
    }

    void SetSelectSong(int song) {
        song_select = song;
        SetSongTime(0);
    }

    void SetVirtualKeyboardKeySelect(int key) {
        virtual_keyboard_key_select = key;
        // Picking a key restarts its highlight timeout.
        virtual_keyboard_key_select_time_out = 0;
    }

    void TurnOffVirtualKeyboard() {
        if (popup_virtual_keyboard) {
            popup_virtual_keyboard = false;
            if (song_edit_lyric_select.index != -1) {
                // An empty lyric is deleted when the keyboard closes. Later lyrics shift down one
                // slot, so song_edit references must be renumbered to match.
                if (song_edit_lyric[song_edit_lyric_select.index].lyric.length() == 0) {
                    for (int i = song_edit_lyric_select.index; i < song_edit_lyric_length - 1; i++)
                        song_edit_lyric[i].lyric = song_edit_lyric[i + 1].lyric;
                    if (song_edit_lyric_length > 0) song_edit_lyric_length--;
                    // lyric references are stored as 10000 + lyric index
                    for (int i = 0; i < song_edit_length / 2; i++) {
                        if (song_edit[i * 2 + 1] >= 10000) {
                            int song_edit_lyric_index = song_edit[i * 2 + 1] - 10000;
                            // References above the deleted index drop by one, and references to it
                            // become -1. Deleting lyric 2 turns 10003 into 10002 and 10002 into
                            // -1.
                            if (song_edit_lyric_index > song_edit_lyric_select.index)
                                song_edit[i * 2 + 1]--;
                            else if (song_edit_lyric_index == song_edit_lyric_select.index)
                                song_edit[i * 2 + 1] = -1;
                        }
                    }
                    SongEditCorrection();
                }
                song_edit_lyric_select.index = -1;
            }
            UpdateAdViewShowHide();
        }
    }

    void SetStatus(int new_status) {
        switch (new_status) {
            // Without a loaded rewarded ad, continuing is not offered.
            case 7:
            case 10:
                if (MainActivity.mRewardedAd == null) game_can_continue = false;
                timer_count_star_yellow = 0;
                count_star_yellow = 0;
                popup = 6;
                UpdateAdViewShowHide();
                break;
            case 5:
                top_status = TOP_STATUS_NORMAL;
                break;
            case 4:
                // An empty song is not started, and status stays unchanged.
                if (SongLength(song_select) == 0) {
                    return;
                } else {
                    if (is_recording) StopRecording();
                    // -1 marks a star count not yet computed; it is filled in on first play.
                    if (song_star[song_select] == -1)
                        song_star[song_select] = SongStar(song_select);
                    song_time_index_get_star = 100;
                    SetChordPatternShowOfSong(song_select);
                    SetSelectSong(song_select);
                    tempo = SongTempo(song_select);
                    RefreshNoteQuarter();
                    game_speed = 1.0f;
                    // This must come after SetSelectSong, which resets the time to 0. The negative
                    // time gives a lead-in before the first note.
                    SetSongTime(-2000);
                    tiles_x_previous = -1;
                    tiles_touch = -1;
                    tiles_end = -1;
                    tiles_first.x = rand.nextInt(2);
                    tiles_first.color = 0;
                    tiles_first_show = true;
                    game_can_continue = true;
                    RandomBackColor();
                    if (MainActivity.mRewardedAd == null) MainActivity.loadRewarded();
                }
                break;
            case 6:
                TurnOffPattern();
                stopPlayAudio(9999, 0, 0);
                playAudio(0, 0, instrument_select, 1.0f);
                break;
        }
        if (new_status < 4) {
            // Status values below 4 always reset the background colour.
            SetBackColor(0);
        }
        status = new_status;
    }

    void SaveRecordingYellowStar() {
        // Writes one string per column i, with one space-separated value per song from SONG_LENGTH
        // up to SONG_ALL_LENGTH - 1, e.g. "3 0 5 ".
        for (int i = 0; i < 2; i++) {
            String temp = "";
            for (int j = SONG_LENGTH; j < MainStage.SONG_ALL_LENGTH; j++)
                temp += String.format("%d ", song_star_yellow[j][i]);
            SaveValueString(save_yellow_star_recording[i], temp);
        }
    }
    void CheckGetYellowStar(int position){
        // a yellow star is earned when more than 90% of the red key presses were hit well
        if (number_red_key_press_ok > number_red_key_press * 0.9f && number_yellow_star_get < 32) {
            // X is drawn again until it falls outside the middle third, so stars appear only at
            // the left or right side.
            do
                yellow_star_get[number_yellow_star_get].x = rand.nextInt((int)screen_width);
            while(yellow_star_get[number_yellow_star_get].x >= screen_width / 3 && yellow_star_get[number_yellow_star_get].x < screen_width * 2 / 3);
            // Y falls between 70 and screen_height / 2 - 10 (both times scale_width), so the star
            // always lands in the upper half. nextInt throws if screen_height / 2 is not above 80
            // * scale_width.
            yellow_star_get[number_yellow_star_get].y = rand.nextInt((int)(screen_height / 2 - 80 * scale_width)) + 70 * scale_width;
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
                        OnAllMoved(ev.getPointerId(pointer_index), ev.getX(pointer_index), ev.getY(pointer_index));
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
                            int string = 5 - (int) ((y - (GUITAR_STRING_Y[5] - 32) * scale_height) / (64 * scale_height));
                            if (string >= 0 && string < 6) {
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
                                        if (Guitar.CHORD[chord_name][chord_finger][string * 2] == 1) {
                                            fret = Guitar.CHORD[chord_name][chord_finger][string * 2 + 1];
                                        } else fret = -1;
                                    }
                                }
                                touch_string_volume = 1.0f;
                                if (fret != -1) {
                                    GuitarStringVibrating(0, string);
                                    playAudio(string, fret + capo, instrument_select, 0.8f);
                                    if (is_recording)
                                        RecordingNoteChordPattern(string * 25 + fret);
                                    touch[i].string_last = string;
                                }
                                // A muted string still claims the touch, so a drag from it keeps
                                // strumming.
                                touch_index_string = i;
                                return;
                            }
                        }
                    } else {
                        if (PointInRect(x, y, 0, (GUITAR_STRING_Y[5] - 32) * scale_height, screen_width, 384 * scale_height)) {
                            int string = 5 - (int) ((y - (GUITAR_STRING_Y[5] - 32) * scale_height) / (64 * scale_height));
                            if (string >= 0 && string < 6) {
                                // Here i is reused as the fret index. The slot index is no longer
                                // needed, because every path below returns.
                                for (i = 0; i < FRET_POS.length-1; i++) {
                                    // Fret edges are measured relative to FRET_POS[fret_pos], so
                                    // the neck scrolls with fret_pos. A press between frets is
                                    // still consumed.
                                    if ((FRET_POS[i] - FRET_POS[fret_pos]) * scale_width <= x && x <= (FRET_POS[i+1] - FRET_POS[fret_pos]) * scale_width) {
                                        GuitarStringVibrating(1, string);
                                        playAudio(string, i + capo, instrument_select, 0.8f);
                                        if (is_recording)
                                            RecordingNoteChordPattern(string * 25 + i);
                                        return;
                                    }
                                }
                                return;
                            }
                        }
                    }
                }

                if (top_status == TOP_STATUS_DISK) {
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
                        float string_y = GUITAR_STRING_Y[ string ]*scale_height;
                        // The product of the two signed distances is negative only when the string
                        // lies strictly between the previous and current y, so a string sounds
                        // only when the finger crosses it. string_last stops a repeat on the same
                        // string.
                        if( (touch[index].y - string_y)*(touch[index].y0 - string_y) < 0 && touch[index].string_last !=  string)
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
                                touch[index].string_last = string;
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
                if(top_status == TOP_STATUS_DISK && touch_index_song_scroll == index)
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

	/**
	 * Handles one pointer lifting. It frees that pointer's slot, then acts on at most one thing,
	 * in this order: a keyboard key, a wheel or scroll the pointer was dragging, a popup, the
	 * chord/pattern bar, then the current screen. Each branch returns, so later ones never see the
	 * same release.
	 */
	void OnAllReleased(int pointer_id, float pointer_x, float pointer_y) {

		int i;
		for (i=0; i<10; i++) {
			if (touch[i].touch_id == pointer_id) {
				// Total travel since the press. Most branches treat a release under 20 or
				// 30*scale_width as a tap and anything longer as a drag.
				touch[i].length_move += Math.sqrt(
						(touch[i].x - pointer_x)*(touch[i].x - pointer_x) +
								(touch[i].y - pointer_y)*(touch[i].y - pointer_y));

				touch[i].x = pointer_x;
				touch[i].y = pointer_y;
				// -9999 marks the slot free, so no later pointer id matches it.
				touch[i].touch_id = -9999;
				break;

			}
		}
		// The pointer was not tracked, for example when more than ten were down, so there is
		// nothing to release.
		if (i == 10) return;

			// virtual_keyboard **************************************
		if (popup_virtual_keyboard) {
			// Sliding off a key cancels it instead of typing.
			if (touch[i].length_move >= scale_width*30) {
				SetVirtualKeyboardKeySelect(-1);
				return;
			}
			// Length before the key, so the text is only pushed out when it changed. The shift key
			// and the length cap can leave it equal.
			int dup_virtual_keyboard_text_length = virtual_keyboard_text.length();
			switch (virtual_keyboard_key_select) {
				case -1:
					break;

				case 36:
					virtual_keyboard_text += " ";
					break;

				case 37:
					virtual_keyboard_text += ",";
					break;

				case 38:
					virtual_keyboard_text += ".";
					break;

				case 39:
					// Cycles 0 lowercase, 1 one capital (reset at case 1 below after one letter),
					// 2 all capitals.
					virtual_keyboard_status = (virtual_keyboard_status+1)%3;
					break;

				case 40:
					if (virtual_keyboard_text.length() > 0)
						virtual_keyboard_text = virtual_keyboard_text.substring(0, virtual_keyboard_text.length()-1);
					break;

				case 41:
					TurnOffVirtualKeyboard();
					break;

				case 42:
					virtual_keyboard_text += "'";
					break;

				default:
					// Keys 0-9 are digits and keys 10-35 are letters, offset by 10. Key 10 is the
					// first letter of the row string.
					if (virtual_keyboard_key_select >= 0 && virtual_keyboard_key_select < 10)
						virtual_keyboard_text += "1234567890".charAt(virtual_keyboard_key_select);
					else if (virtual_keyboard_key_select >= 10 && virtual_keyboard_key_select < 36)
						switch (virtual_keyboard_status) {
							case VIRTUAL_KEYBOARD_STATUS_LOWER:
								virtual_keyboard_text += "qwertyuiopasdfghjklzxcvbnm".charAt(virtual_keyboard_key_select-10);
								break;

							case VIRTUAL_KEYBOARD_STATUS_UPPER_FIRST:
								virtual_keyboard_text += "QWERTYUIOPASDFGHJKLZXCVBNM".charAt(virtual_keyboard_key_select-10);
								virtual_keyboard_status = VIRTUAL_KEYBOARD_STATUS_LOWER;
								break;

							case VIRTUAL_KEYBOARD_STATUS_UPPER:
								virtual_keyboard_text += "QWERTYUIOPASDFGHJKLZXCVBNM".charAt(virtual_keyboard_key_select-10);
								break;
						}
					break;
			}
			// Text is capped at 32 characters after any append.
			if (virtual_keyboard_text.length() > 32) {
				virtual_keyboard_text = virtual_keyboard_text.substring(0, 32);
			}

			if (dup_virtual_keyboard_text_length != virtual_keyboard_text.length()) {
				if (popup == 2)
					UpdateSearchSong();

				else if (status == 2 || status == 3) {
					// Lyric index -1 means the song name is being edited, not a lyric.
					if (song_edit_lyric_select.index != -1)
						song_edit_lyric[song_edit_lyric_select.index].lyric = virtual_keyboard_text;
					else
						song_edit_name = virtual_keyboard_text;
					edit_ask_save = true;
				}

			}
			SetVirtualKeyboardKeySelect(-1);
			// A tap inside the keyboard area keeps it open.
			if (PointInRect(pointer_x, pointer_y, 0, virtual_keyboard_y, screen_width, screen_height - virtual_keyboard_y0))
				return;

			TurnOffVirtualKeyboard();
			if (popup != 2)
				return;

			// a tap on the song list goes on to the list below
			if (!PointInRect(pointer_x, pointer_y, popup_x+100*scale_height, 72*scale_height, 800*scale_height, 360*scale_height))
				return;

		}

		// string *******************************************************
		if (i == touch_index_string) {

			touch_index_string = -1;
			return;
		}

		// element1 *******************************************************
		if (i == touch_index_element1) {
			// This snaps the wheel to the nearest 64-pixel row: 90 gives 1 and 100 gives 2.
			if (scroll_chord_element1%64 < 32) popup_edit_chord.chord_element1 = (int)(scroll_chord_element1/64);
			else
				popup_edit_chord.chord_element1 = (int)(scroll_chord_element1/64+1);

			// A new element1 may make elements 2 and 3 invalid, so they are corrected in that
			// order. Element3 depends on element2.
			ElementCorrection(2);
			ElementCorrection(3);
			if (touch[i].length_move < 20*scale_width) {
				if (PointInRect(pointer_x, pointer_y,
						popup_edit_chord.x + 140*scale_height, popup_edit_chord.y + 24*scale_height,
						150*scale_height, 192*scale_height)) {
					// A tap picks one of three 64-high rows. The middle row is the current value,
					// so the row index is added to it and 1 is subtracted. The top row with value
					// 4 gives 3.
					int scroll_pick_add = (int)((pointer_y -
							(popup_edit_chord.y + 24*scale_height))/(64*scale_height));
					scroll_pick_add += popup_edit_chord.chord_element1;
					scroll_pick_add -= 1;
					// These values toggle a view flag instead of becoming the selection. Value 12
					// indexes chord_element1_view, so that array needs at least 13 entries.
					if (scroll_pick_add == 2 || scroll_pick_add == 5 ||
							scroll_pick_add == 7 || scroll_pick_add == 10 ||
							scroll_pick_add == 12) {
						popup_edit_chord.chord_element1_view[scroll_pick_add] =
								1-popup_edit_chord.chord_element1_view[scroll_pick_add];
						UpdateEditChord();
					}
					else
						if (scroll_pick_add >= 0 && scroll_pick_add < 12) {
							popup_edit_chord.chord_element1 = scroll_pick_add;
							ElementCorrection(2);
							ElementCorrection(3);
						}
				}

			}

			touch_index_element1 = -1;
			return;
		}

		// element2 *******************************************************
		if (i == touch_index_element2) {
			if (scroll_chord_element2%64 < 32) popup_edit_chord.chord_element2 = (int)(scroll_chord_element2/64);
			else
				popup_edit_chord.chord_element2 = (int)(scroll_chord_element2/64+1);

			ElementCorrection(2);
			ElementCorrection(3);

			if (touch[i].length_move < 20*scale_width) {
				if (PointInRect(pointer_x, pointer_y,
						popup_edit_chord.x + 290*scale_height, popup_edit_chord.y + 24*scale_height,
						150*scale_height, 192*scale_height)) {
					int scroll_pick_add = (int)((pointer_y -
							(popup_edit_chord.y + 24*scale_height))/(64*scale_height));
					scroll_pick_add += popup_edit_chord.chord_element2;
					scroll_pick_add -= 1;
					if (scroll_pick_add >= 0 && scroll_pick_add < 8) {
						popup_edit_chord.chord_element2 = scroll_pick_add;
						ElementCorrection(2);
						ElementCorrection(3);
					}
				}

			}

			touch_index_element2 = -1;
			return;
		}

		// element3 *******************************************************
		if (i == touch_index_element3) {
			if (scroll_chord_element3%64 < 32) popup_edit_chord.chord_element3 = (int)(scroll_chord_element3/64);
			else
				popup_edit_chord.chord_element3 = (int)(scroll_chord_element3/64+1);

			ElementCorrection(3);

			if (touch[i].length_move < 20*scale_width) {
				if (PointInRect(pointer_x, pointer_y,
						popup_edit_chord.x + 440*scale_height, popup_edit_chord.y + 24*scale_height,
						150*scale_height, 192*scale_height)) {
					int scroll_pick_add = (int)((pointer_y -
							(popup_edit_chord.y + 24*scale_height))/(64*scale_height));
					scroll_pick_add += popup_edit_chord.chord_element3;
					scroll_pick_add -= 1;
					if (scroll_pick_add >= 0 && scroll_pick_add < 8) {
						popup_edit_chord.chord_element3 = scroll_pick_add;
						ElementCorrection(3);
					}
				}

			}

			touch_index_element3 = -1;
			return;
		}

		// time_signature *******************************************************
		if (i == touch_index_time_signature) {
			if (popup_edit_pattern.show) {
				TurnOffPattern();
				// A new time signature may have fewer patterns, so the pattern is clamped to the
				// last one. scroll_pick=(pattern+1)*100 keeps the pick wheel on it, so pattern 2
				// is 300.
				if (scroll_time_signature%64 < 32) popup_edit_pattern.time_signature = (int)(scroll_time_signature/64);
				else
					popup_edit_pattern.time_signature = (int)(scroll_time_signature/64+1);

				if (popup_edit_pattern.pattern >= Guitar.PATTERN[popup_edit_pattern.time_signature].length) {
					popup_edit_pattern.pattern = Guitar.PATTERN[popup_edit_pattern.time_signature].length-1;
					scroll_pick = (popup_edit_pattern.pattern+1)*100;
				}

				if (touch[i].length_move < 20*scale_width) {
					if (PointInRect(pointer_x, pointer_y,
							popup_edit_pattern.x + 20*scale_height, popup_edit_pattern.y + 24*scale_height,
							100*scale_height, 192*scale_height)) {
						int scroll_pick_add = (int)((pointer_y -
								(popup_edit_pattern.y + 24*scale_height))/(64*scale_height));
						scroll_pick_add += popup_edit_pattern.time_signature;
						scroll_pick_add -= 1;
						// Time signatures 0..6 are offered here. The tempo popup below offers only
						// 0..5.
						if (scroll_pick_add >= 0 && scroll_pick_add < 7) {
							popup_edit_pattern.time_signature = scroll_pick_add;
							if (popup_edit_pattern.pattern >= Guitar.PATTERN[popup_edit_pattern.time_signature].length) {
								popup_edit_pattern.pattern = Guitar.PATTERN[popup_edit_pattern.time_signature].length-1;
								scroll_pick = (popup_edit_pattern.pattern+1)*100;
							}
						}
					}

				}
				UpdateEditPattern();
			}
			else if (popup_edit_time_signature_tempo.show) {
				int scroll_add = 0;
				if (scroll_time_signature%64 < 32) scroll_add = (int)(scroll_time_signature/64);
				else
					scroll_add = (int)(scroll_time_signature/64+1);

				int scroll_pick_add = 0;
				if (touch[i].length_move < 20*scale_width) {
					if (PointInRect(pointer_x, pointer_y,
							popup_edit_time_signature_tempo.x + 20*scale_height, popup_edit_time_signature_tempo.y + 24*scale_height,
							100*scale_height, 192*scale_height)) {
						scroll_pick_add = (int)((pointer_y -
								(popup_edit_time_signature_tempo.y + 24*scale_height))/(64*scale_height));
						scroll_pick_add += scroll_add;
						scroll_pick_add -= 1;
						if (scroll_pick_add >= 0 && scroll_pick_add < 6) {
							scroll_add = scroll_pick_add;
						}
					}
				}

				popup_edit_time_signature_tempo.time_signature = scroll_add;
				edit_ask_save = true;

				// The last pair is the end marker. Its time is moved to the bar boundary after the
				// previous entry's time, using the new bar length: (prev/bar+1)*bar. With prev 100
				// and a bar of 48 this gives 144. Lengths are always even, so more than 2 means at
				// least 4 and the index -4 exists.
				if (song_edit_length > 2) {
					song_edit[song_edit_length-2] = (song_edit[song_edit_length-4] /
							Guitar.TIME_SIGNATURE_TO_BAR_LENGTH[popup_edit_time_signature_tempo.time_signature] + 1)*
							Guitar.TIME_SIGNATURE_TO_BAR_LENGTH[popup_edit_time_signature_tempo.time_signature];
					song_edit[song_edit_length-1] = popup_edit_time_signature_tempo.time_signature;
				} else {
					// A song with no end marker gets a single pair (0, time signature): it ends at
					// time 0.
					song_edit_length = 2; song_edit[0] = 0;
					song_edit[1] = popup_edit_time_signature_tempo.time_signature;
				}

			}

			touch_index_time_signature = -1;
			return;
		}

		// pick *******************************************************
		if (i == touch_index_pick) {
			TurnOffPattern();
			// Pick slots are 100 wide with a one-slot offset, so rounding scroll_pick/100 and
			// subtracting 1 gives the pattern. 250 gives pattern 2, and 0..49 gives -1 (no
			// pattern).
			if (scroll_pick%100 < 50) popup_edit_pattern.pattern = (int)(scroll_pick/100)-1;
			else
				popup_edit_pattern.pattern = (int)(scroll_pick/100);

			if (touch[i].length_move < 20*scale_width) {
				if (PointInRect(pointer_x, pointer_y,
						popup_edit_pattern.x + 170*scale_height, popup_edit_pattern.y + 24*scale_height,
						100*3*scale_height, 192*scale_height)) {
					// The pick row is horizontal, so the tapped slot comes from x, across three
					// slots of 100.
					int scroll_pick_add = (int)((pointer_x -
							(popup_edit_pattern.x + 170*scale_height))/(100*scale_height));
					scroll_pick_add += popup_edit_pattern.pattern;
					scroll_pick_add -= 1;
					if (scroll_pick_add >= -1 && scroll_pick_add < Guitar.PATTERN[popup_edit_pattern.time_signature].length) {
						popup_edit_pattern.pattern = scroll_pick_add;
					}
				}

			}
			UpdateEditPattern();

			touch_index_pick = -1;
			return;
		}

		// tempo_scroll *******************************************************
		if (i == touch_index_tempo_scroll) {
			touch_index_tempo_scroll = -1;
			return;
		}

		// song_scroll *******************************************************
		if (i == touch_index_song_scroll) {
			touch_index_song_scroll = -1;
			return;
		}

		// song_edit_cursor *************************************************
		if (i == touch_index_song_edit_cursor) {
			touch_index_song_edit_cursor = -1;
			return;
		}

		// edit *******************************************************
		for (int i2=0; i2<2; i2++) {
			// The edit drag handles are cleared, but there is no return, so the release can still
			// act as a tap below.
			if (touch_index_edit[i2] == i) touch_index_edit[i2] = -1;
		}
		if (touch[i].length_move >= 30*scale_width) return;

		// The selection is kept before anything below changes it. The menu and the chord bar use
		// it to reopen or drop the chord popup.
		int chord_show_select_old = chord_show_select;
		// popup_y720 is in the 720-high layout units, scaled to the screen here.
		float popup_y0 = popup_y720*scale_height;
		switch (popup) {
			default:
				break;

			case 6: // game over
				// Without a continue there is only one button, centred. With a continue, the left
				// button quits and the right one shows the reward ad.
				if (!game_can_continue) {
					if (PointInRect(pointer_x, pointer_y,
							popup_x+370*scale_height, popup_y0+142*scale_height,
							260*scale_height, 68*scale_height)) {
						close_popup = true;
						top_status = TOP_STATUS_DISK;
						SetSongTime(0);
						SetStatus(0);
					}
				}
				else
					if (PointInRect(pointer_x, pointer_y,
							popup_x+230*scale_height, popup_y0+142*scale_height,
							260*scale_height, 68*scale_height)) {
						close_popup = true;
						top_status = TOP_STATUS_DISK;
						SetSongTime(0);
						SetStatus(0);
					} else if (PointInRect(pointer_x, pointer_y,
							popup_x+510*scale_height, popup_y0+142*scale_height,
							260*scale_height, 68*scale_height)) {
						close_popup = true;
						Activity activity = MainActivity.activity;
						// The callback decides after the ad closes. earned_reward is set by the
						// listener while the ad shows. The ad reference is cleared on dismiss or
						// failure so the same ad is not shown again.
						MainActivity.mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
							@Override
							public void onAdClicked() {
								// Called when a click is recorded for an ad.
							}

							@Override
							public void onAdDismissedFullScreenContent() {

								// Set the ad reference to null so you don't show the ad a second time.
								MainActivity.mRewardedAd = null;
								if (earned_reward) {
									game_can_continue = false;
									// A reward clears the current tile and resumes from its time.
									// note_ms is a quarter of 60000/tempo ms, so at tempo 100 tile
									// time 40 resumes at 6000 ms.
									tiles[song_time_index].color = 0;
									song_time_continue = note_ms * SongData(song_select, song_time_index*2);

									SetStatus(8);
								} else {
									top_status = TOP_STATUS_DISK;
									SetSongTime(0);
									SetStatus(0);
								}

							}

							@Override
							public void onAdFailedToShowFullScreenContent(AdError adError) {
								// Called when ad fails to show.
								MainActivity.mRewardedAd = null;
							}

							@Override
							public void onAdImpression() {
								// Called when an impression is recorded for an ad.
							}

							@Override
							public void onAdShowedFullScreenContent() {
								// Called when ad is shown.
							}
						});

						// This is reset before each show, so an earlier reward cannot carry over.
						earned_reward = false;
						MainActivity.mRewardedAd.show(activity, new OnUserEarnedRewardListener() {
							@Override
							public void onUserEarnedReward(RewardItem rewardItem) {
								earned_reward = true;
							}
						});
					}
				return;

			case 5: // confirm recording
				if (PointInRect(pointer_x, pointer_y,
						popup_x+230*scale_height, popup_y0+142*scale_height,
						260*scale_height, 68*scale_height)) {
					close_popup = true;

					song_edit_length = 0;

					// The recording clock starts negative by four metronome cycles, so it reaches
					// 0 after a lead-in.
					recoreding_time_source = metronome_time_max_source*-4;
					recording_time = 0;
					metronome = true;
					playAudio(6, 0, 0, 1);
					metronome_time = 0;
					is_recording = true;
				} else if (PointInRect(pointer_x, pointer_y,
						popup_x+510*scale_height, popup_y0+142*scale_height,
						260*scale_height, 68*scale_height)) {
					close_popup = true;
				} else if (PointInRect(pointer_x, pointer_y,
						popup_x+100*scale_height, popup_y0,
						800*scale_height, 240*scale_height)) {

				} else {
					close_popup = true;
				}
				return;

			case 4: // ask save song
				if (PointInRect(pointer_x, pointer_y,
						popup_x+230*scale_height, popup_y0+142*scale_height,
						260*scale_height, 68*scale_height)) {
					// This leaves the editor without saving by reloading the song opened for
					// editing.
					SetSelectSong(popup_song_edit_menu.song_select);
					SetStatus(0);
					close_popup = true;
				} else
					if (PointInRect(pointer_x, pointer_y,
							popup_x+510*scale_height, popup_y0+142*scale_height,
							260*scale_height, 68*scale_height)) {
						close_popup = true;
					} else if (PointInRect(pointer_x, pointer_y,
							popup_x+100*scale_height, popup_y0,
							800*scale_height, 240*scale_height)) {

					} else {
						close_popup = true;
					}
				return;

			case 3: // save as song
				for (int i2 = 0; i2 < 5; i2++)
					if (PointInRect(pointer_x, pointer_y,
							popup_x+100*scale_height, popup_y0+72*(i2+1)*scale_height,
							800*scale_height, 72*scale_height)) {
						// Only rows holding a recording slot can be overwritten.
						if (song_index[i2] >= SONG_LENGTH && song_index[i2] <= SONG_ALL_LENGTH) {
							int song_recording_index = song_index[i2]-SONG_LENGTH;
							close_popup = true;
							song_recording_tempo[song_recording_index] = tempo;
							song_name_recording_rename[song_recording_index] = song_edit_name;
							// The recording gets an array of exactly song_edit_length ints. Lyrics
							// are copied as strings into its existing lyric row.
							song_recording[song_recording_index] = new int[song_edit_length];
							for (int i3 = 0; i3<song_edit_length; i3++)
								song_recording[song_recording_index][i3] = song_edit[i3];

							for (int i3 = 0; i3<song_edit_lyric_length; i3++)
								song_recording_lyric[song_recording_index][i3] = song_edit_lyric[i3].lyric;
							song_recording_lyric_length[song_recording_index] = song_edit_lyric_length;
							SaveRecoredingSong(song_recording_index);

							OrderSong();
							// Later plain saves from the edit menu write to this slot.
							popup_song_edit_menu.song_select = SONG_LENGTH+song_recording_index;
							edit_ask_save = false;
							return;
						}

					}

				if (PointInRect(pointer_x, pointer_y,
						popup_x-30*scale_height, popup_y0+185*scale_height,
						130*scale_height, 134*scale_height)) {
					song_page_recording = Guitar.LeftValue(song_page_recording,
							Guitar.DivUp(SONG_RECORDING_LENGTH, 5));
				}
				else if (PointInRect(pointer_x, pointer_y,
						popup_x+900*scale_height, popup_y0+185*scale_height,
						130*scale_height, 134*scale_height)) {
					song_page_recording = Guitar.RightValue(song_page_recording,
							Guitar.DivUp(SONG_RECORDING_LENGTH, 5));
				}
				else if (PointInRect(pointer_x, pointer_y,
						popup_x+40*scale_height, popup_y0+468*scale_height,
						220*scale_height, 100*scale_height)) {

				}
				else if (PointInRect(pointer_x, pointer_y,
						popup_x+0, popup_y0,
						1000*scale_height, 468*scale_height)) {

				}
				else {
					close_popup = true;
				}
				return;

			case 2: // song_list
				if (popup_favorite.show) {
					if (PointInRect(pointer_x, pointer_y,
							popup_favorite.x, popup_favorite.y+10*scale_height,
							212*scale_height, 192*scale_height)) {
						// The menu has three 64-high rows: toggle favorite, open in the editor,
						// and a toast.
						int index = (int)((pointer_y-(popup_favorite.y+10*scale_height))/(64*scale_height));
						switch (index) {
							case 0:
								if (popup_favorite.song_select < 0 || popup_favorite.song_select >= SONG_ALL_LENGTH)
									return;
								song_is_favorite[popup_favorite.song_select] = !song_is_favorite[popup_favorite.song_select];
								UpdateSongFavorite();
								SaveFavoriteSong();
								break;

							case 1:
								TurnOffSong();
								if (is_recording) StopRecording();
								close_popup = true;
								popup_song_edit_menu.song_select = popup_favorite.song_select;
								song_edit_length = SongLength(popup_favorite.song_select);
								song_edit_name = SongName(popup_favorite.song_select);
								song_edit_lyric_length = 0;
								for (int i3 = 0; i3<song_edit_length/2; i3++) {
									song_edit[i3*2] = SongData(popup_favorite.song_select, i3*2);
									// In stored songs a value of 10000 or more refers to the
									// song's own lyric list. It is renumbered in order into the
									// editor's table, so the first lyric found becomes 10000
									// whatever it was stored as.
									int v = SongData(popup_favorite.song_select, i3*2+1);
									if (v < 10000)
										song_edit[i3*2+1] = v;
									else {
										v -= 10000;
										song_edit_lyric[song_edit_lyric_length].lyric = SongLyric(popup_favorite.song_select, v);
										song_edit_lyric[song_edit_lyric_length].width = 0;
										song_edit[i3*2+1] = song_edit_lyric_length+10000;
										song_edit_lyric_length++;
									}
								}

								// An empty song gets only the end marker (0, 3).
								if (song_edit_length < 2) {
									song_edit_length = 2; song_edit[0] = 0;
									song_edit[1] = 3;
								}

								// If the last value is not a time signature 0..5, the song has no
								// end marker. One is appended in time signature 3 at the next bar
								// boundary, unless the array is full, in which case the last pair
								// is overwritten.
								if (song_edit[song_edit_length-1] < 0 || song_edit[song_edit_length-1] > 5) {
									if (song_edit_length < song_edit.length)
										song_edit_length += 2;
									song_edit[song_edit_length-2] = (song_edit[song_edit_length-4] /
											Guitar.TIME_SIGNATURE_TO_BAR_LENGTH[3] + 1)*
											Guitar.TIME_SIGNATURE_TO_BAR_LENGTH[3];
									song_edit[song_edit_length-1] = 3;
								}

								SetSelectSong(SONG_EDIT);
								tempo = SongTempo(popup_favorite.song_select);
								RefreshNoteQuarter();
								edit_view_x = 0;
								edit_view_y = 0;
								edit_view_zoom = 1;
								edit_ask_save = false;
								SetStatus(2);
								break;

							case 2:
								Toast.makeText(MainActivity.activity, "Coming soon...",
										Toast.LENGTH_SHORT).show();
								return;
						}
					}
					popup_favorite.show = false;
					return;
				}

				for (int i2 = 0; i2<5; i2++)
					if (PointInRect(pointer_x, pointer_y,
							popup_x+100*scale_height, popup_y0+72*(i2+1)*scale_height,
							800*scale_height, 72*scale_height) &&
							song_index[i2] >= 0 && song_index[i2] <= SONG_ALL_LENGTH) {
						// The right end of a recording row asks to record over it instead of
						// playing it.
						if (pointer_x >= popup_x+820*scale_height &&
								song_index[i2] >= SONG_LENGTH && song_index[i2] < SONG_ALL_LENGTH) {
							song_recording_select = song_index[i2]-SONG_LENGTH;
							next_popup_ask_recording = true;
							close_popup = true;
							return;
						}
						int song_new_select = song_index[i2];
						TurnOffSong();
						close_popup = true;
						SetChordPatternShowOfSong(song_new_select);
						SetSelectSong(song_new_select);
						tempo = SongTempo(song_new_select);
						RefreshNoteQuarter();
						Toast.makeText(MainActivity.activity,
								"Tempo "+tempo,
								Toast.LENGTH_SHORT).show();
						SetStatus(1);
						return;

					}

				if (song_list_tab == SONG_LIST_TAB_MIDI &&
						PointInRect(pointer_x, pointer_y,
								popup_x+255*scale_height, popup_y0+202*scale_height,
								490*scale_height, 100*scale_height)) {
					TurnOffSong();
					SelectMidiFile();
				}
				else if (PointInRect(pointer_x, pointer_y,
						popup_x-30*scale_height, popup_y0+185*scale_height,
						130*scale_height, 134*scale_height)) {
					switch (song_list_tab) {
						case SONG_LIST_TAB_RECORDING:
							song_page_recording = Guitar.LeftValue(song_page_recording,
									Guitar.DivUp(SONG_RECORDING_LENGTH, 5));
							break;

						case SONG_LIST_TAB_FAVORITE:
							song_page_favorite = Guitar.LeftValue(song_page_favorite,
									Guitar.DivUp(song_favorite_length, 5));
							break;

						case SONG_LIST_TAB_ALL:
							song_page_abc = Guitar.LeftValue(song_page_abc,
									Guitar.DivUp(song_abc_length, 5));
							break;

						case SONG_LIST_TAB_KIDS:
							song_page_kids = Guitar.LeftValue(song_page_kids,
									Guitar.DivUp(SONG_KIDS_LENGTH, 5));
							break;
						default:
							break;
					}
				}
				else if (PointInRect(pointer_x, pointer_y,
						popup_x+900*scale_height, popup_y0+185*scale_height,
						130*scale_height, 134*scale_height)) {
					switch (song_list_tab) {
						case SONG_LIST_TAB_RECORDING:
							song_page_recording = Guitar.RightValue(song_page_recording,
									Guitar.DivUp(SONG_RECORDING_LENGTH, 5));
							break;

						case SONG_LIST_TAB_FAVORITE:
							song_page_favorite = Guitar.RightValue(song_page_favorite,
									Guitar.DivUp(song_favorite_length, 5));
							break;

						case SONG_LIST_TAB_ALL:
							song_page_abc = Guitar.RightValue(song_page_abc,
									Guitar.DivUp(song_abc_length, 5));
							break;

						case SONG_LIST_TAB_KIDS:
							song_page_kids = Guitar.RightValue(song_page_kids,
									Guitar.DivUp(SONG_KIDS_LENGTH, 5));
							break;
						default:
							break;
					}
				}
				else if (PointInRect(pointer_x, pointer_y,
						popup_x+40*scale_height, popup_y0+468*scale_height,
						220*scale_height, 100*scale_height)) {
					song_list_tab = SONG_LIST_TAB_RECORDING;
				}
				else if (PointInRect(pointer_x, pointer_y,
						popup_x+400*scale_height, popup_y0+468*scale_height,
						140*scale_height, 100*scale_height)) {
					song_list_tab = SONG_LIST_TAB_FAVORITE;
				}
				else if (PointInRect(pointer_x, pointer_y,
						popup_x+540*scale_height, popup_y0+468*scale_height,
						140*scale_height, 100*scale_height)) {
					song_list_tab = SONG_LIST_TAB_ALL;
				}
				else if (PointInRect(pointer_x, pointer_y,
						popup_x+680*scale_height, popup_y0+468*scale_height,
						140*scale_height, 100*scale_height)) {
					song_list_tab = SONG_LIST_TAB_KIDS;
				}
				else if (PointInRect(pointer_x, pointer_y,
						popup_x+820*scale_height, popup_y0+468*scale_height,
						140*scale_height, 100*scale_height)) {
					song_list_tab = SONG_LIST_TAB_MIDI;
				}
				else if (PointInRect(pointer_x, pointer_y,
						popup_x+660*scale_height, popup_y0,
						320*scale_height, 72*scale_height)) {
					// The search field toggles the keyboard and switches to tab 2, where search
					// results are listed.
					popup_virtual_keyboard = !popup_virtual_keyboard;
					UpdateAdViewShowHide();
					if (popup_virtual_keyboard) {
						virtual_keyboard_text = search_song_text;
						song_list_tab = SONG_LIST_TAB_ALL;
					}

					timer_cursor = 0;
				}
				else if (PointInRect(pointer_x, pointer_y,
						popup_x+0, popup_y0,
						1000*scale_height, 468*scale_height)) {

				}
				else {
					close_popup = true;
				}

				return;

			case 1: // menu
				if (PointInRect(pointer_x, pointer_y,
						popup_x+20*scale_height, popup_y0+70*scale_height,
						960*scale_height, 160*scale_height)) {
					// Five instrument cells, each 160 wide. instrument_select keeps the instrument
					// in the upper part and the mode in bit 0, so instrument 3 in mode 1 is 7.
					int instrument_new = (int)((pointer_x-(popup_x+20*scale_height))/(160*scale_height));
					if (instrument_new >= 0 && instrument_new < 5)
						instrument_select = instrument_select%2+instrument_new*2;
				}
				else if (PointInRect(pointer_x, pointer_y,
						popup_x+510*scale_height, popup_y0+250*scale_height,
						470*scale_height, 80*scale_height)) {
					TurnOffSong();
					// Chord and pattern editing runs in mode 0. The chord popup reopens on the
					// chord that was selected.
					instrument_select = instrument_select/2*2;
					pick_show_select_popup = -1;
					if (chord_show_select_old != -1) {
						PopupEditChordShow(chord_show_x0+chord_show_select_old*chord_show_cx, 240*scale_height,
								0, chord_show_x0+chord_show_select_old*chord_show_cx-70*scale_height,
								250*scale_height, chord_show[chord_show_select_old]);
					}
					edit_chord_pattern = true;
					close_popup = true;
				}
				else if (PointInRect(pointer_x, pointer_y,
						popup_x+280*scale_height, popup_y0+255*scale_height,
						70*scale_height, 70*scale_height)) {
					// The capo stays in 0..11 and the tempo in 40..240. Each tempo change
					// refreshes the note timing.
					if (capo > 0) {
						capo--;
					}
				} else if (PointInRect(pointer_x, pointer_y,
						popup_x+410*scale_height, popup_y0+255*scale_height,
						70*scale_height, 70*scale_height)) {
					if (capo < 11) {
						capo++;
					}
				}
				else if (PointInRect(pointer_x, pointer_y,
						popup_x+140*scale_height, popup_y0+335*scale_height,
						70*scale_height, 70*scale_height)) {
					if (tempo > 40) {
						tempo--;
						RefreshNoteQuarter();
					}
				}
				else if (PointInRect(pointer_x, pointer_y,
						popup_x+410*scale_height, popup_y0+335*scale_height,
						70*scale_height, 70*scale_height)) {
					if (tempo < 240) {
						tempo++;
						RefreshNoteQuarter();
					}
				} else if (PointInRect(pointer_x, pointer_y,
						popup_x+260*scale_height, popup_y0+410*scale_height,
						100*scale_height, 80*scale_height)) {
					// Recording is stopped first because its lead-in was sized from the old
					// metronome length. The cycle is 4, 6, 8, 12, and any other value goes to 4.
					if (is_recording) StopRecording();
					if (metronome_time_max_source == 4) metronome_time_max_source = 6;
					else if (metronome_time_max_source == 6)  metronome_time_max_source = 8;
					else if (metronome_time_max_source == 8)  metronome_time_max_source = 12;
					else metronome_time_max_source = 4;
					if (metronome) metronome_time = 0;
				} else if (PointInRect(pointer_x, pointer_y,
						popup_x+376*scale_height, popup_y0+410*scale_height,
						104*scale_height, 80*scale_height)) {
					// Assigning and testing at once: the metronome toggles, and turning it on also
					// plays a click and restarts its clock.
					if (metronome = !metronome) {
						playAudio(6, 0, 0, 1);
						metronome_time = 0;
					}
				} else if (PointInRect(pointer_x, pointer_y,
						popup_x+571*scale_height, popup_y0+457*scale_height,
						172*scale_height, 57*scale_height)) {
					// If the package lookup throws because the app is absent, the same target is
					// opened through its web address instead.
					try {
						context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
						context.startActivity(new Intent("android.intent.action.VIEW",
								Uri.parse("fb://page/000000000000000")));
					} catch (Exception e) {
						context.startActivity(new Intent("android.intent.action.VIEW",
								Uri.parse("https://www.facebook.com/ExamplePage")));
					}
				} else if (PointInRect(pointer_x, pointer_y,
						popup_x+753*scale_height, popup_y0+457*scale_height,
						118*scale_height, 57*scale_height)) {
					try {
						context.getPackageManager().getPackageInfo("com.android.vending", 0);
						context.startActivity(new Intent("android.intent.action.VIEW",
								Uri.parse("market://details?id=" + package_name)));
					} catch (Exception e) {
						context.startActivity(new Intent("android.intent.action.VIEW",
								Uri.parse("https://play.google.com/store/apps/details?id=" + package_name)));
					}
				} else if (PointInRect(pointer_x, pointer_y,
						popup_x+881*scale_height, popup_y0+457*scale_height,
						99*scale_height, 57*scale_height)) {
					try {
						context.getPackageManager().getPackageInfo("com.android.vending", 0);
						context.startActivity(new Intent("android.intent.action.VIEW",
								Uri.parse("market://search?q=pub:ExampleDev")));
					} catch (Exception e) {
						context.startActivity(new Intent("android.intent.action.VIEW",
								Uri.parse("https://play.google.com/store/apps/developer?id=ExampleDev")));
					}
				} else if (PointInRect(pointer_x, pointer_y,
						popup_x+0, popup_y0,
						1000*scale_height, 520*scale_height)) {

				}
				else {
					close_popup = true;
				}
				return;
		}

		// chord / pattern bar *************************************************
		if (edit_chord_pattern) {
			if (popup_edit_chord.show) {
				if (ReleasePopupEditChord(pointer_x, pointer_y)) return;
			} else if (popup_edit_pattern.show && ReleasePopupEditPattern(pointer_x, pointer_y)) return;

			if (PointInRect(pointer_x, pointer_y,
					chord_show_x0-chord_show_cx/2, 120*scale_height,
					chord_show_length*chord_show_cx, 100*scale_height)) {
				// Chords sit in cells chord_show_cx wide, centred on chord_show_x0+index*cx.
				// Tapping the selected chord again closes its popup.
				int chord_index = (int)((pointer_x-(chord_show_x0-chord_show_cx/2))/chord_show_cx);
				if (chord_index >= 0 && chord_index < chord_show_length) {
					TurnOffPattern();
					if (chord_show_select != chord_index) {
						pick_show_select_popup = -1;
						chord_show_select = chord_index;
						PopupEditChordShow(chord_show_x0+chord_index*chord_show_cx, 240*scale_height,
								0, chord_show_x0+chord_index*chord_show_cx-70*scale_height,
								250*scale_height, chord_show[chord_index]);
					} else {
						chord_show_select = -1;
						popup_edit_chord.show = false;
					}
					return;
				}
			}

			// Twelve pick cells are checked, although pick_show holds 13.
			for (int i2 = 0; i2 < 12; i2++) {
				if (PointInRect(pointer_x, pointer_y,
						pick_show[i2].x-50*scale_height, pick_show[i2].y-64*scale_height,
						100*scale_height, 128*scale_height)) {
					TurnOffPattern();
					chord_show_select = -1;
					if (pick_show_select_popup != i2) {
						float pattern_x0 = pick_show[i2].x-720*scale_height;
						float pattern_y0 = pick_show[i2].y-184*scale_height;
						PopupEditPatternShow(pattern_x0+650*scale_height, pattern_y0+163*scale_height,
								90, pattern_x0, pattern_y0,
								pick_show[i2].time_signature,
								pick_show[i2].pattern);
						pick_show_select_popup = i2;
					} else {
						pick_show_select_popup = -1;
						popup_edit_pattern.show = false;
					}
					return;
				}
			}

			if (PointInRect(pointer_x, pointer_y,
					chord_show_x0+(chord_show_length-0.5f)*chord_show_cx, 102*scale_height,
					chord_show_cx, 70*scale_width)) {
				// At most 16 chords (chord_show holds 17) and at least 4. Cells are respread over
				// the fixed width: with 800 between x0 and xend, 8 chords are 100 wide.
				if (chord_show_length < 16) {
					if (popup_edit_chord.show) {
						TurnOffPattern();
						popup_edit_chord.show = false;
						chord_show_select = -1;
					}
					chord_show_length++;
					chord_show_cx = (chord_show_xend-chord_show_x0)/chord_show_length;
				}
				return;
			}

			if (PointInRect(pointer_x, pointer_y,
					chord_show_x0+(chord_show_length-0.5f)*chord_show_cx, 172*scale_height,
					chord_show_cx, 70*scale_width)) {
				if (chord_show_length > 4) {
					if (popup_edit_chord.show) {
						TurnOffPattern();
						popup_edit_chord.show = false;
						chord_show_select = -1;
					}
					chord_show_length--;
					chord_show_cx = (chord_show_xend-chord_show_x0)/chord_show_length;
				}
				return;
			}

			// A tap anywhere else leaves edit mode. If the selected chord is empty or cleared, the
			// first non-empty chord becomes selected.
			TurnOffPattern();
			edit_chord_pattern = false;
			popup_edit_chord.show = false;
			popup_edit_pattern.show = false;
			if (chord_show_select_old != -1 && chord_show[chord_show_select_old] == 0)
				chord_show_select = -1;
			if (chord_show_select == -1) {
				for (int i2 = 0; i2 < chord_show_length; i2++)
					if (chord_show[i2] != 0) {
						chord_show_select = i2;
						return;
					}
			}
			return;
		}

		switch (status) {
			case 0:
			case 1:
				if (is_recording &&
						PointInRect(pointer_x, pointer_y,
								1200*scale_width, 89*scale_width, 80*scale_width, 80*scale_width)) {
					StopRecording();
				}
				if (PointInRect(pointer_x, pointer_y,
						53*scale_width, 0, 94*scale_width, 79*scale_width)) {
					popup = 1;

					UpdateAdViewShowHide();
					break;

				}
				else if (PointInRect(pointer_x, pointer_y,
						1143*scale_width, 0, 74*scale_width, 89*scale_width)) {
					if (top_status != TOP_STATUS_DISK)
						top_status = TOP_STATUS_DISK;
					else
						top_status = TOP_STATUS_NORMAL;
					break;

				}

				// Mode 1 shows a fret position control, kept in 0..8.
				if (instrument_select%2 == 1) {
					if (PointInRect(pointer_x, pointer_y,
							117*scale_width, 640*scale_height, 100*scale_height, 80*scale_height)) {
						if (fret_pos < 8) fret_pos++;
					}

					if (PointInRect(pointer_x, pointer_y,
							17*scale_width, 640*scale_height, 100*scale_height, 80*scale_height)) {
						if (fret_pos > 0) fret_pos--;
					}
				}

				if (PointInRect(pointer_x, pointer_y,
						1118*scale_width, 640*scale_height, 124*scale_height, 80*scale_height)) {
					{
						// This flips the mode bit and keeps the instrument.
						if (instrument_select%2==0)
							instrument_select = instrument_select/2*2+1;
						else
							instrument_select = instrument_select/2*2;
						break;
					}
				}

				if (top_status == TOP_STATUS_DISK) {
					if (PointInRect(pointer_x, pointer_y,
							572*scale_width, 0, 64*scale_width, 69*scale_width)) {
						// Play toggles status between 0 and 1. Starting play first loads the
						// song's chords and patterns into the bar.
						if (status == 1) {
							SetStatus(0);
							note_play_length = 0;
							TurnOffPattern();
						} else {
							SetStatus(0);
							note_play_length = 0;
							TurnOffPattern();
							SetChordPatternShowOfSong(song_select);
							SetStatus(1);
						}
						break;

					}
					else if (PointInRect(pointer_x, pointer_y,
							636*scale_width, 0, 64*scale_width, 69*scale_width)) {
						TurnOffSong();
						SetSongTime(0);
						break;

					}
					else
					if (PointInRect(pointer_x, pointer_y,
							1079*scale_width, 0, 64*scale_width, 69*scale_width)) {
						popup = 2;

						UpdateAdViewShowHide();
						break;

					}
					else if (status <= 1 &&
							PointInRect(pointer_x, pointer_y,
									477*scale_width, 0, 70*scale_width, 64*scale_width)) {
						TurnOffSong();
						TurnOffPattern();
						SetStatus(4);
						break;
					}
					else if (PointInRect(pointer_x, pointer_y,
							1024*scale_width, 640*scale_height, 80*scale_height, 80*scale_height)) {
						{
							speaker[instrument_select%2] = 1-speaker[instrument_select%2];
							// In mode 0, turning the speaker on while playing stops the pattern.
							if (instrument_select%2==0 && speaker[0] == 1 && status == 1) {
								TurnOffPattern();
							}
							break;
						}
					}
				}
				break;

			case 2: // edit
			case 3: // edit_play
				// While a popup is open, a tap outside it only closes it, after
				// SongEditCorrection. It never reaches the controls behind it.
				if (popup_edit_chord.show) {
					if (ReleasePopupEditChord(pointer_x, pointer_y)) return;

					TurnOffPattern();
					SongEditCorrection();
					popup_edit_chord.show = false;
					break;
				}
				if (popup_edit_pattern.show) {
					if (ReleasePopupEditPattern(pointer_x, pointer_y)) return;
					TurnOffPattern();
					SongEditCorrection();
					popup_edit_pattern.show = false;
					break;
				}
				if (popup_edit_note.show) {
					if (ReleasePopupEditNote(pointer_x, pointer_y)) return;
					SongEditCorrection();
					popup_edit_note.show = false;
					break;
				}
				if (popup_edit_time_signature_tempo.show) {
					if (ReleasePopupEditTimeSignatureTempo(pointer_x, pointer_y)) return;

					popup_edit_time_signature_tempo.show = false;
					break;
				}
				if (popup_select_edit.show) {
					if (PointInRect(pointer_x, pointer_y,
							popup_select_edit.x, popup_select_edit.y+10*scale_height,
							212*scale_height, 256*scale_height)) {
						// Rows: 0 chord, 1 pattern, 2 note, 3 lyric, each 64 high.
						int pos = (int)((pointer_y-(popup_select_edit.y+10*scale_height))/(64*scale_height));
						switch (pos) {
							case 0: {
								float arrow_x0 = popup_select_edit.arrow_angle==270?
										popup_select_edit.arrow_x-10*scale_height:
										popup_select_edit.arrow_x+10*scale_height;
								float popup_x0 = arrow_x0-((arrow_x0<screen_width-570*scale_height)?
										70*scale_height:570*scale_height);

								float arrow_y0 = popup_select_edit.y0+34*edit_view_zoom*scale_width;
								float arrow_edit_chord = 24*edit_view_zoom*scale_width;
								float popup_y_edit;
								float arrow_angle0;
								if (arrow_y0 < 460*scale_height-arrow_edit_chord) {
									arrow_y0 += arrow_edit_chord;
									popup_y_edit = arrow_y0+20*scale_height;
									arrow_y0 += 10*scale_height;
									arrow_angle0 = 0;
								} else {
									arrow_y0 -= arrow_edit_chord;
									popup_y_edit = arrow_y0-260*scale_height;
									arrow_y0 -= 10*scale_height;
									arrow_angle0 = 180;
								}
								popup_edit_chord.song_time_source = popup_select_edit.song_time_source;
								popup_edit_chord.edit_chord = -1;
								int chord_edit = 0;
								// This looks for an existing chord at the tapped time. Values
								// 150..7999 are chords.
								for (int i2 = 0; i2<song_edit_length/2-1; i2++)
									if (song_edit[i2*2] == popup_edit_chord.song_time_source &&
											song_edit[i2*2+1] >= 150 && song_edit[i2*2+1] < 8000) {
										chord_edit = song_edit[i2*2+1]-150;
										popup_edit_chord.edit_chord = i2;
										break;
									}

								// No chord exists at this time, so a placeholder slot is made for
								// the chord popup to fill. If the array is full, edit_chord stays
								// -1.
								if (popup_edit_chord.edit_chord == -1 && song_edit_length < song_edit.length)
									for (int i2 = 0; i2<song_edit_length/2; i2++)
										if (song_edit[i2*2] > popup_edit_chord.song_time_source) {
											// This insert shifts every pair from slot i2 up by one
											// pair, starting at the old end, then writes a -1
											// placeholder at i2. The size check above leaves room
											// for those two ints. Slots are ordered by time and
											// the end marker has the latest time, so a new slot
											// always lands before the end marker.
											for (int i3 = song_edit_length/2; i3 > i2; i3--) {
												song_edit[i3*2] = song_edit[(i3-1)*2];
												song_edit[i3*2+1] = song_edit[(i3-1)*2+1];
											}
											song_edit_length += 2;
											song_edit[i2*2] = popup_edit_chord.song_time_source;
											song_edit[i2*2+1] = -1;

											popup_edit_chord.edit_chord = i2;
											break;
										}

								PopupEditChordShow(arrow_x0, arrow_y0, arrow_angle0,
										popup_x0, popup_y_edit,
										chord_edit);
								break;
							}

							case 1: {
								float arrow_x0 = popup_select_edit.arrow_angle==270?
										popup_select_edit.arrow_x-10*scale_height:
										popup_select_edit.arrow_x+10*scale_height;
								float popup_x0 = arrow_x0-((arrow_x0<screen_width-570*scale_height)?
										70*scale_height:570*scale_height);

								float arrow_y0 = popup_select_edit.y0+93*edit_view_zoom*scale_width;
								float arrow_edit_chord = 25*edit_view_zoom*scale_width;
								float popup_y_edit;
								float arrow_angle0;
								if (arrow_y0 < 460*scale_height-arrow_edit_chord) {
									arrow_y0 += arrow_edit_chord;
									popup_y_edit = arrow_y0+20*scale_height;
									arrow_y0 += 10*scale_height;
									arrow_angle0 = 0;
								} else {
									arrow_y0 -= arrow_edit_chord;
									popup_y_edit = arrow_y0-260*scale_height;
									arrow_y0 -= 10*scale_height;
									arrow_angle0 = 180;
								}
								popup_edit_pattern.song_time_source = popup_select_edit.song_time_source;
								int pattern_edit = -1, time_signature_edit = 3;
								for (int i2 = 0; i2<song_edit_length/2-1; i2++)
									if (song_edit[i2*2] == popup_edit_pattern.song_time_source &&
											song_edit[i2*2+1] >= 8000 && song_edit[i2*2+1] < 10000) {
										time_signature_edit = (song_edit[i2*2+1]-8000)/100;
										pattern_edit = (song_edit[i2*2+1]-8000)%100;
										break;
									}

								popup_edit_pattern.time_signature_source = time_signature_edit;
								popup_edit_pattern.pattern_source = pattern_edit;
								popup_edit_pattern.edit_pattern = -1;
								popup_edit_pattern.edit_multi_pattern_length = 0;
								popup_edit_pattern.replace_all = false;
								// For an existing pattern, every slot with the same packed value
								// is collected, so that replace_all can change all of them. The
								// tapped one becomes edit_pattern.
								if (pattern_edit != -1) {
									int this_pattern = time_signature_edit*100+pattern_edit+8000;
									for (int i2 = 0; i2<song_edit_length/2-1; i2++)
										if (song_edit[i2*2+1] == this_pattern) {
											popup_edit_pattern.edit_multi_pattern[popup_edit_pattern.edit_multi_pattern_length] = i2;
											popup_edit_pattern.edit_multi_pattern_length++;
											if (song_edit[i2*2] == popup_edit_pattern.song_time_source)
												popup_edit_pattern.edit_pattern = i2;
										}
								} else {
									int measure_edit_popup = popup_edit_pattern.song_time_source;
									if (song_edit_length < song_edit.length) {
										// empty slot at the selected time
										for (int i2 = 0; i2<song_edit_length/2; i2++) {
											if (song_edit[i2*2] == measure_edit_popup &&
													song_edit[i2*2+1] >= 8000 && song_edit[i2*2+1] < 10000)
												break;
											if (song_edit[i2*2] > measure_edit_popup) {
												for (int i3 = song_edit_length/2; i3 > i2; i3--) {
													song_edit[i3*2] = song_edit[(i3-1)*2];
													song_edit[i3*2+1] = song_edit[(i3-1)*2+1];
												}
												song_edit_length += 2;
												song_edit[i2*2] = measure_edit_popup;
												song_edit[i2*2+1] = -1;
												popup_edit_pattern.edit_multi_pattern[popup_edit_pattern.edit_multi_pattern_length] = i2;
												popup_edit_pattern.edit_multi_pattern_length++;
												break;
											}
										}

										// empty slots at the same place in every bar
										for (int measure = measure_edit_popup % Guitar.TIME_SIGNATURE_TO_BAR_LENGTH[song_edit[song_edit_length-1]];
												measure < song_edit[song_edit_length-2] && song_edit_length < song_edit.length;
												measure += Guitar.TIME_SIGNATURE_TO_BAR_LENGTH[song_edit[song_edit_length-1]]) {
											for (int i2 = 0; i2<song_edit_length/2; i2++) {
												if (song_edit[i2*2] == measure &&
														(song_edit[i2*2+1] >= 8000 && song_edit[i2*2+1] < 10000 ||
																song_edit[i2*2+1] == -1))
													break;

												if (song_edit[i2*2] > measure) {
													for (int i3 = song_edit_length/2; i3 > i2; i3--) {
														song_edit[i3*2] = song_edit[(i3-1)*2];
														song_edit[i3*2+1] = song_edit[(i3-1)*2+1];
													}
													song_edit_length += 2;
													song_edit[i2*2] = measure;
													song_edit[i2*2+1] = -1;

													popup_edit_pattern.edit_multi_pattern[popup_edit_pattern.edit_multi_pattern_length] = i2;
													popup_edit_pattern.edit_multi_pattern_length++;
													break;
												}
											}
										}
									}

									// The placeholder at the tapped time becomes entry 0 of the
									// multi-pattern list and the slot being edited.
									for (int i2 = 0; i2<song_edit_length/2-1; i2++)
										if (song_edit[i2*2] == popup_edit_pattern.song_time_source &&
												song_edit[i2*2+1] == -1) {

											popup_edit_pattern.edit_multi_pattern[0] = i2;
											popup_edit_pattern.edit_pattern = i2;
											break;
										}
								}

								PopupEditPatternShow(arrow_x0, arrow_y0, arrow_angle0,
										popup_x0, popup_y_edit,
										time_signature_edit, pattern_edit);
								break;
							}

							case 2: {
								float arrow_x0;
								if (popup_select_edit.arrow_angle==270)
									arrow_x0 = popup_select_edit.arrow_x-10*scale_height;
								else
									arrow_x0 = popup_select_edit.arrow_x+10*scale_height;
								float popup_x0 = arrow_x0-((arrow_x0<screen_width-570*scale_height)?
										70*scale_height:570*scale_height);
								// popup_select_edit.line is clamped to a string index 0..5. Lower
								// strings sit lower on the staff: the y offset is 228-string*20.
								int chord_string_edit_popup_select = 0;
								if (popup_select_edit.line < 1)
									chord_string_edit_popup_select = 0;
								else
								if (popup_select_edit.line < 7)
									chord_string_edit_popup_select = popup_select_edit.line-1;
								else
									chord_string_edit_popup_select = 5;

								float arrow_y0 = popup_select_edit.y0+(228-chord_string_edit_popup_select*20)*edit_view_zoom*scale_width;
								float arrow_edit_chord = 10*edit_view_zoom*scale_width;
								float arrow_angle0 = 0;
								if (arrow_y0 < 460*scale_height-arrow_edit_chord) {
									arrow_y0 += arrow_edit_chord;
									// arrow_edit_chord is reused from here on to hold the popup's
									// top y. It is stored into popup_edit_note.y below.
									arrow_edit_chord = arrow_y0+20*scale_height;
									arrow_y0 += 10*scale_height;
									arrow_angle0 = 0;
								} else {
									arrow_y0 -= arrow_edit_chord;
									arrow_edit_chord = arrow_y0-260*scale_height;
									arrow_y0 -= 10*scale_height;
									arrow_angle0 = 180;
								}


								popup_edit_note.song_time_source = popup_select_edit.song_time_source;
								popup_edit_note.edit_note = -1;
								int fret_edit_popup = -1;
								for (int i2 = 0; i2<song_edit_length/2-1; i2++)
									if (song_edit[i2*2] == popup_edit_note.song_time_source &&
											(song_edit[i2*2+1] >= 0 && song_edit[i2*2+1] < 150)
											&& song_edit[i2*2+1]/25 == chord_string_edit_popup_select) {
										fret_edit_popup = song_edit[i2*2+1]%25;
										popup_edit_note.edit_note = i2;
										break;
									}
								if (popup_edit_note.edit_note == -1 && song_edit_length < song_edit.length)
									for (int i2 = 0; i2<song_edit_length/2; i2++)
										if (song_edit[i2*2] > popup_edit_note.song_time_source) {
											for (int i3 = song_edit_length/2; i3 > i2; i3--) {
												song_edit[i3*2] = song_edit[(i3-1)*2];
												song_edit[i3*2+1] = song_edit[(i3-1)*2+1];
											}
											song_edit_length += 2;
											song_edit[i2*2] = popup_edit_note.song_time_source;
											song_edit[i2*2+1] = -1;

											popup_edit_note.edit_note = i2;
											if (chord_string_edit_popup_select == -1)
												chord_string_edit_popup_select = 0;
											break;
										}

								popup_edit_note.arrow_x = arrow_x0;
								popup_edit_note.arrow_y = arrow_y0;
								popup_edit_note.arrow_angle = arrow_angle0;
								popup_edit_note.x = popup_x0;
								popup_edit_note.y = arrow_edit_chord;
								popup_edit_note.string = chord_string_edit_popup_select;
								popup_edit_note.fret = fret_edit_popup;
								// edit_note is still -1 only when no slot exists and none could be
								// inserted because the array was full.
								if (popup_edit_note.edit_note >= 0)
									popup_edit_note.show = true;
								else
									Toast.makeText(MainActivity.activity,
											"Track is too long!",
											Toast.LENGTH_SHORT).show();
								break;
							}

							case 3:
								for (int i2 = 0; i2<song_edit_length/2; i2++) {
									// An existing lyric at this time is reopened in the keyboard.
									// Otherwise a new empty lyric slot is inserted before the
									// first later entry, and it takes the next free lyric index.
									if (song_edit[i2*2] == popup_select_edit.song_time_source && song_edit[i2*2+1] >= 10000) {
										int lyric_index = song_edit[i2*2+1]-10000;

										popup_virtual_keyboard = true;
										UpdateAdViewShowHide();
										virtual_keyboard_text = song_edit_lyric[lyric_index].lyric;
										song_edit_lyric_select.index = lyric_index;
										// Edit layout: 48 time units per row, each 20 units wide,
										// starting at x 160; rows are 300 units apart. Time 100
										// gives column 4 (x 240) and row 2.
										song_edit_lyric_select.x = ((popup_select_edit.song_time_source%48)*20+160-edit_view_x)*edit_view_zoom*scale_width;
										song_edit_lyric_select.y = ((popup_select_edit.song_time_source/48)*300+377-edit_view_y)*edit_view_zoom*scale_width;
										timer_cursor = 0;
										break;
									}
									if (song_edit[i2*2] > popup_select_edit.song_time_source) {
										if (song_edit_length < song_edit.length) {
											for (int i3 = song_edit_length/2; i3 > i2; i3--) {
												song_edit[i3*2] = song_edit[(i3-1)*2];
												song_edit[i3*2+1] = song_edit[(i3-1)*2+1];
											}
											song_edit_length += 2;
											song_edit[i2*2] = popup_select_edit.song_time_source;
											song_edit[i2*2+1] = song_edit_lyric_length+10000;

											popup_virtual_keyboard = true;
											UpdateAdViewShowHide();
											song_edit_lyric[song_edit_lyric_length].lyric = "";
											virtual_keyboard_text = "";
											song_edit_lyric_select.index = song_edit_lyric_length;
											song_edit_lyric_length++;
											song_edit_lyric_select.x = ((popup_select_edit.song_time_source%48)*20+160-edit_view_x)*edit_view_zoom*scale_width;
											song_edit_lyric_select.y = ((popup_select_edit.song_time_source/48)*300+377-edit_view_y)*edit_view_zoom*scale_width;
											timer_cursor = 0;
											break;
										}
										Toast.makeText(MainActivity.activity,
												"Track is too long!",
												Toast.LENGTH_SHORT).show();
										break;
									}
								}
								break;
						}
					}
					popup_select_edit.show = false;
					break;
				}
				if (popup_song_edit_menu.show) {

					if (PointInRect(pointer_x, pointer_y,
							popup_song_edit_menu.x, popup_song_edit_menu.y+10*scale_height,
							212*scale_height, 256*scale_height)) {
						// Rows: 0 rename, 1 save, 2 save as, 3 exit.
						int pos = (int)((pointer_y-(popup_song_edit_menu.y+10*scale_height))/(64*scale_height));
						switch (pos) {
							default:
								break;

							case 1:
								// Plain save only works for songs in a recording slot. Anything
								// else must use save as.
								if (popup_song_edit_menu.song_select < SONG_LENGTH ||
										popup_song_edit_menu.song_select >= SONG_ALL_LENGTH)
									return;
								int song_recording_index = popup_song_edit_menu.song_select-SONG_LENGTH;
								song_recording_tempo[song_recording_index] = tempo;
								song_name_recording_rename[song_recording_index] = song_edit_name;
								song_recording[song_recording_index] = new int[song_edit_length];
								for (int i2 = 0; i2<song_edit_length; i2++)
									song_recording[song_recording_index][i2] = song_edit[i2];

								for (int i2 = 0; i2<song_edit_lyric_length; i2++)
									song_recording_lyric[song_recording_index][i2] = song_edit_lyric[i2].lyric;
								song_recording_lyric_length[song_recording_index] = song_edit_lyric_length;
								SaveRecoredingSong(song_recording_index);

								OrderSong();

								edit_ask_save = false;
								break;

							case 2: // save as
								popup = 3;
								UpdateAdViewShowHide();
								break;

							case 0:
								popup_virtual_keyboard = true;
								UpdateAdViewShowHide();
								virtual_keyboard_text = song_edit_name;
								timer_cursor = 0;
								break;

							case 3:
								TurnOffSong();
							  // Leaving with unsaved changes asks first.
							  if (edit_ask_save) {
								  popup = 4;
								  UpdateAdViewShowHide();
							  }
							  else {
								  SetSelectSong(popup_song_edit_menu.song_select);
								  SetStatus(0);
							  }
								break;
						}
					}
					popup_song_edit_menu.show = false;
					break;
				}
				if (PointInRect(pointer_x, pointer_y,
						572*scale_width, 0, 64*scale_width, 69*scale_width)) {
					if (status == 3) {
						SetStatus(2);
						note_play_length = 0;
						TurnOffPattern();
					} else {
						SetStatus(2);
						note_play_length = 0;
						TurnOffPattern();
						SetChordPatternShowOfSong(song_select);
						SetStatus(3);
					}
					break;
				}
				else if (PointInRect(pointer_x, pointer_y,
						636*scale_width, 0, 64*scale_width, 69*scale_width)) {

					TurnOffSong();

					SetSongTime(0);
					break;

				}
				else if (PointInRect(pointer_x, pointer_y,
						1148*scale_width, 0, screen_width*64, 69*scale_width)) {
					popup_song_edit_menu.arrow_x = 1180*scale_width;
					popup_song_edit_menu.arrow_y = 79f*scale_width;
					popup_song_edit_menu.arrow_angle = 0;
					popup_song_edit_menu.x = popup_song_edit_menu.arrow_x-162*scale_height;
					popup_song_edit_menu.y = popup_song_edit_menu.arrow_y+10*scale_height;
					popup_song_edit_menu.show = true;
					break;
				}
				// song_edit holds (time, value) pairs: value < 150 note, < 8000 chord, < 10000 pattern, else lyric
				for (int i2 = 0; i2<song_edit_length/2-1; i2++) {
					int note = song_edit[i2*2+1];
					int measure_edit = song_edit[i2*2];
					if (note < 0) continue;
					float pos_x = ((measure_edit%48)*20+160-edit_view_x)*edit_view_zoom*scale_width;
					if (note < 150) {
						int string_edit = note/25;

						// Rows are 300 apart and strings are 20 apart, with string 5 on top.
						float pos_y = (260+(measure_edit/48)*300-edit_view_y+(5-string_edit)*20)*edit_view_zoom*scale_width;

						if (PointInRect(pointer_x, pointer_y,
								pos_x-10*edit_view_zoom*scale_width, pos_y-10*edit_view_zoom*scale_width,
								20*edit_view_zoom*scale_width, 20*edit_view_zoom*scale_width)) {
							TurnOffSong();
							float angle = 0;
							popup_edit_note.x = (pos_x<screen_width-570*scale_height)?
									pos_x-70*scale_height:pos_x-570*scale_height;
							float pop_y = 10*edit_view_zoom*scale_width;
							if (pos_y < 460*scale_height-pop_y) {
								pos_y += pop_y;
								angle = 0;
								popup_edit_note.y = pos_y+20*scale_height;
								pos_y += 10*scale_height;
							} else {
								pos_y -= pop_y;
								angle = 180;
								popup_edit_note.y = pos_y-260*scale_height;
								pos_y -= 10*scale_height;
							}

							popup_edit_note.song_time_source = measure_edit;
							popup_edit_note.edit_note = i2;
							popup_edit_note.arrow_x = pos_x;
							popup_edit_note.arrow_y = pos_y;
							popup_edit_note.arrow_angle = angle;

							popup_edit_note.string = string_edit;
							popup_edit_note.fret = note%25;
							popup_edit_note.show = true;
							return;

						}
					} else if (note < 8000) {
						int chord_edit_popup = note-150;

						float pos_y = (166+(measure_edit/48)*300-edit_view_y)*edit_view_zoom*scale_width;

						if (PointInRect(pointer_x, pointer_y,
								pos_x-20*edit_view_zoom*scale_width, pos_y-24*edit_view_zoom*scale_width,
								40*edit_view_zoom*scale_width, 48*edit_view_zoom*scale_width)) {
							TurnOffSong();
							float angle = 0;
							float popup_x0 = (pos_x<screen_width-570*scale_height)?
									pos_x-70*scale_height:pos_x-570*scale_height;
							float popup_y_edit;
							float pop_y = 24*edit_view_zoom*scale_width;
							if (pos_y < 460*scale_height-pop_y) {
								pos_y += pop_y;
								angle = 0;
								popup_y_edit = pos_y+20*scale_height;
								pos_y += 10*scale_height;
							} else {
								pos_y -= pop_y;
								angle = 180;
								popup_y_edit = pos_y-260*scale_height;
								pos_y -= 10*scale_height;
							}

							popup_edit_chord.song_time_source = measure_edit;
							popup_edit_chord.edit_chord = i2;
							PopupEditChordShow(pos_x, pos_y, angle,
									popup_x0,
									popup_y_edit, chord_edit_popup);
							return;

						}
					} else if (note < 10000) {
						int time_signature_edit = (note-8000)/100;
						int pattern_edit = (note-8000)%100;

						float pos_y = (225+(measure_edit/48)*300-edit_view_y)*edit_view_zoom*scale_width;

						if (PointInRect(pointer_x, pointer_y,
								pos_x-20*edit_view_zoom*scale_width, pos_y-25*edit_view_zoom*scale_width,
								40*edit_view_zoom*scale_width, 50*edit_view_zoom*scale_width)) {
							TurnOffSong();
							float angle = 0;
							float popup_x0 = (pos_x<screen_width-570*scale_height)?
									pos_x-70*scale_height:pos_x-570*scale_height;
							float popup_y_edit;
							float pop_y = 25*edit_view_zoom*scale_width;
							if (pos_y < 460*scale_height-pop_y) {
								pos_y += pop_y;
								angle = 0;
								popup_y_edit = pos_y+20*scale_height;
								pos_y += 10*scale_height;
							} else {
								pos_y -= pop_y;
								angle = 180;
								popup_y_edit = pos_y-260*scale_height;
								pos_y -= 10*scale_height;
							}

							popup_edit_pattern.song_time_source = measure_edit;
							popup_edit_pattern.time_signature_source = time_signature_edit;
							popup_edit_pattern.pattern_source = pattern_edit;
							popup_edit_pattern.edit_pattern = i2;
							popup_edit_pattern.edit_multi_pattern_length = 0;
							popup_edit_pattern.replace_all = false;
							int this_pattern = time_signature_edit*100+pattern_edit+8000;
							for (int i3 = 0; i3<song_edit_length/2-1; i3++)
								if (song_edit[i3*2+1] == this_pattern) {
									popup_edit_pattern.edit_multi_pattern[popup_edit_pattern.edit_multi_pattern_length] = i3;
									popup_edit_pattern.edit_multi_pattern_length++;
								}

							PopupEditPatternShow(pos_x, pos_y, angle,
									popup_x0, popup_y_edit,
									time_signature_edit, pattern_edit);
							return;

						}
					}
					else {
						int song_string_lyric_index = note-10000;

						float pos_y = (374+(measure_edit/48)*300-edit_view_y)*edit_view_zoom*scale_width;

						if (PointInRect(pointer_x, pointer_y,
								pos_x, pos_y, song_edit_lyric[song_string_lyric_index].width, 48*edit_view_zoom*scale_width)) {
							TurnOffSong();
							popup_virtual_keyboard = true;
							UpdateAdViewShowHide();
							virtual_keyboard_text = song_edit_lyric[song_string_lyric_index].lyric;
							song_edit_lyric_select.index = song_string_lyric_index;
							song_edit_lyric_select.x = pos_x;
							song_edit_lyric_select.y = pos_y+3*edit_view_zoom*scale_width;
							timer_cursor = 0;

							return;

						}
					}

				}

				// These are the end-marker controls, drawn at end_time/4 in 12 columns of 80
				// units. That matches the (time%48)*20 layout, rounded down to a multiple of 4.
				// One button removes a bar and the other adds one.
				i = song_edit_length-1;
				if (song_edit[i] >= 0 && song_edit[i] < 6 && song_edit[i-1] >= 0) {
					int end_time = song_edit[i-1];
					int time = end_time/4;
					int time_signature = song_edit[i];

					int measure_add = Guitar.TIME_SIGNATURE_TO_BAR_LENGTH[time_signature];

					float pos_y = (time/12*300+260-edit_view_y)+8;
					float pos_x = (time%12*80+160-edit_view_x);

					if (PointInRect(pointer_x, pointer_y,
							(pos_x+30)*edit_view_zoom*scale_width, pos_y*edit_view_zoom*scale_width,
							84*edit_view_zoom*scale_width, 84*edit_view_zoom*scale_width)) {
						TurnOffSong();

						int new_time0;
						if (end_time>=measure_add) new_time0 = end_time-measure_add;
						else
							new_time0 = 0;

						// Removing a bar truncates the song. The first pair at or after the new
						// end is overwritten with the end marker, and every later pair is dropped.
						// With end 96 and a bar of 48, everything from time 48 on is cut.
						for (i = 0; i<song_edit_length/2; i++) {
							if (song_edit[i*2] >= new_time0) {
								song_edit[i*2] = new_time0;
								song_edit[i*2+1] = time_signature;
								song_edit_length = (i+1)*2;
								break;
							}
						}

						// The playhead and the vertical scroll are pulled back so that neither
						// points past the shortened song.
						float max_final_time = note_ms*new_time0;
						if (song_time > max_final_time)
							SetSongTime(max_final_time);
						float sum_time = ((song_edit[song_edit_length-2]/48*300+132)*edit_view_zoom);
						if (edit_view_y > sum_time) edit_view_y = sum_time;
						return;
					}
					else if (PointInRect(pointer_x, pointer_y,
							(pos_x+134)*edit_view_zoom*scale_width, pos_y*edit_view_zoom*scale_width,
							84*edit_view_zoom*scale_width, 84*edit_view_zoom*scale_width)) {
						TurnOffSong();
						// Adding a bar only moves the end marker's time on by one bar length. The
						// time signature is rewritten unchanged.
						song_edit[song_edit_length-2] = end_time+measure_add;
						song_edit[song_edit_length-1] = time_signature;
						return;
					}
				}

				// Tapping the header opens the time signature and tempo popup. Tapping the box at
				// the start of the first row opens the same popup.
				float chord_text_usize = 10-edit_view_x;
				if (PointInRect(pointer_x, pointer_y,
						chord_text_usize*edit_view_zoom*scale_width, (62-edit_view_y)*edit_view_zoom*scale_width,
						140*edit_view_zoom*scale_width, 70*edit_view_zoom*scale_width)) {
					TurnOffSong();
					popup_edit_time_signature_tempo.arrow_x = (106-edit_view_x)*edit_view_zoom*scale_width;
					float angle = 0;
					popup_edit_time_signature_tempo.x = (popup_edit_time_signature_tempo.arrow_x<screen_width-570*scale_height)?
							popup_edit_time_signature_tempo.arrow_x-70*scale_height:
							popup_edit_time_signature_tempo.arrow_x-570*scale_height;
					float pop_y = 25*edit_view_zoom*scale_width;
					popup_edit_time_signature_tempo.y = (97-edit_view_y)*edit_view_zoom*scale_width;
					if (popup_edit_time_signature_tempo.y < 460*scale_height-pop_y) {
						popup_edit_time_signature_tempo.y += pop_y;
						angle = 0;
						popup_edit_time_signature_tempo.arrow_y = popup_edit_time_signature_tempo.y+10*scale_height;
						popup_edit_time_signature_tempo.y += 20*scale_height;
					} else {
						popup_edit_time_signature_tempo.y -= pop_y;
						angle = 180;
						popup_edit_time_signature_tempo.arrow_y = popup_edit_time_signature_tempo.y-10*scale_height;
						popup_edit_time_signature_tempo.y -= 260*scale_height;
					}

					popup_edit_time_signature_tempo.arrow_angle = angle;

					popup_edit_time_signature_tempo.time_signature = song_edit[song_edit_length-1];
					// The wheel starts on the song's current time signature, at 64 per row.
					scroll_time_signature = popup_edit_time_signature_tempo.time_signature*64;

					popup_edit_time_signature_tempo.show = true;
					break;
				}
				chord_text_usize = 70-edit_view_x;
				if (PointInRect(pointer_x, pointer_y,
						chord_text_usize*edit_view_zoom*scale_width, (260-edit_view_y)*edit_view_zoom*scale_width,
						80*edit_view_zoom*scale_width, 100*edit_view_zoom*scale_width)) {
					TurnOffSong();
					popup_edit_time_signature_tempo.arrow_x = (120-edit_view_x)*edit_view_zoom*scale_width;
					float angle = 0;
					popup_edit_time_signature_tempo.x = (popup_edit_time_signature_tempo.arrow_x<screen_width-570*scale_height)?
							popup_edit_time_signature_tempo.arrow_x-70*scale_height:
							popup_edit_time_signature_tempo.arrow_x-570*scale_height;
					float pop_y = 50*edit_view_zoom*scale_width;
					popup_edit_time_signature_tempo.y = (310-edit_view_y)*edit_view_zoom*scale_width;
					if (popup_edit_time_signature_tempo.y < 460*scale_height-pop_y) {
						popup_edit_time_signature_tempo.y += pop_y;
						angle = 0;
						popup_edit_time_signature_tempo.arrow_y = popup_edit_time_signature_tempo.y+10*scale_height;
						popup_edit_time_signature_tempo.y += 20*scale_height;
					} else {
						popup_edit_time_signature_tempo.y -= pop_y;
						angle = 180;
						popup_edit_time_signature_tempo.arrow_y = popup_edit_time_signature_tempo.y-10*scale_height;
						popup_edit_time_signature_tempo.y -= 260*scale_height;
					}

					popup_edit_time_signature_tempo.arrow_angle = angle;

					popup_edit_time_signature_tempo.time_signature = song_edit[song_edit_length-1];
					scroll_time_signature = popup_edit_time_signature_tempo.time_signature*64;

					popup_edit_time_signature_tempo.show = true;
					break;
				}
				break;

			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
				{
					// On the other screens only the top bar toggle and the stop button work. Stop
					// returns to status 0 at time 0.
					if (PointInRect(pointer_x, pointer_y,
							1143*scale_width, 0, 74*scale_width, 89*scale_width)) {
						if (top_status != TOP_STATUS_DISK)
							top_status = TOP_STATUS_DISK;
						else
							top_status = TOP_STATUS_NORMAL;
					}
					else if (top_status == TOP_STATUS_DISK &&
							PointInRect(pointer_x, pointer_y,
									572*scale_width, 0, 64*scale_width, 69*scale_width)) {
						TurnOffSong();
						SetStatus(0);
						SetSongTime(0);
						break;

					}
				}
				break;

			default:
				break;
		}

	}
	

	

	/**
	 * Strings 0-3 get a smaller amplitude and rate than strings 4-5. _string_position must be 0 or
	 * 1 and _string_id 0-5 to stay inside guitar_string.
	 */
	void GuitarStringVibrating(int _string_position,int _string_id)
	{
		if(_string_id < 4)
		{
			this.guitar_string[_string_position][_string_id].vibrating_v = 0.0015f;
			this.guitar_string[_string_position][_string_id].vibrating = 4;
		}
		else
		{
			this.guitar_string[_string_position][_string_id].vibrating_v = 0.0020f;
			this.guitar_string[_string_position][_string_id].vibrating = 5;
		}
	}
	void DrawGuitarString(GL10 gl,int _string_position)
	{
		float				x_pos,x_length;
		
		if(_string_position == 0)
		{
			x_pos = 640 * scale_width;
			x_length = screen_width;
		}
		else
		{
			// Centers the fret span between FRET_POS[1] and the last fret, then shifts it left by
			// the current fret's offset. For example, with FRET_POS[1]=100, a last fret of 1100
			// and FRET_POS[fret_pos]=0, this gives 100+500-0=600 before scaling. fret_pos must be
			// a valid index into FRET_POS.
			x_pos	= FRET_POS[1] + ((FRET_POS[FRET_POS.length-1] - FRET_POS[1]) / 2.0f) - FRET_POS[this.fret_pos];
			x_pos	*= scale_width;
			x_pos	+= (10 * scale_height);
			
			
			x_length = (FRET_POS[FRET_POS.length-1] - FRET_POS[1]) * scale_width;
			
		}
		//shadow
		int		texture_guitar_size = 0;
		// Instrument 2 and above use the second string texture set.
		if(this.instrument_select >= INSTRUMENT_STEEL_CHORD)
			texture_guitar_size = 1;

		for(int i = 0;i < 6;i++)
		{
			// The shadow sits 10 units below the string, and its height scales with vibrating.
			// Only the shadow follows x_pos and x_length; the string below always spans the full
			// screen width.
			DrawImageCenter(gl, this.img_guitar_string_shadow[i], x_pos, (guitar_string[_string_position][i].y + 10) * scale_height,x_length, 1.5f * this.img_guitar_string_shadow[i].height * guitar_string[_string_position][i].vibrating);
			DrawImageCenter(gl, this.img_guitar_string[texture_guitar_size][i], screen_width / 2, guitar_string[_string_position][i].y * scale_height,screen_width, this.img_guitar_string[1][i].height * guitar_string[_string_position][i].vibrating);

		}
	}
	
	void DrawTop(GL10 gl)
	{
		// -100 marks the disk bar as hidden, so the bar and its controls are only drawn when it is
		// shown.
		if(this.posy_bar_disk != -100.0f)
		{
			DrawImage(gl, this.img_button_bar_back, 567.0f * scale_width, this.posy_bar_disk * scale_width);
			
			float						progress_highlight_w = 0;
			
			// note_ms is 15000/100 = 150, so a SongData entry of 400 gives a total of 60000. The
			// width below divides by this total, so it must be non-zero.
			float						total_progress = note_ms*SongData(song_select, SongLength(song_select) - 2);
			
			progress_highlight_w = 571 * scale_width * this.song_time / total_progress;
			DrawImage(gl, this.img_dot_color[6], 572 * scale_width, this.posy_bar_disk * scale_width,progress_highlight_w, 64 * scale_width);
			
			//song name
			String						name = SongName(song_select);
			DrawString(gl ,name, 857 * scale_width, (this.posy_bar_disk + 32) * scale_width, 1, 0, this.scale_height,1.0f,0.0f);
			
			//play/pause button
			if(status == 1 || status == 3)
				DrawImageCenter(gl, this.img_icon_pause, 604 * scale_width, (this. posy_bar_disk + 32) * scale_width);
			else
				DrawImageCenter(gl, this.img_icon_play, 604 * scale_width, (this. posy_bar_disk + 32) * scale_width);
			//stop button
			if(song_time != 0)
				DrawImageCenter(gl, this.img_icon_stop, 668 * scale_width, (this. posy_bar_disk + 32) * scale_width);
			//list
			DrawImageCenter(gl, this.img_icon_list, 1111 * scale_width, (this. posy_bar_disk + 32) * scale_width);

		
			if(status <= 1)
				DrawImageCenter(gl, this.img_icon_game, 512 * scale_width, 32 * scale_width);
		}
		DrawImage(gl, this.img_button_setting, 63 * scale_width, 0);//top - setting
		DrawImage(gl, this.img_button_top_back, 1143 * scale_width, 0);//top - back
		
		//disk
		DrawImageCenter(gl, this.img_icon_disk, 1180 * scale_width, 32 * scale_width);
		//down
		if(top_status != TOP_STATUS_DISK)
			DrawImageCenter(gl, this.img_icon_down, 1180 * scale_width, 73 * scale_width);
		else
			DrawImageCenter(gl, this.img_icon_down, 1180 * scale_width, 73 * scale_width,180.0f);
	}

	void DrawTopGame(GL10 gl)
	{
		int							song_select_length = this.SongLength(song_select);
		float						progress_highlight_w = 0;
		// The 2000 added to both the total and the elapsed time means the bar starts partly
		// filled. With a total of 60000 and song_time 0, the fill is 2000/62000 of 571, about 18.4
		// units before scaling.
		float						total_progress = note_ms*SongData(this.song_select, song_select_length - 2) + 2000.0f;
		float						game_start = this.song_time + 2000.0f;
		
		// This is computed before the visibility check because the thin bar drawn when status >= 4
		// uses it too.
		progress_highlight_w = 571 * scale_width * game_start / total_progress;
		if(this.posy_bar_disk != -100.0f)
		{
			DrawImage(gl, this.img_button_bar_back, 567 * scale_width, this.posy_bar_disk * scale_width);
			DrawImage(gl, this.img_dot_color[6], 572 * scale_width, this.posy_bar_disk * scale_width,progress_highlight_w, 64 * scale_width);
			//song name
			String						name = SongName(song_select);
			DrawString(gl ,name, 857 * scale_width, (this.posy_bar_disk + 32) * scale_width, 1, 0, this.scale_height,1.0f,0.0f);
			//stop button
			DrawImageCenter(gl, this.img_icon_stop, 604 * scale_width, (this. posy_bar_disk + 32) * scale_width);
		}
		else if(status >= 4)
			DrawImage(gl, this.img_dot_color[6], 572 * scale_width, 0,progress_highlight_w, 6 * scale_width);
		//top - back
		DrawImage(gl, this.img_button_top_back, 1143 * scale_width, 0);
		//disk
		DrawImageCenter(gl, this.img_icon_disk, 1180 * scale_width, 32 * scale_width);
		
		//down
		if(top_status != TOP_STATUS_DISK)
			DrawImageCenter(gl, this.img_icon_down, 1180 * scale_width, 73 * scale_width);
		else
			DrawImageCenter(gl, this.img_icon_down, 1180 * scale_width, 73 * scale_width,180.0f);
	}
	
	/**
	 * The edge strips overlap the middle by 2 units, and the corners are 20 units. Each corner
	 * texture is rotated to fit: 90 for top-left, 180 for top-right, none for bottom-left and 270
	 * for bottom-right. _color_index must be below 3 because img_popup_angle has only 3 entries.
	 */
	void DrawPopupBack(GL10 gl,float _x,float _y,float _w_scale,float _h_scale,int _color_index)
	{
		//middle
		DrawImage(gl, this.img_dot_color[_color_index], _x, _y + (19 * this.scale_height),_w_scale, _h_scale - (38 * this.scale_height));
		//top
		DrawImage(gl, this.img_dot_color[_color_index], _x + (19 * this.scale_height), _y,_w_scale - (38 * this.scale_height), 21 * this.scale_height);
		//bottom
		DrawImage(gl, this.img_dot_color[_color_index], _x + (19 * this.scale_height), _y + _h_scale - (21 * this.scale_height),_w_scale - (38 * this.scale_height), 21 * this.scale_height);
		//angle
		DrawImage(gl, this.img_popup_angle[_color_index], _x, _y,90.0f);
		DrawImage(gl, this.img_popup_angle[_color_index], _x + _w_scale - (20 * scale_height), _y,180.0f);
		
		DrawImage(gl, this.img_popup_angle[_color_index], _x, _y + _h_scale - (20 * scale_height));
		DrawImage(gl, this.img_popup_angle[_color_index], _x + _w_scale - (20 * scale_height), _y + _h_scale - (20 * scale_height),270.0f);
	}
	/**
	 * Same as DrawPopupBack, but the top corners are square.
	 */
	void DrawPopupBack2(GL10 gl,float _x,float _y,float _w_scale,float _h_scale,int _color_index)
	{
		//top - no angle
		DrawImage(gl, this.img_dot_color[_color_index], _x, _y,_w_scale, _h_scale - (19 * this.scale_height));
		//bottom
		DrawImage(gl, this.img_dot_color[_color_index], _x + (19 * this.scale_height), _y + _h_scale - (21 * this.scale_height),_w_scale - (38 * this.scale_height), 21 * this.scale_height);
		//angle - bottom
		DrawImage(gl, this.img_popup_angle[_color_index], _x, _y + _h_scale - (20 * scale_height));
		DrawImage(gl, this.img_popup_angle[_color_index], _x + _w_scale - (20 * scale_height), _y + _h_scale - (20 * scale_height),270.0f);
	}
	
	void DrawSongComplete(GL10 gl,float _y)
	{
		//back
		DrawPopupBack2(gl,this.popup_x + (100 * scale_height), _y, 800 * scale_height, 240 * scale_height,0);
		
		//song name
		String						name = SongName(song_select);
		DrawString(gl ,name, this.popup_x + (500 * scale_height), _y + (32 * scale_height), 1, 1, this.scale_height,1.0f,0.0f);
		
		float				star_pos_middle;
		int					star_count;
		
		star_count = this.song_star[this.song_select]; 
		
		// At most 10 stars are drawn. A count of 0 draws none.
		if(star_count > 10)
			star_count = 10;
		// The stars are centered on the screen. With 5 stars, 4*70/2 = 140, so the first star sits
		// 140 scaled units left of center. Since 70 is even, the integer division is exact.
		star_pos_middle = (screen_width / 2) - ((star_count - 1) * 70 / 2 * scale_height); 
		
		for(int i = 0;i < star_count;i++)
		{
			// On hard, a copy offset 10 right and 10 up is drawn first so that the main star
			// overlaps it.
			if(this.game_hard == 1)
			{
				//dropshadow
				if(i < this.count_star_yellow)
					DrawImageCenter(gl, this.img_star_big_y2, star_pos_middle + ((i * 70  + 10) * scale_height),_y + (90 * scale_height));
				else//green star
					DrawImageCenter(gl, this.img_star_big_g2, star_pos_middle + ((i * 70 + 10) * scale_height),_y + (90 * scale_height));
				if(i < this.count_star_yellow)
					DrawImageCenter(gl, this.img_star_big_y2, star_pos_middle + (i * 70  * scale_height),_y + (100 * scale_height));
				else//green star
					DrawImageCenter(gl, this.img_star_big_g2, star_pos_middle + (i * 70 * scale_height),_y + (100 * scale_height));
			}
			else
			{
				if(i < this.count_star_yellow)
					DrawImageCenter(gl, this.img_star_big_y2, star_pos_middle + (i * 70 * scale_height),_y + (100 * scale_height));
				else//green star
					DrawImageCenter(gl, this.img_star_big_g2, star_pos_middle + (i * 70 * scale_height),_y + (100 * scale_height));
			}
		}
	}

	/**
	 * Draws the active popup over the stage. All sizes are in 720-high design units multiplied by
	 * scale_height, and popup_x is the popup's left edge. In the songs and save popups this also
	 * refills song_index for the visible page each frame, and input handling can rely on that.
	 */
	void DrawPopup(GL10 gl) {

		// The popup is hidden only while popup_y720 equals exactly -540, so anything that hides it
		// must set that value, not just move it near. Returning here also skips the dimming
		// overlay.
		if (popup_y720 == -540) return;

		float popup_y = popup_y720*scale_height;
		// Dims the whole screen before the popup background is drawn. Later draws land on top, so
		// this must come first.
		DrawImage(gl, img_dot_color[4], 0, 0, screen_width, screen_height);

		switch (popup) {
		case 1://settings
			DrawPopupBack2(gl, popup_x, popup_y, 1000*scale_height, 520*scale_height, 0);
			DrawImageCenter(gl, img_text_settings, screen_width / 2, popup_y + 36 * scale_height);
			
			//draw instrument
			DrawPopupBack(gl, popup_x + 20 * scale_height, popup_y + 70 * scale_height, 960 * scale_height, 160 * scale_height, 1);
			// The highlight is 160 wide and the icons are centred at 100 + 160*i. An
			// instrument_select_pos of 160*i centres the highlight on icon i, for example 320 for
			// the third icon.
			DrawPopupBack(gl, popup_x + (20 + instrument_select_pos) * scale_height, popup_y + 70 * scale_height, 160 * scale_height, 160 * scale_height, 2);
			for (int i = 0;i < 5; i++) {
				DrawImageCenter(gl, img_guitar_icon[i], popup_x + (100 + 160 * i) * scale_height, popup_y + 130 * scale_height);
				DrawImageCenter(gl, img_guitar_text[i], popup_x + (100 + 160 * i) * scale_height, popup_y + 204 * scale_height);
			}

			DrawImage(gl, img_button_470x80, popup_x + 510 * scale_height, popup_y + 250 *scale_height);
			DrawImage(gl, img_text_edit_chords_patterns, popup_x + 530 * scale_height, popup_y + 279 * scale_height);
			
			DrawPopupBack(gl, popup_x + 20 * scale_height, popup_y + 250 * scale_height, 470 * scale_height, 240 * scale_height, 1);
			DrawImage(gl, img_text_capo, popup_x + 40 * scale_height, popup_y + 279 * scale_height);
			DrawImage(gl, img_button_minus, popup_x + 290 * scale_height, popup_y + 265 * scale_height);
			DrawImage(gl, img_button_plus, popup_x + 420 * scale_height, popup_y + 265 * scale_height);
			// Capo and tempo values are drawn as plain integers.
			String string_capo = String.format("%d", capo);
				
			DrawString(gl, string_capo, popup_x +380 * scale_height, popup_y + 290 * scale_height, 1, 1, scale_height, 1, 0);
			DrawImage(gl, img_text_tempo, popup_x + 40 * scale_height, popup_y + 359 * scale_height);
			DrawImage(gl, img_button_minus, popup_x + 150 * scale_height, popup_y + 345 * scale_height);
			DrawImage(gl, img_button_plus, popup_x + 420 * scale_height, popup_y + 345 * scale_height);
			DrawImage(gl, img_dot_color[2], popup_x + 210 * scale_height, popup_y + 368 * scale_height, 200 * scale_height, 4 * scale_height);
			// The knob x is 170 + tempo, and the track runs from 210 to 410. The knob lines up
			// with the track ends at tempo 40 and 240, and the default tempo 100 puts it at 270.
			DrawImageCenter(gl, img_button_o_back, popup_x + (170 + tempo) * scale_height, popup_y + 370 * scale_height);
			String string_tempo = String.format("%d", tempo);
			
			DrawString(gl, string_tempo, popup_x + (170 + tempo) * scale_height, popup_y + 370 * scale_height, 1, 1, scale_height, 1, 0);
			DrawImage(gl, img_text_metronome, popup_x + 40 * scale_height, popup_y + 439 * scale_height);
			// Shows the metronome value in quarters. 8 gives "2 x" and 6 gives "1.5 x". Any
			// nonzero remainder appends ".5".
			String string_metronome = String.format("%d", metronome_time_max_source/4);
			if (metronome_time_max_source%4 != 0) string_metronome += ".5";
			string_metronome += " x";
			DrawString(gl, string_metronome, popup_x + 312 * scale_height, popup_y + 450 * scale_height, 2, 1, scale_height, 1, 0);
			DrawImage(gl, img_note, popup_x + 324 * scale_height, popup_y + 431 * scale_height);
			if (metronome) DrawImage(gl, img_button_on, popup_x + 386 * scale_height, popup_y + 425 * scale_height);
			else DrawImage(gl, img_button_off, popup_x + 386 * scale_height, popup_y + 425 * scale_height);
			DrawImage(gl, img_button_facebook, popup_x + 571 * scale_height, popup_y + 477 * scale_height);
			DrawImage(gl, img_button_rate_review, popup_x + 753 * scale_height, popup_y + 477 * scale_height);
			DrawImage(gl, img_button_more_apps, popup_x + 881 * scale_height, popup_y + 477 * scale_height);
			break;
				
		case 2://songs
			DrawPopupBack2(gl, popup_x, popup_y, 1000*scale_height, 468*scale_height, 0);
			DrawImageCenter(gl, img_text_songs, screen_width / 2, popup_y + 36 * scale_height);

			DrawImage(gl, img_search_bar, popup_x + 660 * scale_height, popup_y + 11 * scale_height);
			DrawString(gl, search_song_text, popup_x + 905 * scale_height, popup_y + 36 *scale_height, 2, 1, scale_height, 1, 230*scale_height);

			// The cursor shows only while the virtual keyboard is open and timer_cursor is below
			// 500, which makes it blink as the timer cycles. It shares the search text's x of 905.
			if (popup_virtual_keyboard && timer_cursor < 500) DrawImage(gl, img_dot_color[3], popup_x + 905 * scale_height, popup_y + 18 * scale_height, 2*scale_height, 36*scale_height);
			
			int page = 0;
			switch (song_list_tab) {
			case SONG_LIST_TAB_RECORDING:// recording
				DrawImage(gl, img_tab1, popup_x + 380 * scale_height, popup_y + 467 * scale_height);
				DrawImage(gl, img_icon_heart, popup_x + 454 * scale_height, popup_y + 490 * scale_height);
				DrawImage(gl, img_tab1, popup_x + 520 * scale_height, popup_y + 467 * scale_height);
				DrawString(gl, "All", popup_x + 593 * scale_height, popup_y + 504 * scale_height, 0, 2, scale_height, 1, 0);
				DrawImage(gl, img_tab1, popup_x + 660 * scale_height, popup_y + 467 * scale_height);
				DrawString(gl, "Kids", popup_x + 723 * scale_height, popup_y + 504 * scale_height, 0, 2, scale_height, 1, 0);
				DrawImage(gl, img_tab1, popup_x + 800 * scale_height, popup_y + 467 * scale_height);
				DrawString(gl, "Midi", popup_x + 864 * scale_height, popup_y + 504 * scale_height, 0, 2, scale_height, 1, 0);
				// In every tab case the selected tab (img_tab1s or img_tab2s) is drawn last so it
				// overlaps its neighbours. Keep that order when adding tabs.
				DrawImage(gl, img_tab2s, popup_x + 20 * scale_height, popup_y + 467 * scale_height);
				DrawImage(gl, img_icon_rec, popup_x + 68 * scale_height, popup_y + 484 * scale_height);
				DrawString(gl, "Recording", popup_x + 118 * scale_height, popup_y + 504 * scale_height, 0, 1, scale_height, 0.8f, 0);
				page = song_page_recording;
				for (int i = 0; i < 5; i++) {
					int t = 5 * page + i;
					// Recordings are stored after the built-in songs, so recording t has index
					// SONG_LENGTH + t. The rec icon below tests that same range.
					if (t < SONG_RECORDING_LENGTH) song_index[i] = SONG_LENGTH + t;
					else song_index[i] = -1;
				}
				break;
			case SONG_LIST_TAB_FAVORITE:// favorite
				DrawImage(gl, img_tab2, popup_x + 20 * scale_height, popup_y + 467 * scale_height);
				DrawImage(gl, img_icon_rec, popup_x + 68 * scale_height, popup_y + 484 * scale_height);
				DrawString(gl, "Recording", popup_x + 118 * scale_height, popup_y + 504 * scale_height, 0, 2, scale_height, 0.8f, 0);
				DrawImage(gl, img_tab1, popup_x + 520 * scale_height, popup_y + 467 * scale_height);
				DrawString(gl, "All", popup_x + 593 * scale_height, popup_y + 504 * scale_height, 0, 2, scale_height, 1, 0);
				DrawImage(gl, img_tab1, popup_x + 660 * scale_height, popup_y + 467 * scale_height);
				DrawString(gl, "Kids", popup_x + 723 * scale_height, popup_y + 504 * scale_height, 0, 2, scale_height, 1, 0);
				DrawImage(gl, img_tab1, popup_x + 800 * scale_height, popup_y + 467 * scale_height);
				DrawString(gl, "Midi", popup_x + 864 * scale_height, popup_y + 504 * scale_height, 0, 2, scale_height, 1, 0);
				DrawImage(gl, img_tab1s, popup_x + 380 * scale_height, popup_y + 467 * scale_height);
				DrawImage(gl, img_icon_heart, popup_x + 454 * scale_height, popup_y + 490 * scale_height);
				page = song_page_favorite;
				for (int i = 0; i < 5; i++) {
					int t = 5 * page + i;
					if (t < song_favorite_length) song_index[i] = song_favorite[t];
					else song_index[i] = -1;
				}
				// An empty favorites list shows a hint, and all five slots are -1.
				if (song_favorite_length == 0) 
					DrawString(gl, "Touch and hold a song to add to favorites...", screen_width/2, popup_y + 252*scale_height, 1, 2, scale_height, 1, 0);
				break;
			case SONG_LIST_TAB_ALL://All
				DrawImage(gl, img_tab2, popup_x + 20 * scale_height, popup_y + 467 * scale_height);
				DrawImage(gl, img_icon_rec, popup_x + 68 * scale_height, popup_y + 484 * scale_height);
				DrawString(gl, "Recording", popup_x + 118 * scale_height, popup_y + 504 * scale_height, 0, 2, scale_height, 0.8f, 0);
				DrawImage(gl, img_tab1, popup_x + 380 * scale_height, popup_y + 467 * scale_height);
				DrawImage(gl, img_icon_heart, popup_x + 454 * scale_height, popup_y + 490 * scale_height);
				DrawImage(gl, img_tab1, popup_x + 660 * scale_height, popup_y + 467 * scale_height);
				DrawString(gl, "Kids", popup_x + 723 * scale_height, popup_y + 504 * scale_height, 0, 2, scale_height, 1, 0);
				DrawImage(gl, img_tab1, popup_x + 800 * scale_height, popup_y + 467 * scale_height);
				DrawString(gl, "Midi", popup_x + 864 * scale_height, popup_y + 504 * scale_height, 0, 2, scale_height, 1, 0);
				DrawImage(gl, img_tab1s, popup_x + 520 * scale_height, popup_y + 467 * scale_height);
				DrawString(gl, "All", popup_x + 593 * scale_height, popup_y + 504 * scale_height, 0, 1, scale_height, 1, 0);
				page = song_page_abc;
				for (int i = 0; i < 5; i++) {
					int t = 5 * page + i;
					if (t < song_abc_length) song_index[i] = song_abc[t];
					else song_index[i] = -1;
				}
				break;

			case SONG_LIST_TAB_KIDS: // kids
				DrawImage(gl, img_tab2, popup_x + 20 * scale_height, popup_y + 467 * scale_height);
				DrawImage(gl, img_icon_rec, popup_x + 68 * scale_height, popup_y + 484 * scale_height);
				DrawString(gl, "Recording", popup_x + 118 * scale_height, popup_y + 504 * scale_height, 0, 2, scale_height, 0.8f, 0);
				DrawImage(gl, img_tab1, popup_x + 380 * scale_height, popup_y + 467 * scale_height);
				DrawImage(gl, img_icon_heart, popup_x + 454 * scale_height, popup_y + 490 * scale_height);
				DrawImage(gl, img_tab1, popup_x + 520 * scale_height, popup_y + 467 * scale_height);
				DrawString(gl, "All", popup_x + 593 * scale_height, popup_y + 504 * scale_height, 0, 2, scale_height, 1, 0);
				DrawImage(gl, img_tab1, popup_x + 800 * scale_height, popup_y + 467 * scale_height);
				DrawString(gl, "Midi", popup_x + 864 * scale_height, popup_y + 504 * scale_height, 0, 2, scale_height, 1, 0);
				DrawImage(gl, img_tab1s, popup_x + 660 * scale_height, popup_y + 467 * scale_height);
				DrawString(gl, "Kids", popup_x + 723 * scale_height, popup_y + 504 * scale_height, 0, 1, scale_height, 1, 0);
				page = song_page_kids;
				for (int i = 0; i < 5; i++) {
					int t = 5 * page + i;
					if (t < SONG_KIDS_LENGTH) song_index[i] = song_kids_order[t];
					else song_index[i] = -1;
				}
				break;

			case SONG_LIST_TAB_MIDI: // midi
				DrawImage(gl, img_tab2, popup_x + 20 * scale_height, popup_y + 467 * scale_height);
				DrawImage(gl, img_icon_rec, popup_x + 68 * scale_height, popup_y + 484 * scale_height);
				DrawString(gl, "Recording", popup_x + 118 * scale_height, popup_y + 504 * scale_height, 0, 2, scale_height, 0.8f, 0);
				DrawImage(gl, img_tab1, popup_x + 380 * scale_height, popup_y + 467 * scale_height);
				DrawImage(gl, img_icon_heart, popup_x + 454 * scale_height, popup_y + 490 * scale_height);
				DrawImage(gl, img_tab1, popup_x + 520 * scale_height, popup_y + 467 * scale_height);
				DrawString(gl, "All", popup_x + 593 * scale_height, popup_y + 504 * scale_height, 0, 2, scale_height, 1, 0);
				DrawImage(gl, img_tab1, popup_x + 660 * scale_height, popup_y + 467 * scale_height);
				DrawString(gl, "Kids", popup_x + 723 * scale_height, popup_y + 504 * scale_height, 0, 2, scale_height, 1, 0);
				DrawImage(gl, img_tab1s, popup_x + 800 * scale_height, popup_y + 467 * scale_height);
				DrawString(gl, "Midi", popup_x + 864 * scale_height, popup_y + 504 * scale_height, 0, 1, scale_height, 1, 0);
				DrawImage(gl, img_button_470x80, popup_x + 265 * scale_height, popup_y + 212 * scale_height);
				DrawString(gl, "Select midi file...", popup_x + 285 * scale_height, popup_y + 252 * scale_height, 0, 0, scale_height, 1, 0);
				// The midi tab holds at most one entry in slot 0. page stays 0, so that entry is
				// numbered "1.".
				if (song_midi_length > 0) song_index[0] = SONG_MIDI;
				else
					song_index[0] = -1;
				for (int i = 1; i < 5; i++) {
					song_index[i] = -1;
				}

				break;

			default:
				break;
			}
			// The midi tab never pages, so its arrows are hidden.
			if (song_list_tab != SONG_LIST_TAB_MIDI) {//show arrow
				DrawImage(gl, img_song_right, popup_x + 20  * scale_height, popup_y + 185 * scale_height, 180);
				DrawImage(gl, img_song_right, popup_x + 943 * scale_height, popup_y + 185 * scale_height);
			}
			// Rows are 72 units apart. The number is the position in the whole list: page 2, row 0
			// shows "11.".
			for (int i = 0; i < 5; i++) { // info
				if (song_index[i] >= 0 && song_index[i] <= SONG_ALL_LENGTH) {
					String s1 = String.format("%d.", 5 * page + i + 1);
					DrawString(gl, s1, popup_x + 124 * scale_height, popup_y + (72 * i + 108) * scale_height, 2, 2, scale_height, 1, 0);
					DrawString(gl, SongName(song_index[i]), popup_x + 140 * scale_height, popup_y + (72 * i + 108) * scale_height, 0, 1, scale_height, 1, 640*scale_height);
					DrawString(gl, SongDescription(song_index[i]), popup_x + 140 * scale_height, popup_y + (72 * i + 134) * scale_height, 0, 2, scale_height, 0.64f, 0);
					// song_star caches SongStar per song and -1 means not yet computed, so
					// SongStar runs once per song and not every frame. The loop below caps drawing
					// at 32 stars.
					if (song_star[song_index[i]] == -1) song_star[song_index[i]] = SongStar(song_index[i]);
					for (int j = 0; j < song_star[song_index[i]] && j < 32; j++) {
						if (j < song_star_yellow[song_index[i]][1]) DrawImage(gl, img_star_small_y, popup_x + (142 + 22 * j) * scale_height, popup_y + (72 * i + 72) * scale_height);
						// A star is grey only when j is at or past both song_star_yellow[idx][0]
						// and [1]; otherwise it is yellow. For j below [1] an extra yellow star is
						// drawn first, 3 units right and 3 up, so it sits behind the main one.
						if (j >= song_star_yellow[song_index[i]][0] && j >= song_star_yellow[song_index[i]][1]) DrawImage(gl, img_star_small_g, popup_x + (139 + 22 * j) * scale_height, popup_y + (72 * i + 75) * scale_height);
						else DrawImage(gl, img_star_small_y, popup_x + (139 + 22 * j) * scale_height, popup_y + (72 * i + 75) * scale_height);
					}
					if (song_index[i] >= SONG_LENGTH && song_index[i] < SONG_ALL_LENGTH) DrawImageCenter(gl, img_icon_rec, popup_x + 874 * scale_height, popup_y + (72 * i + 108) * scale_height);
				}
			}

			if (popup_favorite.show) {
				// A second overlay dims the song list under the favorite menu. It has to follow
				// the list drawing and precede the menu.
				DrawImage(gl, img_dot_color[4], 0, 0, screen_width, screen_height);
				DrawImageCenter(gl, img_popup_arrow, popup_favorite.arrow_x, popup_favorite.arrow_y, popup_favorite.arrow_angle);
				DrawPopupBack(gl, popup_favorite.x, popup_favorite.y, 212*scale_height, 212*scale_height, 0);
				// An empty string_line1 falls back to the label "Favorite".
				if (popup_favorite.string_line1.length() != 0) {
					DrawString(gl, popup_favorite.string_line1, popup_favorite.x + 20 *scale_height, popup_favorite.y + 42*scale_height, 0, 1, scale_height, 1, 0);
				}else DrawString(gl, "Favorite", popup_favorite.x + 20 *scale_height, popup_favorite.y + 42*scale_height, 0, 2, scale_height, 1, 0);
				DrawString(gl, "Edit", popup_favorite.x + 20*scale_height, popup_favorite.y + 106*scale_height, 0, 1, scale_height, 1, 0);
				DrawString(gl, "Share", popup_favorite.x + 20*scale_height, popup_favorite.y + 170*scale_height, 0, 2, scale_height, 1, 0);
			}
			break;

		case 3://save
			DrawPopupBack2(gl, popup_x, popup_y, 1000*scale_height, 468*scale_height, 0);
			DrawImageCenter(gl, img_text_save_as, screen_width / 2, popup_y + 36 * scale_height);

			DrawImage(gl, img_tab2s, popup_x + 20 * scale_height, popup_y + 467 * scale_height);
			DrawImage(gl, img_icon_rec, popup_x + 68 * scale_height, popup_y + 484 * scale_height);
			DrawString(gl, "Recording", popup_x + 118 * scale_height, popup_y + 504 * scale_height, 0, 1, scale_height, 0.8f, 0);
			// Save-as lists only recordings, paged by song_page_recording, and always shows both
			// arrows.
			for (int i = 0; i < 5; i++) {
				int t = 5 * song_page_recording + i;
				if (t < SONG_RECORDING_LENGTH) song_index[i] = SONG_LENGTH + t;
				else song_index[i] = -1;
			}

			DrawImage(gl, img_song_right, popup_x + 20  * scale_height, popup_y + 185 * scale_height, 180);
			DrawImage(gl, img_song_right, popup_x + 943 * scale_height, popup_y + 185 * scale_height);

			for (int i = 0; i < 5; i++) { // info
				if (song_index[i] >= 0 && song_index[i] <= SONG_ALL_LENGTH) {
					String s1 = String.format("%d.", 5 * song_page_recording + i + 1);
					DrawString(gl, s1, popup_x + 124 * scale_height, popup_y + (72 * i + 108) * scale_height, 2, 2, scale_height, 1, 0);
					DrawString(gl, SongName(song_index[i]), popup_x + 140 * scale_height, popup_y + (72 * i + 108) * scale_height, 0, 1, scale_height, 1, 640*scale_height);
					DrawString(gl, SongDescription(song_index[i]), popup_x + 140 * scale_height, popup_y + (72 * i + 136) * scale_height, 0, 2, scale_height, 0.64f, 0);

				}
			}

			break;

		case 4://exit
			// This popup is 800 wide, offset 100, so its centre is still popup_x + 500, the x used
			// for the text and buttons.
			DrawPopupBack2(gl, popup_x + 100 * scale_height, popup_y, 800*scale_height, 240*scale_height, 0);
			DrawString(gl, "Do you want to exit without saving?", popup_x + 500 * scale_height, popup_y + 76 * scale_height, 1, 1, scale_height, 1, 0);

			DrawImageCenter(gl, img_button_470x80, popup_x + 360 * scale_height, popup_y + 176 * scale_height, 240 * scale_height, 48 * scale_height);
			DrawString(gl, "OK", popup_x + 360*scale_height, popup_y + 176 * scale_height, 1, 0, scale_height, 1, 0);
			DrawImageCenter(gl, img_button_470x80, popup_x + 640 * scale_height, popup_y + 176 * scale_height, 240 * scale_height, 48 * scale_height);
			DrawString(gl, "Cancel", popup_x + 640*scale_height, popup_y + 176 * scale_height, 1, 0, scale_height, 1, 0);
			break;
		case 5://song_recording_rename
			DrawPopupBack2(gl, popup_x + 100 * scale_height, popup_y, 800*scale_height, 240*scale_height, 0);
			// SONG_NAME_RECORDING holds two entries per recording, and this reads the even one.
			// song_recording_select must be valid for both arrays.
			String string_song_name = "Start recording "+song_name_recording_rename[song_recording_select] + " ("+Guitar.SONG_NAME_RECORDING[2*song_recording_select]+")";
			
			DrawString(gl, string_song_name, popup_x + 500 * scale_height, popup_y + 76 * scale_height, 1, 1, scale_height, 1, 0);

			DrawImageCenter(gl, img_button_470x80, popup_x + 360 * scale_height, popup_y + 176 * scale_height, 240 * scale_height, 48 * scale_height);
			DrawString(gl, "OK", popup_x + 360*scale_height, popup_y + 176 * scale_height, 1, 0, scale_height, 1, 0);
			DrawImageCenter(gl, img_button_470x80, popup_x + 640 * scale_height, popup_y + 176 * scale_height, 240 * scale_height, 48 * scale_height);
			DrawString(gl, "Cancel", popup_x + 640*scale_height, popup_y + 176 * scale_height, 1, 0, scale_height, 1, 0);
			break;
		case 6://songComplete
			DrawSongComplete(gl, popup_y);
			// With game_can_continue two buttons sit at 360 and 640, symmetric about the popup
			// centre at 500. Otherwise a single OK is centred at 500.
			if (game_can_continue) {
				DrawImageCenter(gl, img_button_470x80, popup_x + 360 * scale_height, popup_y + 176 * scale_height, 240 * scale_height, 48 * scale_height);
				DrawString(gl, "OK", popup_x + 360*scale_height, popup_y + 176 * scale_height, 1, 0, scale_height, 1, 0);
				DrawImageCenter(gl, img_button_470x80, popup_x + 640 * scale_height, popup_y + 176 * scale_height, 240 * scale_height, 48 * scale_height);
				DrawString(gl, "Play Ad to Continue", popup_x + 640*scale_height, popup_y + 176 * scale_height, 1, 0, scale_height, 0.8f, 0);
			}else {
				DrawImageCenter(gl, img_button_470x80, popup_x + 500 * scale_height, popup_y + 176 * scale_height, 240 * scale_height, 48 * scale_height);
				DrawString(gl, "OK", popup_x + 500*scale_height, popup_y + 176 * scale_height, 1, 0, scale_height, 1, 0);
			}
			
			break;
		
		default:
			break;
		}
	}

	void DrawPick(GL10 gl) {
		int pattern_length = 0;
		for (int i=0;i<12;++i) {
			if (pick_show[i].pattern==-1) {
				// Empty slots are drawn only in edit mode.
				if (edit_chord_pattern) DrawImageCenter(gl, img_pick_back[7],pick_show[i].x,pick_show[i].y);
			} else {
				if (i==pick_show_select_next) {
					if (i!=pick_show_select) {
						DrawImageCenter(gl, img_pick_back[10],pick_show[i].x,pick_show[i].y);
					} else {
						DrawImageCenter(gl, img_pick_back[10],pick_show[i].x,pick_show[i].y,img_pick_back[10].width*pick_size,img_pick_back[10].height*pick_size);
					}
				}
				if (i!=pick_show_select) {
					// time_signature indexes img_pick_back directly, so it must stay below its
					// length of 11.
					DrawImageCenter(gl, img_pick_back[pick_show[i].time_signature],pick_show[i].x,pick_show[i].y);
				} else {
					DrawImageCenter(gl, img_pick_back[pick_show[i].time_signature],pick_show[i].x,pick_show[i].y,
							img_pick_back[pick_show[i].time_signature].width*pick_size,
							img_pick_back[pick_show[i].time_signature].height*pick_size);
				}
			}
		}				
		if (pick_show_select!=-1) {
			if (pick_show[pick_show_select].pattern!=-1) {
				int time_signature = pick_show[pick_show_select].time_signature;
				int pattern = pick_show[pick_show_select].pattern;
				pattern_length = Guitar.PATTERN[time_signature][pattern].length;
				// The ring shrinks as the pattern plays. The second-to-last pattern entry times
				// note_ms is the pattern's length. For example, an entry of 8 gives 8*150 = 1200
				// ms, so at pattern_time 600 the ring is 50*scale_height.
				float s = 100f * scale_height * (1.0f-pattern_time/(note_ms*Guitar.PATTERN[time_signature][pattern][pattern_length-2]));
				DrawImageCenter(gl, img_pick_back[8],pick_show[pick_show_select].x,pick_show[pick_show_select].y,s,s);
			}
		}
		for (int i=0;i<12;++i) {
			if (pick_show[i].pattern!=-1) {
				// Only time signatures 0 to 5 have an icon.
				if (pick_show[i].time_signature<6) {
					DrawImageCenter(gl, img_time_signature[pick_show[i].time_signature],pick_show[i].x,pick_show[i].y-32.0f*scale_height);
				}
				// Patterns are shown 1-based.
				DrawNumberCenter(gl, String.format("%d",pick_show[i].pattern+1), pick_show[i].x,pick_show[i].y,scale_height,1.0f);
			}
		}
	}
	
	void DrawVirtualKeyboard(GL10 gl) {
		// The keyboard is fully hidden when it has slid down to the screen bottom.
		if (virtual_keyboard_y==screen_height) return;
    	final String s1 = "1234567890";
    	final String s2 = "QWERTYUIOPASDFGHJKLZXCVBNM";
    	final String s3 = "qwertyuiopasdfghjklzxcvbnm";
    	DrawImage(gl, img_dot_color[8], 0, virtual_keyboard_y,screen_width, screen_height-virtual_keyboard_y0);
		for (int i=0;i<10;++i) {
			// The position tables hold x,y pairs in design units. Both axes scale by scale_width,
			// so the keyboard keeps its aspect ratio.
			DrawImageCenter(gl, img_vk_button84x44, VIRTUAL_KEYBOARD_POS_1_0[i*2]*scale_width,virtual_keyboard_y+VIRTUAL_KEYBOARD_POS_1_0[i*2+1]*scale_width);
			DrawString(gl, s1.substring(i,i+1),VIRTUAL_KEYBOARD_POS_1_0[i*2]*scale_width,virtual_keyboard_y+VIRTUAL_KEYBOARD_POS_1_0[i*2+1]*scale_width,1,1,scale_width,1f,0);
		}
		// Key indices run 0 to 9 for digits and 10 to 35 for letters. After that come 36 space, 37
		// comma, 38 period, 39 shift, 40 back, 41 enter and 42 apostrophe. Each highlight is drawn
		// after its button so it overlays it.
		if (virtual_keyboard_key_select>=0&&virtual_keyboard_key_select<10) {
			DrawImageCenter(gl, img_vk_button84x44s,VIRTUAL_KEYBOARD_POS_1_0[virtual_keyboard_key_select*2]*scale_width,virtual_keyboard_y+VIRTUAL_KEYBOARD_POS_1_0[virtual_keyboard_key_select*2+1]*scale_width);				
		}
		for (int i=0;i<26;++i) {
			DrawImageCenter(gl, img_vk_button84x56, VIRTUAL_KEYBOARD_POS_Q_M[i*2]*scale_width,virtual_keyboard_y+VIRTUAL_KEYBOARD_POS_Q_M[i*2+1]*scale_width);
			// A nonzero status shows capitals. It also picks the shift icon.
			if (virtual_keyboard_status!=VIRTUAL_KEYBOARD_STATUS_LOWER) {
				DrawString(gl, s2.substring(i,i+1),VIRTUAL_KEYBOARD_POS_Q_M[i*2]*scale_width,virtual_keyboard_y+VIRTUAL_KEYBOARD_POS_Q_M[i*2+1]*scale_width,1,1,scale_width,1f,0);
			} else {
				DrawString(gl, s3.substring(i,i+1),VIRTUAL_KEYBOARD_POS_Q_M[i*2]*scale_width,virtual_keyboard_y+VIRTUAL_KEYBOARD_POS_Q_M[i*2+1]*scale_width,1,1,scale_width,1f,0);
			}
		}
		if (virtual_keyboard_key_select>=10&&virtual_keyboard_key_select<36) {
			DrawImageCenter(gl, img_vk_button84x56s,VIRTUAL_KEYBOARD_POS_Q_M[(virtual_keyboard_key_select-10)*2]*scale_width,virtual_keyboard_y+VIRTUAL_KEYBOARD_POS_Q_M[(virtual_keyboard_key_select-10)*2+1]*scale_width);			
		}
		DrawImageCenter(gl, img_vk_button118x56, 207*scale_width,virtual_keyboard_y+218*scale_width);
		DrawImageCenter(gl, img_vk_shift[virtual_keyboard_status], 207*scale_width,virtual_keyboard_y+218*scale_width);
		if (virtual_keyboard_key_select==39) {
			DrawImageCenter(gl, img_vk_button118x56s,207*scale_width,virtual_keyboard_y+218*scale_width);
		}
		DrawImageCenter(gl, img_vk_button118x56, 1073*scale_width,virtual_keyboard_y+218*scale_width);
		DrawImageCenter(gl, img_vk_back,1073*scale_width,virtual_keyboard_y+218*scale_width);
		if (virtual_keyboard_key_select==40) {
			DrawImageCenter(gl, img_vk_button118x56s,1073*scale_width,virtual_keyboard_y+218*scale_width);
		}
		DrawImageCenter(gl, img_vk_button84x56, 240*scale_width,virtual_keyboard_y+282*scale_width);
		DrawString(gl, "'",240*scale_width,virtual_keyboard_y+282*scale_width,1,1,scale_width,1f,0);
		if (virtual_keyboard_key_select==42) {
			DrawImageCenter(gl, img_vk_button84x56s,240*scale_width,virtual_keyboard_y+282*scale_width);
		}
		DrawImageCenter(gl, img_vk_button84x56, 340*scale_width,virtual_keyboard_y+282*scale_width);
		DrawString(gl, ",",340*scale_width,virtual_keyboard_y+282*scale_width,1,1,scale_width,1f,0);
		if (virtual_keyboard_key_select==37) {
			DrawImageCenter(gl, img_vk_button84x56s,340*scale_width,virtual_keyboard_y+282*scale_width);
		}
		DrawImageCenter(gl, img_vk_button484x56, 640*scale_width,virtual_keyboard_y+282*scale_width);
		if (virtual_keyboard_key_select==36) {
			DrawImageCenter(gl, img_vk_button484x56s,640*scale_width,virtual_keyboard_y+282*scale_width);
		}
		DrawImageCenter(gl, img_vk_button84x56, 940*scale_width,virtual_keyboard_y+282*scale_width);
		DrawString(gl, ".",940*scale_width,virtual_keyboard_y+282*scale_width,1,1,scale_width,1f,0);
		if (virtual_keyboard_key_select==38) {
			DrawImageCenter(gl, img_vk_button84x56s,940*scale_width,virtual_keyboard_y+282*scale_width);
		}
		DrawImageCenter(gl, img_vk_button134x56, 1065*scale_width,virtual_keyboard_y+282*scale_width);
		DrawImageCenter(gl, img_vk_enter,1065*scale_width,virtual_keyboard_y+282*scale_width);
		if (virtual_keyboard_key_select==41) {
			DrawImageCenter(gl, img_vk_button134x56s,1065*scale_width,virtual_keyboard_y+282*scale_width);
		}
	}
	
	void DrawEditChord(GL10 gl) {
		// chord % 1000 is the chord index, the thousands digit selects the fingering
		int c = popup_edit_chord.chord%1000;
		// The thousands digit wraps every 4000, so t is 0 to 3. For example, 2005 gives fingering
		// 2 of chord 5, and 5005 gives fingering 1.
		int t = (popup_edit_chord.chord%4000)/1000;
		float x = popup_edit_chord.x;
		float y = popup_edit_chord.y;
		DrawImage(gl, img_dot_color[4], 0, 0,screen_width,screen_height);
		DrawPopupBack(gl, x, y,640*scale_height,240*scale_height,0);
		DrawImageCenter(gl, img_popup_arrow,popup_edit_chord.arrow_x,popup_edit_chord.arrow_y,popup_edit_chord.arrow_angle);
		DrawImage(gl, img_chord_grid,x+39*scale_height,y+59*scale_height);
		int min_fret=9999,max_fret=0;
		if (Guitar.CHORD[c].length!=0) {
			for (int i=0;i<6;++i) {
				if (Guitar.CHORD[c][t][i*2]!=0&&Guitar.CHORD[c][t][i*2+1]!=0) {
					if (max_fret<Guitar.CHORD[c][t][i*2+1]) max_fret=Guitar.CHORD[c][t][i*2+1];
					if (min_fret>Guitar.CHORD[c][t][i*2+1]) min_fret=Guitar.CHORD[c][t][i*2+1];
				}
			}
		}

		// Low shapes are drawn from the nut, with the nut bar shown. Higher shapes move the window
		// up so the lowest fretted note sits in the first row. For example, frets 7 to 9 give
		// min_fret 6 and the label "7". A shape with no fretted strings leaves max_fret at 0 and
		// takes this branch.
		if (max_fret<6) {
			min_fret=0;
			DrawImage(gl, img_dot_color[3], x+39*scale_height,y+55*scale_height,61*scale_height,5*scale_height);
		} else {
			min_fret--;
			String l = String.format("%d", min_fret+1);
			DrawString(gl, l, x+32*scale_height, y+66*scale_height,2,1,scale_height,0.6f,0);
		}
		
		if (c>0&&c<Guitar.CHORD.length&&Guitar.CHORD[c].length!=0) {
			for (int i=0;i<6;++i) {
				// An entry of zero in the even slot marks a muted string. An open string has fret
				// 0 and gets no dot.
				if (Guitar.CHORD[c][t][i*2]!=0) {
					if (Guitar.CHORD[c][t][i*2+1]>0) {
						// Dots are spaced 16 units per fret, measured from min_fret.
						DrawImageCenter(gl, img_chord_o, x+(39+12*i)*scale_height,y+(52+(Guitar.CHORD[c][t][i*2+1]-min_fret)*16)*scale_height);
					}
				} else {
					DrawImageCenter(gl, img_chord_x, x+(39+12*i)*scale_height,y+41*scale_height);
				}
			}
		}
		// Slot 12 is the extra pick_show entry that DrawPick never draws. Selecting it means the
		// chord preview is playing, so the stop button is shown.
		if (pick_show_select==12) {
			DrawImageCenter(gl, img_chord_stop, x+70*scale_height,y+194*scale_height);
		} else {
			DrawImageCenter(gl, img_chord_play, x+70*scale_height,y+194*scale_height);
		}
		DrawImage(gl, img_dot_color[4], x+140*scale_height,y+88*scale_height,450*scale_height,64*scale_height);
		for (int i=0;i<4;++i) {
			DrawImage(gl, img_dot_color[2], x+(139+150*i)*scale_height,y+24*scale_height,2*scale_height,192*scale_height);
		}
		for (int i=0;i<CHORD_ELEMENT1.length;++i) {
			float yy = i*64-scroll_chord_element1;
			// Rows are 64 units apart, and only those near the visible band are drawn.
			if (yy>=-107&&yy<107) {
				for (int j=0;j<CHORD_ELEMENT1[i].length;++j) {
					if (popup_edit_chord.chord_element1_view[i]==j) {
						DrawString(gl, CHORD_ELEMENT1[i][j],x+(160+j*60)*scale_height,y+(120+yy)*scale_height,0,1,scale_height,1f,0);
					} else {
						DrawString(gl, CHORD_ELEMENT1[i][j],x+(160+j*60)*scale_height,y+(120+yy)*scale_height,0,2,scale_height,1f,0);						
					}
				}
			}
		}
		for (int i=0;i<CHORD_ELEMENT2.length;++i) {
			float yy = i*64-scroll_chord_element2;
			if (yy>=-107&&yy<107) {
				int color = ElementAvailable(2,i)?1:2;
				DrawString(gl, CHORD_ELEMENT2[i],x+310*scale_height,y+(120+yy)*scale_height,0,color,scale_height,1f,0);
			}
		}
		for (int i=0;i<CHORD_ELEMENT3.length;++i) {
			float yy = i*64-scroll_chord_element3;
			if (yy>=-107&&yy<107) {
				int color = ElementAvailable(3,i)?1:2;
				DrawString(gl, CHORD_ELEMENT3[i],x+460*scale_height,y+(120+yy)*scale_height,0,color,scale_height,1f,0);
			}
		}
		// These bands are drawn last. They mask list rows that scroll into the top and bottom
		// margins.
		DrawImage(gl, img_dot_color[0], x+140*scale_height,y+1*scale_height,450*scale_height,23*scale_height);
		DrawImage(gl, img_dot_color[0], x+140*scale_height,y+216*scale_height,450*scale_height,23*scale_height);
	}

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
	
	public void onTick() {
		long t2 = System.currentTimeMillis();
		int zoom = (int) (t2 - time_previous);
		time_previous = t2;
		// A gap over 1000 ms is treated as a 10 ms step, so a resume causes no jump. A zero or
		// negative step does nothing else, though time_previous is already updated.
		if (zoom > 1000) zoom = 10;
		if(zoom <= 0)
			return;
		
		//timer get favorite popup
		for (int i=0;i<10;i++) {
			if (touch[i].touch_id != -9999) {
				touch[i].time_out_pressed += zoom;
				touch[i].time_out_moved   += zoom;
				//check time_out
				if (touch[i].time_out_pressed >= 1000) {
					// Fires only on the tick that crosses 1000 ms, and only if the finger has
					// barely moved, so a long press opens at most one popup.
					if (touch[i].time_out_pressed - zoom < 1000 && touch[i].length_move < 30*scale_width) {
						//check get favorite popup
						if (popup == 2) {
							for (int j=0;j<5;j++) {
								// An index equal to SONG_ALL_LENGTH still gets a popup. The check
								// at the inner if keeps it out of song_is_favorite and gives it an
								// empty label.
								if (song_index[j] < 0 || song_index[j] > SONG_ALL_LENGTH) continue;
								if (PointInRect(touch[i].x, touch[i].y, popup_x + 100*scale_height, (j+1)*72*scale_height, 800*scale_height, 72*scale_height))
								{
									popup_favorite.song_select = song_index[j];
									popup_favorite.arrow_x = touch[i].x + 10*scale_height;
									popup_favorite.arrow_y = touch[i].y;
									popup_favorite.arrow_angle = 270; //270 up
									popup_favorite.x = touch[i].x + 20* scale_height;
									popup_favorite.y = touch[i].y - 50* scale_height;
									
									if (song_index[j] < SONG_ALL_LENGTH) 
									{
										if (song_is_favorite[song_index[j]] == true) popup_favorite.string_line1 = "Unfavorite";
										else popup_favorite.string_line1 = "Favorite";
									}
									else {
										popup_favorite.string_line1 = "";
									}
									popup_favorite.show = true;
									TurnOffVirtualKeyboard();
									// Marking the slot free consumes the touch, so no other
									// handler acts on it.
									touch[i].touch_id = -9999;
									return;
								}
							}
						}
						
						//check edit
						if (status == 2 || status == 3) 
						{
							if (popup_virtual_keyboard == false && popup_select_edit.show == false && popup_edit_chord.show == false && popup_edit_pattern.show == false && popup_edit_note.show == false
									&& popup_edit_time_signature_tempo.show == false && popup_song_edit_menu.show == false && touch_index_song_edit_cursor == -1)
							{
								//check edit cursor to move
								touch_index_edit[0] = -1;
								touch_index_edit[1] = -1;
								popup_select_edit.song_time_source = -1;
								// Needs song_edit_length >= 2. Each cell has 4 columns of 20 units
								// and cells sit 12 per row in an 80x300 grid: cell 13 is at (240,
								// 560) before view offset.
								int cell_count = song_edit[song_edit_length-2]/4;
								for (int cc=0;cc<cell_count;cc++) {
									float map_y = 260+(cc/12)*300 - edit_view_y;
									float map_x = 160+(cc%12)*80 - edit_view_x;
									map_x = (map_x - 10)*edit_view_zoom*scale_width;
									map_y = (map_y - 128)*edit_view_zoom*scale_width;
									
									if (PointInRect(touch[i].x, touch[i].y, map_x, map_y, 80*edit_view_zoom*scale_width, 300*edit_view_zoom*scale_width))
									{												
										int col = (int) ((touch[i].x - map_x) / (20*edit_view_zoom*scale_width));
										if (col >= 0 && col < 4) {
											popup_select_edit.song_time_source = cc*4+col;
											map_x += (10+col*20)*edit_view_zoom*scale_width;
											popup_select_edit.y0 = map_y;
											if (touch[i].y - map_y < 68*edit_view_zoom*scale_width) { //choice bass
												popup_select_edit.line = 8;
												map_y += 34*edit_view_zoom*scale_width;
											}
											else if (touch[i].y - map_y < 118*edit_view_zoom*scale_width) { //or choice chord
												popup_select_edit.line = 7;
												map_y += 93*edit_view_zoom*scale_width;
											}
											else {
												if (touch[i].y - map_y < 238*edit_view_zoom*scale_width) { //choice note
													int col1 = (int) ((touch[i].y - map_y - 118*edit_view_zoom*scale_width) / (20*edit_view_zoom*scale_width));
													if (col1 < 0) col1 = 0;
													if (col1 > 5) col1 = 5;
													popup_select_edit.line = 6 - col1;
													map_y += (128+col1*20)*edit_view_zoom*scale_width;
												}
												else //pattern
												{
													popup_select_edit.line = 0;
													map_y += 260*edit_view_zoom*scale_width;
												}
											}
											
											//alloc place for popup
											if (map_x < screen_width - 232*scale_height) {
												popup_select_edit.x = map_x + 20*scale_height;
												popup_select_edit.arrow_x = map_x + 10*scale_height;
												popup_select_edit.arrow_angle = 270; //270 up arrow
											}
											else {
												//draw right
												popup_select_edit.x = map_x - 232*scale_height;
												popup_select_edit.arrow_x = map_x - 10*scale_height;
												popup_select_edit.arrow_angle = 90; //90 up arrow
											}
											if (map_y < 226*scale_height) {
												popup_select_edit.y = map_y - 50*scale_height;
											}
											else {
												popup_select_edit.y = map_y - 226*scale_height;
											}
											popup_select_edit.arrow_y = map_y;
										}
										// The first cell hit ends the search, even if the column
										// fell outside 0..3.
										break;
									}
								}
								if (popup_select_edit.song_time_source != -1)
								{
									TurnOffSong();
									popup_select_edit.show = true;
									touch[i].touch_id = -9999;
									return;
								}							
							}
						}
					}
				}
				//check out moved => remove for old sync
				if (touch[i].time_out_moved >= 3000) {								
					// Every touch_index_* that may point at this slot must be reset here.
					// Otherwise it keeps tracking a freed slot.
					touch[i].touch_id = -9999;
					
					if (touch_index_string == i) touch_index_string = -1;
					if (touch_index_element1 == i) touch_index_element1 = -1;
					if (touch_index_element2 == i) touch_index_element2 = -1;
					if (touch_index_element3 == i) touch_index_element3 = -1;
					if (touch_index_time_signature == i) touch_index_time_signature = -1;
					if (touch_index_pick == i) touch_index_pick = -1;
					if (touch_index_tempo_scroll == i) touch_index_tempo_scroll = -1;
					if (touch_index_song_scroll == i) touch_index_song_scroll = -1;
					if (touch_index_song_edit_cursor == i) touch_index_song_edit_cursor = -1;
					if (touch_index_edit[0] == i) touch_index_edit[0] = -1;
					if (touch_index_edit[1] == i) touch_index_edit[1] = -1;
				}

				
			}
		}
		
		{
			timer_start_audio += zoom;
			// If the audio ready count has not moved across two samples 500 ms apart, audio is
			// restarted. -1 skips this.
			if (timer_start_audio >= 500) {
				timer_start_audio = 0;
				int count_temp = getOnAudioReadyCount();
				if (count_temp != -1 && count_temp == onAudioReady_count) startAudio(); //no play and start playing
				onAudioReady_count = count_temp;
			}	
		}
				
		//guitar string remove vibrating
		for (int k=0;k<2;k++) {
			for (int i=0;i<6;i++) {
				if (guitar_string[k][i].vibrating > 1) {
					guitar_string[k][i].vibrating -= zoom*guitar_string[k][i].vibrating_v;
					if (guitar_string[k][i].vibrating <= 1) guitar_string[k][i].vibrating = 1;
				}
			}
		}
		
		//zoom bar pick
		if (pick_zoom_in) {
			pick_size += zoom*0.001f;
			if (pick_size >= 1.1f) {
				pick_size = 1.1f;
				pick_zoom_in = false;
			}
		}
		else {
			if (pick_size > 1) {
				pick_size -= zoom*0.001f;
				if (pick_size <= 1) pick_size = 1.0f;
			}
		}
		
		//popup
		if (close_popup) {
			popup_y720 -= zoom;
			// Each popup slides out to its own depth: popup 1 to -520, popups 4 to 6 to -240,
			// others to -540. The reset to -540 makes every popup slide in from the same start.
			if (popup_y720 < (popup == 1?-520:(popup == 4 || popup == 5 || popup == 6?-240:-540))) {
				popup_y720 = -540;
				close_popup = false;
				if (next_popup_ask_recording == true) {
					next_popup_ask_recording = false;
					popup = 5;
				}
				else popup = 0;
				UpdateAdViewShowHide();
			}
		}
		else {			
			if (popup != 0) {
				if (popup_y720 < 0) {
					popup_y720 += zoom;
					if (popup_y720 > 0) popup_y720 = 0;				
				}
			}
		}
		
		//timer count star
		if (popup == 6) {
			if (count_star_yellow < number_yellow_star_get) {
				timer_count_star_yellow += zoom;
				if (timer_count_star_yellow >= 500) { //ms
					timer_count_star_yellow = 0;
					count_star_yellow++;
					playAudio(5,12,instrument_select,0.8f);
				}
				if (game_hard == 1) 
				{
					// The previous-value check makes the hard mode extra sound play once per 500
					// ms star cycle.
					if (timer_count_star_yellow >= 350 && timer_count_star_yellow-zoom < 350) { //ms
						playAudio(5,12,instrument_select,0.8f);
					}
				}
			}
		}
		
		//top
		if (top_status == TOP_STATUS_NORMAL) {
			if (posy_bar_disk != -100) {
				posy_bar_disk = Guitar.GoToTarget(posy_bar_disk,-100,zoom);
			}
		}
		else if (top_status == TOP_STATUS_DISK) {
			if (posy_bar_disk != 0) {
				posy_bar_disk = Guitar.GoToTarget(posy_bar_disk,0,zoom);
			}
		}
		
		//chord
		if (popup_edit_chord.show) {
			if (touch_index_element1 == -1) {
				// Wheels rest at index*64, so element 3 is at 192. They only glide while no finger
				// holds them.
				if (scroll_chord_element1 != popup_edit_chord.chord_element1*64) scroll_chord_element1 = Guitar.GoToTarget(scroll_chord_element1,popup_edit_chord.chord_element1*64,zoom*0.5f);
			}
			if (touch_index_element2 == -1) {
				if (scroll_chord_element2 != popup_edit_chord.chord_element2*64) scroll_chord_element2 = Guitar.GoToTarget(scroll_chord_element2,popup_edit_chord.chord_element2*64,zoom*0.5f);
			}
			if (touch_index_element3 == -1) {
				if (scroll_chord_element3 != popup_edit_chord.chord_element3*64) scroll_chord_element3 = Guitar.GoToTarget(scroll_chord_element3,popup_edit_chord.chord_element3*64,zoom*0.5f);
			}
		}
		
		//pattern
		if (popup_edit_pattern.show) {
			{
				if (touch_index_time_signature == -1) {
					if (scroll_time_signature != popup_edit_pattern.time_signature*64) scroll_time_signature = Guitar.GoToTarget(scroll_time_signature,popup_edit_pattern.time_signature*64,zoom*0.5f);
				}
			}
			{
				if (touch_index_pick == -1) {
					// The pick wheel is offset by one item, so pattern -1 rests at 0.
					if (scroll_pick != (popup_edit_pattern.pattern+1)*100) scroll_pick = Guitar.GoToTarget(scroll_pick,(popup_edit_pattern.pattern+1)*100,zoom*0.5f);
				}
			}
		}
		
		//time signature
		if (popup_edit_time_signature_tempo.show) {
			{
				if (touch_index_time_signature == -1) {
					if (scroll_time_signature != popup_edit_time_signature_tempo.time_signature*64) scroll_time_signature = Guitar.GoToTarget(scroll_time_signature,popup_edit_time_signature_tempo.time_signature*64,zoom*0.5f);
				}
			}
		}
		
		//guitar
		if (popup == 1) //instrument select
		{
			// 160 units per instrument pair.
			if (instrument_select_pos != (instrument_select/2)*160) {
				instrument_select_pos = Guitar.GoToTarget(instrument_select_pos,(instrument_select/2)*160,zoom);
			}
		}
		
		// -1 means no target, so -1 cannot itself be a target. Any finger on screen cancels the
		// glide. The speed grows by 0.002 per ms while gliding.
		if (edit_view_x_target != -1 || edit_view_y_target != -1) {
			for (int i=0;i<10;i++)
			{
				if (touch[i].touch_id != -9999) {
					edit_view_x_target = -1;
					edit_view_y_target = -1;
					break;
				}
			}
			if (edit_view_y_target != -1) {
				if (edit_view_y < edit_view_y_target) {
					edit_view_y_target_v += 0.002f*zoom;
					edit_view_y += zoom*edit_view_y_target_v;
					if (edit_view_y >= edit_view_y_target) {
						edit_view_y = edit_view_y_target;
						edit_view_y_target = -1;
					}
				}
				else {
					edit_view_y_target_v += 0.002f*zoom;
					edit_view_y -= zoom*edit_view_y_target_v;
					if (edit_view_y <= edit_view_y_target) {
						edit_view_y = edit_view_y_target;
						edit_view_y_target = -1;
					}
				}
			} 
			
			if (edit_view_x_target != -1) {
				if (edit_view_x < edit_view_x_target) {
					edit_view_x_target_v += 0.002f*zoom;
					edit_view_x += zoom*edit_view_x_target_v;
					if (edit_view_x >= edit_view_x_target) {
						edit_view_x = edit_view_x_target;
						edit_view_x_target = -1;
					}
				}
				else {
					edit_view_x_target_v += 0.002f*zoom;
					edit_view_x -= zoom*edit_view_x_target_v;
					if (edit_view_x <= edit_view_x_target) {
						edit_view_x = edit_view_x_target;
						edit_view_x_target = -1;
					}
				}
			} 		
		}
		
		//icon_update_message
		if (game_note_message.message_id != -1)
		{
			if (game_note_message.zoom_in == true)
			{
				game_note_message.percent += zoom*0.001f;
				if (game_note_message.percent > 1.2f)
				{
					game_note_message.percent = 1.2f;
					game_note_message.zoom_in = false;
				}
			}
			else {
				if (game_note_message.percent > 0)
				{
					// Shrinks at half the growth rate: from 1.2 it takes 2400 ms, then message_id
					// -1 hides it.
					game_note_message.percent -= zoom*0.0005f;
					if (game_note_message.percent < 0) {
						game_note_message.percent = 0;
						game_note_message.message_id = -1;
					}
				}
			}
		}
		
		//yellow star get
		for (int i=0;i<number_yellow_star_get;i++)
		{
			if (yellow_star_get[i].up)
			{
				if (yellow_star_get[i].percent < yellow_star_get[i].percent2)
				{
					yellow_star_get[i].percent += zoom*yellow_star_get[i].v;
					if (yellow_star_get[i].percent > yellow_star_get[i].percent2)
					{
						yellow_star_get[i].percent = yellow_star_get[i].percent2;
						// Each turn picks a new speed of 0.0001 to 0.0002 per ms.
						yellow_star_get[i].v = 0.0001f + rand.nextFloat() * 0.0001f;
						yellow_star_get[i].up = false;
					}
				}			
			}
			else {
				if (yellow_star_get[i].percent > yellow_star_get[i].percent1)
				{
					yellow_star_get[i].percent -= zoom*yellow_star_get[i].v;
					if (yellow_star_get[i].percent < yellow_star_get[i].percent1)
					{
						yellow_star_get[i].percent = yellow_star_get[i].percent1;
						yellow_star_get[i].v = 0.0001f + rand.nextFloat() * 0.0001f;
						yellow_star_get[i].up = true;
					}
				}
			}
		}

		//popup virtual_keyboard
		if (popup_virtual_keyboard)
		{
			if (virtual_keyboard_y > virtual_keyboard_y0)
			{
				 virtual_keyboard_y -= zoom*scale_width;
				 if (virtual_keyboard_y < virtual_keyboard_y0) virtual_keyboard_y = virtual_keyboard_y0;
			}
			if (virtual_keyboard_key_select != -1 && virtual_keyboard_key_select_time_out <= 3000)
			{
				virtual_keyboard_key_select_time_out += zoom;
				// A selected key clears itself after 3000 ms.
				if (virtual_keyboard_key_select_time_out > 3000) SetVirtualKeyboardKeySelect(-1); //turn off key select
			}
			timer_cursor += zoom;
			// Cycles 0..1000 ms while the keyboard is open.
			if (timer_cursor > 1000) timer_cursor = 0;
		}
		else {
			if (virtual_keyboard_y < screen_height)
			{
				 virtual_keyboard_y += zoom*scale_width;				
				 if (virtual_keyboard_y > screen_height) virtual_keyboard_y = screen_height;
			}
		}
		
		//for recording
		if (is_recording)
		{
			recording_time += zoom;
			if (recording_time >= note_ms)
			{
				if (recoreding_time_source < 10000) {
					//element chord
					recoreding_time_source++;
					// The chord is recorded only on the step where the counter reaches -1.
					if (recoreding_time_source == -1)
					{
						if (chord_show_select != -1)
						{
							RecordingNoteChordPattern(150 + chord_show[chord_show_select]);
						}
					}
				}
				else {
					StopRecording();
				}
				// At most one step per tick. The modulo drops any further whole steps.
				recording_time %= note_ms;
			}
		}
		//back_color
		for (int i=0;i<3;i++) {
			if (back_color[i] != BACK_COLOR[select_back_color][i])
			{
				// The step scales with the distance between the previous and current palette
				// colours, so a fade takes about 1000 ms: a distance of 0.5 moves 0.0005 per ms.
				// The 0.1 floor keeps small changes from crawling.
				float c = Math.abs(BACK_COLOR[select_back_color][i] - BACK_COLOR[select_back_color_last][i]);
				if (c <= 0.1f) c = 0.1f;
				if (back_color[i] > BACK_COLOR[select_back_color][i]) 
				{ 
					back_color[i] -= c*zoom*0.001f;
					if (back_color[i] <= BACK_COLOR[select_back_color][i]) back_color[i] = BACK_COLOR[select_back_color][i];
				}
				else 
				{
					back_color[i] += c*zoom*0.001f;
					if (back_color[i] >= BACK_COLOR[select_back_color][i]) back_color[i] = BACK_COLOR[select_back_color][i];
				}
			}
		}
		
		//game
		if (status >= 4) {
			//fly
			for (int i=0;i<24;i++)
			{
				if (fly[i].d < 1)
				{
					// At speed 1 a trip from 0 to 1 takes 20000 ms.
					fly[i].d += game_speed*0.00005f*zoom;
					if (fly[i].d >= 1)
					{
						//random again
						RandomFly(i);
						fly[i].d =0;
					}
				}
				if (fly[i].zoom)
				{
					fly[i].percent_zoom += zoom*0.002f;
					if (fly[i].percent_zoom >= fly[i].percent_zoom_max)
					{
						fly[i].percent_zoom = fly[i].percent_zoom_max;
						fly[i].zoom = false;
					}
				}
				else {
					if (fly[i].percent_zoom > 1) {
						fly[i].percent_zoom -= zoom*0.0002f;
						if (fly[i].percent_zoom <= 1) {
							fly[i].percent_zoom = 1;
						}
					}
				}
			}
			for (int i=0;i<4;i++)
			{
				if (game_string[i].vibrating > 1) {
					game_string[i].vibrating -= zoom*game_string[i].vibrating_v;
					if (game_string[i].vibrating <= 1) game_string[i].vibrating = 1;
				}

				if (game_string[i].touch_button_tiles_percent_zoom > 1) {
					game_string[i].touch_button_tiles_percent_zoom -= zoom*0.001f;
					if (game_string[i].touch_button_tiles_percent_zoom <= 1) game_string[i].touch_button_tiles_percent_zoom = 1;
				}
			}
			//game icon zoom
			if (status == 4)
			{
				if (icon_game_zoom_in) {
					// Pulses between 0.9 and 1.2, 375 ms each way.
					icon_game_zoom += zoom*0.0008f;
					if (icon_game_zoom >= 1.2f) {
						icon_game_zoom = 1.2f;
						icon_game_zoom_in = false;
					}
				}
				else {
					icon_game_zoom -= zoom*0.0008f;
					if (icon_game_zoom <= 0.9f) {
						icon_game_zoom = 0.9f;
						icon_game_zoom_in = true;
					}
				}
			}
		}
		
		//metronome
		if (metronome) {
			metronome_time += zoom;
			if (metronome_time >= note_ms*metronome_time_max_source) {
				playAudio(6,0,0,1.0f);
				// The modulo keeps the click phase instead of drifting.
				metronome_time %= (note_ms*metronome_time_max_source);
			}
		}
		if (status == 8)
		{
			//rewind song time to the continue point
			song_time -= zoom;
			if (song_time <= song_time_continue) {
				song_time = song_time_continue;
				SetStatus(9);
			}
		}
		else if (status == 6)
		{
			//rewind song time to the die point
			song_time -= zoom*0.2f;
			if (song_time <= song_time_die) {
				song_time = song_time_die;
				SetStatus(7);
			}
		}
		else if (status == 1 || status == 3 || status == 5)
		{
			int note_count = 0;
			int song_select = this.song_select;
			
			if (status == 5) {
				if (game_hard == 1) {
					if (game_speed < 3) {
						// In hard mode the speed climbs from 1 to 3 over 100000 ms.
						game_speed += zoom*0.00002f;
						if (game_speed > 3) game_speed = 3;
					}
					// From here on zoom is the scaled song time, and the pattern block below also
					// uses it. The compound assignment truncates to int: 16 ms at speed 1.5
					// becomes 24.
					zoom *= game_speed;
				}
				if (song_time_index >= song_time_index_get_star) {
					CheckGetYellowStar(game_hard);                             //auto star
					// The star check runs once per 100 song events.
					song_time_index_get_star += 100;
				}
			}
			
			song_time += zoom;
			float s = note_ms*SongData(song_select,song_time_index*2);
			while (song_time >= s) {			
				// The last (time, value) pair only ends the song, and its value is never played.
				// Only one song event is read per pair, so the loop must stop before reading past
				// the data.
				if (song_time_index >= SongLength(song_select)/2 - 1) {
					TurnOffSong();
					break;
				}
				int v = SongData(song_select,song_time_index*2 + 1);
				// Song values: below 0 are skipped; below 150 are string*25+fret (57 is string 2,
				// fret 7); 150 to 7999 are chord ids offset by 150; 8000 to 9999 are 8000 +
				// time_signature*100 + pattern (8302 is time signature 3, pattern 2). Values of
				// 10000 and above do nothing.
				if (v >= 0) {
					if (v < 150) { //note
						int strings = v/25;
						int fret = v%25;
						// At most 6 notes per tick. Extra notes due in the same tick are dropped.
						if (note_count < 6) {
							note_play[note_count].note = Guitar.STRING_TO_NOTE[strings] + fret;
							note_play[note_count].string = strings;
							note_play[note_count].fret = fret;							
							note_count++;
						}
					}
					else if (speaker[0] == 0){ //chord or pattern
						if (v < 8000) //chord
						{							
							int v2 = v - 150;
							for (int j=0;j<chord_show_length;j++) {
								int v3 = chord_show[j];
								if (v3%1000 == v2%1000) {
									chord_show_select = j;
									if (is_recording == true) RecordingNoteChordPattern(150+v3);
									break;
								}
							}
						}
						else if (v < 10000) { //pattern
							int pattern_time_signature = v - 8000; //pattern_time_signature = 100*time_signature + pattern
							for (int j=0;j<12;j++) {
								if (pick_show[j].time_signature * 100 + pick_show[j].pattern == pattern_time_signature) {
									pattern_time = 0;
									pattern_index = 0;
									pick_show_select_next = -1;
									pick_show_select = j;
									if (is_recording == true) RecordingNoteChordPattern(8000+pick_show[j].time_signature * 100 + pick_show[j].pattern);
									// Setting zoom to 0 keeps the pattern that was just selected
									// from being advanced by this tick's elapsed time in the
									// pattern block below, so it starts from step 0.
									zoom = 0;
									break;
								}
							}
						}						
					}
				}
				song_time_index++;
				
				s = note_ms*SongData(song_select,song_time_index*2);
			}
			if (note_count != 0) {
				note_play_length = note_count;
				//merge
				boolean merge = false;
				for (int j=0;j<note_count-1;j++) {
					fordo:
					{
						for (int k=j+1;k<note_count;k++) {
							if (note_play[j].string == note_play[k].string) {
								merge = true;
								break fordo;
							}
						}
					}
				}
				
				// Two notes share a string, so all notes are reassigned. They are sorted high to
				// low, then each takes the highest remaining string whose open note is not above
				// it. A fret of 25 or more marks the note -1 and leaves that string free for the
				// next note. Once strings run out, the remaining notes keep their original string
				// and fret.
				if (merge) {
					for (int j=0;j<note_count-1;j++) {
						for (int k=j+1;k<note_count;k++) {
							if (note_play[j].note < note_play[k].note) { //high -> low
								SNotePlay a = note_play[j];
								note_play[j] = note_play[k];
								note_play[k] = a;
							}
						}
					}
					int current_string = 5;
					int DO = 0;					 
					for (int j=0;j<note_count;j++) {
						while (current_string >= 0 && note_play[j].note < Guitar.STRING_TO_NOTE[current_string]) current_string--;
						if (current_string >= 0) {
							note_play[j].string = current_string;
							DO = note_play[j].note - Guitar.STRING_TO_NOTE[current_string];
							if (DO < 25) {
								note_play[j].fret = DO;
								current_string--;
							}
							else note_play[j].note = -1;
						}
					}
				}
				//playable
				for (int j=0;j<note_count;j++) {
					if (note_play[j].note != -1) { //can be played
						if (speaker[1] == 0) {
							GuitarStringVibrating(1, note_play[j].string);
							// Instruments come in pairs. (instrument_select/2)*2 is the even
							// member, used for chord and pattern, and +1 is the odd member, used
							// for notes: selection 5 gives 4 and 5.
							playAudio(note_play[j].string,capo+note_play[j].fret, (instrument_select/2)*2+1,1);
							// Recorded in the same string*25+fret form that the song data uses.
							if (is_recording == true) RecordingNoteChordPattern(note_play[j].string*25 + note_play[j].fret);
						}
					}
				}
			}
		}
		
			{
				//pattern
				int popup_chord_select = chord_show_select;
				if (pick_show_select != -1) {
					//check whether a pattern is running
					pattern_time += zoom;
					int time_signature = pick_show[pick_show_select].time_signature;
					int pattern = pick_show[pick_show_select].pattern;
					// Guards against index past the row when the pattern changes under a stale
					// pattern_index.
					if (pattern != -1 && pattern_index < Guitar.PATTERN[time_signature][pattern].length/2) {
						float s = note_ms * Guitar.PATTERN[time_signature][pattern][pattern_index*2];
						float volume = 1.0f;
						while (pattern_time >= s) {
							// The final pair marks the loop point and is not played. pattern_time
							// keeps its overshoot past s, so the next pattern starts in phase.
							boolean end = pattern_index >= Guitar.PATTERN[time_signature][pattern].length/2 - 1;
							if (end) {
								pattern_index = 0;
								pattern_time %= s;
								// Time signature 6 patterns are dropped when another time
								// signature 6 pattern is queued. Otherwise the queued one, or -1
								// for none, takes over.
								if (time_signature != 6) { //intro pattern does not repeat this way
									pick_show_select = pick_show_select_next;
								}
								else {
									//keep this pattern until another one follows, then destroy it
									if (pick_show_select_next != -1 && pick_show[pick_show_select_next].time_signature == 6)
									{
										pick_show_select_next = -1;
										pick_show_select = -1;
									}
									else {
										pick_show_select = pick_show_select_next;
									}
								}
								if (is_recording == true && pick_show_select != -1)
								{
									RecordingNoteChordPattern(8000+pick_show[pick_show_select].time_signature * 100 + pick_show[pick_show_select].pattern);
								}								
								break;
							}
							else {
								
								// The last entry of a pattern row is used as a divisor. Steps
								// whose time is a multiple of it restart the pick pulse animation.
								if (Guitar.PATTERN[time_signature][pattern][pattern_index*2] % Guitar.PATTERN[time_signature][pattern][Guitar.PATTERN[time_signature][pattern].length - 1] == 0) {
									pick_size = 1.0f;
									pick_zoom_in = true;
								}
								
								int value = Guitar.PATTERN[time_signature][pattern][pattern_index*2+1];
								int chord = 0, variant = 0;
								boolean muted = false;
								int chord_string_play = 0;
							
								if (popup_chord_select != -1) {
									// chord_show entries pack chord in the low three digits and
									// variant in the thousands digit modulo 4: 2015 is chord 15,
									// variant 2.
									chord = chord_show[popup_chord_select] % 1000;
									variant = chord_show[popup_chord_select] % 4000 / 1000;
								} 

								float volume_vibrating = 1.0f;
								switch (value)
								{
								case 1:
								case 2:
								case 3:
								case 4:
								case 5:
								case 6:
									chord_string_play = value - 1;
									break; //string
								case 11:
								case 12:
								case 13:
								case 14:
								case 15:
								case 16:
									chord_string_play = value - 11;
									volume_vibrating = 0.7f;
									break; //string
								case 21:
								case 22:
								case 23:
								case 24:
								case 25:
								case 26:
									chord_string_play = value - 21;
									volume_vibrating = 0.6f;
									break; //string
								case 31:
								case 32:
								case 33:
								case 34:
								case 35:
								case 36:
									chord_string_play = value - 31;
									volume_vibrating = 0.5f;
									break; //string
								case 41:
								case 42:
								case 43:
								case 44:
								case 45:
								case 46:
									chord_string_play = value - 41;
									volume_vibrating = 0.4f;
									break; //string
								// Picks the first fretted string among 0, 1, 2 in the named order.
								// Unlike the other groups, there is no explicit fallback: it stays
								// on string 0.
								case 123: //play 1,2,3 string
									if (popup_chord_select != -1 && chord > 0 && chord < Guitar.CHORD.length && Guitar.CHORD[chord].length != 0)
									{
										if (Guitar.CHORD[chord][variant][0] != 0) chord_string_play = 0;
										else if (Guitar.CHORD[chord][variant][2] != 0) chord_string_play = 1;
										else if (Guitar.CHORD[chord][variant][4] != 0) chord_string_play = 2;
									}
									break;
								case 213: //play 2,1,3 string
									if (popup_chord_select != -1 && chord > 0 && chord < Guitar.CHORD.length && Guitar.CHORD[chord].length != 0)
									{
										if (Guitar.CHORD[chord][variant][2] != 0) chord_string_play = 1;
										else if (Guitar.CHORD[chord][variant][0] != 0) chord_string_play = 0;
										else if (Guitar.CHORD[chord][variant][4] != 0) chord_string_play = 2;
										else chord_string_play = 1;
									}
									else {
										chord_string_play = 1;
									}
									break;
								case 321: //play 3,2,1 string
									if (popup_chord_select != -1 && chord > 0 && chord < Guitar.CHORD.length && Guitar.CHORD[chord].length != 0)
									{
										if (Guitar.CHORD[chord][variant][4] != 0) chord_string_play = 2;
										else if (Guitar.CHORD[chord][variant][2] != 0) chord_string_play = 1;
										else if (Guitar.CHORD[chord][variant][0] != 0) chord_string_play = 0;
										else chord_string_play = 2;
									}
									else {
										chord_string_play = 2;
									}
									break;
								case 456: //play 4,5,6 string
									if (popup_chord_select != -1 && chord > 0 && chord < Guitar.CHORD.length && Guitar.CHORD[chord].length != 0)
									{
										if (Guitar.CHORD[chord][variant][6] != 0) chord_string_play = 3;
										else if (Guitar.CHORD[chord][variant][8] != 0) chord_string_play = 4;
										else if (Guitar.CHORD[chord][variant][10] != 0) chord_string_play = 5;
										else chord_string_play = 3;
									}
									else {
										chord_string_play = 3;
									}	
									break;
								case 546: //play 5,4,6 string
									if (popup_chord_select != -1 && chord > 0 && chord < Guitar.CHORD.length && Guitar.CHORD[chord].length != 0)
									{
										if (Guitar.CHORD[chord][variant][8] != 0) chord_string_play = 4;
										else if (Guitar.CHORD[chord][variant][6] != 0) chord_string_play = 3;
										else if (Guitar.CHORD[chord][variant][10] != 0) chord_string_play = 5;
										else chord_string_play = 4;
									}
									else {
										chord_string_play = 4;
									}
									break;
									
								case 654: //play 6,5,4 string
									if (popup_chord_select != -1 && chord > 0 && chord < Guitar.CHORD.length && Guitar.CHORD[chord].length != 0)
									{
										if (Guitar.CHORD[chord][variant][10] != 0) chord_string_play = 5;
										else if (Guitar.CHORD[chord][variant][8] != 0) chord_string_play = 4;
										else if (Guitar.CHORD[chord][variant][6] != 0) chord_string_play = 3;
										else chord_string_play = 5;
									}
									else {
										chord_string_play = 5;
									}
									break;
								case 91: //muted  string
								case 92:
								case 93:
								case 94:
								case 95:
								case 96:									
									chord_string_play = value - 91;
									muted = true;
									break;

								default:									
									chord_string_play = -1;
									break;
								}
								
								if (chord_string_play >= 0 && chord_string_play < 6) {
									if (muted == false) { //play
										if (popup_chord_select != -1 && chord > 0 && chord < Guitar.CHORD.length && Guitar.CHORD[chord].length != 0)
										{
											// A CHORD variant row holds (flag, fret) pairs per
											// string, at string*2 and string*2+1. A zero flag
											// leaves that string silent.
											if (Guitar.CHORD[chord][variant][chord_string_play*2] != 0) {
												int fret = Guitar.CHORD[chord][variant][chord_string_play*2 +1];										
												GuitarStringVibrating(0, chord_string_play);
												playAudio(chord_string_play,capo + fret, (instrument_select/2)*2,volume_vibrating*volume);
												// Each further string struck in the same tick is
												// quieter: 1, 0.8, 0.64. volume restarts at 1 every
												// tick.
												volume *= 0.8f;
											}
										}
										else {
											GuitarStringVibrating(0, chord_string_play);
											playAudio(chord_string_play,capo, (instrument_select/2)*2,volume_vibrating*volume);
											volume *= 0.8f;
										}
									}
									else {
										// Muting makes string damping faster and stops its sound.
										guitar_string[0][chord_string_play].vibrating_v = 0.005f;
										stopPlayAudio(chord_string_play, 0, (instrument_select/2)*2);
									}
								}
								
								pattern_index++;						
								s = note_ms * Guitar.PATTERN[time_signature][pattern][pattern_index*2];
							}
						}
					}
				}
			}
	}

	boolean PointInRect(float x, float y, float rx, float ry, float rw, float rh) {
		// Half-open bounds: the left and top edges count as inside, the right and bottom edges do
		// not, so rx=10, rw=20 accepts x=10 but not x=30. Zero or negative sizes never match.
		return y >= ry && y < ry + rh && x >= rx && x < rx + rw;
	}

	void Resume() {
	}

	/**
	 * Backed by a native library that must be loaded before the first call, otherwise
	 * UnsatisfiedLinkError is thrown.
	 */
	public native int getOnAudioReadyCount();
	public native void loadAsset(AssetManager mgr, String asset, int index);
	public native void loadSong(AssetManager mgr, String song);
	public native void playAudio(int sound, int string, int fret, float volume);
	public native int songData(int song_data_option, int index);
	public native int songLength(int song_length_option);
	public native String songLyric(int song_length_option);
	public native void startAudio();
	public native void stopAudio();
	public native void stopPlayAudio(int sound, int string, int fret);

	private final class MyRenderer implements GLSurfaceView.Renderer {
		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			// alpha test and premultiplied-alpha blending, no depth test, vertex and texture coordinate arrays
			gl.glEnable(GL10.GL_ALPHA_TEST);
			gl.glEnable(GL10.GL_BLEND);
			gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
			gl.glDisable(GL10.GL_DEPTH_TEST);
			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			// Runs on the GL thread, and again whenever the EGL context is recreated, which
			// discards textures made earlier.
			MainStage.this.InitCropBitmap();
		}

		// The layout is designed for 1280x720 and scaled to the surface size.
		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height)
		{
			// back_color needs at least three entries set before this runs; alpha is always 1.
			gl.glClearColor (back_color [0], back_color [1], back_color [2], 1);
			gl.glViewport (0, 0, width, height);
			gl.glMatrixMode (GL10.GL_PROJECTION);
			gl.glLoadIdentity ();
			screen_width = width;
			screen_height = height;
			// Top-left origin with y growing downward and one unit per pixel. Every position below
			// is therefore in screen pixels, and y values grow toward the bottom.
			gl.glOrthof (0, screen_width, screen_height, 0, -1, 1);
			gl.glMatrixMode (GL10.GL_MODELVIEW);
			gl.glLoadIdentity ();
			// Design units map to pixels through these two factors. On 1920x1080 both are 1.5; on
			// 2340x1080 scale_width is about 1.83 while scale_height stays 1.5.
			scale_width = screen_width / 1280;
			scale_height = screen_height / 720;
			guitar_hole.x = screen_width * 0.75f;
			// The hole centre sits at three quarters of the width and 149 design units down, e.g.
			// (960, 149) at 1280x720.
			guitar_hole.y = scale_height * 149;
			chord_show_x0 = scale_width * 100;
			// The chord strip ends 227 height-scaled units left of the hole centre, less a 40
			// width-scaled gap.
			chord_show_xend = guitar_hole.x - scale_height * 227 - scale_width * 40;
			// Width of one chord slot. chord_show_length must be positive before the first surface
			// change, since float division by zero gives infinity or NaN instead of throwing.
			chord_show_cx = (chord_show_xend - chord_show_x0) / chord_show_length;
			// Four columns of three pick spots, 100 height-scaled units apart, going left from a
			// point 100 width-scaled units off the right edge. Every entry touched here must
			// already hold an SPickShow, because the array starts filled with nulls.
			pick_show [0].x = pick_show [1].x = pick_show [2].x = screen_width - scale_width * 100;
			pick_show [3].x = pick_show [4].x = pick_show [5].x = pick_show [0].x - scale_height * 100;
			pick_show [6].x = pick_show [7].x = pick_show [8].x = pick_show [0].x - scale_height * 200;
			pick_show [9].x = pick_show [10].x = pick_show [11].x = pick_show [0].x - scale_height * 300;
			// Columns one and three sit on strings 1, 3 and 5, and columns two and four on strings
			// 0, 2 and 4. Neighbouring columns are therefore staggered by one string.
			pick_show [0].y = pick_show [6].y = GUITAR_STRING_Y [1] * scale_height;
			pick_show [1].y = pick_show [7].y = GUITAR_STRING_Y [3] * scale_height;
			pick_show [2].y = pick_show [8].y = GUITAR_STRING_Y [5] * scale_height;
			pick_show [3].y = pick_show [9].y = GUITAR_STRING_Y [0] * scale_height;
			pick_show [4].y = pick_show [10].y = GUITAR_STRING_Y [2] * scale_height;
			pick_show [5].y = pick_show [11].y = GUITAR_STRING_Y [4] * scale_height;


			// Centres a popup 1000 design units wide that scales with height; at 1280x720 this is
			// 140. On a surface narrower than 1000 * scale_height it goes negative.
			popup_x = (screen_width - scale_height * 1000) / 2;

			// Each image here scales both sides by the same factor, so it keeps its aspect ratio.
			// Most follow scale_height to match the height-based layout.
			for (int i = 0; i < 3; i++)
			{
				// The array only creates the 3 row slots; each img_char row must be assigned with
				// at least IMG_CHAR_LENGTH textures before this runs.
				for (int j = 0; j < IMG_CHAR_LENGTH; j++)
					img_char [i][j].SetRect (img_char [i][j].width_source * scale_height, img_char [i][j].height_source * scale_height);
			}

			for (int i = 0; i < 3; i++)
				img_popup_angle [i].SetRect (img_popup_angle [i].width_source * scale_height, img_popup_angle [i].height_source * scale_height);
			img_popup_arrow.SetRect (img_popup_arrow.width_source * scale_height, img_popup_arrow.height_source * scale_height);

			img_text_settings.SetRect (img_text_settings.width_source * scale_height, img_text_settings.height_source * scale_height);
			img_text_songs.SetRect (img_text_songs.width_source * scale_height, img_text_songs.height_source * scale_height);
			img_text_save_as.SetRect (img_text_save_as.width_source * scale_height, img_text_save_as.height_source * scale_height);
			img_song_right.SetRect (img_song_right.width_source * scale_height, img_song_right.height_source * scale_height);
			img_tab1.SetRect (img_tab1.width_source * scale_height, img_tab1.height_source * scale_height);
			img_tab1s.SetRect (img_tab1s.width_source * scale_height, img_tab1s.height_source * scale_height);
			img_tab2.SetRect (img_tab2.width_source * scale_height, img_tab2.height_source * scale_height);
			img_tab2s.SetRect (img_tab2s.width_source * scale_height, img_tab2s.height_source * scale_height);
			img_icon_rec.SetRect (img_icon_rec.width_source * scale_height, img_icon_rec.height_source * scale_height);
			img_icon_heart.SetRect (img_icon_heart.width_source * scale_height, img_icon_heart.height_source * scale_height);
			img_search_bar.SetRect (img_search_bar.width_source * scale_height, img_search_bar.height_source * scale_height);
			img_text_capo.SetRect (img_text_capo.width_source * scale_height, img_text_capo.height_source * scale_height);
			img_text_tempo.SetRect (img_text_tempo.width_source * scale_height, img_text_tempo.height_source * scale_height);
			img_text_metronome.SetRect (img_text_metronome.width_source * scale_height, img_text_metronome.height_source * scale_height);
			img_text_edit_chords_patterns.SetRect (img_text_edit_chords_patterns.width_source * scale_height, img_text_edit_chords_patterns.height_source * scale_height);
			img_button_470x80.SetRect (img_button_470x80.width_source * scale_height, img_button_470x80.height_source * scale_height);
			img_button_facebook.SetRect (img_button_facebook.width_source * scale_height, img_button_facebook.height_source * scale_height);
			img_button_rate_review.SetRect (img_button_rate_review.width_source * scale_height, img_button_rate_review.height_source * scale_height);
			img_button_more_apps.SetRect (img_button_more_apps.width_source * scale_height, img_button_more_apps.height_source * scale_height);
			img_button_minus.SetRect (img_button_minus.width_source * scale_height, img_button_minus.height_source * scale_height);
			img_button_plus.SetRect (img_button_plus.width_source * scale_height, img_button_plus.height_source * scale_height);
			img_button_up.SetRect (img_button_up.width_source * scale_height, img_button_up.height_source * scale_height);
			img_button_o_back.SetRect (img_button_o_back.width_source * scale_height, img_button_o_back.height_source * scale_height);
			img_button_off.SetRect (img_button_off.width_source * scale_height, img_button_off.height_source * scale_height);
			img_button_on.SetRect (img_button_on.width_source * scale_height, img_button_on.height_source * scale_height);
			img_note.SetRect (img_note.width_source * scale_height, img_note.height_source * scale_height);
			img_chord_grid.SetRect (img_chord_grid.width_source * scale_height, img_chord_grid.height_source * scale_height);
			img_chord_o.SetRect (img_chord_o.width_source * scale_height, img_chord_o.height_source * scale_height);
			img_chord_x.SetRect (img_chord_x.width_source * scale_height, img_chord_x.height_source * scale_height);
			img_chord_play.SetRect (img_chord_play.width_source * scale_height, img_chord_play.height_source * scale_height);
			img_chord_stop.SetRect (img_chord_stop.width_source * scale_height, img_chord_stop.height_source * scale_height);
			// The top bar buttons and icons follow scale_width instead, so they grow with the
			// screen width rather than its height.
			img_button_setting.SetRect (img_button_setting.width_source * scale_width, img_button_setting.height_source * scale_width);
			img_button_top_back.SetRect (img_button_top_back.width_source * scale_width, img_button_top_back.height_source * scale_width);
			img_button_bar_back.SetRect (img_button_bar_back.width_source * scale_width, img_button_bar_back.height_source * scale_width);
			img_icon_play.SetRect (img_icon_play.width_source * scale_width, img_icon_play.height_source * scale_width);
			img_icon_stop.SetRect (img_icon_stop.width_source * scale_width, img_icon_stop.height_source * scale_width);
			img_icon_pause.SetRect (img_icon_pause.width_source * scale_width, img_icon_pause.height_source * scale_width);
			img_icon_list.SetRect (img_icon_list.width_source * scale_width, img_icon_list.height_source * scale_width);
			img_icon_3dot.SetRect (img_icon_3dot.width_source * scale_width, img_icon_3dot.height_source * scale_width);
			img_icon_disk.SetRect (img_icon_disk.width_source * scale_width, img_icon_disk.height_source * scale_width);
			img_icon_down.SetRect (img_icon_down.width_source * scale_width, img_icon_down.height_source * scale_width);
			img_icon_game.SetRect (img_icon_game.width_source * scale_width, img_icon_game.height_source * scale_width);

			for (int i = 0; i < 5; i++)
			{
				img_guitar_icon [i].SetRect (img_guitar_icon [i].width_source * scale_height, img_guitar_icon [i].height_source * scale_height);
				img_guitar_text [i].SetRect (img_guitar_text [i].width_source * scale_height, img_guitar_text [i].height_source * scale_height);
				// The body is stretched on each axis separately so it fills the screen, unlike the
				// images around it.
				img_guitar_body [i].SetRect (img_guitar_body [i].width_source * scale_width, img_guitar_body [i].height_source * scale_height);
			}
			img_guitar_hole.SetRect (img_guitar_hole.width_source * scale_height, img_guitar_hole.height_source * scale_height);
			// The neck images stretch the same way as the body, width by scale_width and height by
			// scale_height.
			for (int i = 0; i < 3; i++)
				img_guitar_neck [i].SetRect (img_guitar_neck [i].width_source * scale_width, img_guitar_neck [i].height_source * scale_height);
			img_guitar_nut.SetRect (img_guitar_nut.width_source * scale_height, img_guitar_nut.height_source * scale_height);
			img_guitar_fret.SetRect (img_guitar_fret.width_source * scale_height, img_guitar_fret.height_source * scale_height);

			img_guitar_fret_o.SetRect (img_guitar_fret_o.width_source * scale_height, img_guitar_fret_o.height_source * scale_height);
			img_guitar_note_o.SetRect (img_guitar_note_o.width_source * scale_height, img_guitar_note_o.height_source * scale_height);

			for (int i = 0; i < 2; i++)
			{
				img_button_chord_note [i].SetRect (img_button_chord_note [i].width_source * scale_height, img_button_chord_note [i].height_source * scale_height);
				img_button_speaker [i].SetRect (img_button_speaker [i].width_source * scale_height, img_button_speaker [i].height_source * scale_height);
			}
			img_fret_right.SetRect (img_fret_right.width_source * scale_height, img_fret_right.height_source * scale_height);
			// Both img_guitar_string rows must be assigned with at least 6 textures each, since
			// the declaration only creates the two row slots.
			for (int i = 0; i < 6; i++)
			{
				for (int j = 0; j < 2; j++)
					img_guitar_string [j][i].SetRect (img_guitar_string [j][i].width_source * scale_height, img_guitar_string [j][i].height_source * scale_height);
				img_guitar_string_shadow [i].SetRect (img_guitar_string_shadow [i].width_source * scale_height, img_guitar_string_shadow [i].height_source * scale_height);
			}

			for (int i = 0; i < 4; i++)
				img_chord_back [i].SetRect (img_chord_back [i].width_source * scale_height, img_chord_back [i].height_source * scale_height);
			for (int i = 0; i < 11; i++)
				img_pick_back [i].SetRect (img_pick_back [i].width_source * scale_height, img_pick_back [i].height_source * scale_height);

			for (int i = 0; i < IMG_TIME_SIGNATURE_LENGTH; i++)
				img_time_signature [i].SetRect (img_time_signature [i].width_source * scale_height, img_time_signature [i].height_source * scale_height);

			for (int i = 0; i < 10; i++)
				img_number [i].SetRect (img_number [i].width_source * scale_height, img_number [i].height_source * scale_height);

			for (int i = 0; i < 4; i++)
				img_number1_4 [i].SetRect (img_number1_4 [i].width_source * scale_height, img_number1_4 [i].height_source * scale_height);

			img_star_small_g.SetRect (img_star_small_g.width_source * scale_height, img_star_small_g.height_source * scale_height);
			img_star_small_y.SetRect (img_star_small_y.width_source * scale_height, img_star_small_y.height_source * scale_height);
			img_star_big_g.SetRect (img_star_big_g.width_source * scale_height, img_star_big_g.height_source * scale_height);
			img_star_big_y.SetRect (img_star_big_y.width_source * scale_height, img_star_big_y.height_source * scale_height);
			img_star_big_g2.SetRect (img_star_big_g2.width_source * scale_height, img_star_big_g2.height_source * scale_height);
			img_star_big_y2.SetRect (img_star_big_y2.width_source * scale_height, img_star_big_y2.height_source * scale_height);

			for (int i = 0; i < 4; i++)
				img_game_note_message [i].SetRect (img_game_note_message [i].width_source * scale_width, img_game_note_message [i].height_source * scale_width);
			img_game_back.SetRect (img_game_back.width_source * scale_height, img_game_back.height_source * scale_height);
			img_line_h1.SetRect (img_line_h1.width_source * scale_height, img_line_h1.height_source * scale_height);
			img_text_start.SetRect (img_text_start.width_source * scale_height, img_text_start.height_source * scale_height);
			img_text_continue.SetRect (img_text_continue.width_source * scale_height, img_text_continue.height_source * scale_height);
			for (int i = 0; i < 4; i++)
			{
				img_tiles [i].SetRect (img_tiles [i].width_source * scale_height, img_tiles [i].height_source * scale_height);
				img_circle_60 [i].SetRect (img_circle_60 [i].width_source * scale_height, img_circle_60 [i].height_source * scale_height);
			}

			// These textures are only declared, so each must be assigned before the first surface
			// change. They follow scale_width, so the keyboard spans the same share of the screen
			// width on every device.
			img_vk_button84x44.SetRect (img_vk_button84x44.width_source * scale_width, img_vk_button84x44.height_source * scale_width);
			img_vk_button84x44s.SetRect (img_vk_button84x44s.width_source * scale_width, img_vk_button84x44s.height_source * scale_width);
			img_vk_button84x56.SetRect (img_vk_button84x56.width_source * scale_width, img_vk_button84x56.height_source * scale_width);
			img_vk_button84x56s.SetRect (img_vk_button84x56s.width_source * scale_width, img_vk_button84x56s.height_source * scale_width);
			img_vk_button484x56.SetRect (img_vk_button484x56.width_source * scale_width, img_vk_button484x56.height_source * scale_width);
			img_vk_button484x56s.SetRect (img_vk_button484x56s.width_source * scale_width, img_vk_button484x56s.height_source * scale_width);
			img_vk_button118x56.SetRect (img_vk_button118x56.width_source * scale_width, img_vk_button118x56.height_source * scale_width);
			img_vk_button118x56s.SetRect (img_vk_button118x56s.width_source * scale_width, img_vk_button118x56s.height_source * scale_width);
			img_vk_button134x56.SetRect (img_vk_button134x56.width_source * scale_width, img_vk_button134x56.height_source * scale_width);
			img_vk_button134x56s.SetRect (img_vk_button134x56s.width_source * scale_width, img_vk_button134x56s.height_source * scale_width);

			// img_vk_shift needs at least 3 textures.
			for (int i = 0; i < 3; i++)
				img_vk_shift [i].SetRect (img_vk_shift [i].width_source * scale_width, img_vk_shift [i].height_source * scale_width);
			img_vk_back.SetRect (img_vk_back.width_source * scale_width, img_vk_back.height_source * scale_width);
			img_vk_enter.SetRect (img_vk_enter.width_source * scale_width, img_vk_enter.height_source * scale_width);
			// The keyboard starts at the bottom edge. virtual_keyboard_y0 lies 320 width-scaled
			// units above it, e.g. 400 at 1280x720.
			virtual_keyboard_y = screen_height;
			virtual_keyboard_y0 = screen_height - 320 * scale_width;
		}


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
                        case INSTRUMENT_NYLON_CHORD:
                        case INSTRUMENT_NYLON:
                            DrawImage(gl, img_guitar_body[0], 0, 0);
                            DrawImage(gl, img_guitar_body[0], 0, screen_height - img_guitar_body[0].height);
                            DrawImageCenter(gl, img_guitar_hole, guitar_hole.x, guitar_hole.y);
                            DrawImageCenter(gl, img_guitar_neck[0], screen_width / 2, 412 * scale_height);
                            break;
                        case INSTRUMENT_STEEL_CHORD:
                        case INSTRUMENT_STEEL:
                            DrawImage(gl, img_guitar_body[1], 0, 0, 180);
                            DrawImage(gl, img_guitar_body[1], 0, screen_height - img_guitar_body[1].height, 180);
                            DrawImageCenter(gl, img_guitar_hole, guitar_hole.x, guitar_hole.y);
                            DrawImageCenter(gl, img_guitar_neck[0], screen_width / 2, 412 * scale_height, 180);
                            break;
                        case INSTRUMENT_OVERDRIVE_CHORD:
                        case INSTRUMENT_OVERDRIVE:
                            DrawImage(gl, img_guitar_body[2], 0, 0);
                            DrawImage(gl, img_guitar_body[2], 0, screen_height - img_guitar_body[2].height);
                            DrawImageCenter(gl, img_guitar_neck[1], screen_width / 2, 412 * scale_height);
                            break;
                        case INSTRUMENT_DISTORTION_CHORD:
                        case INSTRUMENT_DISTORTION:
                            DrawImage(gl, img_guitar_body[3], 0, 0);
                            DrawImage(gl, img_guitar_body[3], 0, screen_height - img_guitar_body[3].height);
                            DrawImageCenter(gl, img_guitar_neck[1], screen_width / 2, 412 * scale_height, 180);
                            break;
                        case INSTRUMENT_CLEAN_CHORD:
                        case INSTRUMENT_CLEAN:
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
                    if (top_status == TOP_STATUS_DISK) {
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
