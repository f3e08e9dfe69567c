/*
 * Drives the whole app through AppHarness to check the rules that decide what the ball does when
 * it is not simply answering: the rate dialog's countdown kept in preferences, the situation
 * message shown instead of an answer, the grouping of answer kinds reported to analytics, the
 * daily reminder and its notification, and settings kept across a restart. Each test writes
 * SharedPreferences with commit() before launch(), because the app reads them while it starts.
 * Then it acts through clicks, ball taps or direct calls. Finally it checks stored values, visible
 * views, spoken text and log lines.
 */
package com.belrera.magic8ballshared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

/**
 * The rate dialog and its counter, the reminder, the situation messages and what analytics is told
 * of an answer.
 */
public class AnswerRulesTest extends AppHarness {

    /**
     * commit() writes synchronously, so the counter is stored before launch() reads it. The launch
     * then counts it down, as the next tests show (5 becomes 4).
     */
    private void launchWithRateCounter(int counter) {
        preferences(SettingsManager.PREFERENCES_NAME).edit().putInt("rateCounter", counter).commit();
        launch();
    }

    private int storedRateCounter() {
        // The default 99 matches none of the values the tests expect (-1, 0, 4, 5), so a missing
        // key fails the assertion instead of passing by chance.
        return preferences(SettingsManager.PREFERENCES_NAME).getInt("rateCounter", 99);
    }

    @Test
    public void rateDialogShowsWhenTheCounterReachesZeroInsteadOfTheTooltip() {
        // A counter of 1 reaches 0 on this launch, so the dialog shows at once. The start tooltip
        // is withheld and the ball shows situation 21.
        launchWithRateCounter(1);
        assertTrue(visible(R.id.rate_now_button));
        assertFalse(shown(m_activity.getString(R.string.start_tooltip)));
        assertTrue(logged("renderer: answer set to 21"));

        click(R.id.rate_now_button);
        // Rating sets -1, the value that keeps the dialog away on later launches. The next started
        // activity opens the store page for the package.
        assertEquals(-1, storedRateCounter());
        Intent store = shadowOf(m_activity).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=com.belrera.magic8ball"), store.getData());
        assertFalse(visible(R.id.rate_now_button));
    }

    @Test
    public void rateCounterCountsDownPerLaunchAndStaysAtZeroAndMinusOne() {
        // Three cases: a positive counter drops by one per launch with no dialog, 0 stays 0 and
        // shows the dialog, and -1 stays -1 with no dialog.
        launchWithRateCounter(5);
        assertEquals(4, storedRateCounter());
        assertFalse(visible(R.id.rate_now_button));

        launchWithRateCounter(0);
        assertEquals(0, storedRateCounter());
        assertTrue(visible(R.id.rate_now_button));

        launchWithRateCounter(-1);
        assertEquals(-1, storedRateCounter());
        assertFalse(visible(R.id.rate_now_button));
    }

    @Test
    public void laterSetsFiveAndAnswersDontLikeIsFinal() {
        // "Later" resets the count to 5 launches, and the ball goes back to situation 20, which is
        // spoken. "Don't like" stores -1, the same as rating.
        launchWithRateCounter(0);
        click(R.id.rate_later_button);
        assertEquals(5, storedRateCounter());
        assertFalse(visible(R.id.rate_later_button));
        assertEquals(answerText(20), lastSpoken());

        launchWithRateCounter(0);
        click(R.id.rate_dont_like_button);
        assertEquals(-1, storedRateCounter());
        assertFalse(visible(R.id.rate_dont_like_button));
    }

    @Test
    public void anAnswerWhileTheDialogShowsCountsAsLater() {
        // A tap on the ball while the dialog is open counts as "later": the counter becomes 5, the
        // dialog goes and rate_me is logged with button=rate_later.
        launchWithRateCounter(0);
        tapBall();
        assertEquals(5, storedRateCounter());
        assertFalse(visible(R.id.rate_now_button));
        assertTrue(logged("rate_me button=rate_later"));
    }

