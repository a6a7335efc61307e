/*
 * Keeps the panel's controls in step with saved and system state. After inflation and each time
 * the panel becomes visible, it re-reads the auto save setting and the music stream volume. While
 * shown, a VolumeRefresher re-reads the volume every second through the shared handler. The
 * polling flag stops repeated posting and lets the refresher stop rescheduling itself. Clicks on
 * the three links reach optionListener through small listener classes.
 */
package jp.co.telladex.littleredindanger;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Options panel with the auto save radio buttons, the music volume bar, and the help, back and
 * exit links, which are forwarded to an OptionListener.
 */
public class OptionView extends RelativeLayout
{
    /**
     * Posted on handler; it checks polling before each re-post.
     */
    Runnable       volumeUpdater  = new VolumeRefresher(this);
    OptionListener optionListener = null;
    Handler        handler        = new Handler();
    /**
     * True while a refresh is scheduled. startPolling posts only when the flag is false, so there
     * is one pending refresh at most.
     */
    boolean        polling        = false;

    public OptionView(Context context)
    {
        super(context);
    }

    public OptionView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public OptionView(Context context, AttributeSet attrs,
            int defStyle)
    {
        super(context, attrs, defStyle);
    }

    private void refreshAutoSaveRadio()
    {
        RadioButton rb1 = (RadioButton) findViewById(R.id.rb_on);
        RadioButton rb2 = (RadioButton) findViewById(R.id.rb_off);

        // rb_on is checked when isAutoSaveOn is true, and rb_off otherwise.
        boolean isOn = LittleRedinDanger.isAutoSaveOn(getContext());

        // Checking a radio here fires its toggle listener, and that listener's own isAutoSaveOn
        // test makes it write nothing for the state just read.
        if (!isOn)
        {
            rb2.setChecked(true);
        }
        else
        {
            rb1.setChecked(true);
        }
    }

    private void startPolling()
    {
        if (!polling)
        {
            polling = true;
            // The first refresh runs one second later, and VolumeRefresher reschedules itself
            // after that.
            handler.postDelayed(volumeUpdater, 1000L);
        }
    }

    public final void refreshVolumeBar()
    {
        AudioManager mgr = (AudioManager) getContext().getSystemService(
                Context.AUDIO_SERVICE);
        int maxVolume = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int currentVolume = mgr
                .getStreamVolume(AudioManager.STREAM_MUSIC);
        SeekBar sbar = (SeekBar) findViewById(R.id.skbar_soundbar);
        sbar.setMax(maxVolume);
        sbar.setProgress(currentVolume);

        // For example, max 15 and current 7 give 46.67, which the label shows as 47.
        int p = Math.round((float) currentVolume / maxVolume * 100.0F);
        TextView label = (TextView) findViewById(R.id.txt_soundbar);
        label.setText(getContext().getString(R.string.sound_volume)
                + " " + Integer.toString(p));
    }

    public final void setOptionListener(OptionListener optionListener)
    {
        this.optionListener = optionListener;
    }

    public final void stopPolling()
    {
        if (polling)
        {
            polling = false;
            // Removes any pending refresh so none runs after the panel hides.
            handler.removeCallbacks(volumeUpdater);
        }
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        AudioManager mgr = (AudioManager) getContext().getSystemService(
                Context.AUDIO_SERVICE);
        // Init sound bar
        SeekBar sbar = (SeekBar) findViewById(R.id.skbar_soundbar);
        // VolumeChangeListener writes the bar's position to the music stream.
        sbar.setOnSeekBarChangeListener(new VolumeChangeListener(
                this, mgr));

        // Init auto save radio buttons
        RadioButton rb1 = (RadioButton) findViewById(R.id.rb_on);
        RadioButton rb2 = (RadioButton) findViewById(R.id.rb_off);
        rb1.setOnCheckedChangeListener(new SoundToggleOnListener(
                this));
        rb2.setOnCheckedChangeListener(new SoundToggleOffListener(
                this));

        View txthtp = findViewById(R.id.txt_htp);
        txthtp.setOnClickListener(new HelpClickListener(this));

        View txtBack = findViewById(R.id.txt_backtomain);
        txtBack.setOnClickListener(new BackToMainClickListener(this));

        View txtExit = findViewById(R.id.txt_exit);
        txtExit.setOnClickListener(new ExitClickListener(this));

        // Initial sync and polling start here; onVisibilityChanged repeats them each time the
        // panel is shown.
        refreshAutoSaveRadio();
        refreshVolumeBar();
        startPolling();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility)
    {
        super.onVisibilityChanged(changedView, visibility);

        // changedView may be this view or an ancestor, so hiding a parent, as invisible or gone,
        // also stops polling.
        if (visibility == VISIBLE)
        {
            refreshAutoSaveRadio();
            refreshVolumeBar();
            startPolling();
        }
        else
        {
            stopPolling();
        }
    }
}
