package com.bravodor.myguitarphone;

import android.opengl.GLSurfaceView;
import javax.microedition.khronos.opengles.GL10;

public class MainStage extends GLSurfaceView {
	static final int SONG_LENGTH;
	static final int SONG_RECORDING_LENGTH;
	static final int SONG_ALL_LENGTH;
	static final int SONG_KIDS_LENGTH;
	static final int SONG_MIDI;

	float instrument_select_pos = 0;
	Texture[] img_dot_color = new Texture[9];

	Texture img_popup_arrow = new Texture();
	Texture img_text_settings = new Texture();
	Texture img_text_songs = new Texture();
	Texture img_text_save_as = new Texture();
	Texture img_song_right = new Texture();
	Texture img_tab1 = new Texture();
	Texture img_tab1s = new Texture();
	Texture img_tab2 = new Texture();
	Texture img_tab2s = new Texture();
	Texture img_icon_rec = new Texture();
	Texture img_icon_heart = new Texture();


	Texture img_search_bar = new Texture();

	//settings
	Texture img_text_capo = new Texture();
	Texture img_text_tempo = new Texture();
	Texture img_text_metronome = new Texture();
	Texture img_text_edit_chords_patterns = new Texture();
	Texture img_button_470x80 = new Texture();
	Texture img_button_facebook = new Texture();
	Texture img_button_rate_review = new Texture();
	Texture img_button_more_apps = new Texture();

	//textures
	Texture img_button_minus = new Texture();
	Texture img_button_plus = new Texture();
	Texture img_button_o_back = new Texture();
	Texture img_button_off = new Texture();
	Texture img_button_on = new Texture();
	Texture img_note = new Texture();
	Texture[] img_guitar_icon = new Texture[5];
	Texture[] img_guitar_text = new Texture[5];
	Texture img_star_small_g = new Texture();
	Texture img_star_small_y = new Texture();
	int capo = 0;
	int tempo = 100;
	int popup = 0; //settings:1		songs:2		save:3		exit:4		recording:5		songComplete:6
	float popup_x;
	/**
	 * Vertical popup position in 720-high units. -540 is the hidden value that DrawPopup checks
	 * exactly.
	 */
	float popup_y720 = -540;
	float scale_height;
	float screen_width ;
	float screen_height;

	/**
	 * 0 recording, 1 favorite, 2 all, 3 kids, 4 midi. Other values draw no tab and leave
	 * song_index unchanged.
	 */
	int song_list_tab = 2;
	int song_midi_length = 0;
	int song_recording_select = 0;
	int[] song_kids_order;


	int[] song_abc ;
	int[] song_favorite ;
	int song_abc_length;
	int song_favorite_length;
	int song_page_abc;
	int song_page_favorite;
	int song_page_kids;
	int song_page_recording;
	int[] song_index; // index songs in current 5 page, -1 = empty
	
	String[] song_name_recording_rename;
	String search_song_text ;
	SPopupFavorite popup_favorite;
	boolean metronome;
	int metronome_time_max_source;

	boolean popup_virtual_keyboard;
	int timer_cursor;
	
	/**
	 * -1 means the star count has not been computed yet.
	 */
	int[] song_star;
	int[][] song_star_yellow;
	boolean game_can_continue;

