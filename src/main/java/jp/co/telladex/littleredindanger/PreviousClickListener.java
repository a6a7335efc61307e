/*
 * Click listener that turns the how-to-play pages back through HowToPlay.onDirection with
 * PREVIOUS.
 */
package jp.co.telladex.littleredindanger;

import android.view.View;

final class PreviousClickListener implements View.OnClickListener {

    final HowToPlay howToPlay;

    // コンストラクタ
    PreviousClickListener(final HowToPlay l) {
        this.howToPlay = l;
    }

    @Override
    public final void onClick(final View v) {
        this.howToPlay.onDirection(Direction.PREVIOUS);
    }
}
