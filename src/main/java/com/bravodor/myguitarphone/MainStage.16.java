package com.bravodor.myguitarphone;
import android.opengl.GLSurfaceView;
import java.util.Random;

/**
 * Time in onTick is in ms. A touch slot with touch_id -9999 is free.
 */
public class MainStage extends GLSurfaceView {
	/**
	 * percent bounces between percent1 and percent2 at v per ms. up gives the direction.
	 */
	static class SYellowStarGet
	{
		float x,y;
		float percent,percent1,percent2;
		float v;
		boolean up;
		float angle;
	}
	/**
	 * d runs 0 to 1. percent_zoom jumps to percent_zoom_max and then eases back to 1.
	 */
	static class SFly
	{
		float x1,y1,x2,y2;
		float d;
		float percent;
		float percent_zoom,percent_zoom_max;
		boolean zoom;
		int id;
	}
	/**
	 * note is STRING_TO_NOTE[string] + fret.
	 */
	static class SNotePlay
	{
		int note,string,fret;
	}
	Random rand = new Random();
	
	int chord_show_length;

	static final int SONG_ALL_LENGTH;
	
	public void onTick() {
		long t2 = System.currentTimeMillis();
		int zoom = (int) (t2 - time_previous);
		time_previous = t2;
		// A gap over 1000 ms is treated as a 10 ms step, so a resume causes no jump. A zero or
		// negative step does nothing else, though time_previous is already updated.
		if (zoom > 1000) zoom = 10;
		if(zoom <= 0)
			return;
		
		//timer get favorite popup
		for (int i=0;i<10;i++) {
			if (touch[i].touch_id != -9999) {
				touch[i].time_out_pressed += zoom;
				touch[i].time_out_moved   += zoom;
				//check time_out
				if (touch[i].time_out_pressed >= 1000) {
					// Fires only on the tick that crosses 1000 ms, and only if the finger has
					// barely moved, so a long press opens at most one popup.
					if (touch[i].time_out_pressed - zoom < 1000 && touch[i].length_move < 30*scale_width) {
						//check get favorite popup
						if (popup == 2) {
							for (int j=0;j<5;j++) {
								// An index equal to SONG_ALL_LENGTH still gets a popup. The check
								// at the inner if keeps it out of song_is_favorite and gives it an
								// empty label.
								if (song_index[j] < 0 || song_index[j] > SONG_ALL_LENGTH) continue;
								if (PointInRect(touch[i].x, touch[i].y, popup_x + 100*scale_height, (j+1)*72*scale_height, 800*scale_height, 72*scale_height))
								{
									popup_favorite.song_select = song_index[j];
									popup_favorite.arrow_x = touch[i].x + 10*scale_height;
									popup_favorite.arrow_y = touch[i].y;
									popup_favorite.arrow_angle = 270; //270 up
									popup_favorite.x = touch[i].x + 20* scale_height;
									popup_favorite.y = touch[i].y - 50* scale_height;
									
									if (song_index[j] < SONG_ALL_LENGTH) 
									{
										if (song_is_favorite[song_index[j]] == true) popup_favorite.string_line1 = "Unfavorite";
										else popup_favorite.string_line1 = "Favorite";
									}
									else {
										popup_favorite.string_line1 = "";
									}
									popup_favorite.show = true;
									TurnOffVirtualKeyboard();
									// Marking the slot free consumes the touch, so no other
									// handler acts on it.
									touch[i].touch_id = -9999;
									return;
								}
							}
						}
						
						//check edit
						if (status == 2 || status == 3) 
						{
							if (popup_virtual_keyboard == false && popup_select_edit.show == false && popup_edit_chord.show == false && popup_edit_pattern.show == false && popup_edit_note.show == false
									&& popup_edit_time_signature_tempo.show == false && popup_song_edit_menu.show == false && touch_index_song_edit_cursor == -1)
							{
								//check edit cursor to move
								touch_index_edit[0] = -1;
								touch_index_edit[1] = -1;
								popup_select_edit.song_time_source = -1;
								// Needs song_edit_length >= 2. Each cell has 4 columns of 20 units
								// and cells sit 12 per row in an 80x300 grid: cell 13 is at (240,
								// 560) before view offset.
								int cell_count = song_edit[song_edit_length-2]/4;
								for (int cc=0;cc<cell_count;cc++) {
									float map_y = 260+(cc/12)*300 - edit_view_y;
									float map_x = 160+(cc%12)*80 - edit_view_x;
									map_x = (map_x - 10)*edit_view_zoom*scale_width;
									map_y = (map_y - 128)*edit_view_zoom*scale_width;
									
									if (PointInRect(touch[i].x, touch[i].y, map_x, map_y, 80*edit_view_zoom*scale_width, 300*edit_view_zoom*scale_width))
									{												
										int col = (int) ((touch[i].x - map_x) / (20*edit_view_zoom*scale_width));
										if (col >= 0 && col < 4) {
											popup_select_edit.song_time_source = cc*4+col;
											map_x += (10+col*20)*edit_view_zoom*scale_width;
											popup_select_edit.y0 = map_y;
											if (touch[i].y - map_y < 68*edit_view_zoom*scale_width) { //choice bass
												popup_select_edit.line = 8;
												map_y += 34*edit_view_zoom*scale_width;
											}
											else if (touch[i].y - map_y < 118*edit_view_zoom*scale_width) { //or choice chord
												popup_select_edit.line = 7;
												map_y += 93*edit_view_zoom*scale_width;
											}
											else {
												if (touch[i].y - map_y < 238*edit_view_zoom*scale_width) { //choice note
													int col1 = (int) ((touch[i].y - map_y - 118*edit_view_zoom*scale_width) / (20*edit_view_zoom*scale_width));
													if (col1 < 0) col1 = 0;
													if (col1 > 5) col1 = 5;
													popup_select_edit.line = 6 - col1;
													map_y += (128+col1*20)*edit_view_zoom*scale_width;
												}
												else //pattern
												{
													popup_select_edit.line = 0;
													map_y += 260*edit_view_zoom*scale_width;
												}
											}
											
											//alloc place for popup
											if (map_x < screen_width - 232*scale_height) {
												popup_select_edit.x = map_x + 20*scale_height;
												popup_select_edit.arrow_x = map_x + 10*scale_height;
												popup_select_edit.arrow_angle = 270; //270 up arrow
											}
											else {
												//draw right
												popup_select_edit.x = map_x - 232*scale_height;
												popup_select_edit.arrow_x = map_x - 10*scale_height;
												popup_select_edit.arrow_angle = 90; //90 up arrow
											}
											if (map_y < 226*scale_height) {
												popup_select_edit.y = map_y - 50*scale_height;
											}
											else {
												popup_select_edit.y = map_y - 226*scale_height;
											}
											popup_select_edit.arrow_y = map_y;
										}
										// The first cell hit ends the search, even if the column
										// fell outside 0..3.
										break;
									}
								}
								if (popup_select_edit.song_time_source != -1)
								{
									TurnOffSong();
									popup_select_edit.show = true;
									touch[i].touch_id = -9999;
									return;
								}							
							}
						}
					}
				}
				//check out moved => remove for old sync
				if (touch[i].time_out_moved >= 3000) {								
					// Every touch_index_* that may point at this slot must be reset here.
					// Otherwise it keeps tracking a freed slot.
					touch[i].touch_id = -9999;
					
					if (touch_index_string == i) touch_index_string = -1;
					if (touch_index_element1 == i) touch_index_element1 = -1;
					if (touch_index_element2 == i) touch_index_element2 = -1;
					if (touch_index_element3 == i) touch_index_element3 = -1;
					if (touch_index_time_signature == i) touch_index_time_signature = -1;
					if (touch_index_pick == i) touch_index_pick = -1;
					if (touch_index_tempo_scroll == i) touch_index_tempo_scroll = -1;
					if (touch_index_song_scroll == i) touch_index_song_scroll = -1;
					if (touch_index_song_edit_cursor == i) touch_index_song_edit_cursor = -1;
					if (touch_index_edit[0] == i) touch_index_edit[0] = -1;
					if (touch_index_edit[1] == i) touch_index_edit[1] = -1;
				}

				
			}
		}
		
		{
			timer_start_audio += zoom;
			// If the audio ready count has not moved across two samples 500 ms apart, audio is
			// restarted. -1 skips this.
			if (timer_start_audio >= 500) {
				timer_start_audio = 0;
				int count_temp = getOnAudioReadyCount();
				if (count_temp != -1 && count_temp == onAudioReady_count) startAudio(); //no play and start playing
				onAudioReady_count = count_temp;
			}	
		}
				
		//guitar string remove vibrating
		for (int k=0;k<2;k++) {
			for (int i=0;i<6;i++) {
				if (guitar_string[k][i].vibrating > 1) {
					guitar_string[k][i].vibrating -= zoom*guitar_string[k][i].vibrating_v;
					if (guitar_string[k][i].vibrating <= 1) guitar_string[k][i].vibrating = 1;
				}
			}
		}
		
		//zoom bar pick
		if (pick_zoom_in) {
			pick_size += zoom*0.001f;
			if (pick_size >= 1.1f) {
				pick_size = 1.1f;
				pick_zoom_in = false;
			}
		}
		else {
			if (pick_size > 1) {
				pick_size -= zoom*0.001f;
				if (pick_size <= 1) pick_size = 1.0f;
			}
		}
		
		//popup
		if (close_popup) {
			popup_y720 -= zoom;
			// Each popup slides out to its own depth: popup 1 to -520, popups 4 to 6 to -240,
			// others to -540. The reset to -540 makes every popup slide in from the same start.
			if (popup_y720 < (popup == 1?-520:(popup == 4 || popup == 5 || popup == 6?-240:-540))) {
				popup_y720 = -540;
				close_popup = false;
				if (next_popup_ask_recording == true) {
					next_popup_ask_recording = false;
					popup = 5;
				}
				else popup = 0;
				UpdateAdViewShowHide();
			}
		}
		else {			
			if (popup != 0) {
				if (popup_y720 < 0) {
					popup_y720 += zoom;
					if (popup_y720 > 0) popup_y720 = 0;				
				}
			}
		}
		
		//timer count star
		if (popup == 6) {
			if (count_star_yellow < number_yellow_star_get) {
				timer_count_star_yellow += zoom;
				if (timer_count_star_yellow >= 500) { //ms
					timer_count_star_yellow = 0;
					count_star_yellow++;
					playAudio(5,12,instrument_select,0.8f);
				}
				if (game_hard == 1) 
				{
					// The previous-value check makes the hard mode extra sound play once per 500
					// ms star cycle.
					if (timer_count_star_yellow >= 350 && timer_count_star_yellow-zoom < 350) { //ms
						playAudio(5,12,instrument_select,0.8f);
					}
				}
			}
		}
		
		//top
		if (top_status == 0) {
			if (posy_bar_disk != -100) {
				posy_bar_disk = Guitar.GoToTarget(posy_bar_disk,-100,zoom);
			}
		}
		else if (top_status == 1) {
			if (posy_bar_disk != 0) {
				posy_bar_disk = Guitar.GoToTarget(posy_bar_disk,0,zoom);
			}
		}
		
		//chord
		if (popup_edit_chord.show) {
			if (touch_index_element1 == -1) {
				// Wheels rest at index*64, so element 3 is at 192. They only glide while no finger
				// holds them.
				if (scroll_chord_element1 != popup_edit_chord.chord_element1*64) scroll_chord_element1 = Guitar.GoToTarget(scroll_chord_element1,popup_edit_chord.chord_element1*64,zoom*0.5f);
			}
			if (touch_index_element2 == -1) {
				if (scroll_chord_element2 != popup_edit_chord.chord_element2*64) scroll_chord_element2 = Guitar.GoToTarget(scroll_chord_element2,popup_edit_chord.chord_element2*64,zoom*0.5f);
			}
			if (touch_index_element3 == -1) {
				if (scroll_chord_element3 != popup_edit_chord.chord_element3*64) scroll_chord_element3 = Guitar.GoToTarget(scroll_chord_element3,popup_edit_chord.chord_element3*64,zoom*0.5f);
			}
		}
		
		//pattern
		if (popup_edit_pattern.show) {
			{
				if (touch_index_time_signature == -1) {
					if (scroll_time_signature != popup_edit_pattern.time_signature*64) scroll_time_signature = Guitar.GoToTarget(scroll_time_signature,popup_edit_pattern.time_signature*64,zoom*0.5f);
				}
			}
			{
				if (touch_index_pick == -1) {
					// The pick wheel is offset by one item, so pattern -1 rests at 0.
					if (scroll_pick != (popup_edit_pattern.pattern+1)*100) scroll_pick = Guitar.GoToTarget(scroll_pick,(popup_edit_pattern.pattern+1)*100,zoom*0.5f);
				}
			}
		}
		
		//time signature
		if (popup_edit_time_signature_tempo.show) {
			{
				if (touch_index_time_signature == -1) {
					if (scroll_time_signature != popup_edit_time_signature_tempo.time_signature*64) scroll_time_signature = Guitar.GoToTarget(scroll_time_signature,popup_edit_time_signature_tempo.time_signature*64,zoom*0.5f);
				}
			}
		}
		
		//guitar
		if (popup == 1) //instrument select
		{
			// 160 units per instrument pair.
			if (instrument_select_pos != (instrument_select/2)*160) {
				instrument_select_pos = Guitar.GoToTarget(instrument_select_pos,(instrument_select/2)*160,zoom);
			}
		}
		
		// -1 means no target, so -1 cannot itself be a target. Any finger on screen cancels the
		// glide. The speed grows by 0.002 per ms while gliding.
		if (edit_view_x_target != -1 || edit_view_y_target != -1) {
			for (int i=0;i<10;i++)
			{
				if (touch[i].touch_id != -9999) {
					edit_view_x_target = -1;
					edit_view_y_target = -1;
					break;
				}
			}
			if (edit_view_y_target != -1) {
				if (edit_view_y < edit_view_y_target) {
					edit_view_y_target_v += 0.002f*zoom;
					edit_view_y += zoom*edit_view_y_target_v;
					if (edit_view_y >= edit_view_y_target) {
						edit_view_y = edit_view_y_target;
						edit_view_y_target = -1;
					}
				}
				else {
					edit_view_y_target_v += 0.002f*zoom;
					edit_view_y -= zoom*edit_view_y_target_v;
					if (edit_view_y <= edit_view_y_target) {
						edit_view_y = edit_view_y_target;
						edit_view_y_target = -1;
					}
				}
			} 
			
			if (edit_view_x_target != -1) {
				if (edit_view_x < edit_view_x_target) {
					edit_view_x_target_v += 0.002f*zoom;
					edit_view_x += zoom*edit_view_x_target_v;
					if (edit_view_x >= edit_view_x_target) {
						edit_view_x = edit_view_x_target;
						edit_view_x_target = -1;
					}
				}
				else {
					edit_view_x_target_v += 0.002f*zoom;
					edit_view_x -= zoom*edit_view_x_target_v;
					if (edit_view_x <= edit_view_x_target) {
						edit_view_x = edit_view_x_target;
						edit_view_x_target = -1;
					}
				}
			} 		
		}
		
		//icon_update_message
		if (game_note_message.message_id != -1)
		{
			if (game_note_message.zoom_in == true)
			{
				game_note_message.percent += zoom*0.001f;
				if (game_note_message.percent > 1.2f)
				{
					game_note_message.percent = 1.2f;
					game_note_message.zoom_in = false;
				}
			}
			else {
				if (game_note_message.percent > 0)
				{
					// Shrinks at half the growth rate: from 1.2 it takes 2400 ms, then message_id
					// -1 hides it.
					game_note_message.percent -= zoom*0.0005f;
					if (game_note_message.percent < 0) {
						game_note_message.percent = 0;
						game_note_message.message_id = -1;
					}
				}
			}
		}
		
		//yellow star get
		for (int i=0;i<number_yellow_star_get;i++)
		{
			if (yellow_star_get[i].up)
			{
				if (yellow_star_get[i].percent < yellow_star_get[i].percent2)
				{
					yellow_star_get[i].percent += zoom*yellow_star_get[i].v;
					if (yellow_star_get[i].percent > yellow_star_get[i].percent2)
					{
						yellow_star_get[i].percent = yellow_star_get[i].percent2;
						// Each turn picks a new speed of 0.0001 to 0.0002 per ms.
						yellow_star_get[i].v = 0.0001f + rand.nextFloat() * 0.0001f;
						yellow_star_get[i].up = false;
					}
				}			
			}
			else {
				if (yellow_star_get[i].percent > yellow_star_get[i].percent1)
				{
					yellow_star_get[i].percent -= zoom*yellow_star_get[i].v;
					if (yellow_star_get[i].percent < yellow_star_get[i].percent1)
					{
						yellow_star_get[i].percent = yellow_star_get[i].percent1;
						yellow_star_get[i].v = 0.0001f + rand.nextFloat() * 0.0001f;
						yellow_star_get[i].up = true;
					}
				}
			}
		}

		//popup virtual_keyboard
		if (popup_virtual_keyboard)
		{
			if (virtual_keyboard_y > virtual_keyboard_y0)
			{
				 virtual_keyboard_y -= zoom*scale_width;
				 if (virtual_keyboard_y < virtual_keyboard_y0) virtual_keyboard_y = virtual_keyboard_y0;
			}
			if (virtual_keyboard_key_select != -1 && virtual_keyboard_key_select_time_out < 3000)
			{
				virtual_keyboard_key_select_time_out += zoom;
				// A selected key clears itself after 3000 ms.
				if (virtual_keyboard_key_select_time_out > 3000) SetVirtualKeyboardKeySelect(-1); //turn off key select
			}
			timer_cursor += zoom;
			// Cycles 0..1000 ms while the keyboard is open.
			if (timer_cursor > 1000) timer_cursor = 0;
		}
		else {
			if (virtual_keyboard_y < screen_height)
			{
				 virtual_keyboard_y += zoom*scale_width;				
				 if (virtual_keyboard_y > screen_height) virtual_keyboard_y = screen_height;
			}
		}
		
		//for recording
		if (is_recording)
		{
			recording_time += zoom;
			if (recording_time >= note_ms)
			{
				if (recoreding_time_source < 10000) {
					//element chord
					recoreding_time_source++;
					// The chord is recorded only on the step where the counter reaches -1.
					if (recoreding_time_source == -1)
					{
						if (chord_show_select != -1)
						{
							RecordingNoteChordPattern(150 + chord_show[chord_show_select]);
						}
					}
				}
				else {
					StopRecording();
				}
				// At most one step per tick. The modulo drops any further whole steps.
				recording_time %= note_ms;
			}
		}
		//back_color
		for (int i=0;i<3;i++) {
			if (back_color[i] != BACK_COLOR[select_back_color][i])
			{
				// The step scales with the distance between the previous and current palette
				// colours, so a fade takes about 1000 ms: a distance of 0.5 moves 0.0005 per ms.
				// The 0.1 floor keeps small changes from crawling.
				float c = (float) Math.abs(BACK_COLOR[select_back_color][i] - BACK_COLOR[select_back_color_last][i]);
				if (c <= 0.1f) c = 0.1f;
				if (back_color[i] > BACK_COLOR[select_back_color][i]) 
				{ 
					back_color[i] -= c*zoom*0.001f;
					if (back_color[i] <= BACK_COLOR[select_back_color][i]) back_color[i] = BACK_COLOR[select_back_color][i];
				}
				else 
				{
					back_color[i] += c*zoom*0.001f;
					if (back_color[i] >= BACK_COLOR[select_back_color][i]) back_color[i] = BACK_COLOR[select_back_color][i];
				}
			}
		}
		
		//game
		if (status >= 4) {
			//fly
			for (int i=0;i<24;i++)
			{
				if (fly[i].d < 1)
				{
					// At speed 1 a trip from 0 to 1 takes 20000 ms.
					fly[i].d += game_speed*0.00005f*zoom;
					if (fly[i].d >= 1)
					{
						//random again
						RandomFly(i);
						fly[i].d =0;
					}
				}
				if (fly[i].zoom)
				{
					fly[i].percent_zoom += zoom*0.002f;
					if (fly[i].percent_zoom >= fly[i].percent_zoom_max)
					{
						fly[i].percent_zoom = fly[i].percent_zoom_max;
						fly[i].zoom = false;
					}
				}
				else {
					if (fly[i].percent_zoom > 1) {
						fly[i].percent_zoom -= zoom*0.0002f;
						if (fly[i].percent_zoom <= 1) {
							fly[i].percent_zoom = 1;
						}
					}
				}
			}
			for (int i=0;i<4;i++)
			{
				if (game_string[i].vibrating > 1) {
					game_string[i].vibrating -= zoom*game_string[i].vibrating_v;
					if (game_string[i].vibrating <= 1) game_string[i].vibrating = 1;
				}

				if (game_string[i].touch_button_tiles_percent_zoom > 1) {
					game_string[i].touch_button_tiles_percent_zoom -= zoom*0.001f;
					if (game_string[i].touch_button_tiles_percent_zoom <= 1) game_string[i].touch_button_tiles_percent_zoom = 1;
				}
			}
			//game icon zoom
			if (status == 4)
			{
				if (icon_game_zoom_in) {
					// Pulses between 0.9 and 1.2, 375 ms each way.
					icon_game_zoom += zoom*0.0008f;
					if (icon_game_zoom >= 1.2f) {
						icon_game_zoom = 1.2f;
						icon_game_zoom_in = false;
					}
				}
				else {
					icon_game_zoom -= zoom*0.0008f;
					if (icon_game_zoom <= 0.9f) {
						icon_game_zoom = 0.9f;
						icon_game_zoom_in = true;
					}
				}
			}
		}
		
		//metronome
		if (metronome) {
			metronome_time += zoom;
			if (metronome_time >= note_ms*metronome_time_max_source) {
				playAudio(6,0,0,1.0f);
				// The modulo keeps the click phase instead of drifting.
				metronome_time %= (note_ms*metronome_time_max_source);
			}
		}
		if (status == 8)
		{
			//rewind song time to the continue point
			song_time -= zoom;
			if (song_time <= song_time_continue) {
				song_time = song_time_continue;
				SetStatus(9);
			}
		}
		else if (status == 6)
		{
			//rewind song time to the die point
			song_time -= zoom*0.2f;
			if (song_time <= song_time_die) {
				song_time = song_time_die;
				SetStatus(7);
			}
		}
		else if (status == 1 || status == 3 || status == 5)
		{
			int note_count = 0;
			int song_select = this.song_select;
			
			if (status == 5) {
				if (game_hard == 1) {
					if (game_speed < 3) {
						// In hard mode the speed climbs from 1 to 3 over 100000 ms.
						game_speed += zoom*0.00002f;
						if (game_speed > 3) game_speed = 3;
					}
					// From here on zoom is the scaled song time, and the pattern block below also
					// uses it. The compound assignment truncates to int: 16 ms at speed 1.5
					// becomes 24.
					zoom *= game_speed;
				}
				if (song_time_index >= song_time_index_get_star) {
					CheckGetYellowStar(game_hard);                             //auto star
					// The star check runs once per 100 song events.
					song_time_index_get_star += 100;
				}
			}
			
			song_time += zoom;
			float s = note_ms*SongData(song_select,song_time_index*2);
			while (song_time >= s) {			
				// The last (time, value) pair only ends the song, and its value is never played.
				// Only one song event is read per pair, so the loop must stop before reading past
				// the data.
				if (song_time_index >= SongLength(song_select)/2 - 1) {
					TurnOffSong();
					break;
				}
				int v = SongData(song_select,song_time_index*2 + 1);
				// Song values: below 0 are skipped; below 150 are string*25+fret (57 is string 2,
				// fret 7); 150 to 7999 are chord ids offset by 150; 8000 to 9999 are 8000 +
				// time_signature*100 + pattern (8302 is time signature 3, pattern 2). Values of
				// 10000 and above do nothing.
				if (v >= 0) {
					if (v < 150) { //note
						int strings = v/25;
						int fret = v%25;
						// At most 6 notes per tick. Extra notes due in the same tick are dropped.
						if (note_count < 6) {
							note_play[note_count].note = Guitar.STRING_TO_NOTE[strings] + fret;
							note_play[note_count].string = strings;
							note_play[note_count].fret = fret;							
							note_count++;
						}
					}
					else if (speaker[0] == 0){ //chord or pattern
						if (v < 8000) //chord
						{							
							int v2 = v - 150;
							for (int j=0;j<chord_show_length;j++) {
								int v3 = chord_show[j];
								if (v3%1000 == v2%1000) {
									chord_show_select = j;
									if (is_recording == true) RecordingNoteChordPattern(150+v3);
									break;
								}
							}
						}
						else if (v < 10000) { //pattern
							int pattern_time_signature = v - 8000; //pattern_time_signature = 100*time_signature + pattern
							for (int j=0;j<12;j++) {
								if (pick_show[j].time_signature * 100 + pick_show[j].pattern == pattern_time_signature) {
									pattern_time = 0;
									pattern_index = 0;
									pick_show_select_next = -1;
									pick_show_select = j;
									if (is_recording == true) RecordingNoteChordPattern(8000+pick_show[j].time_signature * 100 + pick_show[j].pattern);
									// Setting zoom to 0 keeps the pattern that was just selected
									// from being advanced by this tick's elapsed time in the
									// pattern block below, so it starts from step 0.
									zoom = 0;
									break;
								}
							}
						}						
					}
				}
				song_time_index++;
				
				s = note_ms*SongData(song_select,song_time_index*2);
			}
			if (note_count != 0) {
				note_play_length = note_count;
				//merge
				boolean merge = false;
				for (int j=0;j<note_count-1;j++) {
					fordo:
					{
						for (int k=j+1;k<note_count;k++) {
							if (note_play[j].string == note_play[k].string) {
								merge = true;
								break fordo;
							}
						}
					}
				}
				
				// Two notes share a string, so all notes are reassigned. They are sorted high to
				// low, then each takes the highest remaining string whose open note is not above
				// it. A fret of 25 or more marks the note -1 and leaves that string free for the
				// next note. Once strings run out, the remaining notes keep their original string
				// and fret.
				if (merge) {
					for (int j=0;j<note_count-1;j++) {
						for (int k=j+1;k<note_count;k++) {
							if (note_play[j].note < note_play[k].note) { //high -> low
								SNotePlay a = note_play[j];
								note_play[j] = note_play[k];
								note_play[k] = a;
							}
						}
					}
					int current_string = 5;
					int DO = 0;					 
					for (int j=0;j<note_count;j++) {
						while (current_string >= 0 && note_play[j].note < Guitar.STRING_TO_NOTE[current_string]) current_string--;
						if (current_string >= 0) {
							note_play[j].string = current_string;
							DO = note_play[j].note - Guitar.STRING_TO_NOTE[current_string];
							if (DO < 25) {
								note_play[j].fret = DO;
								current_string--;
							}
							else note_play[j].note = -1;
						}
					}
				}
				//playable
				for (int j=0;j<note_count;j++) {
					if (note_play[j].note != -1) { //can be played
						if (speaker[1] == 0) {
							GuitarStringVibrating(1, note_play[j].string);
							// Instruments come in pairs. (instrument_select/2)*2 is the even
							// member, used for chord and pattern, and +1 is the odd member, used
							// for notes: selection 5 gives 4 and 5.
							playAudio(note_play[j].string,capo+note_play[j].fret, (instrument_select/2)*2+1,1);
							// Recorded in the same string*25+fret form that the song data uses.
							if (is_recording == true) RecordingNoteChordPattern(note_play[j].string*25 + note_play[j].fret);
						}
					}
				}
			}
		}
		
			{
				//pattern
				int popup_chord_select = chord_show_select;
				if (pick_show_select != -1) {
					//check whether a pattern is running
					pattern_time += zoom;
					int time_signature = pick_show[pick_show_select].time_signature;
					int pattern = pick_show[pick_show_select].pattern;
					// Guards against index past the row when the pattern changes under a stale
					// pattern_index.
					if (pattern != -1 && pattern_index < Guitar.PATTERN[time_signature][pattern].length/2) {
						float s = note_ms * Guitar.PATTERN[time_signature][pattern][pattern_index*2];
						float volume = 1.0f;
						while (pattern_time >= s) {
							// The final pair marks the loop point and is not played. pattern_time
							// keeps its overshoot past s, so the next pattern starts in phase.
							boolean end = pattern_index >= Guitar.PATTERN[time_signature][pattern].length/2 - 1;
							if (end) {
								pattern_index = 0;
								pattern_time %= s;
								// Time signature 6 patterns are dropped when another time
								// signature 6 pattern is queued. Otherwise the queued one, or -1
								// for none, takes over.
								if (time_signature != 6) { //intro pattern does not repeat this way
									pick_show_select = pick_show_select_next;
								}
								else {
									//keep this pattern until another one follows, then destroy it
									if (pick_show_select_next != -1 && pick_show[pick_show_select_next].time_signature == 6)
									{
										pick_show_select_next = -1;
										pick_show_select = -1;
									}
									else {
										pick_show_select = pick_show_select_next;
									}
								}
								if (is_recording == true && pick_show_select != -1)
								{
									RecordingNoteChordPattern(8000+pick_show[pick_show_select].time_signature * 100 + pick_show[pick_show_select].pattern);
								}								
								break;
							}
							else {
								
								// The last entry of a pattern row is used as a divisor. Steps
								// whose time is a multiple of it restart the pick pulse animation.
								if (Guitar.PATTERN[time_signature][pattern][pattern_index*2] % Guitar.PATTERN[time_signature][pattern][Guitar.PATTERN[time_signature][pattern].length - 1] == 0) {
									pick_size = 1.0f;
									pick_zoom_in = true;
								}
								
								int value = (int) Guitar.PATTERN[time_signature][pattern][pattern_index*2+1];
								int chord = 0, variant = 0;
								boolean muted = false;
								int chord_string_play = 0;
							
								if (popup_chord_select != -1) {
									// chord_show entries pack chord in the low three digits and
									// variant in the thousands digit modulo 4: 2015 is chord 15,
									// variant 2.
									chord = chord_show[popup_chord_select] % 1000;
									variant = chord_show[popup_chord_select] % 4000 / 1000;
								} 

								float volume_vibrating = 1.0f;
								switch (value)
								{
								case 1:
								case 2:
								case 3:
								case 4:
								case 5:
								case 6:
									chord_string_play = value - 1;
									break; //string
								case 11:
								case 12:
								case 13:
								case 14:
								case 15:
								case 16:
									chord_string_play = value - 11;
									volume_vibrating = 0.7f;
									break; //string
								case 21:
								case 22:
								case 23:
								case 24:
								case 25:
								case 26:
									chord_string_play = value - 21;
									volume_vibrating = 0.6f;
									break; //string
								case 31:
								case 32:
								case 33:
								case 34:
								case 35:
								case 36:
									chord_string_play = value - 31;
									volume_vibrating = 0.5f;
									break; //string
								case 41:
								case 42:
								case 43:
								case 44:
								case 45:
								case 46:
									chord_string_play = value - 41;
									volume_vibrating = 0.4f;
									break; //string
								// Picks the first fretted string among 0, 1, 2 in the named order.
								// Unlike the other groups, there is no explicit fallback: it stays
								// on string 0.
								case 123: //play 1,2,3 string
									if (popup_chord_select != -1 && chord > 0 && chord < Guitar.CHORD.length && Guitar.CHORD[chord].length != 0)
									{
										if (Guitar.CHORD[chord][variant][0] != 0) chord_string_play = 0;
										else if (Guitar.CHORD[chord][variant][2] != 0) chord_string_play = 1;
										else if (Guitar.CHORD[chord][variant][4] != 0) chord_string_play = 2;
									}
									break;
								case 213: //play 2,1,3 string
									if (popup_chord_select != -1 && chord > 0 && chord < Guitar.CHORD.length && Guitar.CHORD[chord].length != 0)
									{
										if (Guitar.CHORD[chord][variant][2] != 0) chord_string_play = 1;
										else if (Guitar.CHORD[chord][variant][0] != 0) chord_string_play = 0;
										else if (Guitar.CHORD[chord][variant][4] != 0) chord_string_play = 2;
										else chord_string_play = 1;
									}
									else {
										chord_string_play = 1;
									}
									break;
								case 321: //play 3,2,1 string
									if (popup_chord_select != -1 && chord > 0 && chord < Guitar.CHORD.length && Guitar.CHORD[chord].length != 0)
									{
										if (Guitar.CHORD[chord][variant][4] != 0) chord_string_play = 2;
										else if (Guitar.CHORD[chord][variant][2] != 0) chord_string_play = 1;
										else if (Guitar.CHORD[chord][variant][0] != 0) chord_string_play = 0;
										else chord_string_play = 2;
									}
									else {
										chord_string_play = 2;
									}
									break;
								case 456: //play 4,5,6 string
									if (popup_chord_select != -1 && chord > 0 && chord < Guitar.CHORD.length && Guitar.CHORD[chord].length != 0)
									{
										if (Guitar.CHORD[chord][variant][6] != 0) chord_string_play = 3;
										else if (Guitar.CHORD[chord][variant][8] != 0) chord_string_play = 4;
										else if (Guitar.CHORD[chord][variant][10] != 0) chord_string_play = 5;
										else chord_string_play = 3;
									}
									else {
										chord_string_play = 3;
									}	
									break;
								case 546: //play 5,4,6 string
									if (popup_chord_select != -1 && chord > 0 && chord < Guitar.CHORD.length && Guitar.CHORD[chord].length != 0)
									{
										if (Guitar.CHORD[chord][variant][8] != 0) chord_string_play = 4;
										else if (Guitar.CHORD[chord][variant][6] != 0) chord_string_play = 3;
										else if (Guitar.CHORD[chord][variant][10] != 0) chord_string_play = 5;
										else chord_string_play = 4;
									}
									else {
										chord_string_play = 4;
									}
									break;
									
								case 654: //play 6,5,4 string
									if (popup_chord_select != -1 && chord > 0 && chord < Guitar.CHORD.length && Guitar.CHORD[chord].length != 0)
									{
										if (Guitar.CHORD[chord][variant][10] != 0) chord_string_play = 5;
										else if (Guitar.CHORD[chord][variant][8] != 0) chord_string_play = 4;
										else if (Guitar.CHORD[chord][variant][6] != 0) chord_string_play = 3;
										else chord_string_play = 5;
									}
									else {
										chord_string_play = 5;
									}
									break;
								case 91: //muted  string
								case 92:
								case 93:
								case 94:
								case 95:
								case 96:									
									chord_string_play = value - 91;
									muted = true;
									break;

								default:									
									chord_string_play = -1;
									break;
								}
								
								if (chord_string_play >= 0 && chord_string_play < 6) {
									if (muted == false) { //play
										if (popup_chord_select != -1 && chord > 0 && chord < Guitar.CHORD.length && Guitar.CHORD[chord].length != 0)
										{
											// A CHORD variant row holds (flag, fret) pairs per
											// string, at string*2 and string*2+1. A zero flag
											// leaves that string silent.
											if (Guitar.CHORD[chord][variant][chord_string_play*2] != 0) {
												int fret = Guitar.CHORD[chord][variant][chord_string_play*2 +1];										
												GuitarStringVibrating(0, chord_string_play);
												playAudio(chord_string_play,capo + fret, (instrument_select/2)*2,volume_vibrating*volume);
												// Each further string struck in the same tick is
												// quieter: 1, 0.8, 0.64. volume restarts at 1 every
												// tick.
												volume *= 0.8f;
											}
										}
										else {
											GuitarStringVibrating(0, chord_string_play);
											playAudio(chord_string_play,capo, (instrument_select/2)*2,volume_vibrating*volume);
											volume *= 0.8f;
										}
									}
									else {
										// Muting makes string damping faster and stops its sound.
										guitar_string[0][chord_string_play].vibrating_v = 0.005f;
										stopPlayAudio(chord_string_play, 0, (instrument_select/2)*2);
									}
								}
								
								pattern_index++;						
								s = note_ms * Guitar.PATTERN[time_signature][pattern][pattern_index*2];
							}
						}
					}
				}
			}
	}
	/**
	 * Set at construction, so the first tick measures from there.
	 */
	long time_previous = System.currentTimeMillis();
	int timer_start_audio = 0;
	int onAudioReady_count = -1;
	
