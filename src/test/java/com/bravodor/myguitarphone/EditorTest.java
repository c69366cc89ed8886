package com.bravodor.myguitarphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {
    /** Edit recording 1 (add a bar, a note, a lyric, tempo and time signature, zoom, pan, play) and save it. */
    @Test
    public void editorChangesAreSavedToTheRecording() throws Exception {
        Phone phone = SongListTest.openList();
        MainStage stage = phone.stage;
        phone.tap(290, 518);
        phone.hold(500, 108, 1200);
        phone.tap(600, 160);
        phone.frames(700);
        assertEquals(MainStage.STATUS_EDIT, stage.status);

        phone.tap(330, 300);
        // Adding a bar writes 16 as the second-last entry.
        assertEquals(16, stage.song_edit[stage.song_edit_length - 2]);

        // Step 2 of the first cell, clear of the play cursor at step 0.
        phone.hold(195, 260, 1200);
        assertTrue(stage.popup_select_edit.show);
        phone.tap(300, 200);
        assertTrue(stage.popup_edit_note.show);
        phone.tap(535, 410);
        phone.tap(535, 410);
        phone.tap(1000, 600);
        // The twice-tapped note lands as 126 in the entry after step 2, and the bar pair 16, 3 is
        // unchanged.
        assertEquals("[2, 126, 16, 3]", Arrays.toString(Arrays.copyOf(stage.song_edit, stage.song_edit_length)));

        phone.tap(80, 97);
        assertTrue(stage.popup_edit_time_signature_tempo.show);
        phone.tap(471, 262);
        assertEquals(140, stage.tempo);
        phone.tap(100, 320);
        phone.tap(1000, 600);
        // The time-signature change replaces only the trailing pair, 16, 3 becoming 12, 4; the
        // note entries stay.
        assertEquals("[2, 126, 12, 4]", Arrays.toString(Arrays.copyOf(stage.song_edit, stage.song_edit_length)));

        phone.hold(215, 300, 1200);
        phone.tap(340, 300);
        phone.frames(400);
        assertTrue(stage.popup_virtual_keyboard);
        phone.tap(740, 554);
        phone.tap(890, 490);
        phone.tap(1000, 300);
        assertEquals("hi", stage.song_edit_lyric[0].lyric);

        phone.down(0, 500, 600);
        phone.down(1, 700, 600);
        phone.move(1, 900, 600);
        phone.up(1, 900, 600);
        phone.up(0, 500, 600);
        // The fingers start 200 px apart (500 and 700) and end 400 px apart (500 and 900), so zoom
        // doubles to 2.
        assertEquals(2, stage.edit_view_zoom, 0.01);
        float view_x = stage.edit_view_x;
        phone.drag(900, 600, 700, 600, 100);
        // A 200 px leftward drag at zoom 2 moves edit_view_x by 100, half the screen distance.
        assertEquals(view_x + 100, stage.edit_view_x, 1);

        phone.tap(604, 35);
        assertEquals(MainStage.STATUS_EDIT_PLAYING, stage.status);
        phone.frames(300);
        assertTrue(stage.guitar_string[1][5].vibrating > 1);
        phone.tap(604, 35);

        phone.tap(1200, 35);
        phone.tap(1100, 333);
        phone.frames(700);
        // Leaving with unsaved edits raises the ask-exit popup; the tap below dismisses it so the
        // save can follow.
        assertEquals(MainStage.POPUP_ASK_EXIT_WITHOUT_SAVING, stage.popup);
        phone.tap(780, 176);
        phone.frames(700);
        phone.tap(1200, 35);
        phone.tap(1100, 205);
        // The saved recording has an entry that song_edit lacks (3, 10000) before the bar pair;
        // the tempo is saved separately.
        assertEquals("[2, 126, 3, 10000, 12, 4]", Arrays.toString(stage.song_recording[0]));
        assertEquals(140, stage.song_recording_tempo[0]);
        phone.tap(1200, 35);
        phone.tap(1100, 333);
        assertEquals(MainStage.STATUS_NORMAL, stage.status);
        phone.controller.pause().stop().destroy();

        phone = Phone.start();
        // After the activity is destroyed, a fresh start reads back the same array and lyric.
        assertEquals("[2, 126, 3, 10000, 12, 4]", Arrays.toString(phone.stage.song_recording[0]));
        assertEquals("hi", phone.stage.song_recording_lyric[0][0]);
    }
}
