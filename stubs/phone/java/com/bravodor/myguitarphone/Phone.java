// Stand-in for the phone (test scope): it starts MainActivity through Robolectric on a 1280x720
// landscape screen, plays the GL surface (the renderer gets its calls with a GL10 stand-in that
// draws nothing, a frame about every 16 ms of real time while the app is not paused, as
// GLSurfaceView gives none between onPause and onResume; the main looper runs alongside),
// sends a touch script to the view as MotionEvents, answers the document picker, and prints what
// a user would notice. Run: mvn -q test -Dtest=Phone -Dtouches=stubs/phone/strum.txt
package com.bravodor.myguitarphone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.OpenableColumns;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;
import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.microedition.khronos.opengles.GL10;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Phone {
    static final int FRAME_MS = 16;
    static final String FILES = "phone.files";

    ActivityController<MainActivity> controller;
    MainActivity activity;
    MainStage stage;
    GLSurfaceView.Renderer renderer;
    /**
     * Every call does nothing and returns false, 0 or null, where a real GL context draws.
     * glGetError thus always reads 0, GL_NO_ERROR.
     */
    final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class},
            (proxy, method, args) -> method.getReturnType() == boolean.class ? false : method.getReturnType().isPrimitive() && method.getReturnType() != void.class ? 0 : null);
    final Map<Integer, float[]> pointers = new LinkedHashMap<>();
    final List<String> noticed = new ArrayList<>();
    Intent picker;
    long downTime;
    int toastsSeen, bannerSeen = View.GONE;
    boolean finishSeen;

    /** Launches the app and gives the renderer its surface. */
    static Phone start() throws Exception {
        Phone phone = new Phone();
        phone.launch();
        return phone;
    }

    void launch() throws Exception {
        Robolectric.setupContentProvider(PickedFiles.class, FILES);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        stage = activity.main_stage;
        Field field = GLSurfaceView.class.getDeclaredField("mRenderer");
        field.setAccessible(true);
        // The renderer is read from GLSurfaceView's private mRenderer and called on the test
        // thread, whereas the real view calls it on its own GL thread.
        renderer = (GLSurfaceView.Renderer) field.get(stage);
        renderer.onSurfaceCreated(gl, null);
        renderer.onSurfaceChanged(gl, 1280, 720);
        frames(FRAME_MS);
    }

    /** Runs frames for ms of real time, none while paused; the main looper's clock follows real time. */
    void frames(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        do {
            long start = System.currentTimeMillis();
            Thread.sleep(FRAME_MS);
            if (activity.isResumed()) renderer.onDrawFrame(gl);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(System.currentTimeMillis() - start));
            notice();
        } while (System.currentTimeMillis() < end);
    }

    void touch(int action, int id, float x, float y) {
        if (action == MotionEvent.ACTION_DOWN) pointers.put(id, new float[]{x, y});
        else pointers.get(id)[0] = x;
        pointers.get(id)[1] = y;
        int index = new ArrayList<>(pointers.keySet()).indexOf(id);
        int count = pointers.size();
        if (action != MotionEvent.ACTION_MOVE && count > 1)
            action = (action == MotionEvent.ACTION_DOWN ? MotionEvent.ACTION_POINTER_DOWN : MotionEvent.ACTION_POINTER_UP)
                    | (index << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        int i = 0;
        for (Map.Entry<Integer, float[]> e : pointers.entrySet()) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = e.getKey();
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = e.getValue()[0];
            coords[i].y = e.getValue()[1];
            i++;
        }
        long now = SystemClock.uptimeMillis();
        if (count == 1 && action == MotionEvent.ACTION_DOWN) downTime = now;
        // Pressure and size are 1; meta state, buttons, precision, device, edge flags, source and
        // flags are 0, while real screen touches carry a touchscreen source.
        MotionEvent event = MotionEvent.obtain(downTime, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        stage.dispatchTouchEvent(event);
        event.recycle();
        if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP || (action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP)
            pointers.remove(id);
    }

    void down(int id, float x, float y) {
        touch(MotionEvent.ACTION_DOWN, id, x, y);
    }

    void move(int id, float x, float y) {
        touch(MotionEvent.ACTION_MOVE, id, x, y);
    }

    void up(int id, float x, float y) {
        touch(MotionEvent.ACTION_UP, id, x, y);
    }

    void hold(float x, float y, long ms) throws InterruptedException {
        down(0, x, y);
        frames(ms);
        up(0, x, y);
        frames(FRAME_MS * 3);
    }

    void tap(float x, float y) throws InterruptedException {
        hold(x, y, 50);
    }

    void drag(float x1, float y1, float x2, float y2, long ms) throws InterruptedException {
        down(0, x1, y1);
        long start = System.currentTimeMillis();
        for (float f = 0; f < 1; f = Math.min(1, (System.currentTimeMillis() - start) / (float) ms)) {
            move(0, x1 + (x2 - x1) * f, y1 + (y2 - y1) * f);
            frames(FRAME_MS);
        }
        move(0, x2, y2);
        up(0, x2, y2);
        frames(FRAME_MS * 3);
    }

    void back() throws InterruptedException {
        activity.onBackPressed();
        frames(FRAME_MS);
    }

    void pause() throws InterruptedException {
        controller.pause();
        notice();
    }

    void resume() throws InterruptedException {
        controller.resume();
        frames(FRAME_MS);
    }

    /** Answers the app's open document picker with this file, through a content Uri. */
    void pick(File file) throws InterruptedException {
        notice();
        if (picker == null) {
            say("pick: no document picker is open");
            return;
        }
        Uri uri = new Uri.Builder().scheme("content").authority(FILES).path(file.getAbsolutePath()).build();
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
        frames(FRAME_MS);
    }

    void say(String line) {
        noticed.add(line);
        System.out.println(line);
    }

    /** Prints what a user would notice since the last look. */
    void notice() {
        List<Toast> toasts = shadowOf(activity.getApplication()).getShownToasts();
        for (; toastsSeen < toasts.size(); toastsSeen++) say("toast: " + ShadowToast.getTextOfLatestToast());
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_OPEN_DOCUMENT.equals(started.getAction())) picker = started;
            say("started: " + started.getAction() + (started.getData() != null ? " " + started.getData() : started.getType() != null ? " " + started.getType() : ""));
        }
        if (MainActivity.adView != null && MainActivity.adView.getVisibility() != bannerSeen) {
            bannerSeen = MainActivity.adView.getVisibility();
            say(bannerSeen == View.VISIBLE ? "banner: shown" : "banner: hidden");
        }
        if (activity.isFinishing() && !finishSeen) {
            finishSeen = true;
            say("app: finished");
        }
    }

    /** Plays the script named by -Dtouches. */
    @Test
    public void play() throws Exception {
        String script = System.getProperty("touches", "stubs/phone/strum.txt");
        launch();
        for (String raw : Files.readAllLines(new File(script).toPath())) {
            String line = raw.replaceAll("#.*", "").trim();
            if (line.isEmpty()) continue;
            String[] w = line.split("\\s+");
            float[] n = new float[w.length];
            for (int i = 1; i < w.length; i++) n[i] = w[0].equals("pick") ? 0 : Float.parseFloat(w[i]);
            switch (w[0]) {
                case "tap": tap(n[1], n[2]); break;
                case "hold": hold(n[1], n[2], (long) n[3]); break;
                case "drag": drag(n[1], n[2], n[3], n[4], (long) n[5]); break;
                case "down": down((int) n[1], n[2], n[3]); frames(FRAME_MS); break;
                case "move": move((int) n[1], n[2], n[3]); frames(FRAME_MS); break;
                case "up": up((int) n[1], n[2], n[3]); frames(FRAME_MS); break;
                case "wait": frames((long) n[1]); break;
                case "back": back(); break;
                case "pause": pause(); break;
                case "resume": resume(); break;
                case "pick": pick(new File(w[1])); break;
                default: throw new IllegalArgumentException("unknown command: " + raw);
            }
        }
        frames(200);
        say("speaker: " + new File("target/speaker.wav").getAbsolutePath());
    }

    /** The files that the picker hands out: content://phone.files/<absolute path>. */
    public static class PickedFiles extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            File file = new File(uri.getPath());
            // Selection, its arguments and sort order are ignored; a null projection gives the
            // display name and size.
            String[] columns = projection != null ? projection : new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE};
            MatrixCursor cursor = new MatrixCursor(columns);
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++)
                row[i] = columns[i].equals(OpenableColumns.DISPLAY_NAME) ? file.getName() : columns[i].equals(OpenableColumns.SIZE) ? file.length() : null;
            cursor.addRow(row);
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            // Every Uri reports audio/midi whatever the file holds, where a document provider
            // reports each file's own type.
            return "audio/midi";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Insert, delete and update change nothing and report null or 0.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
