package com.bravodor.myguitarphone;

import android.content.res.AssetManager;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MainStage extends GLSurfaceView {

	/**
	 * Static, so shared by every MainStage instance.
	 */
	static String CHORD_ELEMENT1[][];

	boolean PointInRect(float x, float y, float rx, float ry, float rw, float rh) {
		// Half-open bounds: the left and top edges count as inside, the right and bottom edges do
		// not, so rx=10, rw=20 accepts x=10 but not x=30. Zero or negative sizes never match.
		return y >= ry && y < ry + rh && x >= rx && x < rx + rw;
	}

	void Resume() {
	}

	/**
	 * Backed by a native library that must be loaded before the first call, otherwise
	 * UnsatisfiedLinkError is thrown.
	 */
	public native int getOnAudioReadyCount();
	public native void loadAsset(AssetManager mgr, String asset, int index);
	public native void loadSong(AssetManager mgr, String song);
	public native void playAudio(int sound, int string, int fret, float volume);
	public native int songData(int song_data_option, int index);
	public native int songLength(int song_length_option);
	public native String songLyric(int song_length_option);
	public native void startAudio();
	public native void stopAudio();
	public native void stopPlayAudio(int sound, int string, int fret);

	static class STouch {
		float length_move;
		int string_last;
		int time_out_moved;
		int time_out_pressed;
		int touch_id;
		float x;
		float x0;
		float y;
		float y0;
	}

	static class SGuitarString {
		float y;
		float vibrating;
		float vibrating_v;
	}

	static class SPickShow {
		int pattern;
		int time_signature;
		float x;
		float y;
	}

	static class SSongEditLyric {
		String lyric;
		float width;
	}

	static class SSongEditLyricSelect {
		int index = -1;
		float x;
		float y;
	}

	static class SPopupSongEditMenu {
		boolean show = false;
		float x;
		float y;

		float arrow_x;
		float arrow_y;
		float arrow_angle;

		int song_select;
	}

	static class SPopupFavorite {
		boolean show = false;
		float x;
		float y;

		float arrow_x;
		float arrow_y;
		float arrow_angle;

		int song_select;
		String string_line1;
	}

	static class SPopupSelectEdit {
		boolean show = false;
		float x;
		float y;
		float y0;

		int line;
		int song_time_source;

		float arrow_x;
		float arrow_y;
		float arrow_angle;
	}

	static class SPopupEditChord {
		boolean show = false;
		float x;
		float y;

		int chord;
		/**
		 * Sized from CHORD_ELEMENT1 when the popup is constructed, so that array must be assigned
		 * first or construction throws NullPointerException; a later reassignment does not resize
		 * it.
		 */
		int chord_element1_view[] = new int[CHORD_ELEMENT1.length];
		int chord_element1;
		int chord_element2;
		int chord_element3;
		int chord_index;
		int song_time_source;

		float arrow_x;
		float arrow_y;
		float arrow_angle;

		int edit_chord;
	}

	static class SPopupEditPattern {
		boolean show = false;
		float x;
		float y;

		int pattern;
		int pattern_source;
		int time_signature = 3;
		int time_signature_source;
		int song_time_source;
		boolean replace_all;

		float arrow_x;
		float arrow_y;
		float arrow_angle;

		int edit_pattern;
		/**
		 * Fixed capacity of 2000 entries; an index of 2000 or more throws
		 * ArrayIndexOutOfBoundsException.
		 */
		int edit_multi_pattern[] = new int[2000];
		int edit_multi_pattern_length;
	}

	static class SPopupEditNote {
		boolean show = false;
		float x;
		float y;

		int string;
		int fret;
		int song_time_source;

		float arrow_x;
		float arrow_y;
		float arrow_angle;

		int edit_note;
	}

	static class SPopupEditTimeSignatureTempo {
		boolean show = false;
		float x;
		float y;

		int time_signature;

		float arrow_x;
		float arrow_y;
		float arrow_angle;
	}

	static class SNotePlay {
		int fret;
		int note;
		int string;
	}

	static class SGameNoteMessage {
		int message_id;
		float percent;
		boolean zoom_in;
	}

	static class SYellowStarGet {
		float angle;
		float percent;
		float percent1;
		float percent2;
		boolean up;
		float v;
		float x;
		float y;
	}

	static class SFly {
		float d;
		int id;
		float percent;
		float percent_zoom;
		float percent_zoom_max;
		float x1;
		float x2;
		float y1;
		float y2;
		boolean zoom;
	}

	static class SGameString {
		float touch_button_tiles_percent_zoom;
		float vibrating;
		float vibrating_v;
	}

	static class STiles {
		int x;
		int color;
		float y;
		float tiles_width;
		float tiles_x;
		float tiles_y;
	}

	private final class MyRenderer implements GLSurfaceView.Renderer {
		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			// alpha test and premultiplied-alpha blending, no depth test, vertex and texture coordinate arrays
			gl.glEnable(GL10.GL_ALPHA_TEST);
			gl.glEnable(GL10.GL_BLEND);
			gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
			gl.glDisable(GL10.GL_DEPTH_TEST);
			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			// Runs on the GL thread, and again whenever the EGL context is recreated, which
			// discards textures made earlier.
			MainStage.this.InitCropBitmap();
		}
	}

}
