package com.bravodor.myguitarphone;
import android.graphics.PointF;
import android.opengl.GLSurfaceView;
import javax.microedition.khronos.opengles.GL10;

public class MainStage extends GLSurfaceView{
	static final int IMG_CHAR_LENGTH;
	static final int IMG_TIME_SIGNATURE_LENGTH;

	Texture [][] img_char = new Texture [3][];
	Texture [] img_popup_angle = new Texture [3];
	Texture img_popup_arrow = new Texture ();

	Texture img_text_settings = new Texture ();
	Texture img_text_songs = new Texture ();
	Texture img_text_save_as = new Texture ();
	Texture img_song_right = new Texture ();
	Texture img_tab1 = new Texture ();
	Texture img_tab1s = new Texture ();
	Texture img_tab2 = new Texture ();
	Texture img_tab2s = new Texture ();
	Texture img_icon_rec = new Texture ();
	Texture img_icon_heart = new Texture ();
	Texture img_search_bar = new Texture ();
	Texture img_text_capo = new Texture ();
	Texture img_text_tempo = new Texture ();
	Texture img_text_metronome = new Texture ();
	Texture img_text_edit_chords_patterns = new Texture ();
	Texture img_button_470x80 = new Texture ();
	Texture img_button_facebook = new Texture ();
	Texture img_button_rate_review = new Texture ();
	Texture img_button_more_apps = new Texture ();
	Texture img_button_minus = new Texture ();
	Texture img_button_plus = new Texture ();
	Texture img_button_up = new Texture ();
	Texture img_button_o_back = new Texture ();
	Texture img_button_off = new Texture ();
	Texture img_button_on = new Texture ();
	Texture img_note = new Texture ();
	Texture img_chord_grid = new Texture ();
	Texture img_chord_o = new Texture ();
	Texture img_chord_x = new Texture ();
	Texture img_chord_play = new Texture ();
	Texture img_chord_stop = new Texture ();

	Texture img_button_setting = new Texture ();
	Texture img_button_top_back = new Texture ();
	Texture img_button_bar_back = new Texture ();
	Texture img_icon_play = new Texture ();
	Texture img_icon_stop = new Texture ();
	Texture img_icon_pause = new Texture ();
	Texture img_icon_list = new Texture ();
	Texture img_icon_3dot = new Texture ();
	Texture img_icon_disk = new Texture ();
	Texture img_icon_down = new Texture ();
	Texture img_icon_game = new Texture ();

	/**
	 * Element slots in these arrays start as null. Each texture must be assigned before
	 * onSurfaceChanged runs, because it calls SetRect on every one.
	 */
	Texture [] img_guitar_icon = new Texture [5];
	Texture [] img_guitar_text = new Texture [5];
	Texture [] img_guitar_body = new Texture [5];
	Texture img_guitar_hole = new Texture ();
	Texture [] img_guitar_neck = new Texture [3];
	Texture img_guitar_nut = new Texture ();
	Texture img_guitar_fret = new Texture ();
	Texture img_guitar_fret_o = new Texture ();
	Texture img_guitar_note_o = new Texture ();
	Texture [] img_button_chord_note = new Texture [2];
	Texture [] img_button_speaker = new Texture [2];
	Texture [] img_guitar_string_shadow = new Texture [6];
	Texture [][] img_guitar_string = new Texture [2][];

	Texture [] img_chord_back = new Texture [5];
	Texture [] img_pick_back = new Texture [11];

	Texture [] img_time_signature = new Texture [IMG_TIME_SIGNATURE_LENGTH];

	Texture [] img_number = new Texture [10];

	Texture [] img_number1_4 = new Texture[4];

	Texture img_star_small_g = new Texture ();
	Texture img_star_small_y = new Texture ();
	Texture img_star_big_g = new Texture ();
	Texture img_star_big_y = new Texture ();
	Texture img_star_big_g2 = new Texture ();
	Texture img_star_big_y2 = new Texture ();

	Texture [] img_game_note_message = new Texture [4];
	Texture img_game_back = new Texture ();
	Texture img_line_h1 = new Texture ();
	Texture img_text_start = new Texture ();
	Texture img_text_continue = new Texture ();
	Texture [] img_tiles = new Texture [4];
	Texture [] img_circle_60 = new Texture [4];
	Texture img_fret_right = new Texture ();

	// y of the 6 strings on the 1280x720 layout, scaled by scale_height
	float GUITAR_STRING_Y [] = {572, 508, 444, 380, 316, 252};

