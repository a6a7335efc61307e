package jp.co.telladex.littleredindanger;

import android.view.View;
import android.widget.EditText;

/**
 * Sets the visibility of a text input for when the popup is showing.
 */
final class ShowPopupTask implements Runnable {
    private final int viewId;
    private final int visibility;
    final GameView view;

    ShowPopupTask(GameView gameView, int host, int locX) {
        view = gameView;
        viewId = host;
        visibility = locX;
    }

	@Override
	public final void run() {
        EditText popup = (EditText) view.game.findViewById(viewId);
		// Only the code 1 shows the view here; any other value hides it.
		if (popup != null && visibility == 1) {
			popup.setVisibility(View.VISIBLE);
			view.game.logDebug("current pop_up visible");
		} else if (popup != null)  {
			popup.setVisibility(View.GONE);
			view.game.logDebug("current pop_up gone");
		}
	}

}
