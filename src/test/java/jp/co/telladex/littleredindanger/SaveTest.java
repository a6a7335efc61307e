/*
 * Checks what the game writes to its shared preferences and how that comes back. A save from the
 * forest stores the flags except R38 and R39 and plays a sound. Continuing from the title restores
 * the basket and its hotspot. Scene 70 saves by itself and removes the buttons. Pausing stores the
 * game only after the intro. Each test builds its own activity, so the preferences start empty.
 */
package jp.co.telladex.littleredindanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/** J10: saves, continuing and scene 70. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveTest {
    @Test
    public void saveStoresTheFlagsButThreeAndPlaysEffect7() {
        List<Object> effects = new ArrayList<Object>();
        // Each data source given to a MediaPlayer is recorded here. The player reports a 150 ms
        // length, so its sound can finish while the test idles.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            effects.add(source);
            return new ShadowMediaPlayer.MediaInfo(150, 0);
        });
        Host host = Host.start().newGame().takeBasket();
        // R38 and R39 get values before the save so that their absence from the preferences shows
        // they are skipped, not just unset.
        host.game.flags.put("R38", "5");
        host.game.flags.put("R39", "0");
        host.tap(280, 450);
        host.frames(2);
        // Two sounds in all: SoundTest shows that taking the basket plays one, so the save plays
        // the other.
        assertEquals(2, effects.size());
        assertEquals("1", host.saved().getString("I1", null));
        assertEquals("2", host.saved().getString("F1", null));
        assertEquals("1", host.saved().getString("R24", null));
        assertEquals("1", host.saved().getString("R88", null));
        assertFalse(host.saved().contains("R38") || host.saved().contains("R39"));
    }

    @Test
    public void continuingLoadsTheSavedItems() {
        Host host = Host.start().newGame().takeBasket();
        // Save, open the panel, then go back to the title. None of these taps waits for the script
        // until the title is reached.
        host.tap(280, 450);
        host.tap(40, 450);
        host.tapView(R.id.txt_backtomain);
        host.untilWaiting();
        // The title has no item sprites, so the basket seen after continuing must come from the
        // save.
        assertTrue(host.game.itemSprites.isEmpty());

        // Choosing Continue at (160,280) sets R38 to 5 before the tap that enters the forest.
        host.tap(160, 280);
        host.untilWaiting();
        assertEquals("5", host.game.flags.get("R38"));
        host.tap(160, 400);
        host.untilWaiting();
        assertEquals(60, host.scene());
        assertEquals("1", host.game.flags.get("I1"));
        assertEquals("item_icon_1_1", ((DrawItem) host.game.itemSprites.first()).getFileName());
        assertTrue(host.game.bonusHotspots.containsKey("151"));
    }

    @Test
    public void scene70SavesAndTakesTheButtonsAway() {
        Host host = Host.start().newGame().takeBasket();
        // Selects the basket and uses it, as in ItemTest, to reach scene 70.
        host.tap(60, 25);
        host.tap(300, 225);
        host.untilWaiting();
        host.tap(160, 200);
        host.untilWaiting();
        assertEquals(70, host.scene());
        // Scene 70 writes I1 as 10 to the preferences without a save tap. It removes hotspots 49
        // and 50, every btn_ sprite and leftScene.
        assertEquals("10", host.saved().getString("I1", null));
        assertFalse(host.game.bonusHotspots.containsKey("49") || host.game.bonusHotspots.containsKey("50"));
        for (Object item : host.game.staticSprites) {
            assertFalse(((DrawItem) item).getFileName().startsWith("btn_"));
        }
        assertNull(host.game.leftScene);

        host.tap(160, 400);
        host.untilWaiting();
        assertEquals(0, host.scene());
        assertTrue(host.texts().contains("Continue"));
    }

    @Test
    public void pauseSavesOutsideScenes0And50() {
        // The controller is built here instead of through Host.start so the test can pause and
        // resume the activity.
        ActivityController<LittleRedinDanger> controller = Robolectric.buildActivity(LittleRedinDanger.class).setup();
        Host host = new Host(controller.get());
        host.untilWaiting();
        host.tap(160, 150);
        host.untilWaiting();
        // This pause comes before the intro tap, and it must leave the preferences empty.
        controller.pause().resume();
        assertTrue(host.saved().getAll().isEmpty());
        host.tap(160, 400);
        host.untilWaiting();
        // After the intro leads into the forest, a pause stores R24.
        controller.pause();
        assertEquals("1", host.saved().getString("R24", null));
    }
}
