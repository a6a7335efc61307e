package jp.co.telladex.littleredindanger;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * The host's part of running the game under Robolectric, which gives GameView no surface: a
 * SurfaceHolder over a Bitmap of the display's size, touches sent through the activity as a
 * device sends them, and what the screen shows. On the main thread the render loop runs a given
 * number of frames and the main looper idles 33 ms a frame; on the program's own RenderThread the
 * caller idles the main looper.
 */
final class Host implements SurfaceHolder {
    final LittleRedinDanger game;
    final Bitmap surface;
    private int framesLeft;

    Host(LittleRedinDanger game) {
        this.game = game;
        Display display = game.getWindowManager().getDefaultDisplay();
        // The bitmap has the display's size, so tap coordinates and pixel reads use screen
        // coordinates.
        surface = Bitmap.createBitmap(display.getWidth(), display.getHeight(), Bitmap.Config.ARGB_8888);
        // From here on the render loop draws into this bitmap. This has to be set before any frame
        // runs.
        game.surfaceHolder = this;
    }

    static Host start() {
        // setup() creates, starts and resumes the activity. Then frames run until the title waits
        // for a touch.
        Host host = new Host(Robolectric.buildActivity(LittleRedinDanger.class).setup().get());
        host.untilWaiting();
        return host;
    }

    /** Runs the render loop for the given number of frames on this thread. */
    void frames(int count) {
        // framesLeft has to be set before run(). unlockCanvasAndPost counts it down and stops the
        // loop when it reaches 0.
        framesLeft = count;
        game.renderer.setRunning(true);
        // run() is called directly, so the loop runs on the calling thread and returns only once
        // it is stopped.
        game.renderer.run();
    }

    /** Whether the script waits for a touch with its dialog typed out and its sprites drawn. */
    boolean waiting() {
        String text = game.inputBuffer.getText();
        // A null dialog counts as fully typed. A timed wait or undrawn sprites do not count as
        // waiting for a touch.
        return game.inputWaiting && !game.timedWait && !game.spritesChanged
                && (text == null || game.inputCharCount >= text.length());
    }

    /** Runs frames until the game waits for a touch. */
    void untilWaiting() {
        // At most 600 frames, about 20 s of idled main-looper time at 33 ms a frame.
        for (int i = 0; i < 600; i++) {
            frames(1);
            if (waiting()) {
                // Two more frames draw the waiting state onto the surface before the caller reads
                // pixels or taps.
                frames(2);
                return;
            }
        }
        throw new AssertionError("the script never waits for a touch");
    }

    /** From the title through the intro into the forest, scene 60. */
    Host newGame() {
        tap(160, 150);
        untilWaiting();
        tap(160, 400);
        untilWaiting();
        return this;
    }

    /** In the forest, takes the basket, item 1. */
    Host takeBasket() {
        tap(50, 280);
        untilWaiting();
        return this;
    }

    /** What the game has saved. */
    SharedPreferences saved() {
        return game.getSharedPreferences(LittleRedinDanger.prefsName, Context.MODE_PRIVATE);
    }

    int scene() {
        return game.sceneOfRow(game.scriptRow);
    }

