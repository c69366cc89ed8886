package com.bravodor.myguitarphone;
import android.opengl.GLSurfaceView;
import javax.microedition.khronos.opengles.GL10;

public class MainStage extends GLSurfaceView {
	
	static final int		FRET_POS[];
	
	float					screen_width;
	int						count_star_yellow;
	float					popup_x;
	

	float					scale_width;
	float					scale_height;
	
	int						top_status					= 0;
	int						instrument_select			= 0;
	float					posy_bar_disk				= -100.0f;
	
	
	
	Texture[]				img_dot_color				= new Texture[9];
	Texture[]				img_popup_angle				= new Texture[3];
	
	Texture					img_button_setting			= new Texture();
	Texture					img_button_top_back			= new Texture();
	Texture					img_button_bar_back			= new Texture();
	
	
	Texture					img_icon_play				= new Texture();
	Texture					img_icon_stop				= new Texture();
	Texture					img_icon_pause				= new Texture();
	Texture					img_icon_list				= new Texture();
	Texture					img_icon_disk				= new Texture();
	Texture					img_icon_down				= new Texture();
	Texture					img_icon_game				= new Texture();
	
	Texture[]				img_guitar_string_shadow	= new Texture[6];
	Texture[][]				img_guitar_string			= new Texture[2][];
	Texture					img_star_big_g2				= new Texture();
	Texture					img_star_big_y2				= new Texture();
	
	
	SGuitarString			guitar_string[][]			= new SGuitarString[2][];
	float					note_ms						= ((float)(15000.0f / (float)100));
	int						fret_pos					= 0;
	int						status						= 0;
	int						song_select					= 0;
	float					song_time					= 0.0f;
	int						game_hard					= 0;
	
	int						song_star[];
	

	

	/**
	 * Strings 0-3 get a smaller amplitude and rate than strings 4-5. _string_position must be 0 or
	 * 1 and _string_id 0-5 to stay inside guitar_string.
	 */
	void GuitarStringVibrating(int _string_position,int _string_id)
	{
		if(_string_id < 4)
		{
			this.guitar_string[_string_position][_string_id].vibrating_v = 0.0015f;
			this.guitar_string[_string_position][_string_id].vibrating = 4;
		}
		else
		{
			this.guitar_string[_string_position][_string_id].vibrating_v = 0.0020f;
			this.guitar_string[_string_position][_string_id].vibrating = 5;
		}
	}
	void DrawGuitarString(GL10 gl,int _string_position)
	{
		float				x_pos,x_length;
		
		if(_string_position == 0)
		{
			x_pos = 640 * scale_width;
			x_length = screen_width;
		}
		else
		{
			// Centers the fret span between FRET_POS[1] and the last fret, then shifts it left by
			// the current fret's offset. For example, with FRET_POS[1]=100, a last fret of 1100
			// and FRET_POS[fret_pos]=0, this gives 100+500-0=600 before scaling. fret_pos must be
			// a valid index into FRET_POS.
			x_pos	= FRET_POS[1] + ((FRET_POS[FRET_POS.length-1] - FRET_POS[1]) / 2.0f) - FRET_POS[this.fret_pos];
			x_pos	*= scale_width;
			x_pos	+= (10 * scale_height);
			
			
			x_length = (FRET_POS[FRET_POS.length-1] - FRET_POS[1]) * scale_width;
			
		}
		//shadow
		int		texture_guitar_size = 0;
		// Instrument 2 and above use the second string texture set.
		if(this.instrument_select >= 2)
			texture_guitar_size = 1;

		for(int i = 0;i < 6;i++)
		{
			// The shadow sits 10 units below the string, and its height scales with vibrating.
			// Only the shadow follows x_pos and x_length; the string below always spans the full
			// screen width.
			DrawImageCenter(gl, this.img_guitar_string_shadow[i], x_pos, (guitar_string[_string_position][i].y + 10) * scale_height,x_length, 1.5f * this.img_guitar_string_shadow[i].height * guitar_string[_string_position][i].vibrating);
			DrawImageCenter(gl, this.img_guitar_string[texture_guitar_size][i], screen_width / 2, guitar_string[_string_position][i].y * scale_height,screen_width, this.img_guitar_string[1][i].height * guitar_string[_string_position][i].vibrating);

		}
	}
	
