/*
 * Checks sounds with Robolectric shadows. The typing sound is looked up in the SoundPool that
 * SoundManager holds, and effects are counted as MediaPlayer data sources. The sound toggle at
 * (284,454) switches soundEnabled and swaps the static icon sprite between types 36 and 37. While
 * sound is off, neither kind plays, even though the game still gives the basket.
 */
package jp.co.telladex.littleredindanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** J7: sound effects, the typing sound and the sound toggle. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SoundTest {
    private final List<DataSource> effects = new ArrayList<DataSource>();

    /**
     * Installed before each test so that every MediaPlayer source lands in this instance's list.
     */
    @Before
    public void recordEffects() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            effects.add(source);
            return new ShadowMediaPlayer.MediaInfo(150, 0);
        });
    }

    /**
     * soundPool is a private static field, so it is read through reflection with a null target.
     * The shadow then reports whether se02 was played.
     */
    private static boolean typingPlayed() throws Exception {
        Field pool = SoundManager.class.getDeclaredField("soundPool");
        pool.setAccessible(true);
        return shadowOf((SoundPool) pool.get(null)).wasResourcePlayed(R.raw.se02);
    }

    /**
     * Looks for a static sprite of the given type. The toggle tests use it to tell which icon is
     * shown.
     */
    private static boolean iconDrawn(Host host, int level) {
        for (Object item : host.game.staticSprites) {
            if (((DrawItem) item).getType() == level) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void toggleSwitchesSoundAndItsIcon() {
        Host host = Host.start();
        assertTrue(iconDrawn(host, 36));
        // Each tap is followed by two frames so that the swapped icon is drawn before the pixel at
        // (260,421) is read.
        host.tap(284, 454);
        host.frames(2);
        assertFalse(host.game.soundEnabled);
        assertTrue(iconDrawn(host, 37) && !iconDrawn(host, 36));
        assertEquals(0xff606060, host.surface.getPixel(260, 421));
        host.tap(284, 454);
        host.frames(2);
        assertTrue(host.game.soundEnabled);
        assertTrue(iconDrawn(host, 36) && !iconDrawn(host, 37));
    }

    @Test
    public void effectsAndTypingPlayWhileSoundIsOn() throws Exception {
        Host host = Host.start().newGame();
        // Typing out the forest dialog during newGame plays se02. Taking the basket then adds
        // exactly one effect.
        assertTrue(typingPlayed());
        host.takeBasket();
        assertEquals(1, effects.size());
    }

    @Test
    public void nothingPlaysWhileSoundIsOff() throws Exception {
        Host host = Host.start();
        // Sound is switched off on the title before the new game. I1 still becomes 1, so the
        // silence is not caused by a missed step.
        host.tap(284, 454);
        host.newGame().takeBasket();
        assertEquals("1", host.game.flags.get("I1"));
        assertFalse(typingPlayed());
        assertEquals(0, effects.size());
    }
}
