package jp.co.telladex.littleredindanger;

import android.widget.CompoundButton;

final class SoundToggleOnListener implements
        CompoundButton.OnCheckedChangeListener
{
    final OptionView optionView;

    SoundToggleOnListener(OptionView owner)
    {
        this.optionView = owner;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView,
            boolean isChecked)
    {
        // Writes mark 1 only while auto save is off, so setting the radio again changes nothing.
        if (isChecked
                && ! LittleRedinDanger.isAutoSaveOn(optionView.getContext()))
        {
        	LittleRedinDanger.saveAutoSaveMark(optionView.getContext(), 1);
        }
    }
}