	float screen_width;
	float screen_height;
	float scale_width;
	float scale_height;
	
	/**
	 * Ten slots, matching the loops in onTick.
	 */
	STouch touch[] = new STouch[10];

	int top_status = 0; //0 hide, 1 show
	int instrument_select = 0; 
	float instrument_select_pos = 0;
	float posy_bar_disk = -100;
	/**
	 * A value of 0 lets that part sound, and any other value silences it.
	 */
	int speaker[] = {0, 0}; //0-chord pattern  1-note
	SGuitarString guitar_string[][] = new SGuitarString[2][]; //0 - chord pattern,  1 - note play
	int chord_show_select = -1;
	int chord_show[] = new int[17];

	//move
	int touch_index_string = -1;
	int touch_index_element1 = -1;
	int touch_index_element2 = -1;
	int touch_index_element3 = -1;
	int touch_index_time_signature = -1;
	int touch_index_pick = -1;
	int touch_index_tempo_scroll = -1;
	int touch_index_song_scroll = -1;
	int touch_index_song_edit_cursor = -1;
	int touch_index_edit[] = {-1,-1};
	float scroll_chord_element1, scroll_chord_element2, scroll_chord_element3;
	float scroll_time_signature;
	float scroll_pick;
	float edit_view_x,edit_view_y;
	float edit_view_x_target = -1, edit_view_y_target = -1;
	float edit_view_x_target_v, edit_view_y_target_v;
	float edit_view_zoom;
	
