package com.bravodor.myguitarphone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.widget.Toast;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;

public class MainStage extends GLSurfaceView {

	static final int SONG_LENGTH;
	static final int SONG_RECORDING_LENGTH;
	static final int SONG_ALL_LENGTH;
	static final int SONG_KIDS_LENGTH;
	static final int SONG_EDIT;
	Context context;
	float screen_width, screen_height, scale_height, scale_width;


	// package name ****************************************************
	String package_name = "com.bravodor.myguitarphone";

		// touch *******************************************************
	static class STouch {
		float x, y, x0, y0;
		int string_last;
		int touch_id; float length_move;
		int time_out_pressed;
		int time_out_moved;
	}
	STouch[] touch = new STouch[10];

		// chord show ***************************************************
	int chord_show_length;
	float chord_show_x0, chord_show_cx, chord_show_xend;

		// value ********************************************************************
	int top_status = 0;
	int instrument_select = 0;
	int[] speaker = new int[]{0,0};
	int chord_show_select = -1;
	int [] chord_show = new int[17];

	int touch_index_string = -1;
	int touch_index_element1 = -1, touch_index_element2 = -1, touch_index_element3 = -1;
	int touch_index_time_signature = -1, touch_index_pick = -1;
	int touch_index_tempo_scroll = -1, touch_index_song_scroll = -1;
	int touch_index_song_edit_cursor = -1;
	int[] touch_index_edit = new int[]{-1, -1};

	int capo = 0;
	int fret_pos = 0;
	int tempo = 100;
	float note_ms = 15000f/tempo;
	SPickShow[] pick_show = new SPickShow[13];
	int pick_show_select_popup = -1;
	float scroll_chord_element1, scroll_chord_element2, scroll_chord_element3, scroll_time_signature, scroll_pick;
	boolean edit_chord_pattern = false, edit_ask_save;


	int popup = 0;
	float popup_x, popup_y720 = -540f;
	boolean close_popup = false;

	int status = 0;
	int song_select = 0;
	int song_time_index = 0;
	float song_time = 0, song_time_continue;
	int song_list_tab = 2;

	int[] song_edit = new int[2000]; int song_edit_length = 0; String song_edit_name = "";
	SSongEditLyric[] song_edit_lyric = new SSongEditLyric[1000];
	int song_edit_lyric_length = 0;

	SSongEditLyricSelect song_edit_lyric_select = new SSongEditLyricSelect();
	float edit_view_x, edit_view_y, edit_view_zoom;
	static class SPopupSongEditMenu { float x, y, arrow_x, arrow_y, arrow_angle; boolean show; int song_select;
		SPopupSongEditMenu() {
			show = false;
		}
	}  SPopupSongEditMenu popup_song_edit_menu;
	SPopupFavorite popup_favorite;
	SPopupSelectEdit popup_select_edit;
	SPopupEditChord popup_edit_chord;
	static class SPopupEditPattern { float x, y, arrow_x, arrow_y, arrow_angle; int pattern_source, time_signature_source, song_time_source, edit_pattern, time_signature, pattern;
	int[] edit_multi_pattern; int edit_multi_pattern_length; boolean show, replace_all;
		SPopupEditPattern() {
			show = false; time_signature = 3; edit_multi_pattern = new int[2000];
		}
	}  SPopupEditPattern popup_edit_pattern;
	SPopupEditNote popup_edit_note;
	SPopupEditTimeSignatureTempo popup_edit_time_signature_tempo;
	int note_play_length;
	boolean metronome;

	float metronome_time, recording_time;
	int metronome_time_max_source;
	int recoreding_time_source;
	boolean is_recording = false;
	boolean next_popup_ask_recording = false;
	int song_recording_select = 0;
	int[][] song_recording;
	int [] song_index;
	int song_page_recording, song_abc_length, song_favorite_length, song_page_abc, song_page_favorite, song_page_kids;
	boolean [] song_is_favorite;
	String[][] song_recording_lyric;
	int[] song_recording_lyric_length, song_recording_tempo;
	String[] song_name_recording_rename;
	boolean popup_virtual_keyboard;
	int virtual_keyboard_status, virtual_keyboard_key_select;
	String virtual_keyboard_text, search_song_text;
	float virtual_keyboard_y0;
	float virtual_keyboard_y;
	int timer_cursor;
	boolean game_can_continue;
	STiles[] tiles;
	boolean earned_reward;