	void DrawTop(GL10 gl)
	{
		// -100 marks the disk bar as hidden, so the bar and its controls are only drawn when it is
		// shown.
		if(this.posy_bar_disk != -100.0f)
		{
			DrawImage(gl, this.img_button_bar_back, 567.0f * scale_width, this.posy_bar_disk * scale_width);
			
			float						progress_highlight_w = 0;
			
			// note_ms is 15000/100 = 150, so a SongData entry of 400 gives a total of 60000. The
			// width below divides by this total, so it must be non-zero.
			float						total_progress = note_ms*SongData(song_select, SongLength(song_select) - 2);
			
			progress_highlight_w = (float)571 * (float)scale_width * (float)this.song_time / (float)total_progress;
			DrawImage(gl, this.img_dot_color[6], 572 * scale_width, this.posy_bar_disk * scale_width,progress_highlight_w, 64 * scale_width);
			
			//song name
			String						name = SongName(song_select);
			DrawString(gl ,name, 857 * scale_width, (this.posy_bar_disk + 32) * scale_width, 1, 0, this.scale_height,1.0f,0.0f);
			
			//play/pause button
			if(status == 1 || status == 3)
				DrawImageCenter(gl, this.img_icon_pause, 604 * scale_width, (this. posy_bar_disk + 32) * scale_width);
			else
				DrawImageCenter(gl, this.img_icon_play, 604 * scale_width, (this. posy_bar_disk + 32) * scale_width);
			//stop button
			if(song_time != 0)
				DrawImageCenter(gl, this.img_icon_stop, 668 * scale_width, (this. posy_bar_disk + 32) * scale_width);
			//list
			DrawImageCenter(gl, this.img_icon_list, 1111 * scale_width, (this. posy_bar_disk + 32) * scale_width);

		
			if(status <= 1)
				DrawImageCenter(gl, this.img_icon_game, 512 * scale_width, 32 * scale_width);
		}
		DrawImage(gl, this.img_button_setting, 63 * scale_width, 0);//top - setting
		DrawImage(gl, this.img_button_top_back, 1143 * scale_width, 0);//top - back
		
		//disk
		DrawImageCenter(gl, this.img_icon_disk, 1180 * scale_width, 32 * scale_width);
		//down
		if(top_status != 1)
			DrawImageCenter(gl, this.img_icon_down, 1180 * scale_width, 73 * scale_width);
		else
			DrawImageCenter(gl, this.img_icon_down, 1180 * scale_width, 73 * scale_width,180.0f);
	}

	void DrawTopGame(GL10 gl)
	{
		int							song_select_length = this.SongLength(song_select);
		float						progress_highlight_w = 0;
		// The 2000 added to both the total and the elapsed time means the bar starts partly
		// filled. With a total of 60000 and song_time 0, the fill is 2000/62000 of 571, about 18.4
		// units before scaling.
		float						total_progress = note_ms*SongData(this.song_select, song_select_length - 2) + 2000.0f;
		float						game_start = this.song_time + 2000.0f;
		
		// This is computed before the visibility check because the thin bar drawn when status >= 4
		// uses it too.
		progress_highlight_w = (float)571 * (float)scale_width * (float)game_start / (float)total_progress;
		if(this.posy_bar_disk != -100.0f)
		{
			DrawImage(gl, this.img_button_bar_back, 567 * scale_width, this.posy_bar_disk * scale_width);
			DrawImage(gl, this.img_dot_color[6], 572 * scale_width, this.posy_bar_disk * scale_width,progress_highlight_w, 64 * scale_width);
			//song name
			String						name = SongName(song_select);
			DrawString(gl ,name, 857 * scale_width, (this.posy_bar_disk + 32) * scale_width, 1, 0, this.scale_height,1.0f,0.0f);
			//stop button
			DrawImageCenter(gl, this.img_icon_stop, 604 * scale_width, (this. posy_bar_disk + 32) * scale_width);
		}
		else if(status >= 4)
			DrawImage(gl, this.img_dot_color[6], 572 * scale_width, 0,progress_highlight_w, 6 * scale_width);
		//top - back
		DrawImage(gl, this.img_button_top_back, 1143 * scale_width, 0);
		//disk
		DrawImageCenter(gl, this.img_icon_disk, 1180 * scale_width, 32 * scale_width);
		
		//down
		if(top_status != 1)
			DrawImageCenter(gl, this.img_icon_down, 1180 * scale_width, 73 * scale_width);
		else
			DrawImageCenter(gl, this.img_icon_down, 1180 * scale_width, 73 * scale_width,180.0f);
	}
	
