/*
 * Acts as the abstract base activity of the app. onCreate sets up the shared singletons
 * (analytics, settings, the Firestore manager and Options), loads the native "magic8ball" library
 * and inflates the main layout, then stores itself in the static m_instance that the static
 * helpers use. Those helpers start and end answers, show panels, share screenshots and send
 * analytics events, and they post UI work through runOnUiThread so the calling thread does not
 * matter. Camera, image-picker and notification work waits on runtime permissions, and
 * onRequestPermissionsResult resumes the flow that matches the request code. Subclasses supply
 * full-screen flags and orientation and can override the empty hooks for billing, remote config
 * and store-page success.
 */
package com.belrera.magic8ballshared;

import android.Manifest;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.hardware.camera2.CameraCharacteristics;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;

/**
 * Only one instance is tracked: every onCreate overwrites m_instance, so the static helpers always
 * act on the activity created last.
 */
public abstract class MainActivity extends AppCompatActivity {

    /**
     * Writes to Logcat at debug level first, then adds the line to the Crashlytics breadcrumb log.
     * An IllegalStateException while getting Crashlytics is swallowed, so logging never throws
     * into the caller.
     */
    public static void logMessage(String message) {
        Log.d(_TAG, message);
        try {
            FirebaseCrashlytics.getInstance().log(_TAG + ": " + message);
        }
        catch (IllegalStateException exception) {
            // nothing
        }
    }

    /**
     * Same as logMessage at error level. The "E/" prefix keeps the level visible in the
     * Crashlytics log, which has no levels of its own.
     */
    public static void logError(String message) {
        Log.e(_TAG, message);
        try {
            FirebaseCrashlytics.getInstance().log("E/" + _TAG + ": " + message);
        }
        catch (IllegalStateException exception) {
            // nothing
        }
    }

    /**
     * String.valueOf turns a null message into the text "null" instead of throwing. The stack
     * trace goes only to Logcat, and Crashlytics gets the throwable as a non-fatal report.
     */
    public static void logException(Throwable exception) {
        logError(String.valueOf(exception.getMessage()));
        Log.e(_TAG, "exception:", exception);
        try {
            FirebaseCrashlytics.getInstance().recordException(exception);
        }
        catch (IllegalStateException e) {
            // nothing
        }
    }

    /**
     * Null until the first onCreate has run.
     */
    public static MainActivity getInstance() { return m_instance; }

    /**
     * Dereferences m_instance without a check, so callers need an activity that has passed
     * onCreate.
     */
    public static Options getOptions() {
        return m_instance.m_options;
    }

    public static AssetManager getAssetManager() {
        return m_instance.getAssets();
    }

    public Speaker getSpeaker() { return m_speaker; }

    public static FirestoreManager getFirestoreManager() { return m_firestoreManager; }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assigned before any other setup so that static accessors reached during the rest of
        // onCreate find this activity.
        m_instance = this;
        m_firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Called only for its side effect of creating the storage singleton; the return value is
        // discarded.
        FirebaseStorageManager.getInstance();
        logMessage("MainActivity.onCreate()");

        // Runs before settings and the Firestore manager exist, so an override of this hook cannot
        // rely on them.
        createRemoteConfigManager();

        // On API 33 and later this may open a permission dialog. In that case the channel is
        // created later, from onRequestPermissionsResult.
        createNotificationChannel();

        // If the lookup fails, the exception is logged and m_packageName keeps its earlier value,
        // which showApplicationPage later puts into the store URI.
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

            String versionName = packageInfo.versionName;

            m_packageName = packageInfo.packageName;