	/**
	 * Handles one pointer lifting. It frees that pointer's slot, then acts on at most one thing,
	 * in this order: a keyboard key, a wheel or scroll the pointer was dragging, a popup, the
	 * chord/pattern bar, then the current screen. Each branch returns, so later ones never see the
	 * same release.
	 */
	void OnAllReleased(int pointer_id, float pointer_x, float pointer_y) {

		int i;
		for (i=0; i<10; i++) {
			if (touch[i].touch_id == pointer_id) {
				// Total travel since the press. Most branches treat a release under 20 or
				// 30*scale_width as a tap and anything longer as a drag.
				touch[i].length_move += Math.sqrt(
						(touch[i].x - pointer_x)*(touch[i].x - pointer_x) +
								(touch[i].y - pointer_y)*(touch[i].y - pointer_y));

				touch[i].x = pointer_x;
				touch[i].y = pointer_y;
				// -9999 marks the slot free, so no later pointer id matches it.
				touch[i].touch_id = -9999;
				break;

			}
		}
		// The pointer was not tracked, for example when more than ten were down, so there is
		// nothing to release.
		if (i == 10) return;

			// virtual_keyboard **************************************
		if (popup_virtual_keyboard) {
			// Sliding off a key cancels it instead of typing.
			if (touch[i].length_move >= scale_width*30) {
				SetVirtualKeyboardKeySelect(-1);
				return;
			}
			// Length before the key, so the text is only pushed out when it changed. The shift key
			// and the length cap can leave it equal.
			int dup_virtual_keyboard_text_length = virtual_keyboard_text.length();
			switch (virtual_keyboard_key_select) {
				case -1:
					break;

				case 36:
					virtual_keyboard_text += " ";
					break;

				case 37:
					virtual_keyboard_text += ",";
					break;

				case 38:
					virtual_keyboard_text += ".";
					break;

				case 39:
					// Cycles 0 lowercase, 1 one capital (reset at case 1 below after one letter),
					// 2 all capitals.
					virtual_keyboard_status = (virtual_keyboard_status+1)%3;
					break;

				case 40:
					if (virtual_keyboard_text.length() > 0)
						virtual_keyboard_text = virtual_keyboard_text.substring(0, virtual_keyboard_text.length()-1);
					break;

				case 41:
					TurnOffVirtualKeyboard();
					break;

				case 42:
					virtual_keyboard_text += "'";
					break;

				default:
					// Keys 0-9 are digits and keys 10-35 are letters, offset by 10. Key 10 is the
					// first letter of the row string.
					if (virtual_keyboard_key_select >= 0 && virtual_keyboard_key_select < 10)
						virtual_keyboard_text += "1234567890".charAt(virtual_keyboard_key_select);
					else if (virtual_keyboard_key_select >= 10 && virtual_keyboard_key_select < 36)
						switch (virtual_keyboard_status) {
							case 0:
								virtual_keyboard_text += "qwertyuiopasdfghjklzxcvbnm".charAt(virtual_keyboard_key_select-10);
								break;

							case 1:
								virtual_keyboard_text += "QWERTYUIOPASDFGHJKLZXCVBNM".charAt(virtual_keyboard_key_select-10);
								virtual_keyboard_status = 0;
								break;

							case 2:
								virtual_keyboard_text += "QWERTYUIOPASDFGHJKLZXCVBNM".charAt(virtual_keyboard_key_select-10);
								break;
						}
					break;
			}
			// Text is capped at 32 characters after any append.
			if (virtual_keyboard_text.length() > 32) {
				virtual_keyboard_text = virtual_keyboard_text.substring(0, 32);
			}

			if (dup_virtual_keyboard_text_length != virtual_keyboard_text.length()) {
				if (popup == 2)
					UpdateSearchSong();

				else if (status == 2 || status == 3) {
					// Lyric index -1 means the song name is being edited, not a lyric.
					if (song_edit_lyric_select.index != -1)
						song_edit_lyric[song_edit_lyric_select.index].lyric = virtual_keyboard_text;
					else
						song_edit_name = virtual_keyboard_text;
					edit_ask_save = true;
				}

			}
			SetVirtualKeyboardKeySelect(-1);
			// A tap inside the keyboard area keeps it open.
			if (PointInRect(pointer_x, pointer_y, 0, virtual_keyboard_y, screen_width, screen_height - virtual_keyboard_y0))
				return;

			TurnOffVirtualKeyboard();
			if (popup != 2)
				return;

			// a tap on the song list goes on to the list below
			if (!PointInRect(pointer_x, pointer_y, popup_x+100*scale_height, 72*scale_height, 800*scale_height, 360*scale_height))
				return;

		}

		// string *******************************************************
		if (i == touch_index_string) {

			touch_index_string = -1;
			return;
		}

		// element1 *******************************************************
		if (i == touch_index_element1) {
			// This snaps the wheel to the nearest 64-pixel row: 90 gives 1 and 100 gives 2.
			if (scroll_chord_element1%64 < 32) popup_edit_chord.chord_element1 = (int)(scroll_chord_element1/64);
			else
				popup_edit_chord.chord_element1 = (int)(scroll_chord_element1/64+1);

			// A new element1 may make elements 2 and 3 invalid, so they are corrected in that
			// order. Element3 depends on element2.
			ElementCorrection(2);
			ElementCorrection(3);
			if (touch[i].length_move < 20*scale_width) {
				if (PointInRect(pointer_x, pointer_y,
						popup_edit_chord.x + 140*scale_height, popup_edit_chord.y + 24*scale_height,
						150*scale_height, 192*scale_height)) {
					// A tap picks one of three 64-high rows. The middle row is the current value,
					// so the row index is added to it and 1 is subtracted. The top row with value
					// 4 gives 3.
					int scroll_pick_add = (int)((pointer_y -
							(popup_edit_chord.y + 24*scale_height))/(64*scale_height));
					scroll_pick_add += popup_edit_chord.chord_element1;
					scroll_pick_add -= 1;
					// These values toggle a view flag instead of becoming the selection. Value 12
					// indexes chord_element1_view, so that array needs at least 13 entries.
					if (scroll_pick_add == 2 || scroll_pick_add == 5 ||
							scroll_pick_add == 7 || scroll_pick_add == 10 ||
							scroll_pick_add == 12) {
						popup_edit_chord.chord_element1_view[scroll_pick_add] =
								1-popup_edit_chord.chord_element1_view[scroll_pick_add];
						UpdateEditChord();
					}
					else
						if (scroll_pick_add >= 0 && scroll_pick_add < 12) {
							popup_edit_chord.chord_element1 = scroll_pick_add;
							ElementCorrection(2);
							ElementCorrection(3);
						}
				}

			}

			touch_index_element1 = -1;
			return;
		}

		// element2 *******************************************************
		if (i == touch_index_element2) {
			if (scroll_chord_element2%64 < 32) popup_edit_chord.chord_element2 = (int)(scroll_chord_element2/64);
			else
				popup_edit_chord.chord_element2 = (int)(scroll_chord_element2/64+1);

			ElementCorrection(2);
			ElementCorrection(3);

			if (touch[i].length_move < 20*scale_width) {
				if (PointInRect(pointer_x, pointer_y,
						popup_edit_chord.x + 290*scale_height, popup_edit_chord.y + 24*scale_height,
						150*scale_height, 192*scale_height)) {
					int scroll_pick_add = (int)((pointer_y -
							(popup_edit_chord.y + 24*scale_height))/(64*scale_height));
					scroll_pick_add += popup_edit_chord.chord_element2;
					scroll_pick_add -= 1;
					if (scroll_pick_add >= 0 && scroll_pick_add < 8) {
						popup_edit_chord.chord_element2 = scroll_pick_add;
						ElementCorrection(2);
						ElementCorrection(3);
					}
				}

			}

			touch_index_element2 = -1;
			return;
		}

		// element3 *******************************************************
		if (i == touch_index_element3) {
			if (scroll_chord_element3%64 < 32) popup_edit_chord.chord_element3 = (int)(scroll_chord_element3/64);
			else
				popup_edit_chord.chord_element3 = (int)(scroll_chord_element3/64+1);

			ElementCorrection(3);

			if (touch[i].length_move < 20*scale_width) {
				if (PointInRect(pointer_x, pointer_y,
						popup_edit_chord.x + 440*scale_height, popup_edit_chord.y + 24*scale_height,
						150*scale_height, 192*scale_height)) {
					int scroll_pick_add = (int)((pointer_y -
							(popup_edit_chord.y + 24*scale_height))/(64*scale_height));
					scroll_pick_add += popup_edit_chord.chord_element3;
					scroll_pick_add -= 1;
					if (scroll_pick_add >= 0 && scroll_pick_add < 8) {
						popup_edit_chord.chord_element3 = scroll_pick_add;
						ElementCorrection(3);
					}
				}

			}

			touch_index_element3 = -1;
			return;
		}

		// time_signature *******************************************************
		if (i == touch_index_time_signature) {
			if (popup_edit_pattern.show) {
				TurnOffPattern();
				// A new time signature may have fewer patterns, so the pattern is clamped to the
				// last one. scroll_pick=(pattern+1)*100 keeps the pick wheel on it, so pattern 2
				// is 300.
				if (scroll_time_signature%64 < 32) popup_edit_pattern.time_signature = (int)(scroll_time_signature/64);
				else
					popup_edit_pattern.time_signature = (int)(scroll_time_signature/64+1);

				if (popup_edit_pattern.pattern >= Guitar.PATTERN[popup_edit_pattern.time_signature].length) {
					popup_edit_pattern.pattern = Guitar.PATTERN[popup_edit_pattern.time_signature].length-1;
					scroll_pick = (popup_edit_pattern.pattern+1)*100;
				}

				if (touch[i].length_move < 20*scale_width) {
					if (PointInRect(pointer_x, pointer_y,
							popup_edit_pattern.x + 20*scale_height, popup_edit_pattern.y + 24*scale_height,
							100*scale_height, 192*scale_height)) {
						int scroll_pick_add = (int)((pointer_y -
								(popup_edit_pattern.y + 24*scale_height))/(64*scale_height));
						scroll_pick_add += popup_edit_pattern.time_signature;
						scroll_pick_add -= 1;
						// Time signatures 0..6 are offered here. The tempo popup below offers only
						// 0..5.
						if (scroll_pick_add >= 0 && scroll_pick_add < 7) {
							popup_edit_pattern.time_signature = scroll_pick_add;
							if (popup_edit_pattern.pattern >= Guitar.PATTERN[popup_edit_pattern.time_signature].length) {
								popup_edit_pattern.pattern = Guitar.PATTERN[popup_edit_pattern.time_signature].length-1;
								scroll_pick = (popup_edit_pattern.pattern+1)*100;
							}
						}
					}

				}
				UpdateEditPattern();
			}
			else if (popup_edit_time_signature_tempo.show) {
				int scroll_add = 0;
				if (scroll_time_signature%64 < 32) scroll_add = (int)(scroll_time_signature/64);
				else
					scroll_add = (int)(scroll_time_signature/64+1);

				int scroll_pick_add = 0;
				if (touch[i].length_move < 20*scale_width) {
					if (PointInRect(pointer_x, pointer_y,
							popup_edit_time_signature_tempo.x + 20*scale_height, popup_edit_time_signature_tempo.y + 24*scale_height,
							100*scale_height, 192*scale_height)) {
						scroll_pick_add = (int)((pointer_y -
								(popup_edit_time_signature_tempo.y + 24*scale_height))/(64*scale_height));
						scroll_pick_add += scroll_add;
						scroll_pick_add -= 1;
						if (scroll_pick_add >= 0 && scroll_pick_add < 6) {
							scroll_add = scroll_pick_add;
						}
					}
				}

				popup_edit_time_signature_tempo.time_signature = scroll_add;
				edit_ask_save = true;

				// The last pair is the end marker. Its time is moved to the bar boundary after the
				// previous entry's time, using the new bar length: (prev/bar+1)*bar. With prev 100
				// and a bar of 48 this gives 144. Lengths are always even, so more than 2 means at
				// least 4 and the index -4 exists.
				if (song_edit_length > 2) {
					song_edit[song_edit_length-2] = (song_edit[song_edit_length-4] /
							Guitar.TIME_SIGNATURE_TO_BAR_LENGTH[popup_edit_time_signature_tempo.time_signature] + 1)*
							Guitar.TIME_SIGNATURE_TO_BAR_LENGTH[popup_edit_time_signature_tempo.time_signature];
					song_edit[song_edit_length-1] = popup_edit_time_signature_tempo.time_signature;
				} else {
					// A song with no end marker gets a single pair (0, time signature): it ends at
					// time 0.
					song_edit_length = 2; song_edit[0] = 0;
					song_edit[1] = popup_edit_time_signature_tempo.time_signature;
				}

			}

			touch_index_time_signature = -1;
			return;
		}

		// pick *******************************************************
		if (i == touch_index_pick) {
			TurnOffPattern();
			// Pick slots are 100 wide with a one-slot offset, so rounding scroll_pick/100 and
			// subtracting 1 gives the pattern. 250 gives pattern 2, and 0..49 gives -1 (no
			// pattern).
			if (scroll_pick%100 < 50) popup_edit_pattern.pattern = (int)(scroll_pick/100)-1;
			else
				popup_edit_pattern.pattern = (int)(scroll_pick/100);

			if (touch[i].length_move < 20*scale_width) {
				if (PointInRect(pointer_x, pointer_y,
						popup_edit_pattern.x + 170*scale_height, popup_edit_pattern.y + 24*scale_height,
						100*3*scale_height, 192*scale_height)) {
					// The pick row is horizontal, so the tapped slot comes from x, across three
					// slots of 100.
					int scroll_pick_add = (int)((pointer_x -
							(popup_edit_pattern.x + 170*scale_height))/(100*scale_height));
					scroll_pick_add += popup_edit_pattern.pattern;
					scroll_pick_add -= 1;
					if (scroll_pick_add >= -1 && scroll_pick_add < Guitar.PATTERN[popup_edit_pattern.time_signature].length) {
						popup_edit_pattern.pattern = scroll_pick_add;
					}
				}

			}
			UpdateEditPattern();

			touch_index_pick = -1;
			return;
		}

		// tempo_scroll *******************************************************
		if (i == touch_index_tempo_scroll) {
			touch_index_tempo_scroll = -1;
			return;
		}

		// song_scroll *******************************************************
		if (i == touch_index_song_scroll) {
			touch_index_song_scroll = -1;
			return;
		}

		// song_edit_cursor *************************************************
		if (i == touch_index_song_edit_cursor) {
			touch_index_song_edit_cursor = -1;
			return;
		}

		// edit *******************************************************
		for (int i2=0; i2<2; i2++) {
			// The edit drag handles are cleared, but there is no return, so the release can still
			// act as a tap below.
			if (touch_index_edit[i2] == i) touch_index_edit[i2] = -1;
		}
		if (touch[i].length_move >= 30*scale_width) return;

		// The selection is kept before anything below changes it. The menu and the chord bar use
		// it to reopen or drop the chord popup.
		int chord_show_select_old = chord_show_select;
		// popup_y720 is in the 720-high layout units, scaled to the screen here.
		float popup_y0 = popup_y720*scale_height;
		switch (popup) {
			default:
				break;

			case 6: // game over
				// Without a continue there is only one button, centred. With a continue, the left
				// button quits and the right one shows the reward ad.
				if (!game_can_continue) {
					if (PointInRect(pointer_x, pointer_y,
							popup_x+370*scale_height, popup_y0+142*scale_height,
							260*scale_height, 68*scale_height)) {
						close_popup = true;
						top_status = 1;
						SetSongTime(0);
						SetStatus(0);
					}
				}
				else
					if (PointInRect(pointer_x, pointer_y,
							popup_x+230*scale_height, popup_y0+142*scale_height,
							260*scale_height, 68*scale_height)) {
						close_popup = true;
						top_status = 1;
						SetSongTime(0);
						SetStatus(0);
					} else if (PointInRect(pointer_x, pointer_y,
							popup_x+510*scale_height, popup_y0+142*scale_height,
							260*scale_height, 68*scale_height)) {
						close_popup = true;
						Activity activity = MainActivity.activity;
						// The callback decides after the ad closes. earned_reward is set by the
						// listener while the ad shows. The ad reference is cleared on dismiss or
						// failure so the same ad is not shown again.
						MainActivity.mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
							@Override
							public void onAdClicked() {
								// Called when a click is recorded for an ad.
							}

							@Override
							public void onAdDismissedFullScreenContent() {

								// Set the ad reference to null so you don't show the ad a second time.
								MainActivity.mRewardedAd = null;
								if (earned_reward) {
									game_can_continue = false;
									// A reward clears the current tile and resumes from its time.
									// note_ms is a quarter of 60000/tempo ms, so at tempo 100 tile
									// time 40 resumes at 6000 ms.
									tiles[song_time_index].color = 0;
									song_time_continue = note_ms * SongData(song_select, song_time_index*2);

									SetStatus(8);
								} else {
									top_status = 1;
									SetSongTime(0);
									SetStatus(0);
								}

							}

							@Override
							public void onAdFailedToShowFullScreenContent(AdError adError) {
								// Called when ad fails to show.
								MainActivity.mRewardedAd = null;
							}

							@Override
							public void onAdImpression() {
								// Called when an impression is recorded for an ad.
							}

							@Override
							public void onAdShowedFullScreenContent() {
								// Called when ad is shown.
							}
						});

						// This is reset before each show, so an earlier reward cannot carry over.
						earned_reward = false;
						MainActivity.mRewardedAd.show(activity, new OnUserEarnedRewardListener() {
							@Override
							public void onUserEarnedReward(RewardItem rewardItem) {
								earned_reward = true;
							}
						});
					}
				return;

