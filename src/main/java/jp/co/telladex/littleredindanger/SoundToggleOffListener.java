/*
 * Handles the auto save off radio in OptionView. When it becomes checked it saves an auto save
 * mark through LittleRedinDanger, using the view's context. Unchecking it writes nothing.
 */
package jp.co.telladex.littleredindanger;

import android.widget.CompoundButton;

final class SoundToggleOffListener implements
        CompoundButton.OnCheckedChangeListener
{
    final OptionView optionView;

    SoundToggleOffListener(OptionView owner)
    {
        this.optionView = owner;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView,
            boolean isChecked)
    {
        // Writes mark 2 only while isAutoSaveOn is true, which mirrors the on button.
        if (isChecked && LittleRedinDanger.isAutoSaveOn(optionView.getContext()))
        {
        	LittleRedinDanger.saveAutoSaveMark(optionView.getContext(), 2);
        }
    }
}
