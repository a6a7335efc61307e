/*
 * Drives the forest scene through Host to check the basket item. Taking it draws its icon and adds
 * hotspot 151. A tap on the icon sets R3 and draws a red mark on the item bar, and using it moves
 * to scene 70 and clears R3. A double tap, or the about button after a selection, opens the popup,
 * which a tap outside closes. Every test starts from Host.start().newGame().takeBasket() except
 * the last, which writes a register directly through analyzeScript.
 */
package jp.co.telladex.littleredindanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** J5: items and the item popup. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ItemTest {
    /**
     * Scans the sprites waiting to be drawn for a DrawItem of type 6. The popup tests take that
     * sprite to mean the popup is on screen.
     */
    private static boolean popupDrawn(Host host) {
        for (Object item : host.game.pendingSprites) {
            if (((DrawItem) item).getType() == 6) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void itemIsGivenSelectedUsedAndDisabled() {
        Host host = Host.start().newGame().takeBasket();
        // The basket shows the same pixel color on the item bar as the basket sprite that
        // ScriptTest checks in the forest.
        assertEquals("item_icon_1_1", ((DrawItem) host.game.itemSprites.first()).getFileName());
        assertEquals(0xffc08030, host.surface.getPixel(60, 20));
        assertTrue(host.game.bonusHotspots.containsKey("151"));

        host.tap(60, 25);
        // tap only idles the main looper, so two frames are run to render the selection before the
        // pixel at the top of the bar is read.
        host.frames(2);
        assertEquals("2", host.game.flags.get("R3"));
        assertEquals(0xffff0000, host.surface.getPixel(60, 1));

        host.tap(300, 225);
        host.untilWaiting();
        host.tap(160, 200);
        host.untilWaiting();
        // The use at (300,225) and the follow-up tap lead to scene 70. There I1 becomes 10, the
        // selection in R3 goes back to 0, hotspot 151 is removed and the icon color is gone.
        assertEquals(70, host.scene());
        assertEquals("10", host.game.flags.get("I1"));
        assertEquals("0", host.game.flags.get("R3"));
        assertFalse(host.game.bonusHotspots.containsKey("151"));
        assertNotEquals(0xffc08030, host.surface.getPixel(60, 20));
    }

    @Test
    public void doubleTapOpensThePopupAndATapOutsideClosesIt() {
        Host host = Host.start().newGame().takeBasket();
        host.doubleTap(60, 25);
        host.untilWaiting();
        // After the double tap R23 is 0 while R3 and R4 are set, and the popup lists the text "2".
        assertEquals("0", host.game.flags.get("R23"));
        assertEquals("2", host.game.flags.get("R3"));
        assertEquals("1", host.game.flags.get("R4"));
        assertTrue(popupDrawn(host) && host.game.popupShowing);
        assertTrue(host.texts().contains("2"));

        // A tap inside the popup at (160,255) sets R23 to 1 and types the item's description, with
        // its line break, into the dialog.
        host.tap(160, 255);
        host.untilWaiting();
        assertEquals("1", host.game.flags.get("R23"));
        assertEquals("A basket with cakes\nfor grandma.", host.game.inputBuffer.getText());

        // A tap below the popup sets R4 to -1 and clears R1 and R23. The forest background is
        // drawn again in scene 60.
        host.tap(160, 420);
        host.untilWaiting();
        assertEquals("-1", host.game.flags.get("R4"));
        assertEquals("0", host.game.flags.get("R1"));
        assertEquals("0", host.game.flags.get("R23"));
        assertFalse(popupDrawn(host) || host.game.popupShowing);
        assertEquals(60, host.scene());
        assertEquals(0xff1e4620, host.surface.getPixel(160, 150));
    }

    @Test
    public void aboutButtonOpensThePopupOfTheSelectedItem() {
        Host host = Host.start().newGame().takeBasket();
        host.tap(60, 25);
        host.frames(2);
        host.tap(300, 85);
        host.untilWaiting();
        assertEquals("1", host.game.flags.get("R4"));
        assertTrue(popupDrawn(host) && host.game.popupShowing);
    }

    @Test
    public void selectionBoxOfTheLastSlotSitsOverTheEighthColumnOfTheSecondRow() {
        Host host = Host.start().newGame();
        // Runs a single script row directly, so no touches are needed to put 16 in R3. frames(1)
        // then draws the mark at (280,60).
        host.game.analyzeScript("SR3=16");
        host.frames(1);
        assertEquals(0xffff0000, host.surface.getPixel(280, 60));
    }
}
