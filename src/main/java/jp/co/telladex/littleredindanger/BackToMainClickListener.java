/*
 * Forwards a click on the back-to-main link to the owning OptionView's listener as onBackToMain;
 * the click is dropped while no listener is set.
 */
package jp.co.telladex.littleredindanger;

import android.view.View;

final class BackToMainClickListener implements
        View.OnClickListener
{
    final OptionView optionView;

    BackToMainClickListener(OptionView owner)
    {
        this.optionView = owner;
    }

    @Override
    public final void onClick(View v)
    {
        if (optionView.optionListener != null)
        {
            optionView.optionListener.onBackToMain();
        }
    }
}
