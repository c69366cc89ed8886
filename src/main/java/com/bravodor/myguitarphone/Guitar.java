/*
 * Holds the static tables that describe the guitar and its built-in songs, plus small number
 * helpers. The static block fills NOTE_NAME, the note-to-string and note-to-fret maps, and CHORD.
 * CHORD is built by shifting E-shape and A-shape barre templates to each root's fret, behind an
 * open shape where one exists. Everything is filled once at class load and only read afterwards,
 * so callers may index the arrays from any thread without setup.
 */
package com.bravodor.myguitarphone;

/**
 * The guitar's tables: built-in songs, chords, strum patterns and notes, with the small number
 * helpers that MainStage's layout and animations use.
 */
public class Guitar {
    /**
     * Name and description of each built-in song; line i of assets/s.txt holds song i.
     */
    static final String[] SONG_NAME = {
            "Twinkle Twinkle Little Star", "Nursery rhyme",
            "Mary Had a Little Lamb", "Nursery rhyme",
            "Frere Jacques", "Folk round",
            "London Bridge", "Nursery rhyme",
            "Row Row Row Your Boat", "Nursery rhyme",
            "Ode to Joy", "Beethoven",
            "Jingle Bells", "J. Pierpont",
            "Amazing Grace", "Folk hymn"
    };

    /**
     * One tempo per song of SONG_NAME, in the same order: 16 name/description strings make 8
     * songs, so SONG_TEMPO[i] belongs to SONG_NAME[2 * i].
     */
    static final int[] SONG_TEMPO = {100, 110, 110, 110, 100, 110, 120, 80};

    /**
     * 1-based numbers of the kids' songs in SONG_NAME.
     */
    static final int[] SONG_KIDS = {1, 2, 3, 4, 5};

    /**
     * Name and description of each recording slot; the name is also the key its take is saved
     * under.
     */
    static final String[] SONG_NAME_RECORDING = {
            "Recording 1", "Your song", "Recording 2", "Your song", "Recording 3", "Your song",
            "Recording 4", "Your song", "Recording 5", "Your song", "Recording 6", "Your song",
            "Recording 7", "Your song", "Recording 8", "Your song", "Recording 9", "Your song",
            "Recording 10", "Your song"
    };

    /**
     * Sixteenth steps in one bar of 2/2, 2/4, 3/4, 4/4, 6/8 and 12/8.
     */
    static final int[] TIME_SIGNATURE_TO_BAR_LENGTH = {16, 8, 12, 16, 12, 24};

    /**
     * MIDI note of each open string, string 0 the low E.
     */
    static final int[] STRING_TO_NOTE = {40, 45, 50, 55, 59, 64};

    /**
     * String and fret that play MIDI note 40 + i: the highest string whose open note is not above
     * it.
     */
    static final int[] NOTE_TO_STRING = new int[49];
    /**
     * NOTE_TO_STRING and NOTE_TO_FRET cover MIDI 40..88, 49 notes. For example, note 60 is i = 20:
     * string 5 (64) is above it, string 4 (59) is not, so it is string 4 at fret 1.
     */
    static final int[] NOTE_TO_FRET = new int[49];

    /**
     * Covers MIDI notes 0..88, so NOTE_NAME[60] is "C4" and NOTE_NAME[0] is "C-1".
     */
    static final String[] NOTE_NAME = new String[89];

    /**
     * Voicings of each chord code element1*64 + element2*8 + element3, each 12 ints: a (play 1 or
     * mute 0, fret) pair per string. Every root has Maj, Min, 7, m7 and Maj7, as an E-shape
     * (root on string 0) and an A-shape (root on string 1), behind an open shape where the usual
     * one is neither.
     */
    static final int[][][] CHORD = new int[13 * 64][][];

