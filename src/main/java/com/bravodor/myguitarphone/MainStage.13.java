package com.bravodor.myguitarphone;
import android.opengl.GLSurfaceView;
import javax.microedition.khronos.opengles.GL10;

public class MainStage extends GLSurfaceView{
	final static int[] VIRTUAL_KEYBOARD_POS_1_0;
	final static int[] VIRTUAL_KEYBOARD_POS_Q_M;
	static String[][] CHORD_ELEMENT1;
	static String[] CHORD_ELEMENT2;
	static String[] CHORD_ELEMENT3;
	
	Texture[] img_dot_color = new Texture[9];
	Texture img_popup_arrow = new Texture();
	Texture img_chord_grid = new Texture();
	Texture img_chord_o = new Texture();
	Texture img_chord_x = new Texture();
	Texture img_chord_play = new Texture();
	Texture img_chord_stop = new Texture();
	Texture[] img_pick_back = new Texture[11];
	Texture[] img_time_signature = new Texture[IMG_TIME_SIGNATURE_LENGTH];
	
	/**
	 * 150 ms per note. Pattern step counts are multiplied by this.
	 */
	float note_ms = 15000f/100;				//time for one note
	
	/**
	 * Slots 0 to 11 are the visible picks. Slot 12 is reserved for the chord preview.
	 */
	SPickShow[] pick_show = new SPickShow[12+1];
	int pick_show_select = -1;
	int pick_show_select_next = -1;
	float pick_size = 1.0f;
	float pattern_time = 0;

	void DrawPick(GL10 gl) {
		int pattern_length = 0;
		for (int i=0;i<12;++i) {
			if (pick_show[i].pattern==-1) {
				// Empty slots are drawn only in edit mode.
				if (edit_chord_pattern) DrawImageCenter(gl, img_pick_back[7],pick_show[i].x,pick_show[i].y);
			} else {
				if (i==pick_show_select_next) {
					if (i!=pick_show_select) {
						DrawImageCenter(gl, img_pick_back[10],pick_show[i].x,pick_show[i].y);
					} else {
						DrawImageCenter(gl, img_pick_back[10],pick_show[i].x,pick_show[i].y,img_pick_back[10].width*pick_size,img_pick_back[10].height*pick_size);
					}
				}
				if (i!=pick_show_select) {
					// time_signature indexes img_pick_back directly, so it must stay below its
					// length of 11.
					DrawImageCenter(gl, img_pick_back[pick_show[i].time_signature],pick_show[i].x,pick_show[i].y);
				} else {
					DrawImageCenter(gl, img_pick_back[pick_show[i].time_signature],pick_show[i].x,pick_show[i].y,
							img_pick_back[pick_show[i].time_signature].width*pick_size,
							img_pick_back[pick_show[i].time_signature].height*pick_size);
				}
			}
		}				
		if (pick_show_select!=-1) {
			if (pick_show[pick_show_select].pattern!=-1) {
				int time_signature = pick_show[pick_show_select].time_signature;
				int pattern = pick_show[pick_show_select].pattern;
				pattern_length = Guitar.PATTERN[time_signature][pattern].length;
				// The ring shrinks as the pattern plays. The second-to-last pattern entry times
				// note_ms is the pattern's length. For example, an entry of 8 gives 8*150 = 1200
				// ms, so at pattern_time 600 the ring is 50*scale_height.
				float s = 100f * scale_height * (1.0f-pattern_time/(note_ms*Guitar.PATTERN[time_signature][pattern][pattern_length-2]));
				DrawImageCenter(gl, img_pick_back[8],pick_show[pick_show_select].x,pick_show[pick_show_select].y,s,s);
			}
		}
		for (int i=0;i<12;++i) {
			if (pick_show[i].pattern!=-1) {
				// Only time signatures 0 to 5 have an icon.
				if (pick_show[i].time_signature<6) {
					DrawImageCenter(gl, img_time_signature[pick_show[i].time_signature],pick_show[i].x,pick_show[i].y-32.0f*scale_height);
				}
				// Patterns are shown 1-based.
				DrawNumberCenter(gl, String.format("%d",pick_show[i].pattern+1), pick_show[i].x,pick_show[i].y,scale_height,1.0f);
			}
		}
	}
	
