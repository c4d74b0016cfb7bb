/*
 * Eagerly created singleton whose three public methods are synchronized on it, so a start and a
 * stop on different threads cannot interleave. Each play method first stops whatever plays, then
 * creates its own player. Failures in creating, starting or stopping a player are logged, not
 * thrown.
 */
package com.galveto.sisfu.newui.objects;

import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.media.ToneGenerator;
import android.os.Build;

import com.galveto.sisfu.newui.utility.AppUtil;

/**
 * Plays the call tones: the device ringtone for an incoming call, the ringback tone while an
 * outgoing call waits. Only one tone plays at a time; closeRingtone stops it and may be called
 * when nothing plays.
 */
public class RingToneManager {

    private static RingToneManager ourInstance = new RingToneManager();

    private Ringtone ringtone;
    private ToneGenerator toneGenerator;

    //*********************************************************************************
    public static RingToneManager getInstance() {
        return ourInstance;
    }

    private RingToneManager() {
    }

    public synchronized void playCalling(Context context) {
        closeRingtone();
        try {
            // getRingtone can return null, and then nothing plays.
            ringtone = RingtoneManager.getRingtone(context.getApplicationContext(),
                    RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
            if (ringtone != null) {
                // Ringtone looping exists only from API 28; older devices play the ringtone once.
                if (Build.VERSION.SDK_INT >= 28) ringtone.setLooping(true);
                ringtone.play();
            }
        } catch (Exception e) {
            AppUtil.printError(e);
        }
    }

    public synchronized void playCallWaiting(Context context) {
        closeRingtone();
        try {
            // Plays on the voice-call stream at half of MAX_VOLUME.
            toneGenerator = new ToneGenerator(AudioManager.STREAM_VOICE_CALL, ToneGenerator.MAX_VOLUME / 2);
            toneGenerator.startTone(ToneGenerator.TONE_SUP_RINGTONE);
        } catch (Exception e) {
            AppUtil.printError(e);
        }
    }

    public synchronized void closeRingtone() {
        try {
            if (ringtone != null) ringtone.stop();
            if (toneGenerator != null) {
                toneGenerator.stopTone();
                // release frees the native generator, so each playCallWaiting creates a new one.
                toneGenerator.release();
            }
        } catch (Exception e) {
            AppUtil.printError(e);
        }
        // Cleared even when stopping threw, so a later call never stops the same player twice.
        ringtone = null;
        toneGenerator = null;
    }
}
