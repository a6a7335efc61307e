/*
 * Runnable that hides the soft keyboard for one text input, then drops that input's entry from
 * activity.textInputs.
 */
package jp.co.telladex.littleredindanger;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * テキスト入力でのソフトキーボードを隠すタスク
 */
final class HideKeyboardTask implements Runnable {

    final LittleRedinDanger activity;
    private final int viewId;

    /**
     * コンストラクタ
     */
    HideKeyboardTask(final LittleRedinDanger a, final int viewId) {
        super();
        this.activity = a;
        this.viewId = viewId;
    }

    @Override
    public final void run() {
        // viewId is a key into textInputs; the id of the view on screen comes from getViewId.
        final int realId = this.activity.textInputs.getViewId(this.viewId);
        final EditText editText = ((EditText) this.activity.findViewById(realId));
        // If no such view is found, the keyboard step is skipped, but the entry is still removed
        // below.
        if (editText != null) {
            final InputMethodManager inputManager = (InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
        this.activity.textInputs.remove(viewId);
    }
}
