/*
 * Records into the first recording slot from the song list and the ask-recording popup, taps one
 * note after the count-in, and stops from the rec icon. It then checks the stored take, and a
 * fresh activity must load the same take and tempo.
 */
package com.bravodor.myguitarphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecordingTest {
    /** Record over slot 1 after the count-in, stop by the rec icon; the take and its tempo stay. */
    @Test
    public void recordingIsSavedAndKept() throws Exception {
        Phone phone = SongListTest.openList();
        MainStage stage = phone.stage;
        phone.tap(290, 518);
        phone.tap(1000, 108);
        phone.frames(1300);
        assertEquals(MainStage.POPUP_ASK_RECORDING, stage.popup);
        phone.tap(500, 176);
        assertTrue(stage.is_recording);
        assertTrue(stage.metronome);
        // Four bars of count-in: 16 steps of 150 ms.
        phone.frames(2700);
        phone.tap(720, 252);
        phone.frames(300);
        phone.tap(1240, 129);
        assertEquals(false, stage.is_recording);
        int[] take = stage.song_recording[0];
        assertEquals(150 + 80, take[1]);
        assertEquals(125, take[3]);
        assertEquals(16, take[take.length - 2]);
        assertEquals(MainStage.SONG_LENGTH, stage.song_select);
        // Tearing down this activity means the next Phone.start builds a new MainStage, which has
        // to read the take back from storage.
        phone.controller.pause().stop().destroy();

        phone = Phone.start();
        assertEquals(java.util.Arrays.toString(take), java.util.Arrays.toString(phone.stage.song_recording[0]));
        assertEquals(100, phone.stage.song_recording_tempo[0]);
    }
}
