/*
 * Click listener that forwards each click, with the clicked view, to HowToPlay.onBackClicked.
 */
package jp.co.telladex.littleredindanger;

import android.view.View;

/**
 * クリックリスナークラス
 */
final class HowToPlayClickListener implements View.OnClickListener {

    final HowToPlay howToPlay;

    // コンストラクタ
    HowToPlayClickListener(final HowToPlay l) {
        this.howToPlay = l;
    }

    @Override
    public final void onClick(final View v) {
        this.howToPlay.onBackClicked(v);
    }
}