    /** Taps the middle of a view. */
    void tapView(int id) {
        View view = game.findViewById(id);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        tap(at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
    }

    void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void send(long downTime, int action, float x, float y) {
        // The event time is now. Down, move and up share downTime, so they form one gesture.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        game.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A touch down and up, then past the double-tap timeout so that the next one is a new tap. */
    void tap(float x, float y) {
        press(x, y);
        // 350 ms is past the platform's 300 ms double-tap timeout, so the next press counts as a
        // new tap.
        idle(350);
    }

    private void press(float x, float y) {
        long down = SystemClock.uptimeMillis();
        send(down, MotionEvent.ACTION_DOWN, x, y);
        idle(50);
        send(down, MotionEvent.ACTION_UP, x, y);
    }

    void doubleTap(float x, float y) {
        press(x, y);
        // 100 ms between presses is inside the double-tap timeout, so the second press completes a
        // double tap.
        idle(100);
        press(x, y);
        idle(350);
    }

    /** A finger moving from one point to another in 100 ms. */
    void fling(float x1, float y1, float x2, float y2) {
        long down = SystemClock.uptimeMillis();
        send(down, MotionEvent.ACTION_DOWN, x1, y1);
        // Five steps of 20 ms each, and the fifth is the ACTION_UP at the end point. Example: from
        // y 100 to 400 the finger moves to 160, 220, 280 and 340, then lifts at 400.
        for (int i = 1; i <= 5; i++) {
            idle(20);
            send(down, i < 5 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP,
                    x1 + (x2 - x1) * i / 5, y1 + (y2 - y1) * i / 5);
        }
        idle(350);
    }

    /** Types into the field that has the focus, as the soft keyboard does. */
    void type(String text) {
        ((EditText) game.findViewById(111).findFocus()).append(text);
    }

    /** The texts on screen: the dialog as far as it is typed, the labels and the shown views. */
    List<String> texts() {
        List<String> texts = new ArrayList<String>();
        String dialog = game.inputBuffer.getText();
        if (dialog != null) {
            // Clamped, because inputCharCount can exceed the dialog's length once typing has
            // finished.
            texts.add(dialog.substring(0, Math.min(game.inputCharCount, dialog.length())));
        }
        List<FlagMessage> labels = new ArrayList<FlagMessage>();
        // While the popup shows, only its flag and register labels count. The message queue and
        // the scene's labels are left out.
        if (game.popupShowing) {
            labels.addAll(game.flagDrawsPopup);
            labels.addAll(game.registerDrawsPopup);
        } else {
            labels.addAll(game.messageQueue);
            labels.addAll(game.flagDrawsNow);
            labels.addAll(game.registerDrawsNow);
        }
        for (FlagMessage label : labels) {
            texts.add(label.getText());
        }
        viewTexts(game.findViewById(111), texts);
        return texts;
    }

    private static void viewTexts(View view, List<String> texts) {
        // A hidden view drops its whole subtree.
        if (!view.isShown()) {
            return;
        }
        // Buttons and edit fields are TextViews, so their texts are listed too.
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                viewTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Writes the last frame with the activity's views over it to a PNG. */
    void screenshot(String path) throws IOException {
        Bitmap screen = Bitmap.createBitmap(surface.getWidth(), surface.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        // The lock on this holder is held while copying, so a render thread drawing under the same
        // lock does not change the surface mid-copy.
        synchronized (this) {
            canvas.drawBitmap(surface, 0, 0, null);
        }
        game.findViewById(111).draw(canvas);
        try (FileOutputStream out = new FileOutputStream(path)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Override
    public Canvas lockCanvas() {
        // Each frame gets a new Canvas over the same bitmap. Nothing is cleared, so whatever a
        // frame leaves undrawn keeps the earlier pixels.
        return new Canvas(surface);
    }

    @Override
    public Canvas lockCanvas(Rect dirty) {
        return lockCanvas();
    }

    @Override
    public void unlockCanvasAndPost(Canvas canvas) {
        // Frames are counted only when the loop runs on the main thread. On the RenderThread the
        // caller idles the looper instead.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // Lets posted main-thread work run between frames, such as edit-field runnables and
            // timers.
            idle(33);
            if (--framesLeft <= 0) {
                game.renderer.setRunning(false);
            }
        }
    }

    @Override
    public void addCallback(Callback callback) {
    }

    @Override
    public void removeCallback(Callback callback) {
    }

    @Override
    public boolean isCreating() {
        return false;
    }

    @Override
    public void setType(int type) {
    }

    @Override
    public void setFixedSize(int width, int height) {
    }

    @Override
    public void setSizeFromLayout() {
    }

    @Override
    public void setFormat(int format) {
    }

    @Override
    public void setKeepScreenOn(boolean screenOn) {
    }

    @Override
    public Surface getSurface() {
        return null;
    }

    @Override
    public Rect getSurfaceFrame() {
        return new Rect(0, 0, surface.getWidth(), surface.getHeight());
    }
}
