package com.belrera.magic8ballshared;

import android.content.Context;
import android.os.Vibrator;

/**
 * Vibration for the ball: a long one while it shakes, a short one when an answer shows. Both only
 * while vibration is enabled in the settings.
 */
public class Shaker {

    public static void shake() {
        vibrate(SHAKE_DURATION_MS);
    }

    public static void shakeOnce() {
        vibrate(SHAKE_ONCE_DURATION_MS);
    }

    private static void vibrate(long milliseconds) {
        if (!SettingsManager.getInstance().m_vibroEnabled) {
            return;
        }
        Vibrator vibrator = (Vibrator)MainActivity.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(milliseconds);
        }
    }

    private static final long SHAKE_DURATION_MS = 600;
    private static final long SHAKE_ONCE_DURATION_MS = 100;
}
