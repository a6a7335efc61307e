/*
 * Checks that script rows drive a scene. The tests follow the intro's loop of timed waits into the
 * forest, check the forest's images, label and typed dialog, and run single rows through
 * analyzeScript. Those rows set and change flags, branch on conditions, type text, fill a register
 * and clear the flags. The row tests use a bare activity with no Host, so nothing is drawn. The
 * last test checks splitArgs on its own.
 */
package jp.co.telladex.littleredindanger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** J2: script rows drive a scene. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScriptTest {
    @Test
    public void introLoopsThroughTimedWaitsIntoTheForest() {
        Host host = Host.start();
        host.tap(160, 150);
        host.untilWaiting();
        host.tap(160, 400);
        // Frames are run one at a time so the test stops on the first frame of the timed wait,
        // before R6 can change.
        while (!host.game.timedWait) {
            host.frames(1);
        }
        // WL, S +, DR, WT: the first pass waits a second with R6 at 1 and the weather of Q8,3
        assertEquals("1", host.game.flags.get("R6"));
        // The first register label shows R6. The dialog is the weather text at the index that Q
        // left in R8.
        assertEquals("1", ((FlagMessage) host.game.registerDrawsNow.get(0)).getText());
        String[] weather = {"The sun is shining.", "Clouds gather over the trees.", "The wind blows through the trees."};
        assertEquals(weather[Integer.parseInt(host.game.flags.get("R8"))], host.game.inputBuffer.getText());
        // While the timed wait runs the scene stays 50 and R6 keeps its value.
        host.frames(20);
        assertEquals(50, host.scene());
        assertEquals("1", host.game.flags.get("R6"));

        // L goes round again until R6 is 2 and J leaves for N060
        host.untilWaiting();
        assertEquals(60, host.scene());
        assertEquals("2", host.game.flags.get("R6"));
    }

    @Test
    public void forestDrawsItsImagesMessagesAndTypedDialog() {
        Host host = Host.start().newGame();
        // PB draws the background, PS the trimmed basket over it
        assertEquals(0xff1e4620, host.surface.getPixel(160, 150));
        assertEquals(0xffc08030, host.surface.getPixel(45, 245));
        // The label's packed color splits as color >> 16, >> 8 and the low byte, giving 255, 255
        // and 0.
        FlagMessage basket = (FlagMessage) host.game.messageQueue.get(0);
        assertEquals("Basket", basket.getText());
        assertEquals(255, basket.getRed());
        assertEquals(255, basket.getGreen());
        assertEquals(0, basket.getBlue());

        // T in the next scene starts from its first letter and shows one more each frame
        host.fling(160, 100, 160, 400);
        // A downward fling leaves the forest for the next scene. Two frames later the dialog holds
        // the new text, with fewer than 5 letters shown, and one more frame shows one more letter.
        host.frames(2);
        assertEquals("A hut stands among the trees.", host.game.inputBuffer.getText());
        int shown = host.game.inputCharCount;
        host.frames(1);
        assertTrue(shown < 5);
        assertEquals(shown + 1, host.game.inputCharCount);
    }

    @Test
    public void rowsSetFlagsAndBranchOnConditions() {
        LittleRedinDanger game = Robolectric.buildActivity(LittleRedinDanger.class).setup().get();
        // 5, then +2 gives 7. Then -3 gives 4 and *3 gives 12, so each operator works on the
        // stored value.
        game.analyzeScript("SF1=5");
        game.analyzeScript("SF1=+2");
        assertEquals("7", game.flags.get("F1"));
        game.analyzeScript("SF1=-3");
        game.analyzeScript("SF1=*3");
        assertEquals("12", game.flags.get("F1"));

        // Conditions joined by commas must all hold. F2=0 holds here, as F3 being set shows. With
        // F1 at 12, F4 stays null, and ifn sets F5 because F1=11 is false.
        game.analyzeScript("ifF1=12,F2=0,SF3=1");
        game.analyzeScript("ifF1=11,SF4=1");
        game.analyzeScript("ifnF1=11,SF5=1");
        assertEquals("1", game.flags.get("F3"));
        assertNull(game.flags.get("F4"));
        assertEquals("1", game.flags.get("F5"));

        // After the condition, T types the rest of the row, with each * turned into a line break.
        game.analyzeScript("ifF3=1,TYes, all of it*and more");
        assertEquals("Yes, all of it\nand more", game.inputBuffer.getText());

        // Q7,3 leaves a number below 3 in R7.
        game.analyzeScript("Q7,3");
        assertTrue(Integer.parseInt(game.flags.get("R7")) < 3);
        // SS empties the whole flag map, including F1 to F5.
        game.analyzeScript("SS");
        assertTrue(game.flags.isEmpty());
    }

    @Test
    public void argumentsDropACommentOnlyBelowSevenFields() {
        // With fewer than seven fields, text from / on is dropped and spaces are trimmed.
        assertArrayEquals(new String[] {"1", "2"}, LittleRedinDanger.splitArgs("1, 2/note"));
        // The leading comma yields no empty first field. The seventh field keeps its / and its
        // space.
        assertArrayEquals(new String[] {"1", "2", "3", "4", "5", "6", "a/b c"}, LittleRedinDanger.splitArgs(",1,2,3,4,5,6,a/b c"));
    }
}
