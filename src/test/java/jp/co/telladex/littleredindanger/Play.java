package jp.co.telladex.littleredindanger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the game as Android would and plays the inputs of -Dtaps, separated by spaces: "x,y" a
 * tap, "double:x,y" a double tap, "fling:x1,y1,x2,y2" a fling, "type:word" typing into the field
 * that has the focus. After the start and after each input it writes target/play-N.png and prints
 * the scene and the texts on screen. Not a test: run it with -Dtest=Play.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Play {
    @Test
    public void play() throws Exception {
        LittleRedinDanger game = Robolectric.buildActivity(LittleRedinDanger.class).setup().get();
        Host host = new Host(game);
        Throwable[] failure = new Throwable[1];
        // Render thread exceptions are recorded instead of lost. The loop stops on the first one
        // and it is rethrown at the end.
        game.renderer.setUncaughtExceptionHandler((thread, e) -> failure[0] = e);
        // This starts the RenderThread, so frames run in real time and each wait below both idles
        // the looper and sleeps.
        game.surfaceView.surfaceCreated(host);
        // "start" comes first, so input 0 is the screen after the start. Without -Dtaps it is the
        // only input.
        String[] inputs = ("start " + System.getProperty("taps", "")).trim().split("\\s+");
        for (int n = 0; n < inputs.length && failure[0] == null; n++) {
            // The limit of 2 keeps colons inside typed text. A plain "x,y" has no prefix, so p
            // comes from the whole input.
            String[] input = inputs[n].split(":", 2);
            String[] p = input[input.length - 1].split(",");
            if (input[0].equals("double")) {
                host.doubleTap(Float.parseFloat(p[0]), Float.parseFloat(p[1]));
            } else if (input[0].equals("fling")) {
                host.fling(Float.parseFloat(p[0]), Float.parseFloat(p[1]), Float.parseFloat(p[2]), Float.parseFloat(p[3]));
            } else if (input[0].equals("type")) {
                host.type(input[1]);
            } else if (n > 0) {
                host.tap(Float.parseFloat(p[0]), Float.parseFloat(p[1]));
            }
            // Waits up to 300 rounds of 33 ms, about 10 s, for a touch wait.
            for (int i = 0; i < 300 && !host.waiting() && failure[0] == null; i++) {
                host.idle(33);
                Thread.sleep(33);
            }
            host.idle(100);
            Thread.sleep(100);
            String png = "target/play-" + n + ".png";
            host.screenshot(png);
            System.out.println(inputs[n] + " -> scene " + host.scene() + ", " + png);
            for (String text : host.texts()) {
                System.out.println("  " + text.replace("\n", " / "));
            }
        }
        // Stop and join before rethrowing, so the render thread does not outlive the run.
        game.renderer.setRunning(false);
        game.renderer.join();
        if (failure[0] != null) {
            throw new AssertionError("the render thread died", failure[0]);
        }
    }
}