	//chord
	int capo = 0;
	float game_speed = 1;
	/**
	 * 150 ms per song time unit.
	 */
	float note_ms = 15000.0f / 100;
	
	//pick
	int pick_show_select = -1;
	int pick_show_select_next = -1;
	boolean pick_zoom_in = false;
	float pick_size = 1.0f;

	//pattern
	float pattern_time = 0.0f;
	int pattern_index = 0;
	
	//popup
	SPickShow pick_show[] = new SPickShow[13];
	float popup_x;
	int popup = 0; //0 not popup, 1-instrument select, 2-song select, 6-count star
	/**
	 * -540 is hidden and 0 is fully open.
	 */
	float popup_y720 = -540;
	boolean close_popup = false;

	//status
	int status = 0;
	int song_select = 0;
	int song_time_index = 0;
	float song_time = 0;
	float song_time_continue;
	float song_time_die;
	int game_hard = 0;

	int song_edit[] = new int[2000];
	int song_edit_length = 0;

	SPopupSongEditMenu popup_song_edit_menu;
	
	SPopupFavorite popup_favorite;
	
	SPopupSelectEdit popup_select_edit;
	
	SPopupEditChord popup_edit_chord;
	
	SPopupEditPattern popup_edit_pattern;
	
	SPopupEditNote popup_edit_note;
	
	int song_time_index_get_star;
	
	int timer_cursor;
	
	SPopupEditTimeSignatureTempo popup_edit_time_signature_tempo;
	
	boolean[] song_is_favorite;
	
	SNotePlay[] note_play;
	int note_play_length;
	
	//metronome
	boolean metronome;
	int metronome_time_max_source;
	float metronome_time;
	
	//popup virtual_keyboard
	boolean popup_virtual_keyboard;
	float virtual_keyboard_y;
	float virtual_keyboard_y0;
	int virtual_keyboard_key_select;
	int virtual_keyboard_key_select_time_out;
	
	//for recording
	boolean is_recording = false;
	int recoreding_time_source;
	float recording_time;
	boolean next_popup_ask_recording;

	//for stars get
	int timer_count_star_yellow;
	int count_star_yellow;	
	SGameNoteMessage game_note_message;	
	float icon_game_zoom;
	boolean icon_game_zoom_in;
	SYellowStarGet yellow_star_get[];
	int number_yellow_star_get;
	
	SFly fly[];
	
	SGameString game_string[];

	int[] song_index;
	float[][] BACK_COLOR;
	float[] back_color;
	int select_back_color;
	int select_back_color_last;
}