	SPopupEditChord popup_edit_chord;

	
	boolean edit_chord_pattern = false;
	int virtual_keyboard_status;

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
	Texture[] img_vk_shift;
	Texture img_vk_back;
	Texture img_vk_enter;
	int virtual_keyboard_key_select;
	
	float screen_width,screen_height;
	float virtual_keyboard_y,virtual_keyboard_y0;
	float scale_width,scale_height;
	float scroll_chord_element1,scroll_chord_element2,scroll_chord_element3;
	
	void DrawVirtualKeyboard(GL10 gl) {
		// The keyboard is fully hidden when it has slid down to the screen bottom.
		if (virtual_keyboard_y==screen_height) return;
    	final String s1 = "1234567890";
    	final String s2 = "QWERTYUIOPASDFGHJKLZXCVBNM";
    	final String s3 = "qwertyuiopasdfghjklzxcvbnm";
    	DrawImage(gl, img_dot_color[8], 0, virtual_keyboard_y,screen_width, screen_height-virtual_keyboard_y0);
		for (int i=0;i<10;++i) {
			// The position tables hold x,y pairs in design units. Both axes scale by scale_width,
			// so the keyboard keeps its aspect ratio.
			DrawImageCenter(gl, img_vk_button84x44, VIRTUAL_KEYBOARD_POS_1_0[i*2]*scale_width,virtual_keyboard_y+VIRTUAL_KEYBOARD_POS_1_0[i*2+1]*scale_width);
			DrawString(gl, s1.substring(i,i+1),VIRTUAL_KEYBOARD_POS_1_0[i*2]*scale_width,virtual_keyboard_y+VIRTUAL_KEYBOARD_POS_1_0[i*2+1]*scale_width,1,1,scale_width,1f,0);
		}
		// Key indices run 0 to 9 for digits and 10 to 35 for letters. After that come 36 space, 37
		// comma, 38 period, 39 shift, 40 back, 41 enter and 42 apostrophe. Each highlight is drawn
		// after its button so it overlays it.
		if (virtual_keyboard_key_select>=0&&virtual_keyboard_key_select<10) {
			DrawImageCenter(gl, img_vk_button84x44s,VIRTUAL_KEYBOARD_POS_1_0[virtual_keyboard_key_select*2]*scale_width,virtual_keyboard_y+VIRTUAL_KEYBOARD_POS_1_0[virtual_keyboard_key_select*2+1]*scale_width);				
		}
		for (int i=0;i<26;++i) {
			DrawImageCenter(gl, img_vk_button84x56, VIRTUAL_KEYBOARD_POS_Q_M[i*2]*scale_width,virtual_keyboard_y+VIRTUAL_KEYBOARD_POS_Q_M[i*2+1]*scale_width);
			// A nonzero status shows capitals. It also picks the shift icon.
			if (virtual_keyboard_status!=0) {
				DrawString(gl, s2.substring(i,i+1),VIRTUAL_KEYBOARD_POS_Q_M[i*2]*scale_width,virtual_keyboard_y+VIRTUAL_KEYBOARD_POS_Q_M[i*2+1]*scale_width,1,1,scale_width,1f,0);
			} else {
				DrawString(gl, s3.substring(i,i+1),VIRTUAL_KEYBOARD_POS_Q_M[i*2]*scale_width,virtual_keyboard_y+VIRTUAL_KEYBOARD_POS_Q_M[i*2+1]*scale_width,1,1,scale_width,1f,0);
			}
		}
		if (virtual_keyboard_key_select>=10&&virtual_keyboard_key_select<36) {
			DrawImageCenter(gl, img_vk_button84x56s,VIRTUAL_KEYBOARD_POS_Q_M[(virtual_keyboard_key_select-10)*2]*scale_width,virtual_keyboard_y+VIRTUAL_KEYBOARD_POS_Q_M[(virtual_keyboard_key_select-10)*2+1]*scale_width);			
		}
		DrawImageCenter(gl, img_vk_button118x56, 207*scale_width,virtual_keyboard_y+218*scale_width);
		DrawImageCenter(gl, img_vk_shift[virtual_keyboard_status], 207*scale_width,virtual_keyboard_y+218*scale_width);
		if (virtual_keyboard_key_select==39) {
			DrawImageCenter(gl, img_vk_button118x56s,207*scale_width,virtual_keyboard_y+218*scale_width);
		}
		DrawImageCenter(gl, img_vk_button118x56, 1073*scale_width,virtual_keyboard_y+218*scale_width);
		DrawImageCenter(gl, img_vk_back,1073*scale_width,virtual_keyboard_y+218*scale_width);
		if (virtual_keyboard_key_select==40) {
			DrawImageCenter(gl, img_vk_button118x56s,1073*scale_width,virtual_keyboard_y+218*scale_width);
		}
		DrawImageCenter(gl, img_vk_button84x56, 240*scale_width,virtual_keyboard_y+282*scale_width);
		DrawString(gl, "'",240*scale_width,virtual_keyboard_y+282*scale_width,1,1,scale_width,1f,0);
		if (virtual_keyboard_key_select==42) {
			DrawImageCenter(gl, img_vk_button84x56s,240*scale_width,virtual_keyboard_y+282*scale_width);
		}
		DrawImageCenter(gl, img_vk_button84x56, 340*scale_width,virtual_keyboard_y+282*scale_width);
		DrawString(gl, ",",340*scale_width,virtual_keyboard_y+282*scale_width,1,1,scale_width,1f,0);
		if (virtual_keyboard_key_select==37) {
			DrawImageCenter(gl, img_vk_button84x56s,340*scale_width,virtual_keyboard_y+282*scale_width);
		}
		DrawImageCenter(gl, img_vk_button484x56, 640*scale_width,virtual_keyboard_y+282*scale_width);
		if (virtual_keyboard_key_select==36) {
			DrawImageCenter(gl, img_vk_button484x56s,640*scale_width,virtual_keyboard_y+282*scale_width);
		}
		DrawImageCenter(gl, img_vk_button84x56, 940*scale_width,virtual_keyboard_y+282*scale_width);
		DrawString(gl, ".",940*scale_width,virtual_keyboard_y+282*scale_width,1,1,scale_width,1f,0);
		if (virtual_keyboard_key_select==38) {
			DrawImageCenter(gl, img_vk_button84x56s,940*scale_width,virtual_keyboard_y+282*scale_width);
		}
		DrawImageCenter(gl, img_vk_button134x56, 1065*scale_width,virtual_keyboard_y+282*scale_width);
		DrawImageCenter(gl, img_vk_enter,1065*scale_width,virtual_keyboard_y+282*scale_width);
		if (virtual_keyboard_key_select==41) {
			DrawImageCenter(gl, img_vk_button134x56s,1065*scale_width,virtual_keyboard_y+282*scale_width);
		}
	}
	
