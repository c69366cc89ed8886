/*
 * Cuts sprites from one shared atlas bitmap and draws them with OpenGL ES 1.0. LoadBitmap must run
 * before any CropBitmap, and prepare, on the GL thread, must run before draw so the sprite's
 * texture is uploaded once and bound. width and height are the size to draw; the *_source fields
 * keep the crop's pixel size.
 */
package com.bravodor.myguitarphone;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import javax.microedition.khronos.opengles.GL10;

/**
 * One sprite cut from the atlas: the crop is uploaded as a GL texture the first time it is
 * prepared after a crop, and drawn on the unit quad that MainStage sets as the vertex pointer.
 */
public class Texture {
    /**
     * Decoded once and shared by every Texture; later LoadBitmap calls return early.
     */
    static Bitmap atlas;

    /**
     * Texture coordinates of the quad's corners, in its vertex order (bottom-left, bottom-right,
     * top-left, top-right): the crop's top-left pixel lies on the first corner.
     */
    private static final FloatBuffer TEX_COORDS = ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();

    static {
        // Rewinding to 0 makes GL read the coordinates from the first corner.
        TEX_COORDS.put(new float[]{0, 0, 1, 0, 0, 1, 1, 1}).position(0);
    }

    float width, height;
    float width_source, height_source;

    private Bitmap crop;
    private final int[] texture_id = {0};
    private boolean uploaded;

    static void LoadBitmap(int id, Context context) {
        if (atlas != null) return;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Turning off density scaling keeps the atlas at its file's pixel size, so crop
        // coordinates are atlas pixels on every screen.
        options.inScaled = false;
        atlas = BitmapFactory.decodeResource(context.getResources(), id, options);
    }

    void CropBitmap(int x, int y, int w, int h) {
        // The rectangle must lie inside the atlas, or createBitmap throws
        // IllegalArgumentException.
        crop = Bitmap.createBitmap(atlas, x, y, w, h);
        width = width_source = w;
        height = height_source = h;
        // Clearing uploaded makes the next prepare generate and upload a texture for the new crop.
        uploaded = false;
    }

    void SetRect(float w, float h) {
        width = w;
        height = h;
    }

    /**
     * wrap is applied only when uploading, so a later call with another wrap mode does not change
     * an uploaded texture.
     */
    void prepare(GL10 gl, int wrap) {
        gl.glEnable(GL10.GL_TEXTURE_2D);
        if (!uploaded) {
            gl.glGenTextures(1, texture_id, 0);
            gl.glBindTexture(GL10.GL_TEXTURE_2D, texture_id[0]);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, wrap);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, wrap);
            GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, crop, 0);
            uploaded = true;
        }
        gl.glBindTexture(GL10.GL_TEXTURE_2D, texture_id[0]);
    }

    void draw(GL10 gl, float x, float y, float w, float h, float angle) {
        // The texture-coordinate pointer is set on every draw because it is shared GL state.
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, TEX_COORDS);
        gl.glPushMatrix();
        // Moves the origin to the centre of the (x, y, w, h) rectangle, turns by angle degrees
        // about z, then scales the quad to w by h.
        gl.glTranslatef(x + w / 2, y + h / 2, 0);
        gl.glRotatef(angle, 0, 0, 1);
        gl.glScalef(w, h, 1);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
        gl.glPopMatrix();
    }
}
