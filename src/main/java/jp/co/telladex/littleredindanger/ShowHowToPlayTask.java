/*
 * Runnable that inflates the howtoplay layout and adds it to the LinearLayout with id 223, unless
 * a view with id htp already exists.
 */
package jp.co.telladex.littleredindanger;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

final class ShowHowToPlayTask implements Runnable {

    final LittleRedinDanger activity;

    /**
     * コンストラクタ
     */
    ShowHowToPlayTask(final LittleRedinDanger a) {
        this.activity = a;
    }

    @Override
    public final void run() {

        // LayoutInflaterのインスタンス取得
        final LayoutInflater inflater = this.activity.getLayoutInflater();

        // This check makes later runs do nothing, so the screen is added only once.
        if (this.activity.findViewById(R.id.htp) == null) {
            // ID 223 のレイアウトに追加する
            final LinearLayout ll = (LinearLayout) this.activity.findViewById(223);

            // htpの画面表示
            final HowToPlay howToPlay = (HowToPlay) inflater.inflate(R.layout.howtoplay, null);
            howToPlay.setVisibility(View.VISIBLE);
            ll.addView(howToPlay);
        }
    }
}
