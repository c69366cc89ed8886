/*
 * Pauses the app through Phone, expects the audio callback count to stay put over 1300 ms of
 * frames, then resumes and expects the count to grow within another 1300 ms.
 */
package com.bravodor.myguitarphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {
    /** Pause stops the stream, and it stays stopped while paused; after resume the watchdog in onTick starts it again. */
    @Test
    public void pauseStopsAudioAndTheWatchdogRestartsIt() throws Exception {
        Phone phone = Phone.start();
        phone.pause();
        int stopped = phone.stage.getOnAudioReadyCount();
        // Phone.frames draws no frame while the activity is paused, so only the main looper runs
        // during this wait.
        phone.frames(1300);
        assertEquals(stopped, phone.stage.getOnAudioReadyCount());
        phone.resume();
        phone.frames(1300);
        assertTrue(phone.stage.getOnAudioReadyCount() > stopped);
    }
}
