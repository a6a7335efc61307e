/*
 * Applies the option panel's volume bar position to the music stream, then refreshes the bar and
 * its percent label.
 */
package jp.co.telladex.littleredindanger;

import android.media.AudioManager;
import android.widget.SeekBar;

final class VolumeChangeListener implements
        SeekBar.OnSeekBarChangeListener
{
    final OptionView        optionView;
    private final AudioManager audioManager;

    VolumeChangeListener(OptionView owner, AudioManager mgr)
    {
        this.optionView = owner;
        this.audioManager = mgr;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar,
            int progress,
            boolean fromUser)
    {
        // Runs for user drags and programmatic changes alike, since fromUser is not checked. Flags
        // 0 means no system volume UI is shown.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
        optionView.refreshVolumeBar();
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar)
    {

    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar)
    {

    }
}
