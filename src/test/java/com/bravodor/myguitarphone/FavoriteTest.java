/*
 * Marks a song as a favourite from the hold popup, checks that Share shows its toast, then
 * destroys the activity and reopens the list. The favourite count and the flag on song index 2
 * must survive the restart, and the favourites tab must open.
 */
package com.bravodor.myguitarphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FavoriteTest {
    /** Hold a song, Favorite it; it stays a favourite when the app starts again; Share says so. */
    @Test
    public void favoriteIsKeptAcrossRestarts() throws Exception {
        Phone phone = SongListTest.openList();
        phone.hold(500, 180, 1200);
        assertTrue(phone.stage.popup_favorite.show);
        assertEquals("Favorite", phone.stage.popup_favorite.string_line1);
        // Tapping the popup's first line adds the held song, making the count 1.
        phone.tap(600, 170);
        assertEquals(1, phone.stage.song_favorite_length);
        phone.hold(500, 180, 1200);
        phone.tap(600, 298);
        // Phone.noticed records the toast text, which the test matches exactly.
        assertTrue(phone.noticed.contains("toast: Coming soon..."));
        phone.controller.pause().stop().destroy();

        phone = SongListTest.openList();
        assertEquals(1, phone.stage.song_favorite_length);
        assertTrue(phone.stage.song_is_favorite[2]);
        phone.tap(610, 518);
        assertEquals(MainStage.SONG_LIST_TAB_FAVORITE, phone.stage.song_list_tab);
    }
}
