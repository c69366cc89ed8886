package com.bravodor.myguitarphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
    static void tapTile(Phone phone, MainStage.STiles tile) throws Exception {
        // tiles_y times 720 gives the pixel row, so press and release land on the tile; one
        // 16-step frames call then lets the game react.
        phone.down(0, tile.tiles_x, tile.tiles_y * 720);
        phone.up(0, tile.tiles_x, tile.tiles_y * 720);
        phone.frames(16);
    }

    /** Taps each tile when it crosses the line, until the game leaves play. */
    static int playPerfectly(Phone phone) throws Exception {
        MainStage stage = phone.stage;
        int perfect = 0;
        while (stage.status == MainStage.STATUS_GAME_PLAYING) {
            phone.frames(16);
            // A negative tiles_touch means no tile is waiting for a tap yet.
            if (stage.tiles_touch < 0) continue;
            // Plays the tile game on a recording seeded in preferences and checks the game's
            // status flow and the stars it saves. The helpers convert a tile's tiles_y into screen
            // pixels by multiplying by 720. playPerfectly taps each colour-0 tile when it is
            // within 25 px of y 472.5 and counts the taps reported with message_id 3. The run
            // checks two such taps earn the yellow star, which survives a restart. It also checks
            // that letting tiles pass ends in STATUS_GAME_DIE and that the continue tap resumes
            // play.
            MainStage.STiles tile = stage.tiles[stage.tiles_touch];
            if (tile.color == 0 && Math.abs(tile.tiles_y * 720 - 472.5f) < 25) {
                tapTile(phone, tile);
                // A message_id of 3 after the tap counts as Perfect.
                if (stage.game_note_message.message_id == 3) perfect++;
            }
        }
        return perfect;
    }

    static void startGame(Phone phone) throws Exception {
        phone.tap(512, 32);
        assertEquals(MainStage.STATUS_GAME_START, phone.stage.status);
        phone.frames(100);
        tapTile(phone, phone.stage.tiles_first);
        assertEquals(MainStage.STATUS_GAME_PLAYING, phone.stage.status);
    }

    /** Two Perfect tiles earn the yellow star, which is kept; a missed tile ends, and the ad continues. */
    @Test
    public void gameRatesTilesKeepsStarsAndContinuesAfterAnAd() throws Exception {
        // Seeds the preference under the slot name "Recording 1" before the app starts, so the
        // list loads this recording.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.bravodor.myguitarphone", Context.MODE_PRIVATE).edit()
                .putString("Recording 1", "8 125 12 126 16 3").commit();
        Phone phone = SongListTest.openList();
        MainStage stage = phone.stage;
        phone.tap(290, 518);
        phone.tap(500, 108);
        phone.frames(700);
        phone.tap(668, 35);
        // The game runs on selection index SONG_LENGTH, the same index the star check below reads.
        assertEquals(MainStage.SONG_LENGTH, stage.song_select);

        startGame(phone);
        assertEquals(2, playPerfectly(phone));
        assertEquals(MainStage.STATUS_GAME_OVER, stage.status);
        assertEquals(MainStage.POPUP_GAME_OVER, stage.popup);
        assertEquals(1, stage.song_star_yellow[MainStage.SONG_LENGTH][0]);
        phone.frames(700);
        phone.tap(640, 176);
        phone.frames(700);
        assertEquals(MainStage.STATUS_NORMAL, stage.status);

        startGame(phone);
        while (stage.status == MainStage.STATUS_GAME_PLAYING || stage.status == MainStage.STATUS_GAME_MOVE_TO_DIE) phone.frames(16);
        assertEquals(MainStage.STATUS_GAME_DIE, stage.status);
        assertTrue(stage.game_can_continue);
        phone.frames(700);
        phone.tap(780, 176);
        while (stage.status == MainStage.STATUS_GAME_MOVE_TO_CONTINUE) phone.frames(16);
        assertEquals(MainStage.STATUS_GAME_CONTINUE, stage.status);
        phone.frames(100);
        // After the continue, play resumes only when the waiting tile at tiles_touch is tapped.
        tapTile(phone, stage.tiles[stage.tiles_touch]);
        assertEquals(MainStage.STATUS_GAME_PLAYING, stage.status);
        phone.controller.pause().stop().destroy();

        phone = Phone.start();
        // A fresh start still shows the yellow star at [SONG_LENGTH][0], so it was saved.
        assertEquals(1, phone.stage.song_star_yellow[MainStage.SONG_LENGTH][0]);
    }
}
