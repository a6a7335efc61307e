/*
 * Runnable that shows the how-to-play view with five pages and slides it up into place; the
 * SlideOutCallback set as its page change listener later slides it out.
 */
package jp.co.telladex.littleredindanger;

import android.view.View;
import android.view.animation.TranslateAnimation;

import java.util.ArrayList;

final class SlideInHowToPlayTask implements Runnable {

    final LittleRedinDanger activity;

    SlideInHowToPlayTask(final LittleRedinDanger a) {
        this.activity = a;
    }

    @Override
    public final void run() {
        // Hotspots stay disabled until SlideOutListener resets the flag at the end of the
        // slide-out.
        this.activity.hotspotsDisabled = true;

        final HowToPlay howToPlay = (HowToPlay) this.activity.findViewById(R.id.htp);
        howToPlay.setVisibility(View.VISIBLE);

        // Pages are the bitmaps sousa_1 to sousa_5; this list is handed on so SlideOutListener can
        // clear it.
        final ArrayList items = new ArrayList();
        items.add(this.activity.loadNumberedBitmap("sousa_", 1));
        items.add(this.activity.loadNumberedBitmap("sousa_", 2));
        items.add(this.activity.loadNumberedBitmap("sousa_", 3));
        items.add(this.activity.loadNumberedBitmap("sousa_", 4));
        items.add(this.activity.loadNumberedBitmap("sousa_", 5));
        howToPlay.setPages(items);
        howToPlay.showPage(0);

        // Starts 240 pixels below its place and rises over 300 ms.
        final TranslateAnimation slideIn = new TranslateAnimation(0, 0, 240, 0);
        slideIn.setDuration(300);
        howToPlay.startAnimation(slideIn);

        howToPlay.setPageChangeListener(new SlideOutCallback(this, howToPlay, items));
    }
}