            logMessage("MainActivity.onCreate versionName = " + versionName);
            logMessage("MainActivity.onCreate packageName = " + m_packageName);

        } catch (PackageManager.NameNotFoundException exception) {
            MainActivity.logException(exception);
        }

        // Creates the settings singleton with this context. The premium flag checked further down
        // is read from this same singleton.
        SettingsManager.getInstance(this);
        createFirestoreManager();
        // Options exists only from this point; getAnswerDirection and the analytics helpers read
        // it.
        m_options = new Options(false);
        System.loadLibrary("magic8ball");

        // The subclass decides the orientation, and it is applied before the view hierarchy is
        // inflated.
        setRequestedOrientation(getOrientation());

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            // The decor view is passed only so the root's layout parameters resolve. attachToRoot
            // is false, so setContentView is what actually attaches the root.
            View mainRoot = inflater.inflate(
                getMainLayoutID(),
                (ViewGroup)getWindow().getDecorView().getRootView(),
                false);
            ConstraintLayout mainLayout = mainRoot.findViewById(R.id.mainView);
            // MainView is inflated on its own and inserted into the mainView ConstraintLayout. If
            // the inflater is null, m_mainView stays null, which is why the forwarding methods
            // check it.
            m_mainView = (MainView)inflater.inflate(R.layout.main_view, mainLayout, false);
            mainLayout.addView(m_mainView);
            setContentView(mainRoot);

            initNoAdButton();
        }

        // The billing manager is created only for non-premium users.
        if (SettingsManager.getInstance().m_isPremiumVersion == false) {
            createBillingManager();
        }

        // The FPS counter starts hidden; setFPS still updates its text.
        m_instance.findViewById(R.id.fps_text).setVisibility(View.INVISIBLE);

        m_speaker = new Speaker();

        // checkStartFromNotification removes the extra, so the onResume that follows this onCreate
        // sees no flag. A cold start from a notification is therefore reported once, with where =
        // onCreate.
        if (checkStartFromNotification()) {
            analyticsCustomEvent("open_from_notification", "where", "onCreate");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        logMessage("MainActivity.onResume()");

        // Fires when onNewIntent brought in a notification intent while the activity already
        // existed. In that case it also starts an answer, unless m_rateCounter is zero.
        if (checkStartFromNotification()) {
            analyticsCustomEvent("open_from_notification", "where", "onResume");
            if (SettingsManager.getInstance().m_rateCounter != 0) {
                GLESProxy.startAnswer(20, true);
            }
        }

        // The alarm is set up again on every resume, not only once.
        AlarmNotificationManager.setupAlarm(this);

        analyticsReportOnResume();

        // Full-screen flags are reapplied here as well as whenever window focus returns.
        setFullScreen();
    }

    @Override
    protected void onPause() {
        logMessage("MainActivity.onPause()");
        super.onPause();
    }

    /**
     * The camera is not held while the app is out of sight; onStart opens it again. A permission
     * dialog only pauses the activity, so the camera its result opens is not opened twice.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (m_camera != null) {
            startLiveView();
        }
    }

    @Override
    protected void onStop() {
        // Only the camera session is closed. m_camera stays non-null, so the next onStart knows to
        // reopen it.
        if (m_camera != null) {
            m_camera.closeCamera(false);
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        logMessage("MainActivity.onDestroy()");

        // Releases the speaker's resources when the activity is destroyed; the null check covers
        // the case where it was never created.
        if (m_speaker != null) {
            m_speaker.releaseResources();
        }

        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        logMessage("MainActivity.onNewIntent");
        if (intent != null) {
            setIntent(intent);  // update intent because it's used to check from notification
        }
    }

    @Override
    public void onWindowFocusChanged(boolean focused) {
        super.onWindowFocusChanged(focused);
        if (focused) {
            // Reapplies the flags when focus comes back, for example after a dialog has closed.
            setFullScreen();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // When the activity handles a configuration change itself, the camera texture rotation and
        // the renderer's display orientation are both updated to match.
        if (m_camera != null) {
            m_camera.setCameraTextureRotation();
        }
        MyGLRenderer.getInstance().setDisplayOrientation();
    }

    /**
     * If the permission is missing, a request is made and the camera opens only from
     * onRequestPermissionsResult after a grant. A denial leaves the camera closed and does nothing
     * else.
     */
    public void startCamera() {
        if (ContextCompat.checkSelfPermission(this,
            android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                this, new String[] {android.Manifest.permission.CAMERA}, PERMISSION_REQUEST_CODE_CAMERA);
        }
        else {
            startLiveView();
        }
    }

    /**
     * Does nothing until a camera has been opened once. Any facing other than BACK becomes BACK:
     * FRONT → BACK, and BACK → FRONT. The setting is saved before reopening, so startLiveView
     * reads the new value.
     */
    public void switchCamera() {
        if (m_camera != null) {
            m_camera.closeCamera(false);

            if (SettingsManager.getInstance().m_cameraLensFacing == CameraCharacteristics.LENS_FACING_BACK) {
                SettingsManager.getInstance().m_cameraLensFacing = CameraCharacteristics.LENS_FACING_FRONT;
            }
            else {
                SettingsManager.getInstance().m_cameraLensFacing = CameraCharacteristics.LENS_FACING_BACK;
            }

            SettingsManager.getInstance().saveSettings();

            startLiveView();
        }
    }

    /**
     * Each branch acts only when grantResults holds exactly one entry, which matches the
     * one-permission requests made here. An empty array, as when the dialog is dismissed, does
     * nothing. Unknown request codes go to super.
     */
    @Override
    public void onRequestPermissionsResult(
        int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        if (requestCode == PERMISSION_REQUEST_CODE_CAMERA) {
            if (grantResults.length == 1  && grantResults[0] ==
                    PackageManager.PERMISSION_GRANTED){
                startLiveView();
            }
        }
        else
        if (requestCode == PERMISSION_REQUEST_CODE_EXTERNAL_STORAGE) {
            logMessage("MainActivity.onRequestPermissionsResult() requestCode = PERMISSION_REQUEST_CODE_EXTERNAL_STORAGE");
            if (grantResults.length == 1) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    logMessage("MainActivity.onRequestPermissionsResult() requestCode = PERMISSION_REQUEST_CODE_EXTERNAL_STORAGE, grantResults[0] = PackageManager.PERMISSION_GRANTED");
                    // Continues the image-picker flow that startImagePickerIntent deferred while
                    // asking for permission.
                    openImage();
                }
                else {
                    logMessage("MainActivity.onRequestPermissionsResult() requestCode = PERMISSION_REQUEST_CODE_EXTERNAL_STORAGE, grantResults[0] = PackageManager.PERMISSION_DENIED");
                }
            }
        }
        else
        if (requestCode == PERMISSION_REQUEST_CODE_NOTIFICATIONS) {
            logMessage("MainActivity.onRequestPermissionsResult() requestCode = PERMISSION_REQUEST_CODE_NOTIFICATIONS");
            if (grantResults.length == 1) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    logMessage("MainActivity.onRequestPermissionsResult() requestCode = PERMISSION_REQUEST_CODE_NOTIFICATIONS, grantResults[0] = PackageManager.PERMISSION_GRANTED");
                    // Calls createNotificationChannel again; now that permission is granted, it
                    // passes the check and creates the channel.
                    createNotificationChannel();
                }
                else {
                    logMessage("MainActivity.onRequestPermissionsResult() requestCode = PERMISSION_REQUEST_CODE_NOTIFICATIONS, grantResults[0] = PackageManager.PERMISSION_DENIED");
                }
            }
        }
        else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Moves the task to the background instead of finishing, so the activity and its state stay
     * alive.
     */
    @Override
    public void onBackPressed() {
        logMessage("MainActivity.onBackPressed()");
        if (m_instance != null) {
            m_instance.moveTaskToBack(true);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here with a return of true. It follows the same move-to-back
        // path as onBackPressed instead of the default finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            logMessage("MainActivity.onKeyDown() keyCode == KeyEvent.KEYCODE_BACK");
            if (m_instance != null) {
                m_instance.moveTaskToBack(true);
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Creates the Camera lazily on the first call and reuses it afterwards. Each call opens it
     * with the content view's current size and the saved lens facing.
     */
    private void startLiveView() {
        if (m_camera == null) {
            m_camera = new Camera();
        }

        View mainView = findViewById(android.R.id.content);
        m_camera.openCamera(
            mainView.getWidth(),
            mainView.getHeight(),
            SettingsManager.getInstance().m_cameraLensFacing);
    }

    /**
     * From API 33 the POST_NOTIFICATIONS runtime permission must be granted before the channel is
     * created. On older versions the channel is created right away.
     */
    private void createNotificationChannel() {
        logMessage("MainActivity.createNotificationChannel()");
        if (android.os.Build.VERSION.SDK_INT >= 33) {
            if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                logMessage("MainActivity.createNotificationChannel() ContextCompat.checkSelfPermission != PackageManager.PERMISSION_GRANTED");
                ActivityCompat.requestPermissions(
                    this, new String[] {Manifest.permission.POST_NOTIFICATIONS}, PERMISSION_REQUEST_CODE_NOTIFICATIONS);
            }
            else {
                AlarmNotificationManager.createNotificationChannel();
            }
        }
        else {
            AlarmNotificationManager.createNotificationChannel();
        }
    }

    /**
     * On API 33 and later, reading images needs READ_MEDIA_IMAGES; before that it needs
     * READ_EXTERNAL_STORAGE. Both use the same request code, so a grant routes to openImage either
     * way.
     */
    public void startImagePickerIntent() {
        logMessage("MainActivity.startImagePickerIntent()");

        String permission;

        if (android.os.Build.VERSION.SDK_INT >= 33) {
            permission = Manifest.permission.READ_MEDIA_IMAGES;
        }
        else
        {
            permission = Manifest.permission.READ_EXTERNAL_STORAGE;
        }

        if (ContextCompat.checkSelfPermission(this,
            permission) != PackageManager.PERMISSION_GRANTED) {
            logMessage("MainActivity.startImagePickerIntent() ContextCompat.checkSelfPermission != PackageManager.PERMISSION_GRANTED");
            ActivityCompat.requestPermissions(
                this, new String[] {permission}, PERMISSION_REQUEST_CODE_EXTERNAL_STORAGE);
        }
        else {
            openImage();
        }
    }

    /**
     * Asks for any image through ACTION_GET_CONTENT. The result comes back to onActivityResult
     * under ACTIVITY_RESULT_CODE_PICK_IMAGE.
     */
    protected void openImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        intent.setType("image/*");
        startActivityForResult(intent, MainActivity.ACTIVITY_RESULT_CODE_PICK_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {
        super.onActivityResult(requestCode, resultCode, returnedIntent);
        // A cancelled pick or a null intent is ignored, and in that case no loading panel is
        // shown.
        if (requestCode == MainActivity.ACTIVITY_RESULT_CODE_PICK_IMAGE &&
            resultCode == RESULT_OK && returnedIntent != null) {
            Uri imageUri = returnedIntent.getData();
            logMessage("MainActivity.onActivityResult imageUri = " + imageUri);

            // The panel is shown before the asynchronous load starts. callUserBackgroundDownloaded
            // is the method here that hides it again.
            MainActivity.showLoadingPanel();

            new GalleryImageLoadingOperation(imageUri).execute("");
        }
    }

    /**
     * Runs its work on the UI thread. An empty destination counts as failure and shows the error
     * toast; a non-empty one refreshes the user background in Options. A null destination is not
     * handled, because isEmpty is called on it directly.
     */
    public void callUserBackgroundDownloaded(String imageDestination) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MainActivity.hideLoadingPanel();
                if (!imageDestination.isEmpty()) {
                    if (m_options != null) {
                        m_options.updateUserBackground();
                    }
                }
                else {
                    MainActivity.showImageLoadingErrorToast();
                }
            }
        });
    }

    /**
     * The value is kept in a static field so the analytics events can include it. The runnable
     * reads m_fps when it runs, so quick successive calls display the latest value.
     */
    public static void setFPS(int fps) {
        m_fps = fps;
        m_instance.runOnUiThread(
            new Runnable() {
                @Override
                public void run() {
                    TextView fpsTextView = m_instance.findViewById(R.id.fps_text);
                    fpsTextView.setText(String.valueOf(m_fps));
                }
            }
        );
    }

    /**
     * Falls back to true until both the activity and its Options exist.
     */
    public static boolean getAnswerDirection(int answerKind) {
        if (getInstance() != null && getInstance().m_options != null) {
            return getInstance().m_options.getAnswerDirection(answerKind);
        }

        return true;
    }

    /**
     * Returns false and does nothing when the current skin is locked. Otherwise the view update
     * and optional shake are posted to the UI thread, while the analytics event is sent right away
     * on the calling thread.
     */
    public static boolean onStartAnswer(boolean doShake, boolean isClick) {
        if (getOptions().isCurrentSkinUnlocked() == false) {
            return false;
        }

        if (m_instance != null) {
            m_instance.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        if(m_instance.m_mainView != null) {
                            m_instance.m_mainView.onStartAnswer();
                        }
                        if (doShake) {
                            Shaker.shake();
                        }
                    }
                }
            );
            analyticsReportNewQuestion(isClick);
        }

        return true;
    }

    /**
     * Speaking and the single shake run on the UI thread. Only kinds below 20 are reported to
     * analytics.
     */
    public static void onEndAnswer(int answerKind) {
        if (m_instance != null) {
            m_instance.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        if (m_instance.m_speaker != null) {
                            m_instance.m_speaker.speak(answerKind, false);
                        }
                        Shaker.shakeOnce();
                    }
                }
            );

            if (answerKind < 20) {
                analyticsReportNewAnswer(answerKind);
            }
        }
    }

    /**
     * Does nothing until the speaker exists. Otherwise it applies the voice setting and then calls
     * speakAgain.
     */
    public void changeVoice() {
        if (m_speaker != null) {
            m_speaker.setVoice();
            m_speaker.speakAgain();
        }
    }

    public void onSpeakerInitialized() {
        if (m_mainView != null) {
            m_mainView.onSpeakerInitialized();
        }
    }

    /**
     * The liveView parameter is always sent as "false". fps is the last value given to setFPS, or
     * 0 if none has been given yet. hour_of_day is the local hour from 0 to 23. The method needs
     * m_options to be non-null.
     */
    public static void analyticsReportNewQuestion(boolean isClick) {
        if (getInstance() == null) {
            return;
        }

        String backgroundName = getInstance().m_options.getCurrentBackgroundDescription().m_name;
        String skinName = getInstance().m_options.getCurrentSkinDescription().m_name;

        logMessage("MainActivity.AnalyticsReportNewQuestion " +
            "background = " + backgroundName +
            " skin = " + skinName +
            " liveView = " + "false" +
            " fps = " + m_fps);

        Bundle bundle = new Bundle();
        bundle.putString("background", backgroundName);
        bundle.putString("skin", skinName);
        bundle.putString("liveView", "false");
        bundle.putString("fps", String.valueOf(m_fps));
        bundle.putString("voice", SettingsManager.getInstance().m_maleVoice ? "male" : "female");
        bundle.putString("sound_enabled", SettingsManager.getInstance().m_soundEnabled ? "true" : "false");
        bundle.putString("vibro_enabled", SettingsManager.getInstance().m_vibroEnabled ? "true" : "false");
        bundle.putString("language", getInstance().getResources().getString(R.string.language));
        bundle.putString("from_tap", isClick ? "true" : "false");
        Calendar calendar = Calendar.getInstance();
        int hours = calendar.get(Calendar.HOUR_OF_DAY);
        bundle.putString("hour_of_day", String.valueOf(hours));

        getInstance().m_firebaseAnalytics.logEvent("new_question", bundle);
    }

    /**
     * Kinds below 10 map to 1, kinds above 14 map to 0, and 10 to 14 map to 2. For example,
     * answerKind 12 sends answer "13" and answerKind "2"; answerKind 3 sends "4" and "1".
     */
    public static void analyticsReportNewAnswer(int answerKind) {
        if (getInstance() == null) {
            return;
        }

        int userFriendlyKind;

        if (answerKind < 10) {
            userFriendlyKind = 1; // yes
        }
        else
        if (answerKind > 14) {
            userFriendlyKind = 0; // no
        }
        else {
            userFriendlyKind = 2; // maybe
        }

        logMessage("MainActivity.analyticsReportNewAnswer " +
                "answerIndex = " + answerKind +
                " answerKind = " + userFriendlyKind);

        Bundle bundle = new Bundle();
        bundle.putString("answer", String.valueOf(answerKind + 1));
        bundle.putString("answerKind", String.valueOf(userFriendlyKind));

        getInstance().m_firebaseAnalytics.logEvent("new_answer", bundle);
    }

    /**
     * Sends a snapshot of the user's settings on each resume, including whether system
     * notifications are enabled.
     */
    public static void analyticsReportOnResume() {
        if (getInstance() == null) {
            return;
        }

        String backgroundName = getInstance().m_options.getCurrentBackgroundDescription().m_name;
        String skinName = getInstance().m_options.getCurrentSkinDescription().m_name;

        logMessage("MainActivity.analyticsReportOnResume");

        Bundle bundle = new Bundle();
        bundle.putString("background", backgroundName);
        bundle.putString("skin", skinName);
        bundle.putString("voice", SettingsManager.getInstance().m_maleVoice ? "male" : "female");
        bundle.putString("sound_enabled", SettingsManager.getInstance().m_soundEnabled ? "true" : "false");
        bundle.putString("vibro_enabled", SettingsManager.getInstance().m_vibroEnabled ? "true" : "false");
        bundle.putString("language", getInstance().getResources().getString(R.string.language));
        bundle.putString("notifications", (!AlarmNotificationManager.systemNotificationsEnabled()) ? "false" : "true");
        Calendar calendar = Calendar.getInstance();
        int hours = calendar.get(Calendar.HOUR_OF_DAY);
        bundle.putString("hour_of_day", String.valueOf(hours));

        getInstance().m_firebaseAnalytics.logEvent("on_resume", bundle);
    }

    /**
     * Sends the unlock action together with the name of the skin current at the time of the call.
     */
    public static void analyticsReportSkinUnlock(String skinAction) {
        if (getInstance() == null) {
            return;
        }

        String skinName = getInstance().m_options.getCurrentSkinDescription().m_name;

        logMessage("MainActivity.analyticsReportUnlockSkin(" + skinAction + ")");

        Bundle bundle = new Bundle();
        bundle.putString("skin_unlock_action", skinAction);
        bundle.putString("skin_unlock_skin", skinName);
        bundle.putString("skin_unlock_language", getInstance().getResources().getString(R.string.language));

        getInstance().m_firebaseAnalytics.logEvent("on_skin_unlock", bundle);
    }

    /**
     * Sends only the UI language with the event.
     */
    public static void analyticsReportNoAdButtonPressed() {
        if (getInstance() == null) {
            return;
        }

        logMessage("MainActivity.analyticsReportNoAdButtonPressed()");

        Bundle bundle = new Bundle();
        bundle.putString("language", getInstance().getResources().getString(R.string.language));

        getInstance().m_firebaseAnalytics.logEvent("on_no_ad_button_pressed", bundle);
    }

    /**
     * Sends only the UI language with the event.
     */
    public static void analyticsReportBuyButtonPressed() {
        if (getInstance() == null) {
            return;
        }

        logMessage("MainActivity.analyticsReportBuyButtonPressed()");

        Bundle bundle = new Bundle();
        bundle.putString("language", getInstance().getResources().getString(R.string.language));

        getInstance().m_firebaseAnalytics.logEvent("on_buy_button_pressed", bundle);
    }

    /**
     * An empty paramName sends the event with an empty bundle. Unlike the other report methods,
     * this one has no null check on getInstance().
     */
    public static void analyticsCustomEvent(String eventName, String paramName, String param) {
        logMessage("MainActivity.AnalyticsCustomEvent: '" + eventName +
            "' paramName = '" + paramName + "' param = '" + param + "'");

        Bundle bundle = new Bundle();
        if (paramName.isEmpty() == false) {
            bundle.putString(paramName, param);
        }

        getInstance().m_firebaseAnalytics.logEvent(eventName, bundle);
    }

    /**
     * The exception is thrown inside a runnable on the main thread, where nothing catches it, so
     * the app process terminates and Crashlytics records the crash.
     */
    public static void makeCrash() {
        logMessage("MainActivity.MakeCrash");

        m_instance.runOnUiThread(
            new Runnable() {
                @Override
                public void run() {
                    throw new RuntimeException("Test Crash"); // Force a crash
                }
            }
        );
    }

    /**
     * Each overload passes its value to setCustomKey with its own type. Unlike the log helpers,
     * these calls are not wrapped in a try block.
     */
    public static void crashlyticsPutKey(String key, String value) {
        FirebaseCrashlytics.getInstance().setCustomKey(key, value);
    }

    public static void crashlyticsPutKey(String key, boolean value) {
        FirebaseCrashlytics.getInstance().setCustomKey(key, value);
    }

    public static void crashlyticsPutKey(String key, double value) {
        FirebaseCrashlytics.getInstance().setCustomKey(key, value);
    }

    public static void crashlyticsPutKey(String key, float value) {
        FirebaseCrashlytics.getInstance().setCustomKey(key, value);
    }

    public static void crashlyticsPutKey(String key, int value) {
        FirebaseCrashlytics.getInstance().setCustomKey(key, value);
    }

    /**
     * A subclass that returns 0 leaves the system UI visibility untouched.
     */
    private void setFullScreen() {
        logMessage("MainActivity.setFullScreen");
        int flags = getFullScreenFlags();
        if (flags != 0) {
            getWindow().getDecorView().setSystemUiVisibility(flags);
        }
    }

    /**
     * Only sets the renderer's flag; no bitmap is captured or shared inside this method.
     */
    public void shareScreenshot() {
        logMessage("MainActivity.shareScreenshot()");
        MyGLRenderer.getInstance().setNeedMakeScreenshot();
    }

    /**
     * A null screenshot shares text only. A file is shared as an image through a FileProvider
     * content URI with a read grant. The text extra is added in both cases.
     */
    public static void shareGooglePlayStoreLink(File screenshot) {
        logMessage("MainActivity.shareGooglePlayStoreLink(File)");

        Intent sendIntent = new Intent(Intent.ACTION_SEND);

        Uri screenshotUri = null;

        if (screenshot == null) {
            sendIntent.setType("text/plain");
        }
        else {
            screenshotUri = FileProvider.getUriForFile(getInstance(),
                m_instance.getString(R.string.screenshot_provider_name),
                screenshot);
            sendIntent.setType("image/*");
            sendIntent.putExtra(android.content.Intent.EXTRA_STREAM, screenshotUri);
            sendIntent.addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, "www.fortune-sphere.example");

        Intent shareIntent = null;

        try {
            // On API 22 and later the chooser reports the picked target to a broadcast receiver
            // through the PendingIntent's IntentSender. On API 23 and later, FLAG_IMMUTABLE is
            // added to that PendingIntent.
            if (android.os.Build.VERSION.SDK_INT >= 22) {
                int flags;

                if (android.os.Build.VERSION.SDK_INT >= 23) {
                    flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
                } else {
                    flags = PendingIntent.FLAG_UPDATE_CURRENT;
                }

                // The receiver class and the request code both depend on whether an image is
                // shared, so link shares and image shares each have their own PendingIntent.
                Intent receiverIntent = new Intent(getInstance(), screenshot == null ?
                    ShareLinkBroadcastReceiver.class : ShareImageBroadcastReceiver.class);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(
                    getInstance(),
                    screenshot == null ?
                        MainActivity.ACTIVITY_REQUEST_CODE_SHARE_LINK
                        : MainActivity.ACTIVITY_REQUEST_CODE_SHARE_IMAGE,
                    receiverIntent, flags);

                shareIntent = Intent.createChooser(
                    sendIntent, null, pendingIntent.getIntentSender());
            } else {
                shareIntent = Intent.createChooser(sendIntent, null);
            }

            if (screenshotUri != null) {

                // Grants read access on the screenshot URI to every package that resolves the
                // chooser intent.
                List<ResolveInfo> resInfoList =
                    m_instance.getPackageManager().queryIntentActivities(
                        shareIntent, PackageManager.MATCH_DEFAULT_ONLY);

                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    m_instance.grantUriPermission(packageName,
                        screenshotUri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
            }
            m_instance.startActivity(shareIntent);
        }
        catch (ActivityNotFoundException exception) {
            logMessage("MainActivity shareGooglePlayStoreLink ActivityNotFoundException = " + exception.getMessage());
            MainActivity.logException(exception);
        }
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 to images/Magic8Ball.jpg under the cache
     * directory, replacing the previous file each time. If the stream cannot be opened, nothing is
     * shared. A null bitmap falls back to a text-only share.
     */
    public static void shareScreenshot(Bitmap bitmap) {
        logMessage("MainActivity.shareScreenshot(Bitmap)");
        if (bitmap != null) {

            File imagePath = new File(getInstance().getCacheDir(), "images");
            // mkdir's result is ignored; when the folder already exists, the following open still
            // works.
            imagePath.mkdir();
            File newFile = new File(imagePath, "Magic8Ball.jpg");
            FileOutputStream stream;
            try {
                stream = new FileOutputStream(newFile);
            }
            catch (FileNotFoundException exception) {
                MainActivity.logException(exception);
                return;
            }

            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            try {
                stream.close();
            }
            catch (IOException exception) {
                MainActivity.logException(exception);
            }
            shareGooglePlayStoreLink(newFile);
        }
        else {
            shareGooglePlayStoreLink(null);
        }
    }

    /**
     * Opens the store page for m_packageName. The success hook runs only when startActivity
     * returns without ActivityNotFoundException.
     */
    public static void showApplicationPage() {
        logMessage("MyActivity.showApplicationPage");

        if (m_instance != null) {
            String url = "market://details?id=" + m_packageName;

            try {
                m_instance.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (android.content.ActivityNotFoundException exception) {
                logMessage("MyActivity.showApplicationPage ActivityNotFoundException = " + exception.getMessage());
                MainActivity.logException(exception);
                return;
            }

            m_instance.onShowApplicationPageSuccess();
        }
    }

    public void showPremiumVersionView() {

        if (m_mainView != null) {
            m_mainView.showPremiumVersionView();
        }
    }

    /**
     * Only logs in this class.
     */
    public void makePremiumPurchase() {
        logMessage("MyActivity.makePremiumPurchase");
    }

    /**
     * Only logs in this class.
     */
    public void onPremiumPurchaseDone() {
        logMessage("MyActivity.onPremiumPurchaseDone()");
    }

    /**
     * Posted to the UI thread because toasts must be created there. The toast is centered on
     * screen.
     */
    public static void showImageLoadingErrorToast() {
        m_instance.runOnUiThread(
            new Runnable() {
                @Override
                public void run() {
                    Toast toast = Toast.makeText(m_instance, R.string.error_loading_image_file,
                        Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        );
    }

    /**
     * Posted to the UI thread; does nothing while m_mainView is null.
     */
    public static void showLoadingPanel() {
        m_instance.runOnUiThread(
            new Runnable() {
                @Override
                public void run() {
                    if(m_instance.m_mainView != null) {
                        m_instance.m_mainView.showLoadingPanel();
                    }
                }
            }
        );
    }

    /**
     * Posted to the UI thread; does nothing while m_mainView is null.
     */
    public static void showDownloadingPanel() {
        m_instance.runOnUiThread(
            new Runnable() {
                @Override
                public void run() {
                    if(m_instance.m_mainView != null) {
                        m_instance.m_mainView.showDownloadingPanel();
                    }
                }
            }
        );
    }

    /**
     * Posted to the UI thread; does nothing while m_mainView is null.
     */
    public static void hideLoadingPanel() {
        m_instance.runOnUiThread(
            new Runnable() {
                @Override
                public void run() {
                    if(m_instance.m_mainView != null) {
                        m_instance.m_mainView.hideLoadingPanel();
                    }
                }
            }
        );
    }

    /**
     * Bundle.getInt returns 0 for a missing key, so an intent without the extra yields false. The
     * extra is removed from the intent itself, not from the copied bundle, and whatever its value,
     * so later checks on the same intent return false.
     */
    private boolean checkStartFromNotification() {
        logMessage("MainActivity.checkStartFromNotification()");
        boolean isStartFromNotification = false;
        Intent intent = getIntent();
        if (intent != null) {
            logMessage("MainActivity.checkStartFromNotification() intent != null");
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                logMessage("MainActivity.checkStartFromNotification() bundle != null");
                int switchToAskMe = bundle.getInt("com.belrera.magic8ball.switchToAskMe");
                if (switchToAskMe != 0) {
                    isStartFromNotification = true;
                }

                intent.removeExtra("com.belrera.magic8ball.switchToAskMe");
            }
        }

        logMessage("MainActivity.checkStartFromNotification() returns " + isStartFromNotification);

        return isStartFromNotification;
    }

    /**
     * Counts the LARGE and XLARGE screen-size buckets as tablets. It returns false before any
     * activity exists.
     */
    public static boolean isTablet() {
        boolean result;
        if (m_instance != null) {
            result = (m_instance.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
            logMessage("MainActivity.isTablet() returns " + result);
        }
        else {
            logMessage("MainActivity.isTablet() returns false");
            result = false;
        }
        return result;
    }

    public void setSkin(final String textKey) {
        if (m_mainView != null) {
            m_mainView.setSkin(textKey);
        }
    }

    public void updateUnlockButtons() {
        if (m_mainView != null) {
            m_mainView.updateUnlockButtons();
        }
    }

    /**
     * The checks run in order: a zero m_rateCounter returns 21 first, an unlocked skin returns 20,
     * and otherwise the Firestore credit count decides. For example, a counter of 3, a locked skin
     * and 0 credits returns 22; the same with 5 credits returns 23.
     */
    public static int getSituationAnswer() {
        if (SettingsManager.getInstance().m_rateCounter == 0) {
            return 21;
        }

        boolean isCurrentSkinUnlocked = getOptions().isCurrentSkinUnlocked();

        if (isCurrentSkinUnlocked) {
            return 20;
        }
        else {
            FirestoreManager firestoreManager = getFirestoreManager();
            long creditsCount = firestoreManager.getCreditsCount();
            if (creditsCount > 0) {
                return 23;
            }
            else {
                return 22;
            }
        }
    }

    public void initNoAdButton() {
        // nothing
    }

    public void updateSettingsMenu() {
        if (m_mainView != null) {
            m_mainView.updateSettingsMenu();
        }
    }

    public void updateSoundButtons() {
        if (m_mainView != null) {
            m_mainView.updateSoundButtons();
        }
    }

    public void inititalizeAdManager() {
        logMessage("MainActivity.inititalizeAdManager()");
    }

    /**
     * m_firestoreManager is static and is replaced on every onCreate. Subclasses can override this
     * to supply another manager.
     */
    protected void createFirestoreManager() {
        m_firestoreManager = new FirestoreManager();
    }

    protected void onShowApplicationPageSuccess() {
        // nothing
    }

    /**
     * Subclasses can supply another root layout, but it must contain the R.id.mainView
     * ConstraintLayout that onCreate adds MainView into.
     */
    protected int getMainLayoutID() {
        return R.layout.main_window;
    }

    /**
     * Empty here. onCreate calls it only for non-premium users, so an override inherits that
     * check.
     */
    protected void createBillingManager() {
        // nothing
    }

    protected void createRemoteConfigManager() {
        // nothing
    }

    public void onGameLogicsInitialized() {
        // nothing
    }

    /**
     * Always false in this class.
     */
    public boolean fullScreenAdIsShowing() {
        return false;
    }

    public String getPremiumVersionPriceString() {
        return "";
    }

    public void onPremiumVersionViewClosed() {
        // nothing
    }

    public void onBannerAdLoaded() {
        // nothing
    }

    /**
     * Returns 0 while the main view does not exist.
     */
    public int getCarouselMaxSkinThumbnailSize() {
        if (m_mainView != null) {
            return m_mainView.getCarouselMaxSkinThumbnailSize();
        }

        return 0;
    }

    /**
     * The returned flags go to setSystemUiVisibility; 0 means leave the system UI alone.
     */
    protected abstract int getFullScreenFlags();
    /**
     * The returned value is passed straight to setRequestedOrientation in onCreate.
     */
    protected abstract int getOrientation();

    /**
     * Used as the Logcat tag and as the prefix of every Crashlytics log line.
     */
    private static final String _TAG = "com.belrera.magic8b";

    /**
     * onRequestPermissionsResult tells the flows apart by these codes, so they must stay distinct.
     */
    private static final int PERMISSION_REQUEST_CODE_CAMERA = 1;
    private static final int PERMISSION_REQUEST_CODE_EXTERNAL_STORAGE = 2;
    private static final int PERMISSION_REQUEST_CODE_NOTIFICATIONS = 3;

    /**
     * Matched in onActivityResult to recognise the image picker's result.
     */
    private static final int ACTIVITY_RESULT_CODE_PICK_IMAGE = 77;

    /**
     * Request codes for the chooser's broadcast PendingIntents, one for link shares and one for
     * image shares.
     */
    private static final int ACTIVITY_REQUEST_CODE_SHARE_LINK = 78;
    private static final int ACTIVITY_REQUEST_CODE_SHARE_IMAGE = 79;

    /**
     * Static so the static analytics methods can read it; it is 0 until setFPS is first called.
     */
    private static int m_fps;

    private static MainActivity m_instance;
    /**
     * Null until startLiveView first runs. Once set, onStart and onStop reopen and close the
     * camera.
     */
    private Camera m_camera = null;
    protected Options m_options = null;
    protected MainView m_mainView = null;
    private Speaker m_speaker = null;
    private FirebaseAnalytics m_firebaseAnalytics = null;

    protected static FirestoreManager m_firestoreManager = null;
    /**
     * Set in onCreate from PackageInfo and used to build the store URI.
     */
    private static String m_packageName = "";
}
