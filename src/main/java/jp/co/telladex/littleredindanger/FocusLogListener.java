/*
 * Focus listener that logs every focus change and empties an EditText's text whenever it gains
 * focus.
 */
package jp.co.telladex.littleredindanger;

import android.view.View;
import android.widget.EditText;

// テキストBoxにフォーカス取得時のリスナーインタフェースクラス
final class FocusLogListener implements View.OnFocusChangeListener {

    final LittleRedinDanger activity;

    /**
     * コンストラクタ
     */
    FocusLogListener(final LittleRedinDanger a) {
        this.activity = a;
    }

    @Override
    public final void onFocusChange(final View v, final boolean hasFocus) {
        this.activity.logDebug("----- onFocusChange -----");
        if (hasFocus) {
            this.activity.logDebug("onFocusChange in View Class = " + v.getClass().getName() + ":Id=" + v.getId());
            // Looks the view up again by its own id and casts it to EditText, so it fits only
            // EditText views that have an id; each visit to the box starts empty.
            final EditText editView = (EditText) this.activity.findViewById(v.getId());
            editView.setText("");
        } else {
            this.activity.logDebug("onFocusChange out View Class = " + v.getClass().getName() + ":Id=" + v.getId());
        }
    }
}
