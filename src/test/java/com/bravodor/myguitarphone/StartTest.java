/*
 * Launches the app with default settings and checks the starting chord bar, the pick pads, and
 * that the audio callback count grows over 300 ms of frames.
 */
package com.bravodor.myguitarphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /** The guitar, the chord bar Am Dm G C, the pick pads, and a running audio stream. */
    @Test
    public void appStartsWithChordBarPadsAndAudio() throws Exception {
        Phone phone = Phone.start();
        MainStage stage = phone.stage;
        // 80, 400, 712 and 264 are the chord values of Am, Dm, G and C in that order.
        assertEquals(80, stage.chord_show[0]);
        assertEquals(400, stage.chord_show[1]);
        assertEquals(712, stage.chord_show[2]);
        assertEquals(264, stage.chord_show[3]);
        assertEquals(0, stage.chord_show_select);
        assertEquals(4, stage.pick_show[0].time_signature);
        assertEquals(10, stage.pick_show[6].pattern);
        int count = stage.getOnAudioReadyCount();
        phone.frames(300);
        assertTrue(stage.getOnAudioReadyCount() > count);
    }
}
