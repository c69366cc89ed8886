/*
 * Opens the settings popup from the main screen and checks its controls one by one against
 * MainStage's fields. It then checks that the banner view follows the popup, and that back first
 * closes the popup and then finishes the activity.
 */
package com.bravodor.myguitarphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    static Phone openSettings() throws Exception {
        Phone phone = Phone.start();
        phone.tap(100, 40);
        // 700 ms of frames lets the popup open before its state is read.
        phone.frames(700);
        assertEquals(MainStage.POPUP_SETTING, phone.stage.popup);
        return phone;
    }

    /** Guitar kind, capo, tempo (buttons and drag), metronome and its speed, the store link. */
    @Test
    public void settingsPopupChangesTheGuitar() throws Exception {
        Phone phone = openSettings();
        MainStage stage = phone.stage;
        phone.tap(560, 150);
        assertEquals(MainStage.INSTRUMENT_OVERDRIVE_CHORD, stage.instrument_select);
        phone.tap(585, 290);
        assertEquals(1, stage.capo);
        phone.tap(585, 370);
        assertEquals(101, stage.tempo);
        // note_ms is one step, a quarter of a beat: 60000 / 101 ms per beat divided by 4 is 15000
        // / 101 ≈ 148.5 ms.
        assertEquals(15000f / 101, stage.note_ms, 0.01);
        // The drag moves 39 px right over 200 ms; only a tempo above 120 is expected, not an exact
        // value.
        phone.drag(410 + 101, 370, 410 + 140, 370, 200);
        assertTrue(stage.tempo > 120);
        phone.tap(568, 450);
        assertTrue(stage.metronome);
        phone.tap(450, 450);
        assertEquals(6, stage.metronome_time_max_source);
        phone.tap(952, 485);
        assertTrue(phone.noticed.contains("started: android.intent.action.VIEW https://play.google.com/store/apps/details?id=com.bravodor.myguitarphone"));
    }

    /** The banner shows while a popup is open and hides after; back closes it, then finishes. */
    @Test
    public void bannerFollowsPopupAndBackClosesLayers() throws Exception {
        Phone phone = openSettings();
        assertEquals(View.VISIBLE, MainActivity.adView.getVisibility());
        phone.back();
        // 1200 ms of frames let the popup finish closing before the banner is checked.
        phone.frames(1200);
        assertEquals(MainStage.POPUP_NONE, phone.stage.popup);
        assertEquals(View.GONE, MainActivity.adView.getVisibility());
        assertFalse(phone.activity.isFinishing());
        phone.back();
        assertTrue(phone.activity.isFinishing());
    }
}
