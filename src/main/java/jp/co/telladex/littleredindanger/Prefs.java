/*
 * Preference activity whose static helper reads the "music" boolean from the default shared
 * preferences. A missing entry counts as enabled.
 */
package jp.co.telladex.littleredindanger;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

public class Prefs extends PreferenceActivity
{
    /**
     * SoundEffectPlayer checks this before each effect and plays nothing when it is false.
     */
    public static boolean isMusicEnabled(Context context)
    {
        return PreferenceManager
                .getDefaultSharedPreferences(context).getBoolean("music",
                        true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }
}
