package com.bravodor.myguitarphone;

import android.opengl.GLSurfaceView;
import javax.microedition.khronos.opengles.GL10;

public class MainStage extends GLSurfaceView
{

    static int IMG_NUMBER_WIDTH[];

    static int IMG_CHAR_WIDTH[];
    Texture img_char[][] = new Texture[3][];
    Texture img_number[] = new Texture[10];

    static final int SONG_LENGTH;
    static final int SONG_RECORDING_LENGTH;
    static final int SONG_ALL_LENGTH;
    static final int SONG_MIDI;
    static final int SONG_EDIT;

    float recording_time;
    int recoreding_time_source;

    int tempo = 100;
    float note_ms = 15000f/tempo;

    int popup = 0;

    int song_edit[] = new int[2000];
    int song_edit_length = 0;
    String song_edit_name = "";
    String song_midi_name = "";
    int song_midi_tempo = 100;

    boolean is_recording = false;
    int song_recording_select = 0;
    int song_recording[][];
    String song_recording_lyric[][];
    int song_recording_lyric_length[];
    int song_recording_tempo[];
    int song_order[];
    String song_name_abc_en[];
    int song_abc[];
    int song_favorite[];
    int song_abc_length;
    int song_favorite_length;
    boolean song_is_favorite[];
    int song_page_abc;
    String song_name_recording_rename[];

    String search_song_text;
    boolean metronome;
    String virtual_keyboard_text;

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

    static String save_yellow_star[];
    static String save_yellow_star_recording[];
    int song_star[];
    int song_star_yellow[][];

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
     * topcenterbottom picks the horizontal anchor: 0 left, 1 centre, 2 right. Unsupported
     * characters are skipped.
     */
    float DrawString(GL10 gl, String s, float x, float y, int topcenterbottom, int page, float scale, float scale2, float width_draw)
    {
        float width = 0;
        // Measuring only happens when alignment, scale2 or a width limit needs it. Otherwise width
        // stays 0, and 0 is returned.
        if (topcenterbottom != 0 || scale2 != 1.0f || width_draw != 0)
        {
            for (int i = 0; i < s.length(); i++)
            {
                // Glyph index: digits 0-9, A-Z 10-35, a-z 36-61, punctuation 62-73. This table
                // must match the drawing loop below.
                int c = (int)s.charAt(i);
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
        switch (topcenterbottom)
        {
            case 1: x = x-width*factor2/2; break;
            case 2: x = x-width*factor2; break;
        }
        for (int i = 0; i < s.length(); i++)
        {
            int c = (int)s.charAt(i);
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
            int c = (int)s.charAt(i);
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
            int c = (int)s.charAt(i);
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


}