    /**
     * Strum patterns by time signature (2/2, 2/4, 3/4, 4/4, 6/8, 12/8, then intro and ending), as
     * (step, value) pairs closed by (pattern length, steps per beat). Values: 1..6 a string at full
     * volume, 11..46 softer, 123/213/321 a bass and 456/546/654 a treble string of the chord,
     * 91..96 a muted string.
     */
    static final int[][][] PATTERN = {
        // 2/2
        {
            {0, 123, 4, 4, 4, 5, 4, 6, 8, 213, 12, 4, 12, 5, 12, 6, 16, 8}
        },
        // 2/4
        {
            {0, 1, 0, 2, 0, 3, 0, 4, 0, 5, 0, 6, 4, 1, 4, 2, 4, 3, 4, 4, 4, 5, 4, 6, 8, 4},
            {0, 123, 4, 4, 4, 5, 4, 6, 8, 4},
            {0, 123, 2, 4, 4, 5, 6, 6, 8, 4},
            {0, 1, 0, 2, 0, 3, 0, 4, 0, 5, 0, 6, 4, 1, 4, 2, 4, 3, 4, 4, 4, 5, 4, 6, 6, 16, 6, 15, 6, 14, 6, 13, 8, 4},
            {0, 123, 4, 1, 4, 2, 4, 3, 4, 4, 4, 5, 4, 6, 6, 16, 6, 15, 6, 14, 6, 13, 8, 4},
            {0, 123, 2, 456, 4, 213, 6, 456, 8, 4},
            {0, 1, 0, 2, 0, 3, 0, 4, 0, 5, 0, 6, 2, 16, 2, 15, 2, 14, 2, 13, 4, 91, 4, 92, 4, 93, 4, 94, 4, 95, 4, 96, 6, 16, 6, 15, 6, 14, 6, 13, 8, 4}
        },
        // 3/4
        {
            {0, 123, 4, 4, 4, 5, 4, 6, 8, 4, 8, 5, 8, 6, 12, 4}
        },
        // 4/4
        {
            {0, 1, 0, 2, 0, 3, 0, 4, 0, 5, 0, 6, 4, 1, 4, 2, 4, 3, 4, 4, 4, 5, 4, 6, 8, 1, 8, 2, 8, 3, 8, 4, 8, 5, 8, 6, 12, 1, 12, 2, 12, 3, 12, 4, 12, 5, 12, 6, 16, 4},
            {0, 123, 4, 4, 4, 5, 4, 6, 8, 213, 12, 4, 12, 5, 12, 6, 16, 4},
            {0, 123, 2, 4, 4, 5, 6, 6, 8, 213, 10, 4, 12, 5, 14, 6, 16, 4},
            {0, 1, 0, 2, 0, 3, 0, 4, 0, 5, 0, 6, 4, 1, 4, 2, 4, 3, 4, 4, 4, 5, 4, 6, 6, 16, 6, 15, 6, 14, 6, 13, 10, 16, 10, 15, 10, 14, 10, 13, 12, 1, 12, 2, 12, 3, 12, 4, 12, 5, 12, 6, 14, 16, 14, 15, 14, 14, 14, 13, 16, 4},
            {0, 123, 4, 1, 4, 2, 4, 3, 4, 4, 4, 5, 4, 6, 6, 16, 6, 15, 6, 14, 6, 13, 8, 213, 12, 1, 12, 2, 12, 3, 12, 4, 12, 5, 12, 6, 14, 16, 14, 15, 14, 14, 14, 13, 16, 4},
            {0, 1, 0, 2, 0, 3, 0, 4, 0, 5, 0, 6, 4, 91, 4, 92, 4, 93, 4, 94, 4, 95, 4, 96, 8, 1, 8, 2, 8, 3, 8, 4, 8, 5, 8, 6, 12, 91, 12, 92, 12, 93, 12, 94, 12, 95, 12, 96, 16, 4},
            {0, 123, 2, 456, 4, 546, 6, 654, 8, 213, 10, 456, 12, 546, 14, 654, 16, 4},
            {0, 123, 2, 5, 4, 321, 6, 4, 8, 123, 10, 5, 12, 321, 14, 4, 16, 4},
            {0, 1, 0, 2, 0, 3, 0, 4, 0, 5, 0, 6, 2, 16, 2, 15, 2, 14, 2, 13, 4, 1, 4, 2, 4, 3, 4, 4, 4, 5, 4, 6, 6, 16, 6, 15, 6, 14, 6, 13, 8, 1, 8, 2, 8, 3, 8, 4, 8, 5, 8, 6, 10, 16, 10, 15, 10, 14, 10, 13, 12, 1, 12, 2, 12, 3, 12, 4, 12, 5, 12, 6, 14, 16, 14, 15, 14, 14, 14, 13, 16, 4},
            {0, 1, 0, 2, 0, 3, 0, 4, 0, 5, 0, 6, 8, 1, 8, 2, 8, 3, 8, 4, 8, 5, 8, 6, 16, 4},
            {0, 123, 4, 1, 4, 2, 4, 3, 4, 4, 4, 5, 4, 6, 8, 213, 10, 16, 10, 15, 10, 14, 10, 13, 12, 1, 12, 2, 12, 3, 12, 4, 12, 5, 12, 6, 14, 16, 14, 15, 14, 14, 14, 13, 16, 4}
        },
        // 6/8
        {
            {0, 123, 2, 4, 4, 5, 6, 213, 8, 4, 10, 5, 12, 6},
            {0, 1, 0, 2, 0, 3, 0, 4, 0, 5, 0, 6, 6, 1, 6, 2, 6, 3, 6, 4, 6, 5, 6, 6, 12, 6},
            {0, 123, 2, 456, 4, 546, 6, 213, 8, 456, 10, 546, 12, 6}
        },
        // 12/8
        {
            {0, 123, 2, 4, 4, 5, 6, 213, 8, 4, 10, 5, 12, 123, 14, 4, 16, 5, 18, 321, 20, 4, 22, 5, 24, 6}
        },
        // intro and ending
        {
            {0, 1, 0, 2, 0, 3, 0, 4, 0, 5, 0, 6, 16, 4}
        }

    };