	/**
	 * Draws the active popup over the stage. All sizes are in 720-high design units multiplied by
	 * scale_height, and popup_x is the popup's left edge. In the songs and save popups this also
	 * refills song_index for the visible page each frame, and input handling can rely on that.
	 */
	void DrawPopup(GL10 gl) {

		// The popup is hidden only while popup_y720 equals exactly -540, so anything that hides it
		// must set that value, not just move it near. Returning here also skips the dimming
		// overlay.
		if (popup_y720 == -540) return;

		float popup_y = popup_y720*scale_height;
		// Dims the whole screen before the popup background is drawn. Later draws land on top, so
		// this must come first.
		DrawImage(gl, img_dot_color[4], 0, 0, screen_width, screen_height);

		switch (popup) {
		case 1://settings
			DrawPopupBack2(gl, popup_x, popup_y, 1000*scale_height, 520*scale_height, 0);
			DrawImageCenter(gl, img_text_settings, screen_width / 2, popup_y + 36 * scale_height);
			
			//draw instrument
			DrawPopupBack(gl, popup_x + 20 * scale_height, popup_y + 70 * scale_height, 960 * scale_height, 160 * scale_height, 1);
			// The highlight is 160 wide and the icons are centred at 100 + 160*i. An
			// instrument_select_pos of 160*i centres the highlight on icon i, for example 320 for
			// the third icon.
			DrawPopupBack(gl, popup_x + (20 + instrument_select_pos) * scale_height, popup_y + 70 * scale_height, 160 * scale_height, 160 * scale_height, 2);
			for (int i = 0;i < 5; i++) {
				DrawImageCenter(gl, img_guitar_icon[i], popup_x + (100 + 160 * i) * scale_height, popup_y + 130 * scale_height);
				DrawImageCenter(gl, img_guitar_text[i], popup_x + (100 + 160 * i) * scale_height, popup_y + 204 * scale_height);
			}

			DrawImage(gl, img_button_470x80, popup_x + 510 * scale_height, popup_y + 250 *scale_height);
			DrawImage(gl, img_text_edit_chords_patterns, popup_x + 530 * scale_height, popup_y + 279 * scale_height);
			
			DrawPopupBack(gl, popup_x + 20 * scale_height, popup_y + 250 * scale_height, 470 * scale_height, 240 * scale_height, 1);
			DrawImage(gl, img_text_capo, popup_x + 40 * scale_height, popup_y + 279 * scale_height);
			DrawImage(gl, img_button_minus, popup_x + 290 * scale_height, popup_y + 265 * scale_height);
			DrawImage(gl, img_button_plus, popup_x + 420 * scale_height, popup_y + 265 * scale_height);
			// Capo and tempo values are drawn as plain integers.
			String string_capo = String.format("%d", capo);
				
			DrawString(gl, string_capo, popup_x +380 * scale_height, popup_y + 290 * scale_height, 1, 1, scale_height, 1, 0);
			DrawImage(gl, img_text_tempo, popup_x + 40 * scale_height, popup_y + 359 * scale_height);
			DrawImage(gl, img_button_minus, popup_x + 150 * scale_height, popup_y + 345 * scale_height);
			DrawImage(gl, img_button_plus, popup_x + 420 * scale_height, popup_y + 345 * scale_height);
			DrawImage(gl, img_dot_color[2], popup_x + 210 * scale_height, popup_y + 368 * scale_height, 200 * scale_height, 4 * scale_height);
			// The knob x is 170 + tempo, and the track runs from 210 to 410. The knob lines up
			// with the track ends at tempo 40 and 240, and the default tempo 100 puts it at 270.
			DrawImageCenter(gl, img_button_o_back, popup_x + (170 + tempo) * scale_height, popup_y + 370 * scale_height);
			String string_tempo = String.format("%d", tempo);
			
			DrawString(gl, string_tempo, popup_x + (170 + tempo) * scale_height, popup_y + 370 * scale_height, 1, 1, scale_height, 1, 0);
			DrawImage(gl, img_text_metronome, popup_x + 40 * scale_height, popup_y + 439 * scale_height);
			// Shows the metronome value in quarters. 8 gives "2 x" and 6 gives "1.5 x". Any
			// nonzero remainder appends ".5".
			String string_metronome = String.format("%d", metronome_time_max_source/4);
			if (metronome_time_max_source%4 != 0) string_metronome += ".5";
			string_metronome += " x";
			DrawString(gl, string_metronome, popup_x + 312 * scale_height, popup_y + 450 * scale_height, 2, 1, scale_height, 1, 0);
			DrawImage(gl, img_note, popup_x + 324 * scale_height, popup_y + 431 * scale_height);
			if (metronome) DrawImage(gl, img_button_on, popup_x + 386 * scale_height, popup_y + 425 * scale_height);
			else DrawImage(gl, img_button_off, popup_x + 386 * scale_height, popup_y + 425 * scale_height);
			DrawImage(gl, img_button_facebook, popup_x + 571 * scale_height, popup_y + 477 * scale_height);
			DrawImage(gl, img_button_rate_review, popup_x + 753 * scale_height, popup_y + 477 * scale_height);
			DrawImage(gl, img_button_more_apps, popup_x + 881 * scale_height, popup_y + 477 * scale_height);
			break;
				
		case 2://songs
			DrawPopupBack2(gl, popup_x, popup_y, 1000*scale_height, 468*scale_height, 0);
			DrawImageCenter(gl, img_text_songs, screen_width / 2, popup_y + 36 * scale_height);

			DrawImage(gl, img_search_bar, popup_x + 660 * scale_height, popup_y + 11 * scale_height);
			DrawString(gl, search_song_text, popup_x + 905 * scale_height, popup_y + 36 *scale_height, 2, 1, scale_height, 1, 230*scale_height);

			// The cursor shows only while the virtual keyboard is open and timer_cursor is below
			// 500, which makes it blink as the timer cycles. It shares the search text's x of 905.
			if (popup_virtual_keyboard && timer_cursor < 500) DrawImage(gl, img_dot_color[3], popup_x + 905 * scale_height, popup_y + 18 * scale_height, 2*scale_height, 36*scale_height);
			
			int page = 0;
			switch (song_list_tab) {
			case 0:// recording
				DrawImage(gl, img_tab1, popup_x + 380 * scale_height, popup_y + 467 * scale_height);
				DrawImage(gl, img_icon_heart, popup_x + 454 * scale_height, popup_y + 490 * scale_height);
				DrawImage(gl, img_tab1, popup_x + 520 * scale_height, popup_y + 467 * scale_height);
				DrawString(gl, "All", popup_x + 593 * scale_height, popup_y + 504 * scale_height, 0, 2, scale_height, 1, 0);
				DrawImage(gl, img_tab1, popup_x + 660 * scale_height, popup_y + 467 * scale_height);
				DrawString(gl, "Kids", popup_x + 723 * scale_height, popup_y + 504 * scale_height, 0, 2, scale_height, 1, 0);
				DrawImage(gl, img_tab1, popup_x + 800 * scale_height, popup_y + 467 * scale_height);
				DrawString(gl, "Midi", popup_x + 864 * scale_height, popup_y + 504 * scale_height, 0, 2, scale_height, 1, 0);
				// In every tab case the selected tab (img_tab1s or img_tab2s) is drawn last so it
				// overlaps its neighbours. Keep that order when adding tabs.
				DrawImage(gl, img_tab2s, popup_x + 20 * scale_height, popup_y + 467 * scale_height);
				DrawImage(gl, img_icon_rec, popup_x + 68 * scale_height, popup_y + 484 * scale_height);
				DrawString(gl, "Recording", popup_x + 118 * scale_height, popup_y + 504 * scale_height, 0, 1, scale_height, 0.8f, 0);
				page = song_page_recording;
				for (int i = 0; i < 5; i++) {
					int t = 5 * page + i;
					// Recordings are stored after the built-in songs, so recording t has index
					// SONG_LENGTH + t. The rec icon below tests that same range.
					if (t < SONG_RECORDING_LENGTH) song_index[i] = SONG_LENGTH + t;
					else song_index[i] = -1;
				}
				break;
			case 1:// favorite
				DrawImage(gl, img_tab2, popup_x + 20 * scale_height, popup_y + 467 * scale_height);
				DrawImage(gl, img_icon_rec, popup_x + 68 * scale_height, popup_y + 484 * scale_height);
				DrawString(gl, "Recording", popup_x + 118 * scale_height, popup_y + 504 * scale_height, 0, 2, scale_height, 0.8f, 0);
				DrawImage(gl, img_tab1, popup_x + 520 * scale_height, popup_y + 467 * scale_height);
				DrawString(gl, "All", popup_x + 593 * scale_height, popup_y + 504 * scale_height, 0, 2, scale_height, 1, 0);
				DrawImage(gl, img_tab1, popup_x + 660 * scale_height, popup_y + 467 * scale_height);
				DrawString(gl, "Kids", popup_x + 723 * scale_height, popup_y + 504 * scale_height, 0, 2, scale_height, 1, 0);
				DrawImage(gl, img_tab1, popup_x + 800 * scale_height, popup_y + 467 * scale_height);
				DrawString(gl, "Midi", popup_x + 864 * scale_height, popup_y + 504 * scale_height, 0, 2, scale_height, 1, 0);
				DrawImage(gl, img_tab1s, popup_x + 380 * scale_height, popup_y + 467 * scale_height);
				DrawImage(gl, img_icon_heart, popup_x + 454 * scale_height, popup_y + 490 * scale_height);
				page = song_page_favorite;
				for (int i = 0; i < 5; i++) {
					int t = 5 * page + i;
					if (t < song_favorite_length) song_index[i] = song_favorite[t];
					else song_index[i] = -1;
				}
				// An empty favorites list shows a hint, and all five slots are -1.
				if (song_favorite_length == 0) 
					DrawString(gl, "Touch and hold a song to add to favorites...", screen_width/2, popup_y + 252*scale_height, 1, 2, scale_height, 1, 0);
				break;
			case 2://All
				DrawImage(gl, img_tab2, popup_x + 20 * scale_height, popup_y + 467 * scale_height);
				DrawImage(gl, img_icon_rec, popup_x + 68 * scale_height, popup_y + 484 * scale_height);
				DrawString(gl, "Recording", popup_x + 118 * scale_height, popup_y + 504 * scale_height, 0, 2, scale_height, 0.8f, 0);
				DrawImage(gl, img_tab1, popup_x + 380 * scale_height, popup_y + 467 * scale_height);
				DrawImage(gl, img_icon_heart, popup_x + 454 * scale_height, popup_y + 490 * scale_height);
				DrawImage(gl, img_tab1, popup_x + 660 * scale_height, popup_y + 467 * scale_height);
				DrawString(gl, "Kids", popup_x + 723 * scale_height, popup_y + 504 * scale_height, 0, 2, scale_height, 1, 0);
				DrawImage(gl, img_tab1, popup_x + 800 * scale_height, popup_y + 467 * scale_height);
				DrawString(gl, "Midi", popup_x + 864 * scale_height, popup_y + 504 * scale_height, 0, 2, scale_height, 1, 0);
				DrawImage(gl, img_tab1s, popup_x + 520 * scale_height, popup_y + 467 * scale_height);
				DrawString(gl, "All", popup_x + 593 * scale_height, popup_y + 504 * scale_height, 0, 1, scale_height, 1, 0);
				page = song_page_abc;
				for (int i = 0; i < 5; i++) {
					int t = 5 * page + i;
					if (t < song_abc_length) song_index[i] = song_abc[t];
					else song_index[i] = -1;
				}
				break;

			case 3: // kids
				DrawImage(gl, img_tab2, popup_x + 20 * scale_height, popup_y + 467 * scale_height);
				DrawImage(gl, img_icon_rec, popup_x + 68 * scale_height, popup_y + 484 * scale_height);
				DrawString(gl, "Recording", popup_x + 118 * scale_height, popup_y + 504 * scale_height, 0, 2, scale_height, 0.8f, 0);
				DrawImage(gl, img_tab1, popup_x + 380 * scale_height, popup_y + 467 * scale_height);
				DrawImage(gl, img_icon_heart, popup_x + 454 * scale_height, popup_y + 490 * scale_height);
				DrawImage(gl, img_tab1, popup_x + 520 * scale_height, popup_y + 467 * scale_height);
				DrawString(gl, "All", popup_x + 593 * scale_height, popup_y + 504 * scale_height, 0, 2, scale_height, 1, 0);
				DrawImage(gl, img_tab1, popup_x + 800 * scale_height, popup_y + 467 * scale_height);
				DrawString(gl, "Midi", popup_x + 864 * scale_height, popup_y + 504 * scale_height, 0, 2, scale_height, 1, 0);
				DrawImage(gl, img_tab1s, popup_x + 660 * scale_height, popup_y + 467 * scale_height);
				DrawString(gl, "Kids", popup_x + 723 * scale_height, popup_y + 504 * scale_height, 0, 1, scale_height, 1, 0);
				page = song_page_kids;
				for (int i = 0; i < 5; i++) {
					int t = 5 * page + i;
					if (t < SONG_KIDS_LENGTH) song_index[i] = song_kids_order[t];
					else song_index[i] = -1;
				}
				break;

			case 4: // midi
				DrawImage(gl, img_tab2, popup_x + 20 * scale_height, popup_y + 467 * scale_height);
				DrawImage(gl, img_icon_rec, popup_x + 68 * scale_height, popup_y + 484 * scale_height);
				DrawString(gl, "Recording", popup_x + 118 * scale_height, popup_y + 504 * scale_height, 0, 2, scale_height, 0.8f, 0);
				DrawImage(gl, img_tab1, popup_x + 380 * scale_height, popup_y + 467 * scale_height);
				DrawImage(gl, img_icon_heart, popup_x + 454 * scale_height, popup_y + 490 * scale_height);
				DrawImage(gl, img_tab1, popup_x + 520 * scale_height, popup_y + 467 * scale_height);
				DrawString(gl, "All", popup_x + 593 * scale_height, popup_y + 504 * scale_height, 0, 2, scale_height, 1, 0);
				DrawImage(gl, img_tab1, popup_x + 660 * scale_height, popup_y + 467 * scale_height);
				DrawString(gl, "Kids", popup_x + 723 * scale_height, popup_y + 504 * scale_height, 0, 2, scale_height, 1, 0);
				DrawImage(gl, img_tab1s, popup_x + 800 * scale_height, popup_y + 467 * scale_height);
				DrawString(gl, "Midi", popup_x + 864 * scale_height, popup_y + 504 * scale_height, 0, 1, scale_height, 1, 0);
				DrawImage(gl, img_button_470x80, popup_x + 265 * scale_height, popup_y + 212 * scale_height);
				DrawString(gl, "Select midi file...", popup_x + 285 * scale_height, popup_y + 252 * scale_height, 0, 0, scale_height, 1, 0);
				// The midi tab holds at most one entry in slot 0. page stays 0, so that entry is
				// numbered "1.".
				if (song_midi_length > 0) song_index[0] = SONG_MIDI;
				else
					song_index[0] = -1;
				for (int i = 1; i < 5; i++) {
					song_index[i] = -1;
				}

				break;

			default:
				break;
			}
			// The midi tab never pages, so its arrows are hidden.
			if (song_list_tab != 4) {//show arrow
				DrawImage(gl, img_song_right, popup_x + 20  * scale_height, popup_y + 185 * scale_height, 180);
				DrawImage(gl, img_song_right, popup_x + 943 * scale_height, popup_y + 185 * scale_height);
			}
			// Rows are 72 units apart. The number is the position in the whole list: page 2, row 0
			// shows "11.".
			for (int i = 0; i < 5; i++) { // info
				if (song_index[i] >= 0 && song_index[i] <= SONG_ALL_LENGTH) {
					String s1 = String.format("%d.", 5 * page + i + 1);
					DrawString(gl, s1, popup_x + 124 * scale_height, popup_y + (72 * i + 108) * scale_height, 2, 2, scale_height, 1, 0);
					DrawString(gl, SongName(song_index[i]), popup_x + 140 * scale_height, popup_y + (72 * i + 108) * scale_height, 0, 1, scale_height, 1, 640*scale_height);
					DrawString(gl, SongDescription(song_index[i]), popup_x + 140 * scale_height, popup_y + (72 * i + 134) * scale_height, 0, 2, scale_height, 0.64f, 0);
					// song_star caches SongStar per song and -1 means not yet computed, so
					// SongStar runs once per song and not every frame. The loop below caps drawing
					// at 32 stars.
					if (song_star[song_index[i]] == -1) song_star[song_index[i]] = SongStar(song_index[i]);
					for (int j = 0; j < song_star[song_index[i]] && j < 32; j++) {
						if (j < song_star_yellow[song_index[i]][1]) DrawImage(gl, img_star_small_y, popup_x + (142 + 22 * j) * scale_height, popup_y + (72 * i + 72) * scale_height);
						// A star is grey only when j is at or past both song_star_yellow[idx][0]
						// and [1]; otherwise it is yellow. For j below [1] an extra yellow star is
						// drawn first, 3 units right and 3 up, so it sits behind the main one.
						if (j >= song_star_yellow[song_index[i]][0] && j >= song_star_yellow[song_index[i]][1]) DrawImage(gl, img_star_small_g, popup_x + (139 + 22 * j) * scale_height, popup_y + (72 * i + 75) * scale_height);
						else DrawImage(gl, img_star_small_y, popup_x + (139 + 22 * j) * scale_height, popup_y + (72 * i + 75) * scale_height);
					}
					if (song_index[i] >= SONG_LENGTH && song_index[i] < SONG_ALL_LENGTH) DrawImageCenter(gl, img_icon_rec, popup_x + 874 * scale_height, popup_y + (72 * i + 108) * scale_height);
				}
			}

			if (popup_favorite.show) {
				// A second overlay dims the song list under the favorite menu. It has to follow
				// the list drawing and precede the menu.
				DrawImage(gl, img_dot_color[4], 0, 0, screen_width, screen_height);
				DrawImageCenter(gl, img_popup_arrow, popup_favorite.arrow_x, popup_favorite.arrow_y, popup_favorite.arrow_angle);
				DrawPopupBack(gl, popup_favorite.x, popup_favorite.y, 212*scale_height, 212*scale_height, 0);
				// An empty string_line1 falls back to the label "Favorite".
				if (popup_favorite.string_line1.length() != 0) {
					DrawString(gl, popup_favorite.string_line1, popup_favorite.x + 20 *scale_height, popup_favorite.y + 42*scale_height, 0, 1, scale_height, 1, 0);
				}else DrawString(gl, "Favorite", popup_favorite.x + 20 *scale_height, popup_favorite.y + 42*scale_height, 0, 2, scale_height, 1, 0);
				DrawString(gl, "Edit", popup_favorite.x + 20*scale_height, popup_favorite.y + 106*scale_height, 0, 1, scale_height, 1, 0);
				DrawString(gl, "Share", popup_favorite.x + 20*scale_height, popup_favorite.y + 170*scale_height, 0, 2, scale_height, 1, 0);
			}
			break;

		case 3://save
			DrawPopupBack2(gl, popup_x, popup_y, 1000*scale_height, 468*scale_height, 0);
			DrawImageCenter(gl, img_text_save_as, screen_width / 2, popup_y + 36 * scale_height);

			DrawImage(gl, img_tab2s, popup_x + 20 * scale_height, popup_y + 467 * scale_height);
			DrawImage(gl, img_icon_rec, popup_x + 68 * scale_height, popup_y + 484 * scale_height);
			DrawString(gl, "Recording", popup_x + 118 * scale_height, popup_y + 504 * scale_height, 0, 1, scale_height, 0.8f, 0);
			// Save-as lists only recordings, paged by song_page_recording, and always shows both
			// arrows.
			for (int i = 0; i < 5; i++) {
				int t = 5 * song_page_recording + i;
				if (t < SONG_RECORDING_LENGTH) song_index[i] = SONG_LENGTH + t;
				else song_index[i] = -1;
			}

			DrawImage(gl, img_song_right, popup_x + 20  * scale_height, popup_y + 185 * scale_height, 180);
			DrawImage(gl, img_song_right, popup_x + 943 * scale_height, popup_y + 185 * scale_height);

			for (int i = 0; i < 5; i++) { // info
				if (song_index[i] >= 0 && song_index[i] <= SONG_ALL_LENGTH) {
					String s1 = String.format("%d.", 5 * song_page_recording + i + 1);
					DrawString(gl, s1, popup_x + 124 * scale_height, popup_y + (72 * i + 108) * scale_height, 2, 2, scale_height, 1, 0);
					DrawString(gl, SongName(song_index[i]), popup_x + 140 * scale_height, popup_y + (72 * i + 108) * scale_height, 0, 1, scale_height, 1, 640*scale_height);
					DrawString(gl, SongDescription(song_index[i]), popup_x + 140 * scale_height, popup_y + (72 * i + 136) * scale_height, 0, 2, scale_height, 0.64f, 0);

				}
			}

			break;

		case 4://exit
			// This popup is 800 wide, offset 100, so its centre is still popup_x + 500, the x used
			// for the text and buttons.
			DrawPopupBack2(gl, popup_x + 100 * scale_height, popup_y, 800*scale_height, 240*scale_height, 0);
			DrawString(gl, "Do you want to exit without saving?", popup_x + 500 * scale_height, popup_y + 76 * scale_height, 1, 1, scale_height, 1, 0);

			DrawImageCenter(gl, img_button_470x80, popup_x + 360 * scale_height, popup_y + 176 * scale_height, 240 * scale_height, 48 * scale_height);
			DrawString(gl, "OK", popup_x + 360*scale_height, popup_y + 176 * scale_height, 1, 0, scale_height, 1, 0);
			DrawImageCenter(gl, img_button_470x80, popup_x + 640 * scale_height, popup_y + 176 * scale_height, 240 * scale_height, 48 * scale_height);
			DrawString(gl, "Cancel", popup_x + 640*scale_height, popup_y + 176 * scale_height, 1, 0, scale_height, 1, 0);
			break;
		case 5://song_recording_rename
			DrawPopupBack2(gl, popup_x + 100 * scale_height, popup_y, 800*scale_height, 240*scale_height, 0);
			// SONG_NAME_RECORDING holds two entries per recording, and this reads the even one.
			// song_recording_select must be valid for both arrays.
			String string_song_name = "Start recording "+song_name_recording_rename[song_recording_select] + " ("+Guitar.SONG_NAME_RECORDING[2*song_recording_select]+")";
			
			DrawString(gl, string_song_name, popup_x + 500 * scale_height, popup_y + 76 * scale_height, 1, 1, scale_height, 1, 0);

			DrawImageCenter(gl, img_button_470x80, popup_x + 360 * scale_height, popup_y + 176 * scale_height, 240 * scale_height, 48 * scale_height);
			DrawString(gl, "OK", popup_x + 360*scale_height, popup_y + 176 * scale_height, 1, 0, scale_height, 1, 0);
			DrawImageCenter(gl, img_button_470x80, popup_x + 640 * scale_height, popup_y + 176 * scale_height, 240 * scale_height, 48 * scale_height);
			DrawString(gl, "Cancel", popup_x + 640*scale_height, popup_y + 176 * scale_height, 1, 0, scale_height, 1, 0);
			break;
		case 6://songComplete
			DrawSongComplete(gl, popup_y);
			// With game_can_continue two buttons sit at 360 and 640, symmetric about the popup
			// centre at 500. Otherwise a single OK is centred at 500.
			if (game_can_continue) {
				DrawImageCenter(gl, img_button_470x80, popup_x + 360 * scale_height, popup_y + 176 * scale_height, 240 * scale_height, 48 * scale_height);
				DrawString(gl, "OK", popup_x + 360*scale_height, popup_y + 176 * scale_height, 1, 0, scale_height, 1, 0);
				DrawImageCenter(gl, img_button_470x80, popup_x + 640 * scale_height, popup_y + 176 * scale_height, 240 * scale_height, 48 * scale_height);
				DrawString(gl, "Play Ad to Continue", popup_x + 640*scale_height, popup_y + 176 * scale_height, 1, 0, scale_height, 0.8f, 0);
			}else {
				DrawImageCenter(gl, img_button_470x80, popup_x + 500 * scale_height, popup_y + 176 * scale_height, 240 * scale_height, 48 * scale_height);
				DrawString(gl, "OK", popup_x + 500*scale_height, popup_y + 176 * scale_height, 1, 0, scale_height, 1, 0);
			}
			
			break;
		
		default:
			break;
		}
	}
	
}
