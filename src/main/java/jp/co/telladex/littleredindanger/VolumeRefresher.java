/*
 * Refreshes the OptionView volume bar, then reposts itself one second later while polling stays
 * true, so stopPolling ends the cycle.
 */
package jp.co.telladex.littleredindanger;

final class VolumeRefresher implements Runnable
{
    final OptionView optionView;

    VolumeRefresher(OptionView owner)
    {
        this.optionView = owner;
    }

    @Override
    public final void run()
    {
        optionView.refreshVolumeBar();
        if (optionView.polling)
        {
            optionView.handler.postDelayed(optionView.volumeUpdater,
                    1000L);
        }
    }
}
