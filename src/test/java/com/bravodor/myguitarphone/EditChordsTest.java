/*
 * Opens the chord and pattern editor from settings and checks MainStage fields after each tap. It
 * covers cycling voicings and chord types, a preview strum, adding and removing a chord slot, and
 * choosing a time signature and pattern for slot 0.
 */
package com.bravodor.myguitarphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EditChordsTest {
    /** The chord popup's voicing cycle, type wheel and preview; slots; the pattern popup. */
    @Test
    public void editChordsAndPatterns() throws Exception {
        Phone phone = SettingsTest.openSettings();
        MainStage stage = phone.stage;
        phone.tap(885, 290);
        phone.frames(700);
        assertTrue(stage.edit_chord_pattern);
        assertTrue(stage.popup_edit_chord.show);
        phone.tap(100, 330);
        // The voicing tap and then the type tap each change the code stored for slot 0.
        assertEquals(1080, stage.chord_show[0]);
        phone.tap(395, 300);
        assertEquals(72, stage.chord_show[0]);
        phone.tap(100, 450);
        assertEquals(12, stage.pick_show_select);
        phone.frames(300);
        // The preview sounds the chord: string 1 is vibrating after 300 frames.
        assertTrue(stage.guitar_string[0][1].vibrating > 1);

        phone.tap(690, 137);
        // One slot button takes the count to 7 and the other back to 6.
        assertEquals(7, stage.chord_show_length);
        phone.tap(690, 207);
        assertEquals(6, stage.chord_show_length);

        phone.tap(1180, 508);
        assertTrue(stage.popup_edit_pattern.show);
        phone.tap(520, 360);
        phone.tap(880, 440);
        assertEquals(3, stage.pick_show[0].time_signature);
        assertEquals(1, stage.pick_show[0].pattern);
    }
}
