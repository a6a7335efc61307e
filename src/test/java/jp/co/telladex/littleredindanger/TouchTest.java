/*
 * Checks that tapping areas set the R1 and I1 flags the scene script branches on, and that buttons
 * and flings move the game between scenes 60 to 63. The drawn helper tells which buttons are on
 * screen by looking for their file names among the game's static sprites.
 */
package jp.co.telladex.littleredindanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** J3 tapping areas, J4 scene navigation. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TouchTest {
    /**
     * Returns true when any static sprite, read as a DrawItem, has the given file name. It returns
     * false when nothing matches or the list is empty.
     */
    private static boolean drawn(Host host, String fileName) {
        for (Object item : host.game.staticSprites) {
            if (((DrawItem) item).getFileName().equals(fileName)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void areaSetsR1AndTheSceneLoopBranchesOnIt() {
        Host host = Host.start().newGame();
        // The tap at 160,400 leaves R1 at -1 and I1 at 0, while the basket area at 50,280 sets
        // both to 1.
        host.tap(160, 400);
        host.untilWaiting();
        assertEquals("-1", host.game.flags.get("R1"));
        assertEquals("0", host.game.flags.get("I1"));

        host.tap(50, 280);
        host.untilWaiting();
        assertEquals("1", host.game.flags.get("R1"));
        assertEquals("1", host.game.flags.get("I1"));
        assertEquals("You take the basket.\nIt holds two cakes.", host.game.inputBuffer.getText());
        // The game stays on scene 60 and waits for input while the basket text is shown.
        assertEquals(60, host.scene());
        assertTrue(host.game.inputWaiting);
    }

    @Test
    public void buttonsAndFlingsGoToTheirScenes() {
        Host host = Host.start().newGame();
        assertTrue(drawn(host, "btn_left_01") && drawn(host, "btn_right_01") && drawn(host, "btn_back_01"));
        host.tap(20, 225);
        host.untilWaiting();
        assertEquals(61, host.scene());
        host.tap(300, 225);
        host.untilWaiting();
        assertEquals(60, host.scene());
        host.tap(160, 330);
        host.untilWaiting();
        assertEquals(63, host.scene());
        // Scene 63 draws no left button.
        assertFalse(drawn(host, "btn_left_01"));

        // A downward fling from y 100 to 400 returns to 60, a leftward fling reaches 62, and a
        // rightward one returns to 60.
        host.fling(160, 100, 160, 400);
        host.untilWaiting();
        assertEquals(60, host.scene());
        host.fling(300, 200, 60, 200);
        host.untilWaiting();
        assertEquals(62, host.scene());
        host.fling(60, 200, 300, 200);
        host.untilWaiting();
        assertEquals(60, host.scene());
    }
}