    @Test
    public void situationMessagesFollowRateCounterLockAndCredits() {
        // Preferences persist from launch to launch within a test, so each step adds to the last.
        // The default is 20, the skin ruby gives 22, ruby plus 2 credits gives 23, and a rate
        // counter of 0 gives 21 even with ruby and the credits still stored.
        launch();
        assertEquals(20, MainActivity.getSituationAnswer());

        preferences(SettingsManager.PREFERENCES_NAME).edit().putString("skinName", "ruby").commit();
        launch();
        assertEquals(22, MainActivity.getSituationAnswer());

        preferences("firestore").edit().putLong("creditsCount", 2).commit();
        launch();
        assertEquals(23, MainActivity.getSituationAnswer());

        launchWithRateCounter(0);
        assertEquals(21, MainActivity.getSituationAnswer());
    }

    @Test
    public void aLockedSkinStartsNoAnswerAndTheBallShowsWhy() {
        // With gold stored as the skin, the tap is refused. No new_question is logged, nothing is
        // spoken, and the renderer shows situation 22 instead.
        preferences(SettingsManager.PREFERENCES_NAME).edit().putString("skinName", "gold").commit();
        launch();
        tapBall();
        assertFalse(logged("new_question"));
        assertNull(lastSpoken());
        assertTrue(logged("renderer: answer refused, showing situation 22"));
    }

    @Test
    public void analyticsGroupsAnswerKindsIntoYesMaybeNo() {
        launch();
        // Each pair is {answer kind, expected group}, testing both ends of each range: kinds 0 to
        // 9 give group 1, 10 to 14 give group 2, and 15 to 19 give group 0. The answer is logged
        // one-based (kind 9 logs answer=10), and either order of the two parameters is accepted.
        int[][] kindAndGroup = {{0, 1}, {9, 1}, {10, 2}, {14, 2}, {15, 0}, {19, 0}};
        for (int[] pair : kindAndGroup) {
            // Clearing the log for each pair stops a line from an earlier pair from satisfying
            // this one.
            ShadowLog.clear();
            GLESProxy.startAnswer(pair[0], false);
            assertTrue(logged("new_answer answerKind=" + pair[1] + " answer=" + (pair[0] + 1))
                || logged("new_answer answer=" + (pair[0] + 1) + " answerKind=" + pair[1]));
        }
        ShadowLog.clear();
        // Kind 20 is a situation message, so no new_answer event is logged for it.
        GLESProxy.startAnswer(20, false);
        assertFalse(logged("new_answer"));
    }

    @Test
    public void theReminderNotificationOpensTheAppAndTheBallAnswers() throws Exception {
        launch();
        AlarmManager alarmManager = (AlarmManager)m_activity.getSystemService(Context.ALARM_SERVICE);
        // The reminder is an alarm repeating daily. deliverBroadcast builds its receiver and calls
        // onReceive, which posts the notification.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).peekNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        deliverBroadcast(alarm.operation, new Intent());

        NotificationManager notifications = (NotificationManager)m_activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(m_activity.getString(R.string.reminder_title), shadowOf(notification).getContentTitle());
        // The tap intent carries switchToAskMe=1. Handing it to the running activity through
        // pause, newIntent and resume logs open_from_notification from onResume and speaks
        // situation 20.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(1, tap.getIntExtra("com.belrera.magic8ball.switchToAskMe", 0));

        m_controller.pause().newIntent(tap).resume();
        idleFor(1000);
        assertTrue(logged("open_from_notification where=onResume"));
        assertEquals(answerText(20), lastSpoken());
    }

    @Test
    public void settingsSurviveARestart() {
        launch();
        // Sound and vibration are switched off and the background is set to forest. After destroy
        // and a fresh launch, the off buttons show, and both the options and the renderer report
        // forest.
        click(R.id.soundOnButton);
        click(R.id.vibroOnButton);
        MainActivity.getOptions().setCurrentBackground("forest", false);
        m_controller.pause().stop().destroy();

        launch();
        assertTrue(visible(R.id.soundOffButton));
        assertTrue(visible(R.id.vibroOffButton));
        assertEquals("forest", MainActivity.getOptions().getCurrentBackgroundDescription().m_name);
        assertTrue(logged("renderer: background forest"));
    }
}