	void DrawEditChord(GL10 gl) {
		// chord % 1000 is the chord index, the thousands digit selects the fingering
		int c = popup_edit_chord.chord%1000;
		// The thousands digit wraps every 4000, so t is 0 to 3. For example, 2005 gives fingering
		// 2 of chord 5, and 5005 gives fingering 1.
		int t = (popup_edit_chord.chord%4000)/1000;
		float x = popup_edit_chord.x;
		float y = popup_edit_chord.y;
		DrawImage(gl, img_dot_color[4], 0, 0,screen_width,screen_height);
		DrawPopupBack(gl, x, y,640*scale_height,240*scale_height,0);
		DrawImageCenter(gl, img_popup_arrow,popup_edit_chord.arrow_x,popup_edit_chord.arrow_y,popup_edit_chord.arrow_angle);
		DrawImage(gl, img_chord_grid,x+39*scale_height,y+59*scale_height);
		int min_fret=9999,max_fret=0;
		if (Guitar.CHORD[c].length!=0) {
			for (int i=0;i<6;++i) {
				if (Guitar.CHORD[c][t][i*2]!=0&&Guitar.CHORD[c][t][i*2+1]!=0) {
					if (max_fret<Guitar.CHORD[c][t][i*2+1]) max_fret=Guitar.CHORD[c][t][i*2+1];
					if (min_fret>Guitar.CHORD[c][t][i*2+1]) min_fret=Guitar.CHORD[c][t][i*2+1];
				}
			}
		}

		// Low shapes are drawn from the nut, with the nut bar shown. Higher shapes move the window
		// up so the lowest fretted note sits in the first row. For example, frets 7 to 9 give
		// min_fret 6 and the label "7". A shape with no fretted strings leaves max_fret at 0 and
		// takes this branch.
		if (max_fret<6) {
			min_fret=0;
			DrawImage(gl, img_dot_color[3], x+39*scale_height,y+55*scale_height,61*scale_height,5*scale_height);
		} else {
			min_fret--;
			String l = String.format("%d", min_fret+1);
			DrawString(gl, l, x+32*scale_height, y+66*scale_height,2,1,scale_height,0.6f,0);
		}
		
		if (c>0&&c<Guitar.CHORD.length&&Guitar.CHORD[c].length!=0) {
			for (int i=0;i<6;++i) {
				// An entry of zero in the even slot marks a muted string. An open string has fret
				// 0 and gets no dot.
				if (Guitar.CHORD[c][t][i*2]!=0) {
					if (Guitar.CHORD[c][t][i*2+1]>0) {
						// Dots are spaced 16 units per fret, measured from min_fret.
						DrawImageCenter(gl, img_chord_o, x+(39+12*i)*scale_height,y+(52+(Guitar.CHORD[c][t][i*2+1]-min_fret)*16)*scale_height);
					}
				} else {
					DrawImageCenter(gl, img_chord_x, x+(39+12*i)*scale_height,y+41*scale_height);
				}
			}
		}
		// Slot 12 is the extra pick_show entry that DrawPick never draws. Selecting it means the
		// chord preview is playing, so the stop button is shown.
		if (pick_show_select==12) {
			DrawImageCenter(gl, img_chord_stop, x+70*scale_height,y+194*scale_height);
		} else {
			DrawImageCenter(gl, img_chord_play, x+70*scale_height,y+194*scale_height);
		}
		DrawImage(gl, img_dot_color[4], x+140*scale_height,y+88*scale_height,450*scale_height,64*scale_height);
		for (int i=0;i<4;++i) {
			DrawImage(gl, img_dot_color[2], x+(139+150*i)*scale_height,y+24*scale_height,2*scale_height,192*scale_height);
		}
		for (int i=0;i<CHORD_ELEMENT1.length;++i) {
			float yy = i*64-scroll_chord_element1;
			// Rows are 64 units apart, and only those near the visible band are drawn.
			if (yy>=-107&&yy<107) {
				for (int j=0;j<CHORD_ELEMENT1[i].length;++j) {
					if (popup_edit_chord.chord_element1_view[i]==j) {
						DrawString(gl, CHORD_ELEMENT1[i][j],x+(160+j*60)*scale_height,y+(120+yy)*scale_height,0,1,scale_height,1f,0);
					} else {
						DrawString(gl, CHORD_ELEMENT1[i][j],x+(160+j*60)*scale_height,y+(120+yy)*scale_height,0,2,scale_height,1f,0);						
					}
				}
			}
		}
		for (int i=0;i<CHORD_ELEMENT2.length;++i) {
			float yy = i*64-scroll_chord_element2;
			if (yy>=-107&&yy<107) {
				int color = ElementAvailable(2,i)?1:2;
				DrawString(gl, CHORD_ELEMENT2[i],x+310*scale_height,y+(120+yy)*scale_height,0,color,scale_height,1f,0);
			}
		}
		for (int i=0;i<CHORD_ELEMENT3.length;++i) {
			float yy = i*64-scroll_chord_element3;
			if (yy>=-107&&yy<107) {
				int color = ElementAvailable(3,i)?1:2;
				DrawString(gl, CHORD_ELEMENT3[i],x+460*scale_height,y+(120+yy)*scale_height,0,color,scale_height,1f,0);
			}
		}
		// These bands are drawn last. They mask list rows that scroll into the top and bottom
		// margins.
		DrawImage(gl, img_dot_color[0], x+140*scale_height,y+1*scale_height,450*scale_height,23*scale_height);
		DrawImage(gl, img_dot_color[0], x+140*scale_height,y+216*scale_height,450*scale_height,23*scale_height);
	}
	
}
