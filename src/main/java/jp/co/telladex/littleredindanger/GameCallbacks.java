/*
 * Acts on the activity for the option menu's choices: help shows how-to-play, exit hides the
 * option view, and back-to-main resets the game and hides it.
 */
package jp.co.telladex.littleredindanger;

import android.view.View;

/**
 * コールバッククラス
 */
final class GameCallbacks implements OptionListener {

    final LittleRedinDanger activity;

    GameCallbacks(final LittleRedinDanger a) {
        this.activity = a;
    }

    @Override
    public final void onHelp() {
        // Help and exit both turn hotspots back on because the option menu is being left.
        this.activity.hotspotsDisabled = false;
        this.activity.showHowToPlay();
    }

    @Override
    public final void onExit() {
        this.activity.hotspotsDisabled = false;
        this.activity.optionView.setVisibility(View.INVISIBLE);
    }

    @Override
    public final void onBackToMain() {
        this.activity.resetGame();
        this.activity.optionView.setVisibility(View.INVISIBLE);
    }
}
