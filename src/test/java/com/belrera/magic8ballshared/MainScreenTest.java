/*
 * Launches the app through AppHarness and checks the main screen. The tests cover the controls and
 * reminder at start, what a tap on the ball or tooltip does, the sound, vibration and voice
 * buttons with their Speaker and Shaker effects, the back key, logging and a forced crash, the
 * frame-rate text, and a rotation with the menu open. Results come from shadow system services
 * (vibrator, TextToSpeech, alarm manager), stored preferences and log lines.
 */
package com.belrera.magic8ballshared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.content.Context;
import android.os.Vibrator;
import android.speech.tts.Voice;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Locale;

public class MainScreenTest extends AppHarness {

    @Test
    public void startShowsTheMainScreenAndSetsTheReminder() {
        launch();

        assertTrue(visible(R.id.settingsButton));
        assertTrue(visible(R.id.shareButton));
        assertTrue(visible(R.id.soundOnButton));
        assertTrue(visible(R.id.vibroOnButton));
        assertFalse(visible(R.id.unlockButton));
        // The fps text exists but is INVISIBLE. The exact check tells it apart from a missing
        // view, which visible() would not.
        assertEquals(View.INVISIBLE, view(R.id.fps_text).getVisibility());
        assertTrue(visible(com.belrera.magic8ball.R.id.adView));
        assertTrue(shown(m_activity.getString(R.string.start_tooltip)));
        // The first launch requests POST_NOTIFICATIONS and schedules a daily repeating alarm for
        // the reminder. The ball starts on situation 20.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS,
            shadowOf(m_activity).getLastRequestedPermission().requestedPermissions[0]);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(
            (AlarmManager)m_activity.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        assertTrue(logged("renderer: answer set to 20"));
    }

