/*
 * Checks the options panel and the how-to-play pages through Host. Panel controls are Android
 * views that respond to tapView as soon as the main looper idles. Game hotspots are different:
 * they need frames or untilWaiting to act, so each check follows the step its target needs. While
 * the panel or the pages are open, taps on the scene are held back; once they close, the same taps
 * work again. Auto-save is tracked as R88 in the saved preferences.
 */
package jp.co.telladex.littleredindanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** J8 the options panel, J9 how to play. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OptionsTest {
    /**
     * The tap at (40,450) opens the panel. Only two frames follow, because the panel is a view and
     * the script does not wait for a touch here.
     */
    private static Host withOptions() {
        Host host = Host.start().newGame();
        host.tap(40, 450);
        host.frames(2);
        return host;
    }

    @Test
    public void panelMarksTheSaveSetsTheVolumeAndCloses() {
        Host host = withOptions();
        assertEquals(View.VISIBLE, host.game.optionView.getVisibility());
        assertTrue(((RadioButton) host.game.findViewById(R.id.rb_on)).isChecked());
        // While the panel is visible, a tap on the basket leaves I1 at 0.
        host.tap(50, 280);
        host.frames(2);
        assertEquals("0", host.game.flags.get("I1"));

        host.tapView(R.id.rb_off);
        // Each radio button writes R88 to the preferences at once: 2 for off and 1 for on.
        // isAutoSaveOn reads it back.
        assertEquals("2", host.saved().getString("R88", null));
        assertFalse(LittleRedinDanger.isAutoSaveOn(host.game));
        host.tapView(R.id.rb_on);
        assertEquals("1", host.saved().getString("R88", null));

        // A tap in the middle of the seek bar sets the music stream to 8 and updates the label,
        // without any frame being run.
        host.tapView(R.id.skbar_soundbar);
        AudioManager audio = (AudioManager) host.game.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(8, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals("Volume 53", ((TextView) host.game.findViewById(R.id.txt_soundbar)).getText().toString());

        host.tapView(R.id.txt_exit);
        assertEquals(View.INVISIBLE, host.game.optionView.getVisibility());
        // Once the panel is invisible, the same basket tap gives I1 the value 1, so the block came
        // from the panel.
        host.tap(50, 280);
        host.untilWaiting();
        assertEquals("1", host.game.flags.get("I1"));
    }

    @Test
    public void backToTitleSavesClearsTheFlagsAndOffersToContinue() {
        Host host = withOptions();
        // Going back to the title saves R24 as 1 before the flags are dropped, so R6 is null in
        // scene 0. The title then offers Continue.
        host.tapView(R.id.txt_backtomain);
        host.untilWaiting();
        assertEquals(0, host.scene());
        assertEquals("1", host.saved().getString("R24", null));
        assertNull(host.game.flags.get("R6"));
        assertTrue(host.texts().contains("Continue"));
    }

    @Test
    public void howToPlayPagesThroughAndSlidesOut() {
        Host host = Host.start().newGame();
        // The tap at (160,330) and the one at (160,225) open the pages. hotspotsDisabled is set
        // while they show.
        host.tap(160, 330);
        host.untilWaiting();
        host.tap(160, 225);
        host.frames(2);
        assertTrue(host.game.hotspotsDisabled);
        TextView page = (TextView) host.game.findViewById(R.id.htp_lbl_page);
        assertEquals("1", page.getText().toString());
        assertEquals(View.INVISIBLE, host.game.findViewById(R.id.htp_img_left).getVisibility());
        // From page 1, where the left arrow is hidden, four right taps reach page 5 and hide the
        // right arrow. One left tap goes back to 4.
        for (int i = 0; i < 4; i++) {
            host.tapView(R.id.htp_img_right);
        }
        assertEquals("5", page.getText().toString());
        assertEquals(View.INVISIBLE, host.game.findViewById(R.id.htp_img_right).getVisibility());
        host.tapView(R.id.htp_img_left);
        assertEquals("4", page.getText().toString());

        // The back button sets the pages to GONE, not INVISIBLE, and turns the hotspots back on.
        host.tapView(R.id.htp_back);
        assertEquals(View.GONE, host.game.findViewById(R.id.htp).getVisibility());
        assertFalse(host.game.hotspotsDisabled);
    }

    @Test
    public void panelOpensHowToPlay() {
        Host host = withOptions();
        // Opening the pages from the panel starts again at page 1.
        host.tapView(R.id.txt_htp);
        assertEquals(View.VISIBLE, host.game.findViewById(R.id.htp).getVisibility());
        assertEquals("1", ((TextView) host.game.findViewById(R.id.htp_lbl_page)).getText().toString());
    }
}