	float virtual_keyboard_y;
	float virtual_keyboard_y0;

	/**
	 * One pick spot on screen. onSurfaceChanged sets only x and y.
	 */
	static class SPickShow
	{
		float x;
		float y;
		int time_signature;
		int pattern;
	}

	float screen_width;
	float screen_height;
	float scale_width;
	float scale_height;

	float chord_show_cx;
	float chord_show_x0;
	float chord_show_xend;
	int chord_show_length;

	PointF guitar_hole = new PointF ();

	/**
	 * 13 slots, but onSurfaceChanged gives a position only to entries 0 through 11.
	 */
	SPickShow [] pick_show = new SPickShow [13];

	float popup_x;

	Texture img_vk_button84x44;
	Texture img_vk_button84x44s;
	Texture img_vk_button84x56;
	Texture img_vk_button84x56s;
	Texture img_vk_button484x56;
	Texture img_vk_button484x56s;
	Texture img_vk_button118x56;
	Texture img_vk_button118x56s;
	Texture img_vk_button134x56;
	Texture img_vk_button134x56s;

	Texture [] img_vk_shift;
	Texture img_vk_back;
	Texture img_vk_enter;

	float [] back_color;

	private final class MyRenderer implements GLSurfaceView.Renderer
	{
		// The layout is designed for 1280x720 and scaled to the surface size.
		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height)
		{
			// back_color needs at least three entries set before this runs; alpha is always 1.
			gl.glClearColor (back_color [0], back_color [1], back_color [2], 1);
			gl.glViewport (0, 0, width, height);
			gl.glMatrixMode (GL10.GL_PROJECTION);
			gl.glLoadIdentity ();
			screen_width = width;
			screen_height = height;
			// Top-left origin with y growing downward and one unit per pixel. Every position below
			// is therefore in screen pixels, and y values grow toward the bottom.
			gl.glOrthof (0, screen_width, screen_height, 0, -1, 1);
			gl.glMatrixMode (GL10.GL_MODELVIEW);
			gl.glLoadIdentity ();
			// Design units map to pixels through these two factors. On 1920x1080 both are 1.5; on
			// 2340x1080 scale_width is about 1.83 while scale_height stays 1.5.
			scale_width = screen_width / (float) (1280);
			scale_height = screen_height / (float) (720);
			guitar_hole.x = screen_width * 0.75f;
			// The hole centre sits at three quarters of the width and 149 design units down, e.g.
			// (960, 149) at 1280x720.
			guitar_hole.y = scale_height * 149;
			chord_show_x0 = scale_width * 100;
			// The chord strip ends 227 height-scaled units left of the hole centre, less a 40
			// width-scaled gap.
			chord_show_xend = guitar_hole.x - scale_height * 227 - scale_width * 40;
			// Width of one chord slot. chord_show_length must be positive before the first surface
			// change, since float division by zero gives infinity or NaN instead of throwing.
			chord_show_cx = (chord_show_xend - chord_show_x0) / chord_show_length;
			// Four columns of three pick spots, 100 height-scaled units apart, going left from a
			// point 100 width-scaled units off the right edge. Every entry touched here must
			// already hold an SPickShow, because the array starts filled with nulls.
			pick_show [0].x = pick_show [1].x = pick_show [2].x = screen_width - scale_width * 100;
			pick_show [3].x = pick_show [4].x = pick_show [5].x = pick_show [0].x - scale_height * 100;
			pick_show [6].x = pick_show [7].x = pick_show [8].x = pick_show [0].x - scale_height * 200;
			pick_show [9].x = pick_show [10].x = pick_show [11].x = pick_show [0].x - scale_height * 300;
			// Columns one and three sit on strings 1, 3 and 5, and columns two and four on strings
			// 0, 2 and 4. Neighbouring columns are therefore staggered by one string.
			pick_show [0].y = pick_show [6].y = GUITAR_STRING_Y [1] * scale_height;
			pick_show [1].y = pick_show [7].y = GUITAR_STRING_Y [3] * scale_height;
			pick_show [2].y = pick_show [8].y = GUITAR_STRING_Y [5] * scale_height;
			pick_show [3].y = pick_show [9].y = GUITAR_STRING_Y [0] * scale_height;
			pick_show [4].y = pick_show [10].y = GUITAR_STRING_Y [2] * scale_height;
			pick_show [5].y = pick_show [11].y = GUITAR_STRING_Y [4] * scale_height;


			// Centres a popup 1000 design units wide that scales with height; at 1280x720 this is
			// 140. On a surface narrower than 1000 * scale_height it goes negative.
			popup_x = (screen_width - scale_height * 1000) / 2;

			// Each image here scales both sides by the same factor, so it keeps its aspect ratio.
			// Most follow scale_height to match the height-based layout.
			for (int i = 0; i < 3; i++)
			{
				// The array only creates the 3 row slots; each img_char row must be assigned with
				// at least IMG_CHAR_LENGTH textures before this runs.
				for (int j = 0; j < IMG_CHAR_LENGTH; j++)
					img_char [i][j].SetRect (img_char [i][j].width_source * scale_height, img_char [i][j].height_source * scale_height);
			}

			for (int i = 0; i < 3; i++)
				img_popup_angle [i].SetRect (img_popup_angle [i].width_source * scale_height, img_popup_angle [i].height_source * scale_height);
			img_popup_arrow.SetRect (img_popup_arrow.width_source * scale_height, img_popup_arrow.height_source * scale_height);

			img_text_settings.SetRect (img_text_settings.width_source * scale_height, img_text_settings.height_source * scale_height);
			img_text_songs.SetRect (img_text_songs.width_source * scale_height, img_text_songs.height_source * scale_height);
			img_text_save_as.SetRect (img_text_save_as.width_source * scale_height, img_text_save_as.height_source * scale_height);
			img_song_right.SetRect (img_song_right.width_source * scale_height, img_song_right.height_source * scale_height);
			img_tab1.SetRect (img_tab1.width_source * scale_height, img_tab1.height_source * scale_height);
			img_tab1s.SetRect (img_tab1s.width_source * scale_height, img_tab1s.height_source * scale_height);
			img_tab2.SetRect (img_tab2.width_source * scale_height, img_tab2.height_source * scale_height);
			img_tab2s.SetRect (img_tab2s.width_source * scale_height, img_tab2s.height_source * scale_height);
			img_icon_rec.SetRect (img_icon_rec.width_source * scale_height, img_icon_rec.height_source * scale_height);
			img_icon_heart.SetRect (img_icon_heart.width_source * scale_height, img_icon_heart.height_source * scale_height);
			img_search_bar.SetRect (img_search_bar.width_source * scale_height, img_search_bar.height_source * scale_height);
			img_text_capo.SetRect (img_text_capo.width_source * scale_height, img_text_capo.height_source * scale_height);
			img_text_tempo.SetRect (img_text_tempo.width_source * scale_height, img_text_tempo.height_source * scale_height);
			img_text_metronome.SetRect (img_text_metronome.width_source * scale_height, img_text_metronome.height_source * scale_height);
			img_text_edit_chords_patterns.SetRect (img_text_edit_chords_patterns.width_source * scale_height, img_text_edit_chords_patterns.height_source * scale_height);
			img_button_470x80.SetRect (img_button_470x80.width_source * scale_height, img_button_470x80.height_source * scale_height);
			img_button_facebook.SetRect (img_button_facebook.width_source * scale_height, img_button_facebook.height_source * scale_height);
			img_button_rate_review.SetRect (img_button_rate_review.width_source * scale_height, img_button_rate_review.height_source * scale_height);
			img_button_more_apps.SetRect (img_button_more_apps.width_source * scale_height, img_button_more_apps.height_source * scale_height);
			img_button_minus.SetRect (img_button_minus.width_source * scale_height, img_button_minus.height_source * scale_height);
			img_button_plus.SetRect (img_button_plus.width_source * scale_height, img_button_plus.height_source * scale_height);
			img_button_up.SetRect (img_button_up.width_source * scale_height, img_button_up.height_source * scale_height);
			img_button_o_back.SetRect (img_button_o_back.width_source * scale_height, img_button_o_back.height_source * scale_height);
			img_button_off.SetRect (img_button_off.width_source * scale_height, img_button_off.height_source * scale_height);
			img_button_on.SetRect (img_button_on.width_source * scale_height, img_button_on.height_source * scale_height);
			img_note.SetRect (img_note.width_source * scale_height, img_note.height_source * scale_height);
			img_chord_grid.SetRect (img_chord_grid.width_source * scale_height, img_chord_grid.height_source * scale_height);
			img_chord_o.SetRect (img_chord_o.width_source * scale_height, img_chord_o.height_source * scale_height);
			img_chord_x.SetRect (img_chord_x.width_source * scale_height, img_chord_x.height_source * scale_height);
			img_chord_play.SetRect (img_chord_play.width_source * scale_height, img_chord_play.height_source * scale_height);
			img_chord_stop.SetRect (img_chord_stop.width_source * scale_height, img_chord_stop.height_source * scale_height);
			// The top bar buttons and icons follow scale_width instead, so they grow with the
			// screen width rather than its height.
			img_button_setting.SetRect (img_button_setting.width_source * scale_width, img_button_setting.height_source * scale_width);
			img_button_top_back.SetRect (img_button_top_back.width_source * scale_width, img_button_top_back.height_source * scale_width);
			img_button_bar_back.SetRect (img_button_bar_back.width_source * scale_width, img_button_bar_back.height_source * scale_width);
			img_icon_play.SetRect (img_icon_play.width_source * scale_width, img_icon_play.height_source * scale_width);
			img_icon_stop.SetRect (img_icon_stop.width_source * scale_width, img_icon_stop.height_source * scale_width);
			img_icon_pause.SetRect (img_icon_pause.width_source * scale_width, img_icon_pause.height_source * scale_width);
			img_icon_list.SetRect (img_icon_list.width_source * scale_width, img_icon_list.height_source * scale_width);
			img_icon_3dot.SetRect (img_icon_3dot.width_source * scale_width, img_icon_3dot.height_source * scale_width);
			img_icon_disk.SetRect (img_icon_disk.width_source * scale_width, img_icon_disk.height_source * scale_width);
			img_icon_down.SetRect (img_icon_down.width_source * scale_width, img_icon_down.height_source * scale_width);
			img_icon_game.SetRect (img_icon_game.width_source * scale_width, img_icon_game.height_source * scale_width);

			for (int i = 0; i < 5; i++)
			{
				img_guitar_icon [i].SetRect (img_guitar_icon [i].width_source * scale_height, img_guitar_icon [i].height_source * scale_height);
				img_guitar_text [i].SetRect (img_guitar_text [i].width_source * scale_height, img_guitar_text [i].height_source * scale_height);
				// The body is stretched on each axis separately so it fills the screen, unlike the
				// images around it.
				img_guitar_body [i].SetRect (img_guitar_body [i].width_source * scale_width, img_guitar_body [i].height_source * scale_height);
			}
			img_guitar_hole.SetRect (img_guitar_hole.width_source * scale_height, img_guitar_hole.height_source * scale_height);
			// The neck images stretch the same way as the body, width by scale_width and height by
			// scale_height.
			for (int i = 0; i < 3; i++)
				img_guitar_neck [i].SetRect (img_guitar_neck [i].width_source * scale_width, img_guitar_neck [i].height_source * scale_height);
			img_guitar_nut.SetRect (img_guitar_nut.width_source * scale_height, img_guitar_nut.height_source * scale_height);
			img_guitar_fret.SetRect (img_guitar_fret.width_source * scale_height, img_guitar_fret.height_source * scale_height);

			img_guitar_fret_o.SetRect (img_guitar_fret_o.width_source * scale_height, img_guitar_fret_o.height_source * scale_height);
			img_guitar_note_o.SetRect (img_guitar_note_o.width_source * scale_height, img_guitar_note_o.height_source * scale_height);

			for (int i = 0; i < 2; i++)
			{
				img_button_chord_note [i].SetRect (img_button_chord_note [i].width_source * scale_height, img_button_chord_note [i].height_source * scale_height);
				img_button_speaker [i].SetRect (img_button_speaker [i].width_source * scale_height, img_button_speaker [i].height_source * scale_height);
			}
			img_fret_right.SetRect (img_fret_right.width_source * scale_height, img_fret_right.height_source * scale_height);
			// Both img_guitar_string rows must be assigned with at least 6 textures each, since
			// the declaration only creates the two row slots.
			for (int i = 0; i < 6; i++)
			{
				for (int j = 0; j < 2; j++)
					img_guitar_string [j][i].SetRect (img_guitar_string [j][i].width_source * scale_height, img_guitar_string [j][i].height_source * scale_height);
				img_guitar_string_shadow [i].SetRect (img_guitar_string_shadow [i].width_source * scale_height, img_guitar_string_shadow [i].height_source * scale_height);
			}

			for (int i = 0; i < 4; i++)
				img_chord_back [i].SetRect (img_chord_back [i].width_source * scale_height, img_chord_back [i].height_source * scale_height);
			for (int i = 0; i < 11; i++)
				img_pick_back [i].SetRect (img_pick_back [i].width_source * scale_height, img_pick_back [i].height_source * scale_height);

			for (int i = 0; i < IMG_TIME_SIGNATURE_LENGTH; i++)
				img_time_signature [i].SetRect (img_time_signature [i].width_source * scale_height, img_time_signature [i].height_source * scale_height);

			for (int i = 0; i < 10; i++)
				img_number [i].SetRect (img_number [i].width_source * scale_height, img_number [i].height_source * scale_height);

			for (int i = 0; i < 4; i++)
				img_number1_4 [i].SetRect (img_number1_4 [i].width_source * scale_height, img_number1_4 [i].height_source * scale_height);

			img_star_small_g.SetRect (img_star_small_g.width_source * scale_height, img_star_small_g.height_source * scale_height);
			img_star_small_y.SetRect (img_star_small_y.width_source * scale_height, img_star_small_y.height_source * scale_height);
			img_star_big_g.SetRect (img_star_big_g.width_source * scale_height, img_star_big_g.height_source * scale_height);
			img_star_big_y.SetRect (img_star_big_y.width_source * scale_height, img_star_big_y.height_source * scale_height);
			img_star_big_g2.SetRect (img_star_big_g2.width_source * scale_height, img_star_big_g2.height_source * scale_height);
			img_star_big_y2.SetRect (img_star_big_y2.width_source * scale_height, img_star_big_y2.height_source * scale_height);

			for (int i = 0; i < 4; i++)
				img_game_note_message [i].SetRect (img_game_note_message [i].width_source * scale_width, img_game_note_message [i].height_source * scale_width);
			img_game_back.SetRect (img_game_back.width_source * scale_height, img_game_back.height_source * scale_height);
			img_line_h1.SetRect (img_line_h1.width_source * scale_height, img_line_h1.height_source * scale_height);
			img_text_start.SetRect (img_text_start.width_source * scale_height, img_text_start.height_source * scale_height);
			img_text_continue.SetRect (img_text_continue.width_source * scale_height, img_text_continue.height_source * scale_height);
			for (int i = 0; i < 4; i++)
			{
				img_tiles [i].SetRect (img_tiles [i].width_source * scale_height, img_tiles [i].height_source * scale_height);
				img_circle_60 [i].SetRect (img_circle_60 [i].width_source * scale_height, img_circle_60 [i].height_source * scale_height);
			}

			// These textures are only declared, so each must be assigned before the first surface
			// change. They follow scale_width, so the keyboard spans the same share of the screen
			// width on every device.
			img_vk_button84x44.SetRect (img_vk_button84x44.width_source * scale_width, img_vk_button84x44.height_source * scale_width);
			img_vk_button84x44s.SetRect (img_vk_button84x44s.width_source * scale_width, img_vk_button84x44s.height_source * scale_width);
			img_vk_button84x56.SetRect (img_vk_button84x56.width_source * scale_width, img_vk_button84x56.height_source * scale_width);
			img_vk_button84x56s.SetRect (img_vk_button84x56s.width_source * scale_width, img_vk_button84x56s.height_source * scale_width);
			img_vk_button484x56.SetRect (img_vk_button484x56.width_source * scale_width, img_vk_button484x56.height_source * scale_width);
			img_vk_button484x56s.SetRect (img_vk_button484x56s.width_source * scale_width, img_vk_button484x56s.height_source * scale_width);
			img_vk_button118x56.SetRect (img_vk_button118x56.width_source * scale_width, img_vk_button118x56.height_source * scale_width);
			img_vk_button118x56s.SetRect (img_vk_button118x56s.width_source * scale_width, img_vk_button118x56s.height_source * scale_width);
			img_vk_button134x56.SetRect (img_vk_button134x56.width_source * scale_width, img_vk_button134x56.height_source * scale_width);
			img_vk_button134x56s.SetRect (img_vk_button134x56s.width_source * scale_width, img_vk_button134x56s.height_source * scale_width);

			// img_vk_shift needs at least 3 textures.
			for (int i = 0; i < 3; i++)
				img_vk_shift [i].SetRect (img_vk_shift [i].width_source * scale_width, img_vk_shift [i].height_source * scale_width);
			img_vk_back.SetRect (img_vk_back.width_source * scale_width, img_vk_back.height_source * scale_width);
			img_vk_enter.SetRect (img_vk_enter.width_source * scale_width, img_vk_enter.height_source * scale_width);
			// The keyboard starts at the bottom edge. virtual_keyboard_y0 lies 320 width-scaled
			// units above it, e.g. 400 at 1280x720.
			virtual_keyboard_y = screen_height;
			virtual_keyboard_y0 = screen_height - 320 * scale_width;
		}
	}
}
