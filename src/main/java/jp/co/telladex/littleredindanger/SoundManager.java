/*
 * Static holder for one sound effect played through a SoundPool. init must run first to set the
 * context, pool, id map and audio manager; loadSounds then registers se02, and playSound plays it.
 * All state is static, and getInstance only returns a lazily made object without fields of its
 * own.
 */
package jp.co.telladex.littleredindanger;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

// 効果音管理クラス
public final class SoundManager {

    private static SoundManager instance;    // SoundManager単一のインスタンス
    private static Context context;        // 環境コンテキスト
    private static SoundPool soundPool;    // サウンドプール
    private static HashMap soundIds;    // サウンドを持つHashMap
    private static AudioManager audioManager;  // Androidの音声マネージャ

    // プライベートコンストラクタ
    private SoundManager() {
    }

    /**
     * 単一のインスタンスを返します。
     *
     * @return SoundManager
     */
    public static synchronized SoundManager getInstance() {
        if (instance == null) {
            instance = new SoundManager();
        }
        return instance;
    }

    /**
     * サウンドマネージャーを初期化します。
     *
     * @param context コンテキスト
     */
    public static void init(Context context) {
        // The pool allows up to 4 streams at once on the music stream.
        SoundManager.context = context;
        // soundpool初期化
        SoundManager.soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
        SoundManager.soundIds = new HashMap();
        // audiomanager
        SoundManager.audioManager = (AudioManager) SoundManager.context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * 効果音のSoundPoolへの登録
     */
    public static void loadSounds() {

        // Key 1 holds the pool's id for se02; playSound unboxes that entry, so this must run
        // first. Playback uses the ratio of the music stream's current volume to its maximum on
        // both channels, e.g. 7 of 15 gives about 0.47, and happens only when
        // Prefs.isMusicEnabled.
        soundIds.put(1, soundPool.load(context, R.raw.se02, 1));
    }

    /**
     * 効果音再生
     */
    public static void playSound() {
        // 現在の音量の最大音量に対する比率
        float upperLimit = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        // 音声が有効な場合のみ SoundPool再生
        if (Prefs.isMusicEnabled(context)) {
            // 効果音を再生
            SoundManager.soundPool.play((Integer) soundIds.get(1), upperLimit, upperLimit,
                    1, 0, 1.0f);
        }
    }

}
