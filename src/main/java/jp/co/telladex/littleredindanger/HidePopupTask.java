package jp.co.telladex.littleredindanger;

import android.view.View;
import android.widget.EditText;

/**
 * Sets the visibility of a text input for when the popup is hidden, from its popup flag.
 */
final class HidePopupTask implements Runnable {
    private final int viewId;
    private final int popupFlag;
    final GameView view;

    HidePopupTask(GameView gameView, int viewId, int popupFlag) {
        view = gameView;
        this.viewId = viewId;
        this.popupFlag = popupFlag;
    }

	@Override
	public final void run() {
        EditText popup = (EditText) view.game.findViewById(viewId);
		// Only the flag 0 shows the view; any other value hides it.
		if (popup != null && popupFlag == 0) {
			popup.setVisibility(View.VISIBLE);
			view.game.logDebug("current no pop_up visible");
		} else if (popup != null)  {
			popup.setVisibility(View.GONE);
			view.game.logDebug("current no pop_up gone");
		}
	}

}