			case 5: // confirm recording
				if (PointInRect(pointer_x, pointer_y,
						popup_x+230*scale_height, popup_y0+142*scale_height,
						260*scale_height, 68*scale_height)) {
					close_popup = true;

					song_edit_length = 0;

					// The recording clock starts negative by four metronome cycles, so it reaches
					// 0 after a lead-in.
					recoreding_time_source = metronome_time_max_source*-4;
					recording_time = 0;
					metronome = true;
					playAudio(6, 0, 0, 1);
					metronome_time = 0;
					is_recording = true;
				} else if (PointInRect(pointer_x, pointer_y,
						popup_x+510*scale_height, popup_y0+142*scale_height,
						260*scale_height, 68*scale_height)) {
					close_popup = true;
				} else if (PointInRect(pointer_x, pointer_y,
						popup_x+100*scale_height, popup_y0,
						800*scale_height, 240*scale_height)) {

				} else {
					close_popup = true;
				}
				return;

			case 4: // ask save song
				if (PointInRect(pointer_x, pointer_y,
						popup_x+230*scale_height, popup_y0+142*scale_height,
						260*scale_height, 68*scale_height)) {
					// This leaves the editor without saving by reloading the song opened for
					// editing.
					SetSelectSong(popup_song_edit_menu.song_select);
					SetStatus(0);
					close_popup = true;
				} else
					if (PointInRect(pointer_x, pointer_y,
							popup_x+510*scale_height, popup_y0+142*scale_height,
							260*scale_height, 68*scale_height)) {
						close_popup = true;
					} else if (PointInRect(pointer_x, pointer_y,
							popup_x+100*scale_height, popup_y0,
							800*scale_height, 240*scale_height)) {

					} else {
						close_popup = true;
					}
				return;

			case 3: // save as song
				for (int i2 = 0; i2 < 5; i2++)
					if (PointInRect(pointer_x, pointer_y,
							popup_x+100*scale_height, popup_y0+72*(i2+1)*scale_height,
							800*scale_height, 72*scale_height)) {
						// Only rows holding a recording slot can be overwritten.
						if (song_index[i2] >= SONG_LENGTH && song_index[i2] <= SONG_ALL_LENGTH) {
							int song_recording_index = song_index[i2]-SONG_LENGTH;
							close_popup = true;
							song_recording_tempo[song_recording_index] = tempo;
							song_name_recording_rename[song_recording_index] = song_edit_name;
							// The recording gets an array of exactly song_edit_length ints. Lyrics
							// are copied as strings into its existing lyric row.
							song_recording[song_recording_index] = new int[song_edit_length];
							for (int i3 = 0; i3<song_edit_length; i3++)
								song_recording[song_recording_index][i3] = song_edit[i3];

							for (int i3 = 0; i3<song_edit_lyric_length; i3++)
								song_recording_lyric[song_recording_index][i3] = song_edit_lyric[i3].lyric;
							song_recording_lyric_length[song_recording_index] = song_edit_lyric_length;
							SaveRecoredingSong(song_recording_index);

							OrderSong();
							// Later plain saves from the edit menu write to this slot.
							popup_song_edit_menu.song_select = SONG_LENGTH+song_recording_index;
							edit_ask_save = false;
							return;
						}

					}

				if (PointInRect(pointer_x, pointer_y,
						popup_x-30*scale_height, popup_y0+185*scale_height,
						130*scale_height, 134*scale_height)) {
					song_page_recording = Guitar.LeftValue(song_page_recording,
							Guitar.DivUp(SONG_RECORDING_LENGTH, 5));
				}
				else if (PointInRect(pointer_x, pointer_y,
						popup_x+900*scale_height, popup_y0+185*scale_height,
						130*scale_height, 134*scale_height)) {
					song_page_recording = Guitar.RightValue(song_page_recording,
							Guitar.DivUp(SONG_RECORDING_LENGTH, 5));
				}
				else if (PointInRect(pointer_x, pointer_y,
						popup_x+40*scale_height, popup_y0+468*scale_height,
						220*scale_height, 100*scale_height)) {

				}
				else if (PointInRect(pointer_x, pointer_y,
						popup_x+0, popup_y0,
						1000*scale_height, 468*scale_height)) {

				}
				else {
					close_popup = true;
				}
				return;

			case 2: // song_list
				if (popup_favorite.show) {
					if (PointInRect(pointer_x, pointer_y,
							popup_favorite.x, popup_favorite.y+10*scale_height,
							212*scale_height, 192*scale_height)) {
						// The menu has three 64-high rows: toggle favorite, open in the editor,
						// and a toast.
						int index = (int)((pointer_y-(popup_favorite.y+10*scale_height))/(64*scale_height));
						switch (index) {
							case 0:
								if (popup_favorite.song_select < 0 || popup_favorite.song_select >= SONG_ALL_LENGTH)
									return;
								song_is_favorite[popup_favorite.song_select] = !song_is_favorite[popup_favorite.song_select];
								UpdateSongFavorite();
								SaveFavoriteSong();
								break;

							case 1:
								TurnOffSong();
								if (is_recording) StopRecording();
								close_popup = true;
								popup_song_edit_menu.song_select = popup_favorite.song_select;
								song_edit_length = SongLength(popup_favorite.song_select);
								song_edit_name = SongName(popup_favorite.song_select);
								song_edit_lyric_length = 0;
								for (int i3 = 0; i3<song_edit_length/2; i3++) {
									song_edit[i3*2] = SongData(popup_favorite.song_select, i3*2);
									// In stored songs a value of 10000 or more refers to the
									// song's own lyric list. It is renumbered in order into the
									// editor's table, so the first lyric found becomes 10000
									// whatever it was stored as.
									int v = SongData(popup_favorite.song_select, i3*2+1);
									if (v < 10000)
										song_edit[i3*2+1] = v;
									else {
										v -= 10000;
										song_edit_lyric[song_edit_lyric_length].lyric = SongLyric(popup_favorite.song_select, v);
										song_edit_lyric[song_edit_lyric_length].width = 0;
										song_edit[i3*2+1] = song_edit_lyric_length+10000;
										song_edit_lyric_length++;
									}
								}

								// An empty song gets only the end marker (0, 3).
								if (song_edit_length < 2) {
									song_edit_length = 2; song_edit[0] = 0;
									song_edit[1] = 3;
								}

								// If the last value is not a time signature 0..5, the song has no
								// end marker. One is appended in time signature 3 at the next bar
								// boundary, unless the array is full, in which case the last pair
								// is overwritten.
								if (song_edit[song_edit_length-1] < 0 || song_edit[song_edit_length-1] > 5) {
									if (song_edit_length < song_edit.length)
										song_edit_length += 2;
									song_edit[song_edit_length-2] = (song_edit[song_edit_length-4] /
											Guitar.TIME_SIGNATURE_TO_BAR_LENGTH[3] + 1)*
											Guitar.TIME_SIGNATURE_TO_BAR_LENGTH[3];
									song_edit[song_edit_length-1] = 3;
								}

								SetSelectSong(SONG_EDIT);
								tempo = SongTempo(popup_favorite.song_select);
								RefreshNoteQuarter();
								edit_view_x = 0;
								edit_view_y = 0;
								edit_view_zoom = 1;
								edit_ask_save = false;
								SetStatus(2);
								break;

							case 2:
								Toast.makeText(MainActivity.activity, "Coming soon...",
										Toast.LENGTH_SHORT).show();
								return;
						}
					}
					popup_favorite.show = false;
					return;
				}

