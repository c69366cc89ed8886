/*
 * Drives the guitar by touch. In note mode a held fret is checked on the string state and on the
 * pitch written to the speaker file. The pick pads are checked for playing, queueing the next pad
 * and stopping.
 */
package com.bravodor.myguitarphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayingTest {
    /** Note mode, the fret arrow scrolls the neck, a tap between frets sounds that note. */
    @Test
    public void noteModeSoundsTheTappedFret() throws Exception {
        Phone phone = Phone.start();
        phone.tap(1180, 680);
        assertEquals(1, phone.stage.instrument_select);
        phone.tap(160, 680);
        assertEquals(1, phone.stage.fret_pos);
        // Marking the speaker file's current length keeps earlier audio out of the pitch estimate.
        long mark = Speaker.mark();
        // With the neck moved by one fret, x 200 lies between frets 2 and 3: string 5 plays F#4.
        phone.hold(200, 252, 400);
        assertTrue(phone.stage.guitar_string[1][5].vibrating > 1);
        // F#4 is about 370 Hz. The 12 Hz margin covers Speaker.pitch's whole-sample lags, which
        // near this period step by about 3 Hz (lag 119 gives 370.6, lag 120 gives 367.5).
        assertEquals(370.0, Speaker.pitch(Speaker.since(mark)), 12);
    }

    /** A pad strums its pattern with the selected chord, hands over to the queued pad, then stops. */
    @Test
    public void pickPadsPlayQueueAndStop() throws Exception {
        Phone phone = Phone.start();
        MainStage stage = phone.stage;
        phone.tap(980, 508);
        assertEquals(6, stage.pick_show_select);
        phone.frames(500);
        assertTrue(stage.guitar_string[0][1].vibrating > 1);
        phone.tap(1080, 572);
        assertEquals(3, stage.pick_show_select_next);
        // Pattern 4/4 #11 lasts 16 steps of 150 ms.
        phone.frames(2400);
        assertEquals(3, stage.pick_show_select);
        phone.tap(1080, 572);
        assertEquals(-1, stage.pick_show_select_next);
        phone.frames(1300);
        assertEquals(-1, stage.pick_show_select);
    }
}
