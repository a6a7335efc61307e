/*
 * Plays one of thirteen raw sound effects by number when music is enabled in preferences. One
 * static MediaPlayer is shared across calls. Each call stops and releases the previous player
 * before creating the next, so one effect plays at a time. Unknown numbers and failed creation
 * leave nothing playing.
 */
package jp.co.telladex.littleredindanger;

import android.content.Context;
import android.media.MediaPlayer;

public final class SoundEffectPlayer
{
    /**
     * Kept between calls so that the next call can stop and release it.
     */
    private static MediaPlayer player = null;

    public static void playSoundEffect(Context ctx, int number)
    {
        // With music off the method does nothing: no new effect starts and a playing one is not
        // stopped.
        if (Prefs.isMusicEnabled(ctx))
        {
            if (player != null)
            {
                // Releasing before creating means only one player's native resources are held at a
                // time.
                player.stop();
                player.release();
                player = null;
            }

            
            boolean found = true;
            // Numbers 1 to 13 map to se01 through se13, so 4 plays se04. Numbers 0 or 14 hit the
            // default case and play nothing, though the previous player has already been released.
            switch(number)
            {
            case 1:
                try{player = MediaPlayer.create(ctx, R.raw.se01);}
                catch(Exception ex) {found=false;}
                break;
            case 2:
                try{player = MediaPlayer.create(ctx, R.raw.se02);}
                catch(Exception ex) {found=false;}
                break;
            case 3:
                try{player = MediaPlayer.create(ctx, R.raw.se03);}
                catch(Exception ex) {found=false;}
                break;
            case 4:
                try {player = MediaPlayer.create(ctx, R.raw.se04);} 
                catch(Exception ex) {found=false;}
                break;
            case 5:
                try {player = MediaPlayer.create(ctx, R.raw.se05);} 
                catch(Exception ex) {found=false;}
                break;
            case 6:
                try {player = MediaPlayer.create(ctx, R.raw.se06);} 
                catch(Exception ex) {found=false;}
                break;
            case 7:
                try {player = MediaPlayer.create(ctx, R.raw.se07);} 
                catch(Exception ex) {found=false;}
                break;
            case 8:
                try {player = MediaPlayer.create(ctx, R.raw.se08);} 
                catch(Exception ex) {found=false;}
                break;
            case 9:
                try {player = MediaPlayer.create(ctx, R.raw.se09);} 
                catch(Exception ex) {found=false;}
                break;
            case 10:
                try {player = MediaPlayer.create(ctx, R.raw.se10);}
                catch(Exception ex) {found=false;}
                break;
            case 11:
                try {player = MediaPlayer.create(ctx, R.raw.se11);} 
                catch(Exception ex) {found=false;}
                break;
            case 12:
                try {player = MediaPlayer.create(ctx, R.raw.se12);}
                catch(Exception ex) {found=false;}
                break;
            case 13:
                try{player = MediaPlayer.create(ctx, R.raw.se13);}
                catch(Exception ex) {found=false;}
                break;
            default:
                found = false;
            }

            // MediaPlayer.create returns null when the resource cannot be prepared, so player may
            // be null here. The catch absorbs the resulting exception from start.
            if( found )
            {
                try{
                     player.start();
                } catch(java.lang.Exception ex ) {

                }
            }
        }

    }
}
