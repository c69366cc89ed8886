/*
 * Opens the song list popup from the top bar. It walks the tabs, pages and on-screen keyboard
 * search, plays a found song and checks its chord and sound. It then works the play, stop and
 * scrub buttons and the per-part mute. RecordingTest and MidiImportTest start from openList too.
 */
package com.bravodor.myguitarphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SongListTest {
    static Phone openList() throws Exception {
        Phone phone = Phone.start();
        phone.tap(1180, 45);
        phone.tap(1111, 35);
        phone.frames(700);
        assertEquals(MainStage.POPUP_SONG_LIST, phone.stage.popup);
        return phone;
    }

    /** Tabs, pages, search with the on-screen keyboard, and a tapped song plays in time. */
    @Test
    public void songListFindsAndPlaysASong() throws Exception {
        Phone phone = openList();
        MainStage stage = phone.stage;
        phone.tap(890, 518);
        assertEquals(MainStage.SONG_LIST_TAB_KIDS, stage.song_list_tab);
        phone.tap(290, 518);
        phone.tap(1105, 250);
        assertEquals(1, stage.song_page_recording);
        phone.tap(175, 250);
        phone.tap(175, 250);
        assertEquals(1, stage.song_page_recording);

        phone.tap(960, 36);
        phone.frames(500);
        assertTrue(stage.popup_virtual_keyboard);
        phone.tap(990, 490);
        phone.tap(440, 554);
        phone.tap(390, 490);
        // Three key taps typed o, d and e, and ode matches one song.
        assertEquals("ode", stage.search_song_text);
        assertEquals(1, stage.song_abc_length);
        // A key held until its timer reaches 3000 ms exactly is let go, and its release types nothing.
        phone.down(0, 990, 490);
        // Writing the timer straight to 3000 spares three seconds of real frames.
        stage.virtual_keyboard_key_select_time_out = 3000;
        phone.frames(100);
        assertEquals(-1, stage.virtual_keyboard_key_select);
        phone.up(0, 990, 490);
        assertEquals("ode", stage.search_song_text);
        phone.tap(1150, 300);
        assertFalse(stage.popup_virtual_keyboard);

        phone.tap(500, 108);
        assertEquals(MainStage.STATUS_PLAYING, stage.status);
        assertEquals(5, stage.song_select);
        // Phone.notice records each toast, so the tempo the song set can be read here.
        assertTrue(phone.noticed.contains("toast: Tempo 110"));
        long mark = Speaker.mark();
        // At tempo 110 a step is 15000 / 110 ≈ 136.4 ms, so 1500 ms covers about 11 steps.
        phone.frames(1500);
        // Ode to Joy opens on E4 E4 F4 G4, a quarter (4 steps of 136 ms) apart; C turns to G
        // after half a bar.
        assertTrue(stage.song_time_index >= 6);
        // 712 is G, by the default bar Am Dm G C (80, 400, 712, 264) that StartTest checks.
        assertEquals(712, stage.chord_show[stage.chord_show_select]);
        assertTrue(stage.pick_show_select != -1);
        // An RMS above 0.01 of full scale shows that sound reached the speaker file.
        assertTrue(Speaker.rms(Speaker.since(mark)) > 0.01);
    }

    /** Top bar play/pause, stop, scrub, and the speaker buttons mute a part. */
    @Test
    public void playbackControls() throws Exception {
        Phone phone = openList();
        MainStage stage = phone.stage;
        phone.tap(500, 180);
        phone.frames(800);
        assertEquals(MainStage.STATUS_PLAYING, stage.status);
        phone.tap(604, 35);
        assertEquals(MainStage.STATUS_NORMAL, stage.status);
        float paused = stage.song_time;
        phone.frames(300);
        // A tolerance of zero: while paused, song_time must not move at all.
        assertEquals(paused, stage.song_time, 0);
        phone.tap(604, 35);
        assertEquals(MainStage.STATUS_PLAYING, stage.status);
        phone.tap(668, 35);
        assertEquals(0, stage.song_time, 50);
        phone.tap(900, 35);
        assertTrue(stage.song_time > 1000);

        phone.tap(1064, 680);
        // With instrument 0 selected, the speaker button mutes part 0. Tapping (1180, 680)
        // switches to instrument 1, as PlayingTest shows, and the same button then mutes part 1.
        assertEquals(1, stage.speaker[0]);
        phone.tap(1180, 680);
        phone.tap(1064, 680);
        assertEquals(1, stage.speaker[1]);
        float[] before = new float[6];
        // Vibration is sampled before playback resumes, so a string struck by the muted part would
        // rise above it.
        for (int string = 0; string < 6; string++) before[string] = stage.guitar_string[1][string].vibrating;
        phone.tap(604, 35);
        phone.frames(1000);
        // The muted note part strikes no string: each only settles.
        for (int string = 0; string < 6; string++) assertTrue(stage.guitar_string[1][string].vibrating <= before[string]);
        phone.tap(1180, 45);
        assertEquals(MainStage.TOP_STATUS_NORMAL, stage.top_status);
    }
}