	/**
	 * The edge strips overlap the middle by 2 units, and the corners are 20 units. Each corner
	 * texture is rotated to fit: 90 for top-left, 180 for top-right, none for bottom-left and 270
	 * for bottom-right. _color_index must be below 3 because img_popup_angle has only 3 entries.
	 */
	void DrawPopupBack(GL10 gl,float _x,float _y,float _w_scale,float _h_scale,int _color_index)
	{
		//middle
		DrawImage(gl, this.img_dot_color[_color_index], _x, _y + (19 * this.scale_height),_w_scale, _h_scale - (38 * this.scale_height));
		//top
		DrawImage(gl, this.img_dot_color[_color_index], _x + (19 * this.scale_height), _y,_w_scale - (38 * this.scale_height), 21 * this.scale_height);
		//bottom
		DrawImage(gl, this.img_dot_color[_color_index], _x + (19 * this.scale_height), _y + _h_scale - (21 * this.scale_height),_w_scale - (38 * this.scale_height), 21 * this.scale_height);
		//angle
		DrawImage(gl, this.img_popup_angle[_color_index], _x, _y,90.0f);
		DrawImage(gl, this.img_popup_angle[_color_index], _x + _w_scale - (20 * scale_height), _y,180.0f);
		
		DrawImage(gl, this.img_popup_angle[_color_index], _x, _y + _h_scale - (20 * scale_height));
		DrawImage(gl, this.img_popup_angle[_color_index], _x + _w_scale - (20 * scale_height), _y + _h_scale - (20 * scale_height),270.0f);
	}
	/**
	 * Same as DrawPopupBack, but the top corners are square.
	 */
	void DrawPopupBack2(GL10 gl,float _x,float _y,float _w_scale,float _h_scale,int _color_index)
	{
		//top - no angle
		DrawImage(gl, this.img_dot_color[_color_index], _x, _y,_w_scale, _h_scale - (19 * this.scale_height));
		//bottom
		DrawImage(gl, this.img_dot_color[_color_index], _x + (19 * this.scale_height), _y + _h_scale - (21 * this.scale_height),_w_scale - (38 * this.scale_height), 21 * this.scale_height);
		//angle - bottom
		DrawImage(gl, this.img_popup_angle[_color_index], _x, _y + _h_scale - (20 * scale_height));
		DrawImage(gl, this.img_popup_angle[_color_index], _x + _w_scale - (20 * scale_height), _y + _h_scale - (20 * scale_height),270.0f);
	}
	
	void DrawSongComplete(GL10 gl,float _y)
	{
		//back
		DrawPopupBack2(gl,this.popup_x + (100 * scale_height), _y, 800 * scale_height, 240 * scale_height,0);
		
		//song name
		String						name = SongName(song_select);
		DrawString(gl ,name, this.popup_x + (500 * scale_height), _y + (32 * scale_height), 1, 1, this.scale_height,1.0f,0.0f);
		
		float				star_pos_middle;
		int					star_count;
		
		star_count = this.song_star[this.song_select]; 
		
		// At most 10 stars are drawn. A count of 0 draws none.
		if(star_count > 10)
			star_count = 10;
		// The stars are centered on the screen. With 5 stars, 4*70/2 = 140, so the first star sits
		// 140 scaled units left of center. Since 70 is even, the integer division is exact.
		star_pos_middle = (screen_width / 2) - ((star_count - 1) * 70 / 2 * scale_height); 
		
		for(int i = 0;i < star_count;i++)
		{
			// On hard, a copy offset 10 right and 10 up is drawn first so that the main star
			// overlaps it.
			if(this.game_hard == 1)
			{
				//dropshadow
				if(i < this.count_star_yellow)
					DrawImageCenter(gl, this.img_star_big_y2, star_pos_middle + ((i * 70  + 10) * scale_height),_y + (90 * scale_height));
				else//green star
					DrawImageCenter(gl, this.img_star_big_g2, star_pos_middle + ((i * 70 + 10) * scale_height),_y + (90 * scale_height));
				if(i < this.count_star_yellow)
					DrawImageCenter(gl, this.img_star_big_y2, star_pos_middle + (i * 70  * scale_height),_y + (100 * scale_height));
				else//green star
					DrawImageCenter(gl, this.img_star_big_g2, star_pos_middle + (i * 70 * scale_height),_y + (100 * scale_height));
			}
			else
			{
				if(i < this.count_star_yellow)
					DrawImageCenter(gl, this.img_star_big_y2, star_pos_middle + (i * 70 * scale_height),_y + (100 * scale_height));
				else//green star
					DrawImageCenter(gl, this.img_star_big_g2, star_pos_middle + (i * 70 * scale_height),_y + (100 * scale_height));
			}
		}
	}
}
