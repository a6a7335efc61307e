/*
 * Click listener that turns the how-to-play pages forward through HowToPlay.onDirection with NEXT.
 */
package jp.co.telladex.littleredindanger;

import android.view.View;

final class NextClickListener implements View.OnClickListener {

    final HowToPlay howToPlay;

    // コンストラクタ
    NextClickListener(final HowToPlay l) {
        this.howToPlay = l;
    }

    @Override
    public final void onClick(final View v) {
        this.howToPlay.onDirection(Direction.NEXT);
    }
}