				for (int i2 = 0; i2<5; i2++)
					if (PointInRect(pointer_x, pointer_y,
							popup_x+100*scale_height, popup_y0+72*(i2+1)*scale_height,
							800*scale_height, 72*scale_height) &&
							song_index[i2] >= 0 && song_index[i2] <= SONG_ALL_LENGTH) {
						// The right end of a recording row asks to record over it instead of
						// playing it.
						if (pointer_x >= popup_x+820*scale_height &&
								song_index[i2] >= SONG_LENGTH && song_index[i2] < SONG_ALL_LENGTH) {
							song_recording_select = song_index[i2]-SONG_LENGTH;
							next_popup_ask_recording = true;
							close_popup = true;
							return;
						}
						int song_new_select = song_index[i2];
						TurnOffSong();
						close_popup = true;
						SetChordPatternShowOfSong(song_new_select);
						SetSelectSong(song_new_select);
						tempo = SongTempo(song_new_select);
						RefreshNoteQuarter();
						Toast.makeText(MainActivity.activity,
								"Tempo "+tempo,
								Toast.LENGTH_SHORT).show();
						SetStatus(1);
						return;

					}

				if (song_list_tab == 4 &&
						PointInRect(pointer_x, pointer_y,
								popup_x+255*scale_height, popup_y0+202*scale_height,
								490*scale_height, 100*scale_height)) {
					TurnOffSong();
					SelectMidiFile();
				}
				else if (PointInRect(pointer_x, pointer_y,
						popup_x-30*scale_height, popup_y0+185*scale_height,
						130*scale_height, 134*scale_height)) {
					switch (song_list_tab) {
						case 0:
							song_page_recording = Guitar.LeftValue(song_page_recording,
									Guitar.DivUp(SONG_RECORDING_LENGTH, 5));
							break;

						case 1:
							song_page_favorite = Guitar.LeftValue(song_page_favorite,
									Guitar.DivUp(song_favorite_length, 5));
							break;

						case 2:
							song_page_abc = Guitar.LeftValue(song_page_abc,
									Guitar.DivUp(song_abc_length, 5));
							break;

						case 3:
							song_page_kids = Guitar.LeftValue(song_page_kids,
									Guitar.DivUp(SONG_KIDS_LENGTH, 5));
							break;
						default:
							break;
					}
				}
				else if (PointInRect(pointer_x, pointer_y,
						popup_x+900*scale_height, popup_y0+185*scale_height,
						130*scale_height, 134*scale_height)) {
					switch (song_list_tab) {
						case 0:
							song_page_recording = Guitar.RightValue(song_page_recording,
									Guitar.DivUp(SONG_RECORDING_LENGTH, 5));
							break;

						case 1:
							song_page_favorite = Guitar.RightValue(song_page_favorite,
									Guitar.DivUp(song_favorite_length, 5));
							break;

						case 2:
							song_page_abc = Guitar.RightValue(song_page_abc,
									Guitar.DivUp(song_abc_length, 5));
							break;

						case 3:
							song_page_kids = Guitar.RightValue(song_page_kids,
									Guitar.DivUp(SONG_KIDS_LENGTH, 5));
							break;
						default:
							break;
					}
				}
				else if (PointInRect(pointer_x, pointer_y,
						popup_x+40*scale_height, popup_y0+468*scale_height,
						220*scale_height, 100*scale_height)) {
					song_list_tab = 0;
				}
				else if (PointInRect(pointer_x, pointer_y,
						popup_x+400*scale_height, popup_y0+468*scale_height,
						140*scale_height, 100*scale_height)) {
					song_list_tab = 1;
				}
				else if (PointInRect(pointer_x, pointer_y,
						popup_x+540*scale_height, popup_y0+468*scale_height,
						140*scale_height, 100*scale_height)) {
					song_list_tab = 2;
				}
				else if (PointInRect(pointer_x, pointer_y,
						popup_x+680*scale_height, popup_y0+468*scale_height,
						140*scale_height, 100*scale_height)) {
					song_list_tab = 3;
				}
				else if (PointInRect(pointer_x, pointer_y,
						popup_x+820*scale_height, popup_y0+468*scale_height,
						140*scale_height, 100*scale_height)) {
					song_list_tab = 4;
				}
				else if (PointInRect(pointer_x, pointer_y,
						popup_x+660*scale_height, popup_y0,
						320*scale_height, 72*scale_height)) {
					// The search field toggles the keyboard and switches to tab 2, where search
					// results are listed.
					popup_virtual_keyboard = !popup_virtual_keyboard;
					UpdateAdViewShowHide();
					if (popup_virtual_keyboard) {
						virtual_keyboard_text = search_song_text;
						song_list_tab = 2;
					}

					timer_cursor = 0;
				}
				else if (PointInRect(pointer_x, pointer_y,
						popup_x+0, popup_y0,
						1000*scale_height, 468*scale_height)) {

				}
				else {
					close_popup = true;
				}

				return;

