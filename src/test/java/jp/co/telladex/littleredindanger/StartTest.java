/*
 * Checks under Robolectric with native graphics that the game starts on scene 0 with the title
 * shown in the device's language, that a tap leads into scene 50, and where the ad banner sits and
 * how much height it reserves on a normal and a tall screen. Each test builds its own Host, and
 * screen size and locale come from the Config qualifiers.
 */
package jp.co.telladex.littleredindanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** J1 the start, J11 the locale, J12 the ad banner. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    @Test
    public void titleWaitsForATapAndItsAreaLeadsIntoTheGame() {
        Host host = Host.start();
        assertEquals("en", host.game.localeCode);
        assertEquals(0, host.scene());
        assertEquals(0xff5a1020, host.surface.getPixel(160, 250));
        assertTrue(host.texts().contains("New game"));

        // The tap at 160,150 ends on scene 50 with the opening text in the input buffer.
        host.tap(160, 150);
        host.untilWaiting();
        assertEquals(50, host.scene());
        assertTrue(host.game.inputBuffer.getText().startsWith("A girl in a red hood"));
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp-mdpi")
    public void titleIsDrawnWhereTheImagesKeepTheirSize() {
        Host host = Host.start();
        // On the 480x800 mdpi screen the same colour is expected at 240,400 that the default
        // screen shows at 160,250.
        assertEquals(0xff5a1020, host.surface.getPixel(240, 400));
    }

    @Test
    @Config(qualifiers = "ja")
    public void japaneseDeviceLoadsTheJapaneseScript() {
        Host host = Host.start();
        assertEquals("ja", host.game.localeCode);
        assertTrue(host.texts().contains("はじめから"));
    }

    /**
     * Scans the children of view 111 and returns the first AdView. It fails the test with an
     * AssertionError, not a null, when no banner is there.
     */
    private static AdView adView(Host host) {
        ViewGroup root = (ViewGroup) host.game.findViewById(111);
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof AdView) {
                return (AdView) root.getChildAt(i);
            }
        }
        throw new AssertionError("no ad banner");
    }

    @Test
    public void bannerSitsAtTheBottomOfANormalScreen() {
        Host host = Host.start().newGame();
        View ad = adView(host);
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) ad.getLayoutParams()).gravity);
        // Bottom gravity puts the banner's bottom edge at 470. The game then reserves no banner
        // height, and hotspot 49 ends at 415.
        assertEquals(470, ad.getBottom());
        assertEquals(0, host.game.adBannerHeight);
        assertEquals(415, Integer.parseInt(((String[]) host.game.bonusHotspots.get("49"))[2]));
    }

    @Test
    @Config(qualifiers = "w320dp-h534dp-hdpi")
    public void bannerSitsBelowTheButtonsOfATallScreen() {
        Host host = Host.start();
        // On hdpi, coordinates are pixels at 1.5 per dp. These two taps lead from the title to
        // scene 60.
        host.tap(240, 238);
        host.untilWaiting();
        host.tap(240, 700);
        host.untilWaiting();
        assertEquals(60, host.scene());
        // status bar 38 + top bar 120 + game area 360 + three side paddings of 24
        assertEquals(590, Integer.parseInt(((String[]) host.game.bonusHotspots.get("49"))[2]));
        assertEquals(590, Integer.parseInt(((String[]) host.game.bonusHotspots.get("50"))[2]));
        // The banner's top lies 45 px below the hotspots' bottom of 590. Its height of 75 is the
        // 50 dp banner measured at density 1.5.
        assertEquals(590 + 45, adView(host).getTop());
        assertEquals(75, host.game.adBannerHeight);
    }
}
