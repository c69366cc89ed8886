/*
 * Drives the app through the Phone touch harness and checks MainStage's string state and Speaker's
 * recorded output. A tap selects a chord; a held press on a string, then frames, makes it vibrate;
 * Speaker.mark and since isolate the sound made after the mark. The strum and jitter steps rely on
 * vibrating resting at exactly 1 and jumping to 5 when a string is struck.
 */
package com.bravodor.myguitarphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChordModeTest {
    /** Select Dm, tap its top string: F4 sounds and the string vibrates; a strum sounds them all. */
    @Test
    public void tapAndStrumSoundTheSelectedChord() throws Exception {
        Phone phone = Phone.start();
        phone.tap(199, 300);
        assertEquals(1, phone.stage.chord_show_select);
        long mark = Speaker.mark();
        phone.down(0, 720, 252);
        phone.frames(400);
        assertTrue(phone.stage.guitar_string[0][5].vibrating > 1);
        phone.up(0, 720, 252);
        // 349.2 Hz is F4 in equal temperament; the tolerance is 12 Hz.
        assertEquals(349.2, Speaker.pitch(Speaker.since(mark)), 12);

        phone.drag(720, 230, 720, 600, 300);
        for (int string = 2; string < 6; string++) assertTrue(phone.stage.guitar_string[0][string].vibrating > 1);
        // The open Dm shape mutes the two low strings.
        assertEquals(1, phone.stage.guitar_string[0][0].vibrating, 0);
        assertEquals(1, phone.stage.guitar_string[0][1].vibrating, 0);

        // A finger that jitters across the B string sounds it once, not on every crossing.
        phone.down(0, 720, 270);
        phone.move(0, 720, 300);
        phone.move(0, 720, 330);
        // The first crossing sets vibrating to exactly 5; the second crossing in the same touch
        // does not strike it again.
        assertEquals(5, phone.stage.guitar_string[0][4].vibrating, 0);
        phone.frames(300);
        float settling = phone.stage.guitar_string[0][4].vibrating;
        phone.move(0, 720, 300);
        phone.move(0, 720, 330);
        // After 300 frames, crossing back and forth leaves the decaying value exactly where it
        // was.
        assertEquals(settling, phone.stage.guitar_string[0][4].vibrating, 0);
        phone.up(0, 720, 330);
    }
}