    static {
        String[] names = {"C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B"};
        // Octave number is note / 12 - 1, which makes note 0 octave -1 and note 69 "A4".
        for (int note = 0; note < NOTE_NAME.length; note++)
            NOTE_NAME[note] = names[note % 12] + (note / 12 - 1);
        for (int i = 0; i < NOTE_TO_STRING.length; i++) {
            // The walk starts on the top string and steps down. String 0 is 40, and 40 + i is
            // never below it, so the loop always stops by string 0 and never reaches index -1.
            // Note 88 (i = 48) stays on string 5 at fret 24.
            int string = 5;
            while (STRING_TO_NOTE[string] > 40 + i) string--;
            NOTE_TO_STRING[i] = string;
            NOTE_TO_FRET[i] = 40 + i - STRING_TO_NOTE[string];
        }

        // Frets above the root fret for (element2, element3) = Maj, Min, 7, m7, Maj7; -1 mutes.
        int[][] types = {{1, 0}, {2, 0}, {1, 2}, {2, 2}, {1, 3}};
        // E-shape offsets have no -1, so all six strings sound; string 0 carries the root at
        // offset 0.
        int[][] e_shape = {{0, 2, 2, 1, 0, 0}, {0, 2, 2, 0, 0, 0}, {0, 2, 0, 1, 0, 0}, {0, 2, 0, 0, 0, 0}, {0, 2, 1, 1, 0, 0}};
        // A-shape voicings always mute string 0 and put the root on string 1 at offset 0.
        int[][] a_shape = {{-1, 0, 2, 2, 2, 0}, {-1, 0, 2, 2, 1, 0}, {-1, 0, 2, 0, 2, 0}, {-1, 0, 2, 0, 1, 0}, {-1, 0, 2, 1, 2, 0}};
        // Open shapes of C (element1 4), D (6), G (11) and B7 (3), by the same type order.
        int[][][] open = new int[13][][];
        // Open frets are absolute: roots[0] is 0 below, so no shift is added. A null entry means
        // that type has only its two barre voicings.
        open[4] = new int[][]{{-1, 3, 2, 0, 1, 0}, null, {-1, 3, 2, 3, 1, 0}, null, {-1, 3, 2, 0, 0, 0}};
        open[6] = new int[][]{{-1, -1, 0, 2, 3, 2}, {-1, -1, 0, 2, 3, 1}, {-1, -1, 0, 2, 1, 2}, {-1, -1, 0, 2, 1, 1}, {-1, -1, 0, 2, 2, 2}};
        open[11] = new int[][]{{3, 2, 0, 0, 0, 3}, null, {3, 2, 0, 0, 0, 1}, null, {3, 2, 0, 0, 0, 2}};
        open[3] = new int[][]{null, null, {-1, 2, 1, 2, 0, 2}, null, null};
        // Every code starts as an empty array, so a code never filled below (element1 0, or an
        // element2/element3 pair outside the five types) gives zero voicings instead of null.
        for (int code = 0; code < CHORD.length; code++) CHORD[code] = new int[0][];
        for (int element1 = 1; element1 <= 12; element1++) {
            // element1 1 is A (pitch class 9); the E-shape root lies on string 0, the A-shape on 1.
            int pitch = (element1 + 8) % 12;
            int e_fret = (pitch + 8) % 12, a_fret = (pitch + 3) % 12;
            for (int t = 0; t < types.length; t++) {
                // The two barre shapes go lowest first.
                boolean e_first = e_fret <= a_fret;
                // shapes[s] pairs with roots[s]: slot 0 is the open shape (shift 0), slot 1 is the
                // lower barre and slot 2 the higher.
                int[][] shapes = {open[element1] == null ? null : open[element1][t], e_first ? e_shape[t] : a_shape[t], e_first ? a_shape[t] : e_shape[t]};
                int[] roots = {0, Math.min(e_fret, a_fret), Math.max(e_fret, a_fret)};
                int[][] voicings = new int[3][];
                int count = 0;
                for (int s = 0; s < 3; s++) {
                    // A missing open shape is skipped without a gap, so count ends as 2 or 3.
                    if (shapes[s] == null) continue;
                    int[] voicing = new int[12];
                    for (int string = 0; string < 6; string++) {
                        // A muted string is stored as (0, 0); a played one as (1, offset + root
                        // fret). C Maj from the E-shape at fret 8 gives frets 8, 10, 10, 9, 8, 8.
                        voicing[string * 2] = shapes[s][string] < 0 ? 0 : 1;
                        voicing[string * 2 + 1] = shapes[s][string] < 0 ? 0 : shapes[s][string] + roots[s];
                    }
                    voicings[count++] = voicing;
                }
                // The copy trims the unused tail of voicings. C Maj is stored at 4*64 + 1*8 + 0 =
                // 264.
                CHORD[element1 * 64 + types[t][0] * 8 + types[t][1]] = java.util.Arrays.copyOf(voicings, count);
            }
        }
    }

    /**
     * Ceiling division for positive b: DivUp(17, 8) = 3, DivUp(16, 8) = 2, DivUp(0, 8) = 0.
     */
    static int DivUp(int a, int b) {
        return (a + b - 1) / b;
    }

    /**
     * The page before this one, from the first to the last; page 0 when there are no pages.
     */
    static int LeftValue(int page, int pages) {
        if (pages <= 0) return 0;
        return page > 0 ? page - 1 : pages - 1;
    }

    /**
     * The page after this one, wrapping from the last back to 0: page 2 of 3 gives 0. It returns 0
     * when there are no pages.
     */
    static int RightValue(int page, int pages) {
        if (pages <= 0) return 0;
        return page < pages - 1 ? page + 1 : 0;
    }

    /**
     * Moves value toward target by step, stopping on it.
     */
    static float GoToTarget(float value, float target, float step) {
        // Clamping to target means the value never overshoots. For example, 0.9 toward 1 by step
        // 0.25 returns 1, and a value already on target stays there.
        if (value < target) return Math.min(value + step, target);
        return Math.max(value - step, target);
    }
}