			case 1: // menu
				if (PointInRect(pointer_x, pointer_y,
						popup_x+20*scale_height, popup_y0+70*scale_height,
						960*scale_height, 160*scale_height)) {
					// Five instrument cells, each 160 wide. instrument_select keeps the instrument
					// in the upper part and the mode in bit 0, so instrument 3 in mode 1 is 7.
					int instrument_new = (int)((pointer_x-(popup_x+20*scale_height))/(160*scale_height));
					if (instrument_new >= 0 && instrument_new < 5)
						instrument_select = instrument_select%2+instrument_new*2;
				}
				else if (PointInRect(pointer_x, pointer_y,
						popup_x+510*scale_height, popup_y0+250*scale_height,
						470*scale_height, 80*scale_height)) {
					TurnOffSong();
					// Chord and pattern editing runs in mode 0. The chord popup reopens on the
					// chord that was selected.
					instrument_select = instrument_select/2*2;
					pick_show_select_popup = -1;
					if (chord_show_select_old != -1) {
						PopupEditChordShow(chord_show_x0+chord_show_select_old*chord_show_cx, 240*scale_height,
								0, chord_show_x0+chord_show_select_old*chord_show_cx-70*scale_height,
								250*scale_height, chord_show[chord_show_select_old]);
					}
					edit_chord_pattern = true;
					close_popup = true;
				}
				else if (PointInRect(pointer_x, pointer_y,
						popup_x+280*scale_height, popup_y0+255*scale_height,
						70*scale_height, 70*scale_height)) {
					// The capo stays in 0..11 and the tempo in 40..240. Each tempo change
					// refreshes the note timing.
					if (capo > 0) {
						capo--;
					}
				} else if (PointInRect(pointer_x, pointer_y,
						popup_x+410*scale_height, popup_y0+255*scale_height,
						70*scale_height, 70*scale_height)) {
					if (capo < 11) {
						capo++;
					}
				}
				else if (PointInRect(pointer_x, pointer_y,
						popup_x+140*scale_height, popup_y0+335*scale_height,
						70*scale_height, 70*scale_height)) {
					if (tempo > 40) {
						tempo--;
						RefreshNoteQuarter();
					}
				}
				else if (PointInRect(pointer_x, pointer_y,
						popup_x+410*scale_height, popup_y0+335*scale_height,
						70*scale_height, 70*scale_height)) {
					if (tempo < 240) {
						tempo++;
						RefreshNoteQuarter();
					}
				} else if (PointInRect(pointer_x, pointer_y,
						popup_x+260*scale_height, popup_y0+410*scale_height,
						100*scale_height, 80*scale_height)) {
					// Recording is stopped first because its lead-in was sized from the old
					// metronome length. The cycle is 4, 6, 8, 12, and any other value goes to 4.
					if (is_recording) StopRecording();
					if (metronome_time_max_source == 4) metronome_time_max_source = 6;
					else if (metronome_time_max_source == 6)  metronome_time_max_source = 8;
					else if (metronome_time_max_source == 8)  metronome_time_max_source = 12;
					else metronome_time_max_source = 4;
					if (metronome) metronome_time = 0;
				} else if (PointInRect(pointer_x, pointer_y,
						popup_x+376*scale_height, popup_y0+410*scale_height,
						104*scale_height, 80*scale_height)) {
					// Assigning and testing at once: the metronome toggles, and turning it on also
					// plays a click and restarts its clock.
					if (metronome = !metronome) {
						playAudio(6, 0, 0, 1);
						metronome_time = 0;
					}
				} else if (PointInRect(pointer_x, pointer_y,
						popup_x+571*scale_height, popup_y0+457*scale_height,
						172*scale_height, 57*scale_height)) {
					// If the package lookup throws because the app is absent, the same target is
					// opened through its web address instead.
					try {
						context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
						context.startActivity(new Intent("android.intent.action.VIEW",
								Uri.parse("fb://page/000000000000000")));
					} catch (Exception e) {
						context.startActivity(new Intent("android.intent.action.VIEW",
								Uri.parse("https://www.facebook.com/ExamplePage")));
					}
				} else if (PointInRect(pointer_x, pointer_y,
						popup_x+753*scale_height, popup_y0+457*scale_height,
						118*scale_height, 57*scale_height)) {
					try {
						context.getPackageManager().getPackageInfo("com.android.vending", 0);
						context.startActivity(new Intent("android.intent.action.VIEW",
								Uri.parse("market://details?id=" + package_name)));
					} catch (Exception e) {
						context.startActivity(new Intent("android.intent.action.VIEW",
								Uri.parse("https://play.google.com/store/apps/details?id=" + package_name)));
					}
				} else if (PointInRect(pointer_x, pointer_y,
						popup_x+881*scale_height, popup_y0+457*scale_height,
						99*scale_height, 57*scale_height)) {
					try {
						context.getPackageManager().getPackageInfo("com.android.vending", 0);
						context.startActivity(new Intent("android.intent.action.VIEW",
								Uri.parse("market://search?q=pub:ExampleDev")));
					} catch (Exception e) {
						context.startActivity(new Intent("android.intent.action.VIEW",
								Uri.parse("https://play.google.com/store/apps/developer?id=ExampleDev")));
					}
				} else if (PointInRect(pointer_x, pointer_y,
						popup_x+0, popup_y0,
						1000*scale_height, 520*scale_height)) {

				}
				else {
					close_popup = true;
				}
				return;
		}

		// chord / pattern bar *************************************************
		if (edit_chord_pattern) {
			if (popup_edit_chord.show) {
				if (ReleasePopupEditChord(pointer_x, pointer_y)) return;
			} else if (popup_edit_pattern.show && ReleasePopupEditPattern(pointer_x, pointer_y)) return;

			if (PointInRect(pointer_x, pointer_y,
					chord_show_x0-chord_show_cx/2, 120*scale_height,
					chord_show_length*chord_show_cx, 100*scale_height)) {
				// Chords sit in cells chord_show_cx wide, centred on chord_show_x0+index*cx.
				// Tapping the selected chord again closes its popup.
				int chord_index = (int)((pointer_x-(chord_show_x0-chord_show_cx/2))/chord_show_cx);
				if (chord_index >= 0 && chord_index < chord_show_length) {
					TurnOffPattern();
					if (chord_show_select != chord_index) {
						pick_show_select_popup = -1;
						chord_show_select = chord_index;
						PopupEditChordShow(chord_show_x0+chord_index*chord_show_cx, 240*scale_height,
								0, chord_show_x0+chord_index*chord_show_cx-70*scale_height,
								250*scale_height, chord_show[chord_index]);
					} else {
						chord_show_select = -1;
						popup_edit_chord.show = false;
					}
					return;
				}
			}

			// Twelve pick cells are checked, although pick_show holds 13.
			for (int i2 = 0; i2 < 12; i2++) {
				if (PointInRect(pointer_x, pointer_y,
						pick_show[i2].x-50*scale_height, pick_show[i2].y-64*scale_height,
						100*scale_height, 128*scale_height)) {
					TurnOffPattern();
					chord_show_select = -1;
					if (pick_show_select_popup != i2) {
						float pattern_x0 = pick_show[i2].x-720*scale_height;
						float pattern_y0 = pick_show[i2].y-184*scale_height;
						PopupEditPatternShow(pattern_x0+650*scale_height, pattern_y0+163*scale_height,
								90, pattern_x0, pattern_y0,
								pick_show[i2].time_signature,
								pick_show[i2].pattern);
						pick_show_select_popup = i2;
					} else {
						pick_show_select_popup = -1;
						popup_edit_pattern.show = false;
					}
					return;
				}
			}

			if (PointInRect(pointer_x, pointer_y,
					chord_show_x0+(chord_show_length-0.5f)*chord_show_cx, 102*scale_height,
					chord_show_cx, 70*scale_width)) {
				// At most 16 chords (chord_show holds 17) and at least 4. Cells are respread over
				// the fixed width: with 800 between x0 and xend, 8 chords are 100 wide.
				if (chord_show_length < 16) {
					if (popup_edit_chord.show) {
						TurnOffPattern();
						popup_edit_chord.show = false;
						chord_show_select = -1;
					}
					chord_show_length++;
					chord_show_cx = (chord_show_xend-chord_show_x0)/chord_show_length;
				}
				return;
			}

			if (PointInRect(pointer_x, pointer_y,
					chord_show_x0+(chord_show_length-0.5f)*chord_show_cx, 172*scale_height,
					chord_show_cx, 70*scale_width)) {
				if (chord_show_length > 4) {
					if (popup_edit_chord.show) {
						TurnOffPattern();
						popup_edit_chord.show = false;
						chord_show_select = -1;
					}
					chord_show_length--;
					chord_show_cx = (chord_show_xend-chord_show_x0)/chord_show_length;
				}
				return;
			}

			// A tap anywhere else leaves edit mode. If the selected chord is empty or cleared, the
			// first non-empty chord becomes selected.
			TurnOffPattern();
			edit_chord_pattern = false;
			popup_edit_chord.show = false;
			popup_edit_pattern.show = false;
			if (chord_show_select_old != -1 && chord_show[chord_show_select_old] == 0)
				chord_show_select = -1;
			if (chord_show_select == -1) {
				for (int i2 = 0; i2 < chord_show_length; i2++)
					if (chord_show[i2] != 0) {
						chord_show_select = i2;
						return;
					}
			}
			return;
		}

		switch (status) {
			case 0:
			case 1:
				if (is_recording &&
						PointInRect(pointer_x, pointer_y,
								1200*scale_width, 89*scale_width, 80*scale_width, 80*scale_width)) {
					StopRecording();
				}
				if (PointInRect(pointer_x, pointer_y,
						53*scale_width, 0, 94*scale_width, 79*scale_width)) {
					popup = 1;

					UpdateAdViewShowHide();
					break;

				}
				else if (PointInRect(pointer_x, pointer_y,
						1143*scale_width, 0, 74*scale_width, 89*scale_width)) {
					if (top_status != 1)
						top_status = 1;
					else
						top_status = 0;
					break;

				}

				// Mode 1 shows a fret position control, kept in 0..8.
				if (instrument_select%2 == 1) {
					if (PointInRect(pointer_x, pointer_y,
							117*scale_width, 640*scale_height, 100*scale_height, 80*scale_height)) {
						if (fret_pos < 8) fret_pos++;
					}

					if (PointInRect(pointer_x, pointer_y,
							17*scale_width, 640*scale_height, 100*scale_height, 80*scale_height)) {
						if (fret_pos > 0) fret_pos--;
					}
				}

				if (PointInRect(pointer_x, pointer_y,
						1118*scale_width, 640*scale_height, 124*scale_height, 80*scale_height)) {
					{
						// This flips the mode bit and keeps the instrument.
						if (instrument_select%2==0)
							instrument_select = instrument_select/2*2+1;
						else
							instrument_select = instrument_select/2*2;
						break;
					}
				}

				if (top_status == 1) {
					if (PointInRect(pointer_x, pointer_y,
							572*scale_width, 0, 64*scale_width, 69*scale_width)) {
						// Play toggles status between 0 and 1. Starting play first loads the
						// song's chords and patterns into the bar.
						if (status == 1) {
							SetStatus(0);
							note_play_length = 0;
							TurnOffPattern();
						} else {
							SetStatus(0);
							note_play_length = 0;
							TurnOffPattern();
							SetChordPatternShowOfSong(song_select);
							SetStatus(1);
						}
						break;

					}
					else if (PointInRect(pointer_x, pointer_y,
							636*scale_width, 0, 64*scale_width, 69*scale_width)) {
						TurnOffSong();
						SetSongTime(0);
						break;

					}
					else
					if (PointInRect(pointer_x, pointer_y,
							1079*scale_width, 0, 64*scale_width, 69*scale_width)) {
						popup = 2;

						UpdateAdViewShowHide();
						break;

					}
					else if (status <= 1 &&
							PointInRect(pointer_x, pointer_y,
									477*scale_width, 0, 70*scale_width, 64*scale_width)) {
						TurnOffSong();
						TurnOffPattern();
						SetStatus(4);
						break;
					}
					else if (PointInRect(pointer_x, pointer_y,
							1024*scale_width, 640*scale_height, 80*scale_height, 80*scale_height)) {
						{
							speaker[instrument_select%2] = 1-speaker[instrument_select%2];
							// In mode 0, turning the speaker on while playing stops the pattern.
							if (instrument_select%2==0 && speaker[0] == 1 && status == 1) {
								TurnOffPattern();
							}
							break;
						}
					}
				}
				break;

			case 2: // edit
			case 3: // edit_play
				// While a popup is open, a tap outside it only closes it, after
				// SongEditCorrection. It never reaches the controls behind it.
				if (popup_edit_chord.show) {
					if (ReleasePopupEditChord(pointer_x, pointer_y)) return;

					TurnOffPattern();
					SongEditCorrection();
					popup_edit_chord.show = false;
					break;
				}
				if (popup_edit_pattern.show) {
					if (ReleasePopupEditPattern(pointer_x, pointer_y)) return;
					TurnOffPattern();
					SongEditCorrection();
					popup_edit_pattern.show = false;
					break;
				}
				if (popup_edit_note.show) {
					if (ReleasePopupEditNote(pointer_x, pointer_y)) return;
					SongEditCorrection();
					popup_edit_note.show = false;
					break;
				}
				if (popup_edit_time_signature_tempo.show) {
					if (ReleasePopupEditTimeSignatureTempo(pointer_x, pointer_y)) return;

					popup_edit_time_signature_tempo.show = false;
					break;
				}
				if (popup_select_edit.show) {
					if (PointInRect(pointer_x, pointer_y,
							popup_select_edit.x, popup_select_edit.y+10*scale_height,
							212*scale_height, 256*scale_height)) {
						// Rows: 0 chord, 1 pattern, 2 note, 3 lyric, each 64 high.
						int pos = (int)((pointer_y-(popup_select_edit.y+10*scale_height))/(64*scale_height));
						switch (pos) {
							case 0: {
								float arrow_x0 = popup_select_edit.arrow_angle==270?
										popup_select_edit.arrow_x-10*scale_height:
										popup_select_edit.arrow_x+10*scale_height;
								float popup_x0 = arrow_x0-((arrow_x0<screen_width-570*scale_height)?
										70*scale_height:570*scale_height);

								float arrow_y0 = popup_select_edit.y0+34*edit_view_zoom*scale_width;
								float arrow_edit_chord = 24*edit_view_zoom*scale_width;
								float popup_y_edit;
								float arrow_angle0;
								if (arrow_y0 < 460*scale_height-arrow_edit_chord) {
									arrow_y0 += arrow_edit_chord;
									popup_y_edit = arrow_y0+20*scale_height;
									arrow_y0 += 10*scale_height;
									arrow_angle0 = 0;
								} else {
									arrow_y0 -= arrow_edit_chord;
									popup_y_edit = arrow_y0-260*scale_height;
									arrow_y0 -= 10*scale_height;
									arrow_angle0 = 180;
								}
								popup_edit_chord.song_time_source = popup_select_edit.song_time_source;
								popup_edit_chord.edit_chord = -1;
								int chord_edit = 0;
								// This looks for an existing chord at the tapped time. Values
								// 150..7999 are chords.
								for (int i2 = 0; i2<song_edit_length/2-1; i2++)
									if (song_edit[i2*2] == popup_edit_chord.song_time_source &&
											song_edit[i2*2+1] >= 150 && song_edit[i2*2+1] < 8000) {
										chord_edit = song_edit[i2*2+1]-150;
										popup_edit_chord.edit_chord = i2;
										break;
									}

								// No chord exists at this time, so a placeholder slot is made for
								// the chord popup to fill. If the array is full, edit_chord stays
								// -1.
								if (popup_edit_chord.edit_chord == -1 && song_edit_length < song_edit.length)
									for (int i2 = 0; i2<song_edit_length/2; i2++)
										if (song_edit[i2*2] > popup_edit_chord.song_time_source) {
											// This insert shifts every pair from slot i2 up by one
											// pair, starting at the old end, then writes a -1
											// placeholder at i2. The size check above leaves room
											// for those two ints. Slots are ordered by time and
											// the end marker has the latest time, so a new slot
											// always lands before the end marker.
											for (int i3 = song_edit_length/2; i3 > i2; i3--) {
												song_edit[i3*2] = song_edit[(i3-1)*2];
												song_edit[i3*2+1] = song_edit[(i3-1)*2+1];
											}
											song_edit_length += 2;
											song_edit[i2*2] = popup_edit_chord.song_time_source;
											song_edit[i2*2+1] = -1;

											popup_edit_chord.edit_chord = i2;
											break;
										}

								PopupEditChordShow(arrow_x0, arrow_y0, arrow_angle0,
										popup_x0, popup_y_edit,
										chord_edit);
								break;
							}

							case 1: {
								float arrow_x0 = popup_select_edit.arrow_angle==270?
										popup_select_edit.arrow_x-10*scale_height:
										popup_select_edit.arrow_x+10*scale_height;
								float popup_x0 = arrow_x0-((arrow_x0<screen_width-570*scale_height)?
										70*scale_height:570*scale_height);

								float arrow_y0 = popup_select_edit.y0+93*edit_view_zoom*scale_width;
								float arrow_edit_chord = 25*edit_view_zoom*scale_width;
								float popup_y_edit;
								float arrow_angle0;
								if (arrow_y0 < 460*scale_height-arrow_edit_chord) {
									arrow_y0 += arrow_edit_chord;
									popup_y_edit = arrow_y0+20*scale_height;
									arrow_y0 += 10*scale_height;
									arrow_angle0 = 0;
								} else {
									arrow_y0 -= arrow_edit_chord;
									popup_y_edit = arrow_y0-260*scale_height;
									arrow_y0 -= 10*scale_height;
									arrow_angle0 = 180;
								}
								popup_edit_pattern.song_time_source = popup_select_edit.song_time_source;
								int pattern_edit = -1, time_signature_edit = 3;
								for (int i2 = 0; i2<song_edit_length/2-1; i2++)
									if (song_edit[i2*2] == popup_edit_pattern.song_time_source &&
											song_edit[i2*2+1] >= 8000 && song_edit[i2*2+1] < 10000) {
										time_signature_edit = (song_edit[i2*2+1]-8000)/100;
										pattern_edit = (song_edit[i2*2+1]-8000)%100;
										break;
									}

								popup_edit_pattern.time_signature_source = time_signature_edit;
								popup_edit_pattern.pattern_source = pattern_edit;
								popup_edit_pattern.edit_pattern = -1;
								popup_edit_pattern.edit_multi_pattern_length = 0;
								popup_edit_pattern.replace_all = false;
								// For an existing pattern, every slot with the same packed value
								// is collected, so that replace_all can change all of them. The
								// tapped one becomes edit_pattern.
								if (pattern_edit != -1) {
									int this_pattern = time_signature_edit*100+pattern_edit+8000;
									for (int i2 = 0; i2<song_edit_length/2-1; i2++)
										if (song_edit[i2*2+1] == this_pattern) {
											popup_edit_pattern.edit_multi_pattern[popup_edit_pattern.edit_multi_pattern_length] = i2;
											popup_edit_pattern.edit_multi_pattern_length++;
											if (song_edit[i2*2] == popup_edit_pattern.song_time_source)
												popup_edit_pattern.edit_pattern = i2;
										}
								} else {
									int measure_edit_popup = popup_edit_pattern.song_time_source;
									if (song_edit_length < song_edit.length) {
										// empty slot at the selected time
										for (int i2 = 0; i2<song_edit_length/2; i2++) {
											if (song_edit[i2*2] == measure_edit_popup &&
													song_edit[i2*2+1] >= 8000 && song_edit[i2*2+1] < 10000)
												break;
											if (song_edit[i2*2] > measure_edit_popup) {
												for (int i3 = song_edit_length/2; i3 > i2; i3--) {
													song_edit[i3*2] = song_edit[(i3-1)*2];
													song_edit[i3*2+1] = song_edit[(i3-1)*2+1];
												}
												song_edit_length += 2;
												song_edit[i2*2] = measure_edit_popup;
												song_edit[i2*2+1] = -1;
												popup_edit_pattern.edit_multi_pattern[popup_edit_pattern.edit_multi_pattern_length] = i2;
												popup_edit_pattern.edit_multi_pattern_length++;
												break;
											}
										}

										// empty slots at the same place in every bar
										for (int measure = measure_edit_popup % Guitar.TIME_SIGNATURE_TO_BAR_LENGTH[song_edit[song_edit_length-1]];
												measure < song_edit[song_edit_length-2] && song_edit_length < song_edit.length;
												measure += Guitar.TIME_SIGNATURE_TO_BAR_LENGTH[song_edit[song_edit_length-1]]) {
											for (int i2 = 0; i2<song_edit_length/2; i2++) {
												if (song_edit[i2*2] == measure &&
														(song_edit[i2*2+1] >= 8000 && song_edit[i2*2+1] < 10000 ||
																song_edit[i2*2+1] == -1))
													break;

												if (song_edit[i2*2] > measure) {
													for (int i3 = song_edit_length/2; i3 > i2; i3--) {
														song_edit[i3*2] = song_edit[(i3-1)*2];
														song_edit[i3*2+1] = song_edit[(i3-1)*2+1];
													}
													song_edit_length += 2;
													song_edit[i2*2] = measure;
													song_edit[i2*2+1] = -1;

													popup_edit_pattern.edit_multi_pattern[popup_edit_pattern.edit_multi_pattern_length] = i2;
													popup_edit_pattern.edit_multi_pattern_length++;
													break;
												}
											}
										}
									}

									// The placeholder at the tapped time becomes entry 0 of the
									// multi-pattern list and the slot being edited.
									for (int i2 = 0; i2<song_edit_length/2-1; i2++)
										if (song_edit[i2*2] == popup_edit_pattern.song_time_source &&
												song_edit[i2*2+1] == -1) {

											popup_edit_pattern.edit_multi_pattern[0] = i2;
											popup_edit_pattern.edit_pattern = i2;
											break;
										}
								}

								PopupEditPatternShow(arrow_x0, arrow_y0, arrow_angle0,
										popup_x0, popup_y_edit,
										time_signature_edit, pattern_edit);
								break;
							}

							case 2: {
								float arrow_x0;
								if (popup_select_edit.arrow_angle==270)
									arrow_x0 = popup_select_edit.arrow_x-10*scale_height;
								else
									arrow_x0 = popup_select_edit.arrow_x+10*scale_height;
								float popup_x0 = arrow_x0-((arrow_x0<screen_width-570*scale_height)?
										70*scale_height:570*scale_height);
								// popup_select_edit.line is clamped to a string index 0..5. Lower
								// strings sit lower on the staff: the y offset is 228-string*20.
								int chord_string_edit_popup_select = 0;
								if (popup_select_edit.line < 1)
									chord_string_edit_popup_select = 0;
								else
								if (popup_select_edit.line < 7)
									chord_string_edit_popup_select = popup_select_edit.line-1;
								else
									chord_string_edit_popup_select = 5;

								float arrow_y0 = popup_select_edit.y0+(228-chord_string_edit_popup_select*20)*edit_view_zoom*scale_width;
								float arrow_edit_chord = 10*edit_view_zoom*scale_width;
								float arrow_angle0 = 0;
								if (arrow_y0 < 460*scale_height-arrow_edit_chord) {
									arrow_y0 += arrow_edit_chord;
									// arrow_edit_chord is reused from here on to hold the popup's
									// top y. It is stored into popup_edit_note.y below.
									arrow_edit_chord = arrow_y0+20*scale_height;
									arrow_y0 += 10*scale_height;
									arrow_angle0 = 0;
								} else {
									arrow_y0 -= arrow_edit_chord;
									arrow_edit_chord = arrow_y0-260*scale_height;
									arrow_y0 -= 10*scale_height;
									arrow_angle0 = 180;
								}


								popup_edit_note.song_time_source = popup_select_edit.song_time_source;
								popup_edit_note.edit_note = -1;
								int fret_edit_popup = -1;
								for (int i2 = 0; i2<song_edit_length/2-1; i2++)
									if (song_edit[i2*2] == popup_edit_note.song_time_source &&
											(song_edit[i2*2+1] >= 0 && song_edit[i2*2+1] < 150)
											&& song_edit[i2*2+1]/25 == chord_string_edit_popup_select) {
										fret_edit_popup = song_edit[i2*2+1]%25;
										popup_edit_note.edit_note = i2;
										break;
									}
								if (popup_edit_note.edit_note == -1 && song_edit_length < song_edit.length)
									for (int i2 = 0; i2<song_edit_length/2; i2++)
										if (song_edit[i2*2] > popup_edit_note.song_time_source) {
											for (int i3 = song_edit_length/2; i3 > i2; i3--) {
												song_edit[i3*2] = song_edit[(i3-1)*2];
												song_edit[i3*2+1] = song_edit[(i3-1)*2+1];
											}
											song_edit_length += 2;
											song_edit[i2*2] = popup_edit_note.song_time_source;
											song_edit[i2*2+1] = -1;

											popup_edit_note.edit_note = i2;
											if (chord_string_edit_popup_select == -1)
												chord_string_edit_popup_select = 0;
											break;
										}

								popup_edit_note.arrow_x = arrow_x0;
								popup_edit_note.arrow_y = arrow_y0;
								popup_edit_note.arrow_angle = arrow_angle0;
								popup_edit_note.x = popup_x0;
								popup_edit_note.y = arrow_edit_chord;
								popup_edit_note.string = chord_string_edit_popup_select;
								popup_edit_note.fret = fret_edit_popup;
								// edit_note is still -1 only when no slot exists and none could be
								// inserted because the array was full.
								if (popup_edit_note.edit_note >= 0)
									popup_edit_note.show = true;
								else
									Toast.makeText(MainActivity.activity,
											"Track is too long!",
											Toast.LENGTH_SHORT).show();
								break;
							}

							case 3:
								for (int i2 = 0; i2<song_edit_length/2; i2++) {
									// An existing lyric at this time is reopened in the keyboard.
									// Otherwise a new empty lyric slot is inserted before the
									// first later entry, and it takes the next free lyric index.
									if (song_edit[i2*2] == popup_select_edit.song_time_source && song_edit[i2*2+1] >= 10000) {
										int lyric_index = song_edit[i2*2+1]-10000;

										popup_virtual_keyboard = true;
										UpdateAdViewShowHide();
										virtual_keyboard_text = song_edit_lyric[lyric_index].lyric;
										song_edit_lyric_select.index = lyric_index;
										// Edit layout: 48 time units per row, each 20 units wide,
										// starting at x 160; rows are 300 units apart. Time 100
										// gives column 4 (x 240) and row 2.
										song_edit_lyric_select.x = ((popup_select_edit.song_time_source%48)*20+160-edit_view_x)*edit_view_zoom*scale_width;
										song_edit_lyric_select.y = ((popup_select_edit.song_time_source/48)*300+377-edit_view_y)*edit_view_zoom*scale_width;
										timer_cursor = 0;
										break;
									}
									if (song_edit[i2*2] > popup_select_edit.song_time_source) {
										if (song_edit_length < song_edit.length) {
											for (int i3 = song_edit_length/2; i3 > i2; i3--) {
												song_edit[i3*2] = song_edit[(i3-1)*2];
												song_edit[i3*2+1] = song_edit[(i3-1)*2+1];
											}
											song_edit_length += 2;
											song_edit[i2*2] = popup_select_edit.song_time_source;
											song_edit[i2*2+1] = song_edit_lyric_length+10000;

											popup_virtual_keyboard = true;
											UpdateAdViewShowHide();
											song_edit_lyric[song_edit_lyric_length].lyric = "";
											virtual_keyboard_text = "";
											song_edit_lyric_select.index = song_edit_lyric_length;
											song_edit_lyric_length++;
											song_edit_lyric_select.x = ((popup_select_edit.song_time_source%48)*20+160-edit_view_x)*edit_view_zoom*scale_width;
											song_edit_lyric_select.y = ((popup_select_edit.song_time_source/48)*300+377-edit_view_y)*edit_view_zoom*scale_width;
											timer_cursor = 0;
											break;
										}
										Toast.makeText(MainActivity.activity,
												"Track is too long!",
												Toast.LENGTH_SHORT).show();
										break;
									}
								}
								break;
						}
					}
					popup_select_edit.show = false;
					break;
				}
				if (popup_song_edit_menu.show) {

					if (PointInRect(pointer_x, pointer_y,
							popup_song_edit_menu.x, popup_song_edit_menu.y+10*scale_height,
							212*scale_height, 256*scale_height)) {
						// Rows: 0 rename, 1 save, 2 save as, 3 exit.
						int pos = (int)((pointer_y-(popup_song_edit_menu.y+10*scale_height))/(64*scale_height));
						switch (pos) {
							default:
								break;

							case 1:
								// Plain save only works for songs in a recording slot. Anything
								// else must use save as.
								if (popup_song_edit_menu.song_select < SONG_LENGTH ||
										popup_song_edit_menu.song_select >= SONG_ALL_LENGTH)
									return;
								int song_recording_index = popup_song_edit_menu.song_select-SONG_LENGTH;
								song_recording_tempo[song_recording_index] = tempo;
								song_name_recording_rename[song_recording_index] = song_edit_name;
								song_recording[song_recording_index] = new int[song_edit_length];
								for (int i2 = 0; i2<song_edit_length; i2++)
									song_recording[song_recording_index][i2] = song_edit[i2];

								for (int i2 = 0; i2<song_edit_lyric_length; i2++)
									song_recording_lyric[song_recording_index][i2] = song_edit_lyric[i2].lyric;
								song_recording_lyric_length[song_recording_index] = song_edit_lyric_length;
								SaveRecoredingSong(song_recording_index);

								OrderSong();

								edit_ask_save = false;
								break;

							case 2: // save as
								popup = 3;
								UpdateAdViewShowHide();
								break;

							case 0:
								popup_virtual_keyboard = true;
								UpdateAdViewShowHide();
								virtual_keyboard_text = song_edit_name;
								timer_cursor = 0;
								break;

							case 3:
								TurnOffSong();
							  // Leaving with unsaved changes asks first.
							  if (edit_ask_save) {
								  popup = 4;
								  UpdateAdViewShowHide();
							  }
							  else {
								  SetSelectSong(popup_song_edit_menu.song_select);
								  SetStatus(0);
							  }
								break;
						}
					}
					popup_song_edit_menu.show = false;
					break;
				}
				if (PointInRect(pointer_x, pointer_y,
						572*scale_width, 0, 64*scale_width, 69*scale_width)) {
					if (status == 3) {
						SetStatus(2);
						note_play_length = 0;
						TurnOffPattern();
					} else {
						SetStatus(2);
						note_play_length = 0;
						TurnOffPattern();
						SetChordPatternShowOfSong(song_select);
						SetStatus(3);
					}
					break;
				}
				else if (PointInRect(pointer_x, pointer_y,
						636*scale_width, 0, 64*scale_width, 69*scale_width)) {

					TurnOffSong();

					SetSongTime(0);
					break;

				}
				else if (PointInRect(pointer_x, pointer_y,
						1148*scale_width, 0, screen_width*64, 69*scale_width)) {
					popup_song_edit_menu.arrow_x = 1180*scale_width;
					popup_song_edit_menu.arrow_y = 79f*scale_width;
					popup_song_edit_menu.arrow_angle = 0;
					popup_song_edit_menu.x = popup_song_edit_menu.arrow_x-162*scale_height;
					popup_song_edit_menu.y = popup_song_edit_menu.arrow_y+10*scale_height;
					popup_song_edit_menu.show = true;
					break;
				}
				// song_edit holds (time, value) pairs: value < 150 note, < 8000 chord, < 10000 pattern, else lyric
				for (int i2 = 0; i2<song_edit_length/2-1; i2++) {
					int note = song_edit[i2*2+1];
					int measure_edit = song_edit[i2*2];
					if (note < 0) continue;
					float pos_x = ((measure_edit%48)*20+160-edit_view_x)*edit_view_zoom*scale_width;
					if (note < 150) {
						int string_edit = note/25;

						// Rows are 300 apart and strings are 20 apart, with string 5 on top.
						float pos_y = (260+(measure_edit/48)*300-edit_view_y+(5-string_edit)*20)*edit_view_zoom*scale_width;

						if (PointInRect(pointer_x, pointer_y,
								pos_x-10*edit_view_zoom*scale_width, pos_y-10*edit_view_zoom*scale_width,
								20*edit_view_zoom*scale_width, 20*edit_view_zoom*scale_width)) {
							TurnOffSong();
							float angle = 0;
							popup_edit_note.x = (pos_x<screen_width-570*scale_height)?
									pos_x-70*scale_height:pos_x-570*scale_height;
							float pop_y = 10*edit_view_zoom*scale_width;
							if (pos_y < 460*scale_height-pop_y) {
								pos_y += pop_y;
								angle = 0;
								popup_edit_note.y = pos_y+20*scale_height;
								pos_y += 10*scale_height;
							} else {
								pos_y -= pop_y;
								angle = 180;
								popup_edit_note.y = pos_y-260*scale_height;
								pos_y -= 10*scale_height;
							}

							popup_edit_note.song_time_source = measure_edit;
							popup_edit_note.edit_note = i2;
							popup_edit_note.arrow_x = pos_x;
							popup_edit_note.arrow_y = pos_y;
							popup_edit_note.arrow_angle = angle;

							popup_edit_note.string = string_edit;
							popup_edit_note.fret = note%25;
							popup_edit_note.show = true;
							return;

						}
					} else if (note < 8000) {
						int chord_edit_popup = note-150;

						float pos_y = (166+(measure_edit/48)*300-edit_view_y)*edit_view_zoom*scale_width;

						if (PointInRect(pointer_x, pointer_y,
								pos_x-20*edit_view_zoom*scale_width, pos_y-24*edit_view_zoom*scale_width,
								40*edit_view_zoom*scale_width, 48*edit_view_zoom*scale_width)) {
							TurnOffSong();
							float angle = 0;
							float popup_x0 = (pos_x<screen_width-570*scale_height)?
									pos_x-70*scale_height:pos_x-570*scale_height;
							float popup_y_edit;
							float pop_y = 24*edit_view_zoom*scale_width;
							if (pos_y < 460*scale_height-pop_y) {
								pos_y += pop_y;
								angle = 0;
								popup_y_edit = pos_y+20*scale_height;
								pos_y += 10*scale_height;
							} else {
								pos_y -= pop_y;
								angle = 180;
								popup_y_edit = pos_y-260*scale_height;
								pos_y -= 10*scale_height;
							}

							popup_edit_chord.song_time_source = measure_edit;
							popup_edit_chord.edit_chord = i2;
							PopupEditChordShow(pos_x, pos_y, angle,
									popup_x0,
									popup_y_edit, chord_edit_popup);
							return;

						}
					} else if (note < 10000) {
						int time_signature_edit = (note-8000)/100;
						int pattern_edit = (note-8000)%100;

						float pos_y = (225+(measure_edit/48)*300-edit_view_y)*edit_view_zoom*scale_width;

						if (PointInRect(pointer_x, pointer_y,
								pos_x-20*edit_view_zoom*scale_width, pos_y-25*edit_view_zoom*scale_width,
								40*edit_view_zoom*scale_width, 50*edit_view_zoom*scale_width)) {
							TurnOffSong();
							float angle = 0;
							float popup_x0 = (pos_x<screen_width-570*scale_height)?
									pos_x-70*scale_height:pos_x-570*scale_height;
							float popup_y_edit;
							float pop_y = 25*edit_view_zoom*scale_width;
							if (pos_y < 460*scale_height-pop_y) {
								pos_y += pop_y;
								angle = 0;
								popup_y_edit = pos_y+20*scale_height;
								pos_y += 10*scale_height;
							} else {
								pos_y -= pop_y;
								angle = 180;
								popup_y_edit = pos_y-260*scale_height;
								pos_y -= 10*scale_height;
							}

							popup_edit_pattern.song_time_source = measure_edit;
							popup_edit_pattern.time_signature_source = time_signature_edit;
							popup_edit_pattern.pattern_source = pattern_edit;
							popup_edit_pattern.edit_pattern = i2;
							popup_edit_pattern.edit_multi_pattern_length = 0;
							popup_edit_pattern.replace_all = false;
							int this_pattern = time_signature_edit*100+pattern_edit+8000;
							for (int i3 = 0; i3<song_edit_length/2-1; i3++)
								if (song_edit[i3*2+1] == this_pattern) {
									popup_edit_pattern.edit_multi_pattern[popup_edit_pattern.edit_multi_pattern_length] = i3;
									popup_edit_pattern.edit_multi_pattern_length++;
								}

							PopupEditPatternShow(pos_x, pos_y, angle,
									popup_x0, popup_y_edit,
									time_signature_edit, pattern_edit);
							return;

						}
					}
					else {
						int song_string_lyric_index = note-10000;

						float pos_y = (374+(measure_edit/48)*300-edit_view_y)*edit_view_zoom*scale_width;

						if (PointInRect(pointer_x, pointer_y,
								pos_x, pos_y, song_edit_lyric[song_string_lyric_index].width, 48*edit_view_zoom*scale_width)) {
							TurnOffSong();
							popup_virtual_keyboard = true;
							UpdateAdViewShowHide();
							virtual_keyboard_text = song_edit_lyric[song_string_lyric_index].lyric;
							song_edit_lyric_select.index = song_string_lyric_index;
							song_edit_lyric_select.x = pos_x;
							song_edit_lyric_select.y = pos_y+3*edit_view_zoom*scale_width;
							timer_cursor = 0;

							return;

						}
					}

				}

				// These are the end-marker controls, drawn at end_time/4 in 12 columns of 80
				// units. That matches the (time%48)*20 layout, rounded down to a multiple of 4.
				// One button removes a bar and the other adds one.
				i = song_edit_length-1;
				if (song_edit[i] >= 0 && song_edit[i] < 6 && song_edit[i-1] >= 0) {
					int end_time = song_edit[i-1];
					int time = end_time/4;
					int time_signature = song_edit[i];

					int measure_add = Guitar.TIME_SIGNATURE_TO_BAR_LENGTH[time_signature];

					float pos_y = (time/12*300+260-edit_view_y)+8;
					float pos_x = (time%12*80+160-edit_view_x);

					if (PointInRect(pointer_x, pointer_y,
							(pos_x+30)*edit_view_zoom*scale_width, pos_y*edit_view_zoom*scale_width,
							84*edit_view_zoom*scale_width, 84*edit_view_zoom*scale_width)) {
						TurnOffSong();

						int new_time0;
						if (end_time>=measure_add) new_time0 = end_time-measure_add;
						else
							new_time0 = 0;

						// Removing a bar truncates the song. The first pair at or after the new
						// end is overwritten with the end marker, and every later pair is dropped.
						// With end 96 and a bar of 48, everything from time 48 on is cut.
						for (i = 0; i<song_edit_length/2; i++) {
							if (song_edit[i*2] >= new_time0) {
								song_edit[i*2] = new_time0;
								song_edit[i*2+1] = time_signature;
								song_edit_length = (i+1)*2;
								break;
							}
						}

						// The playhead and the vertical scroll are pulled back so that neither
						// points past the shortened song.
						float max_final_time = note_ms*new_time0;
						if (song_time > max_final_time)
							SetSongTime(max_final_time);
						float sum_time = ((song_edit[song_edit_length-2]/48*300+132)*edit_view_zoom);
						if (edit_view_y > sum_time) edit_view_y = sum_time;
						return;
					}
					else if (PointInRect(pointer_x, pointer_y,
							(pos_x+134)*edit_view_zoom*scale_width, pos_y*edit_view_zoom*scale_width,
							84*edit_view_zoom*scale_width, 84*edit_view_zoom*scale_width)) {
						TurnOffSong();
						// Adding a bar only moves the end marker's time on by one bar length. The
						// time signature is rewritten unchanged.
						song_edit[song_edit_length-2] = end_time+measure_add;
						song_edit[song_edit_length-1] = time_signature;
						return;
					}
				}

				// Tapping the header opens the time signature and tempo popup. Tapping the box at
				// the start of the first row opens the same popup.
				float chord_text_usize = 10-edit_view_x;
				if (PointInRect(pointer_x, pointer_y,
						chord_text_usize*edit_view_zoom*scale_width, (62-edit_view_y)*edit_view_zoom*scale_width,
						140*edit_view_zoom*scale_width, 70*edit_view_zoom*scale_width)) {
					TurnOffSong();
					popup_edit_time_signature_tempo.arrow_x = (106-edit_view_x)*edit_view_zoom*scale_width;
					float angle = 0;
					popup_edit_time_signature_tempo.x = (popup_edit_time_signature_tempo.arrow_x<screen_width-570*scale_height)?
							popup_edit_time_signature_tempo.arrow_x-70*scale_height:
							popup_edit_time_signature_tempo.arrow_x-570*scale_height;
					float pop_y = 25*edit_view_zoom*scale_width;
					popup_edit_time_signature_tempo.y = (97-edit_view_y)*edit_view_zoom*scale_width;
					if (popup_edit_time_signature_tempo.y < 460*scale_height-pop_y) {
						popup_edit_time_signature_tempo.y += pop_y;
						angle = 0;
						popup_edit_time_signature_tempo.arrow_y = popup_edit_time_signature_tempo.y+10*scale_height;
						popup_edit_time_signature_tempo.y += 20*scale_height;
					} else {
						popup_edit_time_signature_tempo.y -= pop_y;
						angle = 180;
						popup_edit_time_signature_tempo.arrow_y = popup_edit_time_signature_tempo.y-10*scale_height;
						popup_edit_time_signature_tempo.y -= 260*scale_height;
					}

					popup_edit_time_signature_tempo.arrow_angle = angle;

					popup_edit_time_signature_tempo.time_signature = song_edit[song_edit_length-1];
					// The wheel starts on the song's current time signature, at 64 per row.
					scroll_time_signature = popup_edit_time_signature_tempo.time_signature*64;

					popup_edit_time_signature_tempo.show = true;
					break;
				}
				chord_text_usize = 70-edit_view_x;
				if (PointInRect(pointer_x, pointer_y,
						chord_text_usize*edit_view_zoom*scale_width, (260-edit_view_y)*edit_view_zoom*scale_width,
						80*edit_view_zoom*scale_width, 100*edit_view_zoom*scale_width)) {
					TurnOffSong();
					popup_edit_time_signature_tempo.arrow_x = (120-edit_view_x)*edit_view_zoom*scale_width;
					float angle = 0;
					popup_edit_time_signature_tempo.x = (popup_edit_time_signature_tempo.arrow_x<screen_width-570*scale_height)?
							popup_edit_time_signature_tempo.arrow_x-70*scale_height:
							popup_edit_time_signature_tempo.arrow_x-570*scale_height;
					float pop_y = 50*edit_view_zoom*scale_width;
					popup_edit_time_signature_tempo.y = (310-edit_view_y)*edit_view_zoom*scale_width;
					if (popup_edit_time_signature_tempo.y < 460*scale_height-pop_y) {
						popup_edit_time_signature_tempo.y += pop_y;
						angle = 0;
						popup_edit_time_signature_tempo.arrow_y = popup_edit_time_signature_tempo.y+10*scale_height;
						popup_edit_time_signature_tempo.y += 20*scale_height;
					} else {
						popup_edit_time_signature_tempo.y -= pop_y;
						angle = 180;
						popup_edit_time_signature_tempo.arrow_y = popup_edit_time_signature_tempo.y-10*scale_height;
						popup_edit_time_signature_tempo.y -= 260*scale_height;
					}

					popup_edit_time_signature_tempo.arrow_angle = angle;

					popup_edit_time_signature_tempo.time_signature = song_edit[song_edit_length-1];
					scroll_time_signature = popup_edit_time_signature_tempo.time_signature*64;

					popup_edit_time_signature_tempo.show = true;
					break;
				}
				break;

			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
				{
					// On the other screens only the top bar toggle and the stop button work. Stop
					// returns to status 0 at time 0.
					if (PointInRect(pointer_x, pointer_y,
							1143*scale_width, 0, 74*scale_width, 89*scale_width)) {
						if (top_status != 1)
							top_status = 1;
						else
							top_status = 0;
					}
					else if (top_status == 1 &&
							PointInRect(pointer_x, pointer_y,
									572*scale_width, 0, 64*scale_width, 69*scale_width)) {
						TurnOffSong();
						SetStatus(0);
						SetSongTime(0);
						break;

					}
				}
				break;

			default:
				break;
		}

	}

}
