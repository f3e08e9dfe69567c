package com.belrera.magic8ballshared;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.belrera.magic8ball.AdManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Starts the app as the program does (the manifest's launcher intent) and drives it as a user
 * and the host would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
    protected ActivityController<com.belrera.magic8ball.MainActivity> m_controller;
    protected com.belrera.magic8ball.MainActivity m_activity;

    /** One sandbox keeps static fields from test to test. */
    @Before
    public void resetStatics() throws Exception {
        for (String name : new String[] {"m_instance", "m_initialized", "m_appOpenAdIsShowing", "m_rewardedAdIsShowing"}) {
            Field field = AdManager.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, field.getType() == boolean.class ? (Object)false : null);
        }
        MyGLRenderer.m_frameCounter = 0;
        // FileProvider keeps the paths of an earlier test's data folder
        Field pathsCache = FileProvider.class.getDeclaredField("sCache");
        pathsCache.setAccessible(true);
        ((Map<?, ?>)pathsCache.get(null)).clear();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static SharedPreferences preferences(String name) {
        return app().getSharedPreferences(name, 0);
    }

    /** Launches with the launcher intent; the host's part: the TTS engine and the GL thread's start. */
    protected void launch() {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        m_controller = Robolectric.buildActivity(com.belrera.magic8ball.MainActivity.class, intent).setup();
        m_activity = m_controller.get();
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        MyGLRenderer.getInstance().onSurfaceCreated(null, null);
        idleFor(2000);
    }

    protected static void idleFor(long milliseconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(milliseconds));
    }

    /** For work done on other threads that posts back to the UI thread. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); ++i) {
            Thread.sleep(10);
            idleFor(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * The host's part that Robolectric leaves out for receivers the manifest declares without an
     * intent filter: it creates the pending intent's receiver and hands it the broadcast.
     */
    protected static void deliverBroadcast(PendingIntent pendingIntent, Intent fillIn) throws Exception {
        Intent intent = new Intent(shadowOf(pendingIntent).getSavedIntent());
        intent.fillIn(fillIn, 0);
        BroadcastReceiver receiver = (BroadcastReceiver)Class.forName(intent.getComponent().getClassName())
            .getDeclaredConstructor().newInstance();
        receiver.onReceive(app(), intent);
        idleFor(100);
    }

    protected View view(int id) {
        return m_activity.findViewById(id);
    }

    protected boolean visible(int id) {
        View view = view(id);
        return view != null && view.isShown();
    }

    protected void click(int id) {
        assertTrue(view(id).performClick());
        idleFor(1000);
    }

    /** A touch through the activity's window, as the screen delivers it. */
    protected void touch(int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        m_activity.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A tap on the ball, a little above the middle of the screen, clear of the panels below. */
    protected void tapBall() {
        View root = view(android.R.id.content);
        touch(MotionEvent.ACTION_DOWN, root.getWidth() * 0.5f, root.getHeight() * 0.4f);
        touch(MotionEvent.ACTION_UP, root.getWidth() * 0.5f, root.getHeight() * 0.4f);
        idleFor(1000);
    }

    /** Whether a view showing this text is on the screen. */
    protected boolean shown(String text) {
        return shown(m_activity.getWindow().getDecorView(), text);
    }

    private static boolean shown(View view, String text) {
        if (view instanceof TextView && view.isShown() && view.getAlpha() > 0 && ((TextView)view).getText().toString().equals(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup)view).getChildCount(); ++i) {
                if (shown(((ViewGroup)view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    protected static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg != null && item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** The kind of the renderer's last answer, from its log. */
    protected static int lastAnswerKind() {
        int kind = -1;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            Matcher matcher = Pattern.compile("renderer: answer (\\d+) direction").matcher(item.msg);
            if (matcher.find()) {
                kind = Integer.parseInt(matcher.group(1));
            }
        }
        return kind;
    }

    protected static String lastSpoken() {
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
    }

    protected static String answerText(int kind) {
        return app().getResources().getStringArray(R.array.answers)[kind];
    }
}
