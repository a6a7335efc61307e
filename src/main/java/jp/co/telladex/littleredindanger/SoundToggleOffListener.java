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
        // Writes mark 2 only while isFreshSave is true, which mirrors the on button.
        if (isChecked && LittleRedinDanger.isFreshSave(optionView.getContext()))
        {
        	LittleRedinDanger.saveStageMark(optionView.getContext(), 2);
        }
    }
}