    @Test
    public void aTapOnTheBallShakesAndSpeaksAnAnswer() {
        launch();
        tapBall();

        assertTrue(logged("new_question") && logged("from_tap=true"));
        assertTrue(logged("new_answer"));
        assertTrue(lastSpoken() != null && !lastSpoken().isEmpty());
        // 100 ms is Shaker's short vibration when an answer shows, not the 600 ms shake; the
        // shadow vibrator reports the last duration it was given.
        assertEquals(100, shadowOf((Vibrator)m_activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void aTapOnTheTooltipHidesItAndStartsAnAnswer() {
        launch();
        MainView mainView = m_activity.m_mainView;
        // The tooltip is the second-to-last child of the main view, and the text check confirms it
        // is the right one.
        View tip = mainView.getChildAt(mainView.getChildCount() - 2);
        assertEquals(m_activity.getString(R.string.start_tooltip), ((TextView)tip).getText().toString());

        assertTrue(tip.performClick());
        idleFor(1000);
        // Clicking the tooltip hides it with GONE and starts an answer, as a tap on the ball
        // would.
        assertEquals(View.GONE, tip.getVisibility());
        assertTrue(logged("new_answer"));
    }

    @Test
    public void soundButtonsTurnSoundOffAndOnAndRepeatTheAnswer() {
        launch();
        click(R.id.soundOnButton);
        assertFalse(SettingsManager.getInstance().m_soundEnabled);
        assertTrue(visible(R.id.soundOffButton));
        tapBall();
        // With sound off, Speaker.speak returns before reaching the engine, so nothing has been
        // spoken.
        assertEquals(null, lastSpoken());

        click(R.id.soundOffButton);
        assertTrue(preferences(SettingsManager.PREFERENCES_NAME).getBoolean("soundEnabled", false));
        assertTrue(visible(R.id.soundOnButton));
        // Turning sound back on repeats the last answer through speakAgain, so the spoken text
        // matches the kind last logged by the renderer.
        assertEquals(answerText(lastAnswerKind()), lastSpoken());
    }

    @Test
    public void vibrationButtonsTurnVibrationOffAndOn() {
        launch();
        Vibrator vibrator = (Vibrator)m_activity.getSystemService(Context.VIBRATOR_SERVICE);

        click(R.id.vibroOnButton);
        assertFalse(preferences(SettingsManager.PREFERENCES_NAME).getBoolean("vibroEnabled", true));
        tapBall();
        // Vibration off makes Shaker.vibrate return at once, so the vibrator never ran (0 ms).
        assertEquals(0, shadowOf(vibrator).getMilliseconds());

        click(R.id.vibroOffButton);
        assertTrue(SettingsManager.getInstance().m_vibroEnabled);
        // Switching vibration on vibrates 100 ms right away, with no tap.
        assertEquals(100, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void withTwoVoicesTheVoiceMenuPicksTheVoice() {
        // The voices are added in reverse name order. Speaker sorts by name, so en-a is index 0,
        // the female voice, and en-b is index 1, the male voice.
        Voice female = new Voice("en-a", Locale.ENGLISH, Voice.QUALITY_NORMAL, Voice.LATENCY_NORMAL, false, null);
        Voice male = new Voice("en-b", Locale.ENGLISH, Voice.QUALITY_NORMAL, Voice.LATENCY_NORMAL, false, null);
        ShadowTextToSpeech.addVoice(male);
        ShadowTextToSpeech.addVoice(female);
        launch();
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());

        // voicesNumber() is 2 here, so the voice menu button shows in place of the sound button,
        // and the female voice is set at start.
        assertTrue(visible(R.id.voiceMenuButton1));
        assertFalse(visible(R.id.soundOnButton));
        assertEquals(female, tts.getCurrentVoice());
        tapBall();

        click(R.id.voiceMenuButton1);
        assertTrue(((VoiceMenuView)view(R.id.voiceMenuButton1).getParent()).isExpanded());
        tts.clearLastSpokenText();
        // The spoken text was cleared just before. Picking male stores maleVoice, switches the
        // engine's voice, speaks the last answer again and collapses the menu.
        click(R.id.maleVoiceButton);
        assertTrue(preferences(SettingsManager.PREFERENCES_NAME).getBoolean("maleVoice", false));
        assertEquals(male, tts.getCurrentVoice());
        assertNotNull(lastSpoken());
        assertFalse(((VoiceMenuView)view(R.id.voiceMenuButton1).getParent()).isExpanded());

        click(R.id.voiceMenuButton1);
        // The menu's off entry turns sound off, after which voiceMenuButton2 shows.
        click(R.id.voiceOffButton);
        assertFalse(SettingsManager.getInstance().m_soundEnabled);
        assertTrue(visible(R.id.voiceMenuButton2));
    }

    @Test
    public void backKeySendsTheTaskToTheBack() {
        launch();
        m_activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back moves the task to the back rather than finishing the activity.
        assertTrue(shadowOf(m_activity).isTaskMovedToBack());
    }

    @Test
    public void logsAndCrashReportsGoThroughCrashlytics() {
        launch();
        // The exception's message is logged at error level, and a custom key is logged as "key
        // name = value".
        MainActivity.logException(new IllegalStateException("broken"));
        MainActivity.crashlyticsPutKey("answers", 3);
        assertTrue(logged("E/com.belrera.magic8b: broken"));
        assertTrue(logged("key answers = 3"));

        try {
            // makeCrash must throw a RuntimeException with the message "Test Crash". Returning
            // from the catch passes the test, and falling through fails it.
            MainActivity.makeCrash();
        }
        catch (RuntimeException exception) {
            assertEquals("Test Crash", exception.getMessage());
            return;
        }
        throw new AssertionError("no crash");
    }

    @Test
    public void everyTenthFrameShowsTheFps() {
        launch();
        TextView fps = (TextView)view(R.id.fps_text);
        // resetStatics zeroes the frame counter before each test. Nine frames leave the text
        // empty, the tenth sets it to a positive frame rate, and each idleFor runs the posted text
        // update.
        for (int i = 0; i < 9; ++i) {
            MyGLRenderer.getInstance().onDrawFrame(null);
        }
        idleFor(10);
        assertEquals("", fps.getText().toString());
        MyGLRenderer.getInstance().onDrawFrame(null);
        idleFor(10);
        assertTrue(Integer.parseInt(fps.getText().toString()) > 0);
    }

    @Test
    public void rotationLaysOutTheOpenMenuAgainAndReachesTheRenderer() {
        launch();
        click(R.id.settingsButton);
        View backgroundButton = view(R.id.backgroundButtonLayout);
        assertEquals(0f, backgroundButton.getTranslationX(), 0.01f);

        // Rotation 1 is Surface.ROTATION_90. In landscape, the open menu's background button moves
        // from translation 0 to 90 - 16 = 74 dp, and the renderer logs the new display rotation.
        shadowOf(m_activity.getWindowManager().getDefaultDisplay()).setRotation(1);
        RuntimeEnvironment.setQualifiers("+land");
        m_controller.configurationChange();
        idleFor(2000);

        assertTrue(logged("renderer: display rotation 1"));
        assertEquals(Util.pxFromDp(90 - 16), backgroundButton.getTranslationX(), 0.5f);
    }
}
