/*
 * Callback whose onComplete slides the how-to-play view down and passes the page list to
 * SlideOutListener for cleanup.
 */
package jp.co.telladex.littleredindanger;

import android.view.animation.TranslateAnimation;

import java.util.ArrayList;

final class SlideOutCallback implements Callback {

    final SlideInHowToPlayTask slideInTask;
    private final HowToPlay howToPlay;
    private final ArrayList items;

    // コンストラクタ
    SlideOutCallback(final SlideInHowToPlayTask a, final HowToPlay h, final ArrayList i) {
        this.slideInTask = a;
        this.howToPlay = h;
        this.items = i;
    }

    @Override
    public final void onComplete() {
        // 次のアニメ定義
        final TranslateAnimation slideOut = new TranslateAnimation(0, 0, 0, 240);
        // Mirror of the slide-in: from its place down 240 pixels over 300 ms.
        slideOut.setDuration(300);
        slideOut.setAnimationListener(new SlideOutListener(this, this.items, this.howToPlay));
        this.howToPlay.startAnimation(slideOut);
    }
}
