/*
 * Animation listener that, once the slide-out ends, clears the page list, hides the how-to-play
 * view with GONE and turns the activity's hotspots back on.
 */
package jp.co.telladex.littleredindanger;

import android.view.View;
import android.view.animation.Animation;

import java.util.ArrayList;

final class SlideOutListener implements Animation.AnimationListener {

    final SlideOutCallback parent;
    private final ArrayList items;
    private final HowToPlay howToPlay;

    // コンストラクタ
    SlideOutListener(final SlideOutCallback parent, final ArrayList i, final HowToPlay h) {
        this.parent = parent;
        this.items = i;
        this.howToPlay = h;
    }

    @Override
    public final void onAnimationStart(final Animation a) {
    }

    @Override
    public final void onAnimationRepeat(final Animation a) {
    }

    @Override
    public final void onAnimationEnd(final Animation a) {
        this.items.clear();
        this.howToPlay.setVisibility(View.GONE);
        // The activity is reached through the SlideOutCallback and its SlideInHowToPlayTask,
        // undoing the flag set at slide-in.
        this.parent.slideInTask.activity.hotspotsDisabled = false;
    }
}
