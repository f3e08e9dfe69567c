/*
 * Implements an expandable voice menu: a toggle button opens or closes voice on/off buttons,
 * male/female buttons and a frame marking the selected voice, all moved by view translation rather
 * than layout. onFinishInflate wires each button to onClick and builds one X and one Y
 * ObjectAnimator per moving view, which setExpanded later retargets and starts. Clicks write the
 * choice into the SettingsManager singleton, save it, refresh visibility through
 * updateVoiceButtons, call MainActivity.changeVoice when a voice becomes active, and close the
 * menu. Views form a column when this view is taller than wide or the premium flag is set, and an
 * arrangement offset in both X and Y otherwise. A layout change while the menu is open replays the
 * opening animation.
 */
package com.belrera.magic8ballshared;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Registers itself as both click and layout-change listener, so its own children's clicks and its
 * own size changes are handled here.
 */
public class VoiceMenuView extends ConstraintLayout implements View.OnClickListener, View.OnLayoutChangeListener
{
    /**
     * Offsets and sizes, each passed through Util.pxFromDp before use. BUTTON2_OFFSET -
     * BUTTON1_OFFSET = 74 is the step between the two button rows, and it matches the magnitude of
     * FRAME2_OFFSET.
     */
    private static float BUTTON1_OFFSET = 90f;
    private static float BUTTON2_OFFSET = 164f;
    private static float BUTTONS_MARGIN_X = 16f;
    private static float BUTTONS_MARGIN_Y = 16f;
    private static float BUTTON_HEIGHT = 50f;
    private static float BUTTON_WIDTH = 50f;
    private static float FRAME1_OFFSET = 0f;
    private static float FRAME2_OFFSET = -74f;
    private static float FRAME_HEIGHT = 66f;
    private static float FRAME_WIDTH = 66f;
    /**
     * Duration grows with the distance travelled: (90 + 50) * 3 = 420 ms for the first row, (164 +
     * 50) * 3 = 642 ms for the second row and the frame.
     */
    private static long BUTTON1_ANIMATION_DURATION = (long)((BUTTON1_OFFSET + BUTTON_HEIGHT) * 3f);
    private static long BUTTON2_ANIMATION_DURATION = (long)((BUTTON2_OFFSET + BUTTON_HEIGHT) * 3f);

    /**
     * Starts true so that the setExpanded(false, false) call in onFinishInflate passes the early
     * return in setExpanded and actually places the views in their closed position.
     */
    private boolean m_expanded = true;
    /**
     * Sets the sign used for vertical offsets in setExpanded and updateVoiceButtons: +1 when true,
     * -1 otherwise.
     */
    private boolean m_isProVersion = false;
    /**
     * Optional; while null, opening the menu skips the hideMenus call.
     */
    MainView m_mainView = null;

    View m_voiceOnButton = null;
    View m_voiceOffButton = null;
    View m_maleVoiceButton = null;
    View m_femaleVoiceButton = null;
    View m_checkFrame = null;

    /**
     * Each animator is created once with a single value. When only one value is given,
     * ObjectAnimator takes the start from the property's current value when started, so
     * setExpanded places a view before starting its animation.
     */
    ObjectAnimator m_button11AnimationX = null;
    ObjectAnimator m_button12AnimationX = null;
    ObjectAnimator m_button21AnimationX = null;
    ObjectAnimator m_button22AnimationX = null;
    ObjectAnimator m_frameAnimationX = null;
    ObjectAnimator m_button11AnimationY = null;
    ObjectAnimator m_button12AnimationY = null;
    ObjectAnimator m_button21AnimationY = null;
    ObjectAnimator m_button22AnimationY = null;
    ObjectAnimator m_frameAnimationY = null;

    public VoiceMenuView(Context context)
    {
        super(context);
    }

    public VoiceMenuView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public VoiceMenuView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * Can be called at any time; setExpanded reads the field only when opening.
     */
    public void setMainView(MainView mainView)
    {
        m_mainView = mainView;
    }

    @Override
    protected void onFinishInflate()
    {
        // Called first so the inflated children exist for the findViewById lookups below.
        super.onFinishInflate();

        findViewById(R.id.voiceMenuButton1).setOnClickListener(this);
        findViewById(R.id.voiceMenuButton2).setOnClickListener(this);

        m_voiceOnButton = findViewById(R.id.voiceOnButton);
        m_voiceOnButton.setOnClickListener(this);
        // The 0f target is only a starting value; setExpanded replaces it with setFloatValues
        // before each start.
        m_button11AnimationX = ObjectAnimator.ofFloat(m_voiceOnButton, "translationX", 0.0f);
        m_button11AnimationX.setDuration(BUTTON1_ANIMATION_DURATION);
        m_button11AnimationX.setInterpolator(new AnticipateOvershootInterpolator());
        m_button11AnimationY = ObjectAnimator.ofFloat(m_voiceOnButton, "translationY", 0.0f);
        m_button11AnimationY.setDuration(BUTTON1_ANIMATION_DURATION);
        m_button11AnimationY.setInterpolator(new AnticipateOvershootInterpolator());

        m_voiceOffButton = findViewById(R.id.voiceOffButton);
        m_voiceOffButton.setOnClickListener(this);
        m_button12AnimationX = ObjectAnimator.ofFloat(m_voiceOffButton, "translationX", 0.0f);
        m_button12AnimationX.setDuration(BUTTON1_ANIMATION_DURATION);
        m_button12AnimationX.setInterpolator(new AnticipateOvershootInterpolator());
        m_button12AnimationY = ObjectAnimator.ofFloat(m_voiceOffButton, "translationY", 0.0f);
        m_button12AnimationY.setDuration(BUTTON1_ANIMATION_DURATION);
        m_button12AnimationY.setInterpolator(new AnticipateOvershootInterpolator());

        // The second-row buttons and the frame below use the longer duration because they travel
        // farther.
        m_femaleVoiceButton = findViewById(R.id.femaleVoiceButton);
        m_femaleVoiceButton.setOnClickListener(this);
        m_button22AnimationX = ObjectAnimator.ofFloat(m_femaleVoiceButton, "translationX", 0.0f);
        m_button22AnimationX.setDuration(BUTTON2_ANIMATION_DURATION);
        m_button22AnimationX.setInterpolator(new AnticipateOvershootInterpolator());
        m_button22AnimationY = ObjectAnimator.ofFloat(m_femaleVoiceButton, "translationY", 0.0f);
        m_button22AnimationY.setDuration(BUTTON2_ANIMATION_DURATION);
        m_button22AnimationY.setInterpolator(new AnticipateOvershootInterpolator());

        m_maleVoiceButton = findViewById(R.id.maleVoiceButton);
        m_maleVoiceButton.setOnClickListener(this);
        m_button21AnimationX = ObjectAnimator.ofFloat(m_maleVoiceButton, "translationX", 0.0f);
        m_button21AnimationX.setDuration(BUTTON2_ANIMATION_DURATION);
        m_button21AnimationX.setInterpolator(new AnticipateOvershootInterpolator());
        m_button21AnimationY = ObjectAnimator.ofFloat(m_maleVoiceButton, "translationY", 0.0f);
        m_button21AnimationY.setDuration(BUTTON2_ANIMATION_DURATION);
        m_button21AnimationY.setInterpolator(new AnticipateOvershootInterpolator());

        m_checkFrame = findViewById(R.id.checkFrame);
        m_frameAnimationX = ObjectAnimator.ofFloat(m_checkFrame, "translationX", 0.0f);
        m_frameAnimationX.setDuration(BUTTON2_ANIMATION_DURATION);
        m_frameAnimationX.setInterpolator(new AnticipateOvershootInterpolator());
        m_frameAnimationY = ObjectAnimator.ofFloat(m_checkFrame, "translationY", 0.0f);
        m_frameAnimationY.setDuration(BUTTON2_ANIMATION_DURATION);
        m_frameAnimationY.setInterpolator(new AnticipateOvershootInterpolator());

        // Requires the MainActivity instance to exist when this view inflates; the flag is read
        // once and fixes slideDirection for the view's lifetime.
        m_isProVersion = MainActivity.getInstance().getResources().getBoolean(R.bool.is_pro_version);

        // The non-animated closing branch never reads getWidth or getHeight, so it works here
        // before the first layout, when both may still be zero.
        setExpanded(false, false);
        // Registered after the initial collapse; the listener only acts while the menu is open.
        addOnLayoutChangeListener(this);
        // Applies the saved sound setting to button visibility; the menu is closed now, so the
        // frame is not repositioned.
        updateVoiceButtons();
    }

    @Override
    public void onClick(View v)
    {
        // Both toggle ids flip the menu; only one of them is visible at a time (see
        // updateVoiceButtons), chosen by the sound setting.
        int id = v.getId();
        if (id == R.id.voiceMenuButton1 || id == R.id.voiceMenuButton2)
        {   
            setExpanded(!isExpanded(), true);
        }
        else if (id == R.id.voiceOnButton)
        {
            // Each option acts only when it changes the current setting. Tapping the option that
            // is already selected does nothing and leaves the menu open.
            if (!SettingsManager.getInstance().m_soundEnabled)
            {
                SettingsManager.getInstance().m_soundEnabled = true;
                SettingsManager.getInstance().saveSettings();
                updateVoiceButtons();
                MainActivity.getInstance().changeVoice();
                setExpanded(false, true);
            }
        }
        else if (id == R.id.voiceOffButton)
        {
            // Turning sound off saves and closes but does not call changeVoice, unlike the other
            // three options.
            if (SettingsManager.getInstance().m_soundEnabled) {
                SettingsManager.getInstance().m_soundEnabled = false;
                SettingsManager.getInstance().saveSettings();
                updateVoiceButtons();
                setExpanded(false, true);
            }
        }
        else if (id == R.id.maleVoiceButton)
        {
            // Choosing either voice also turns sound on, so a voice pick while muted unmutes.
            if (!SettingsManager.getInstance().m_maleVoice) {
                SettingsManager.getInstance().m_soundEnabled = true;
                SettingsManager.getInstance().m_maleVoice = true;
                SettingsManager.getInstance().saveSettings();
                updateVoiceButtons();
                MainActivity.getInstance().changeVoice();
                setExpanded(false, true);
            }
        }
        else if (id == R.id.femaleVoiceButton)
        {
            if (SettingsManager.getInstance().m_maleVoice) {
                SettingsManager.getInstance().m_soundEnabled = true;
                SettingsManager.getInstance().m_maleVoice = false;
                SettingsManager.getInstance().saveSettings();
                updateVoiceButtons();
                MainActivity.getInstance().changeVoice();
                setExpanded(false, true);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // A press that reaches this view itself, not one of its clickable children, closes an open
        // menu. Returning false leaves the gesture unconsumed, so later events of the same gesture
        // are not delivered here.
        if (event.getAction() == MotionEvent.ACTION_DOWN && m_expanded) {
            setExpanded(false, true);
        }
        return false;
    }

    public boolean isExpanded()
    {
        return m_expanded;
    }
    
    public void setExpanded(boolean expanded, boolean animated)
    {
        // Requesting the current state is a no-op: no repositioning and no animation restart.
        // onLayoutChange relies on this by closing before reopening.
        if (m_expanded == expanded)
        {
            return;
        }
        // Runs before m_expanded changes and only when opening, so closing never calls into the
        // main view.
        if (expanded && m_mainView != null) {
            m_mainView.hideMenus();
        }
        m_expanded = expanded;
        // Direction in which the buttons slide out of view
        float slideDirection = m_isProVersion ? 1f : -1f;
        if (!animated)
        {
            if (expanded)
            {
                // Column arrangement: the open position is zero translation for each button. The
                // frame's X is -74 for the male voice and 0 for the female one.
                if (getWidth() < getHeight() || SettingsManager.getInstance().m_isPremiumVersion) {
                    m_voiceOnButton.setTranslationX(0f);
                    m_voiceOffButton.setTranslationX(0f);
                    m_femaleVoiceButton.setTranslationX(0f);
                    m_maleVoiceButton.setTranslationX(0f);
                    m_checkFrame.setTranslationX(Util.pxFromDp(SettingsManager.getInstance().m_maleVoice ? FRAME2_OFFSET : FRAME1_OFFSET));
                    m_voiceOnButton.setTranslationY(0f);
                    m_voiceOffButton.setTranslationY(0f);
                    m_femaleVoiceButton.setTranslationY(0f);
                    m_maleVoiceButton.setTranslationY(0f);
                    m_checkFrame.setTranslationY(0f);
                }
                else {
                    // Other arrangement, same targets as the animated branch below except the Y
                    // values here are not multiplied by slideDirection. For example voice on/off X
                    // = -(90 - 16) = -74, Y = 74; female X = -148, Y = 148; male X = -74, Y = 74.
                    m_voiceOnButton.setTranslationX(-Util.pxFromDp(BUTTON1_OFFSET - BUTTONS_MARGIN_X));
                    m_voiceOffButton.setTranslationX(-Util.pxFromDp(BUTTON1_OFFSET - BUTTONS_MARGIN_X));
                    m_femaleVoiceButton.setTranslationX(-Util.pxFromDp(BUTTON2_OFFSET - BUTTONS_MARGIN_X));
                    m_maleVoiceButton.setTranslationX(-Util.pxFromDp(BUTTON2_OFFSET - BUTTON1_OFFSET));
                    // Frame X = -2 * 74 = -148; its Y below is 74 for the male voice and 148 for
                    // the female one.
                    m_checkFrame.setTranslationX(-2 * Util.pxFromDp(BUTTON2_OFFSET - BUTTON1_OFFSET));
                    m_voiceOnButton.setTranslationY(Util.pxFromDp(BUTTON1_OFFSET - BUTTONS_MARGIN_Y));
                    m_voiceOffButton.setTranslationY(Util.pxFromDp(BUTTON1_OFFSET - BUTTONS_MARGIN_Y));
                    m_femaleVoiceButton.setTranslationY(Util.pxFromDp(BUTTON2_OFFSET - BUTTONS_MARGIN_Y));
                    m_maleVoiceButton.setTranslationY(Util.pxFromDp(BUTTON2_OFFSET - BUTTON1_OFFSET));
                    m_checkFrame.setTranslationY(Util.pxFromDp(SettingsManager.getInstance().m_maleVoice ? BUTTON2_OFFSET - BUTTON1_OFFSET : 2 * (BUTTON2_OFFSET - BUTTON1_OFFSET)));
                }
            }
            else {
                // Moves each view out by its offset plus its own height, 90 + 50 = 140 dp for the
                // first row, in the slide direction. X is left unchanged.
                m_voiceOnButton.setTranslationY(slideDirection * Util.pxFromDp(BUTTON1_OFFSET + BUTTON_HEIGHT));
                m_voiceOffButton.setTranslationY(slideDirection * Util.pxFromDp(BUTTON1_OFFSET + BUTTON_HEIGHT));
                m_femaleVoiceButton.setTranslationY(slideDirection * Util.pxFromDp(BUTTON2_OFFSET + BUTTON_HEIGHT));
                m_maleVoiceButton.setTranslationY(slideDirection * Util.pxFromDp(BUTTON2_OFFSET + BUTTON_HEIGHT));
                m_checkFrame.setTranslationY(slideDirection * Util.pxFromDp(BUTTON2_OFFSET + FRAME_HEIGHT));
            }
        }
        else
        {
            // Animated paths set any fixed axis directly and animate only the other axis.
            if (expanded)
            {
                if (getWidth() < getHeight() || SettingsManager.getInstance().m_isPremiumVersion) {
                    m_voiceOnButton.setTranslationX(0f);
                    m_voiceOffButton.setTranslationX(0f);
                    m_femaleVoiceButton.setTranslationX(0f);
                    m_maleVoiceButton.setTranslationX(0f);
                    m_checkFrame.setTranslationX(Util.pxFromDp(SettingsManager.getInstance().m_maleVoice ? FRAME2_OFFSET : FRAME1_OFFSET));
                    // Each view first jumps to its closed Y, slideDirection times 140 for the
                    // first row, 214 for the second and 164 + 66 = 230 for the frame, then
                    // animates back to 0.
                    m_voiceOnButton.setTranslationY(Util.pxFromDp(BUTTON1_OFFSET + BUTTON_HEIGHT) * slideDirection);
                    m_voiceOffButton.setTranslationY(Util.pxFromDp(BUTTON1_OFFSET + BUTTON_HEIGHT) * slideDirection);
                    m_femaleVoiceButton.setTranslationY(Util.pxFromDp(BUTTON2_OFFSET + BUTTON_HEIGHT) * slideDirection);
                    m_maleVoiceButton.setTranslationY(Util.pxFromDp(BUTTON2_OFFSET + BUTTON_HEIGHT) * slideDirection);
                    m_checkFrame.setTranslationY(Util.pxFromDp(BUTTON2_OFFSET + FRAME_HEIGHT) * slideDirection);
                    // A single end value; the start is the translation set just above, read when
                    // start() runs.
                    m_button11AnimationY.setFloatValues(0f);
                    m_button12AnimationY.setFloatValues(0f);
                    m_button22AnimationY.setFloatValues(0f);
                    m_button21AnimationY.setFloatValues(0f);
                    m_frameAnimationY.setFloatValues(0f);
                    m_button11AnimationY.start();
                    m_button12AnimationY.start();
                    m_button22AnimationY.start();
                    m_button21AnimationY.start();
                    m_frameAnimationY.start();
                }
                else
                {
                    // The row layout slides in horizontally. Each view starts 16 + 50 = 66 dp to
                    // the right (male 90 + 50 = 140 dp), with Y already at its row offset times
                    // slideDirection, and only X is animated.
                    m_voiceOnButton.setTranslationX(Util.pxFromDp(BUTTONS_MARGIN_X + BUTTON_WIDTH));
                    m_voiceOffButton.setTranslationX(Util.pxFromDp(BUTTONS_MARGIN_X + BUTTON_WIDTH));
                    m_femaleVoiceButton.setTranslationX(Util.pxFromDp(BUTTONS_MARGIN_X + BUTTON_WIDTH));
                    m_maleVoiceButton.setTranslationX(Util.pxFromDp(BUTTON1_OFFSET + BUTTON_WIDTH));
                    m_checkFrame.setTranslationX(Util.pxFromDp(BUTTONS_MARGIN_X + FRAME_WIDTH));
                    m_voiceOnButton.setTranslationY(Util.pxFromDp(BUTTON1_OFFSET - BUTTONS_MARGIN_Y) * slideDirection);
                    m_voiceOffButton.setTranslationY(Util.pxFromDp(BUTTON1_OFFSET - BUTTONS_MARGIN_Y) * slideDirection);
                    m_femaleVoiceButton.setTranslationY(Util.pxFromDp(BUTTON2_OFFSET - BUTTONS_MARGIN_Y) * slideDirection);
                    m_maleVoiceButton.setTranslationY(Util.pxFromDp(BUTTON2_OFFSET - BUTTON1_OFFSET) * slideDirection);
                    m_checkFrame.setTranslationY(Util.pxFromDp(SettingsManager.getInstance().m_maleVoice ? BUTTON2_OFFSET - BUTTON1_OFFSET : 2 * (BUTTON2_OFFSET - BUTTON1_OFFSET)) * slideDirection);
                    // X end values match the non-animated layout: -74 for the on/off buttons, -148
                    // for female, -74 for male and -148 for the frame.
                    m_button11AnimationX.setFloatValues(-Util.pxFromDp(BUTTON1_OFFSET - BUTTONS_MARGIN_X));
                    m_button12AnimationX.setFloatValues(-Util.pxFromDp(BUTTON1_OFFSET - BUTTONS_MARGIN_X));
                    m_button22AnimationX.setFloatValues(-Util.pxFromDp(BUTTON2_OFFSET - BUTTONS_MARGIN_X));
                    m_button21AnimationX.setFloatValues(-Util.pxFromDp(BUTTON2_OFFSET - BUTTON1_OFFSET));
                    m_frameAnimationX.setFloatValues(-2 * Util.pxFromDp(BUTTON2_OFFSET - BUTTON1_OFFSET));
                    m_button11AnimationX.start();
                    m_button12AnimationX.start();
                    m_button22AnimationX.start();
                    m_button21AnimationX.start();
                    m_frameAnimationX.start();
                }
            }
            else
            {
                // Closing the column animates Y out to the same closed values the opening path
                // starts from, 140, 214 and 230 times slideDirection. X keeps its current value.
                if (getWidth() < getHeight() || SettingsManager.getInstance().m_isPremiumVersion) {
                    m_button11AnimationY.setFloatValues(Util.pxFromDp(BUTTON1_OFFSET + BUTTON_HEIGHT) * slideDirection);
                    m_button12AnimationY.setFloatValues(Util.pxFromDp(BUTTON1_OFFSET + BUTTON_HEIGHT) * slideDirection);
                    m_button22AnimationY.setFloatValues(Util.pxFromDp(BUTTON2_OFFSET + BUTTON_HEIGHT) * slideDirection);
                    m_button21AnimationY.setFloatValues(Util.pxFromDp(BUTTON2_OFFSET + BUTTON_HEIGHT) * slideDirection);
                    m_frameAnimationY.setFloatValues(slideDirection * Util.pxFromDp(BUTTON2_OFFSET + FRAME_HEIGHT));
                    m_button11AnimationY.start();
                    m_button12AnimationY.start();
                    m_button22AnimationY.start();
                    m_button21AnimationY.start();
                    m_frameAnimationY.start();
                }
                else
                {
                    // Closing the other arrangement animates only X to the right: the on/off
                    // buttons to 16 + 50 = 66, female and male to 164 + 50 = 214, the frame to 164
                    // + 66 = 230. Y keeps its current value.
                    m_button11AnimationX.setFloatValues(Util.pxFromDp(BUTTONS_MARGIN_X + BUTTON_WIDTH));
                    m_button12AnimationX.setFloatValues(Util.pxFromDp(BUTTONS_MARGIN_X + BUTTON_WIDTH));
                    m_button22AnimationX.setFloatValues(Util.pxFromDp(BUTTON2_OFFSET + BUTTON_HEIGHT));
                    m_button21AnimationX.setFloatValues(Util.pxFromDp(BUTTON2_OFFSET + BUTTON_HEIGHT));
                    m_frameAnimationX.setFloatValues(Util.pxFromDp(BUTTON2_OFFSET + FRAME_HEIGHT));
                    m_button11AnimationX.start();
                    m_button12AnimationX.start();
                    m_button22AnimationX.start();
                    m_button21AnimationX.start();
                    m_frameAnimationX.start();
                }
            }
        }
    }

    /**
     * Syncs button visibility and the frame position with SettingsManager; the click handlers call
     * it after each saved change.
     */
    public void updateVoiceButtons()
    {
        // Exactly one of the two toggle buttons is visible, chosen by m_soundEnabled. Likewise
        // only the button that would change the state (off while enabled, on while disabled) is
        // shown.
        findViewById(R.id.voiceMenuButton1).setVisibility(SettingsManager.getInstance().m_soundEnabled ? View.VISIBLE : View.INVISIBLE);
        findViewById(R.id.voiceMenuButton2).setVisibility(SettingsManager.getInstance().m_soundEnabled ? View.INVISIBLE : View.VISIBLE);
        m_voiceOffButton.setVisibility(SettingsManager.getInstance().m_soundEnabled ? View.VISIBLE : View.INVISIBLE);
        m_voiceOnButton.setVisibility(SettingsManager.getInstance().m_soundEnabled ? View.INVISIBLE : View.VISIBLE);
        // The frame moves only while the menu is open; when closed it stays at its closed offset
        // and setExpanded places it again on the next opening.
        if (m_expanded) {
            // Same test as setExpanded, so the frame follows the arrangement the buttons currently
            // use.
            if (getWidth() < getHeight() || SettingsManager.getInstance().m_isPremiumVersion) {
                m_checkFrame.setTranslationX(Util.pxFromDp(SettingsManager.getInstance().m_maleVoice ? FRAME2_OFFSET : FRAME1_OFFSET));
                m_checkFrame.setTranslationY(0f);
            }
            else {
                // Gives the frame the open position of the other arrangement: X = -148, Y = 74 for
                // the male voice or 148 for the female one, signed like slideDirection.
                m_checkFrame.setTranslationX(-2 * Util.pxFromDp(BUTTON2_OFFSET - BUTTON1_OFFSET));
                m_checkFrame.setTranslationY(Util.pxFromDp(SettingsManager.getInstance().m_maleVoice ? BUTTON2_OFFSET - BUTTON1_OFFSET : 2 * (BUTTON2_OFFSET - BUTTON1_OFFSET)) * (m_isProVersion ? 1f : -1f));
            }
        }
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
    {
        // Any layout change while open snaps the menu closed and animates it open again, so
        // positions are recomputed from the new width and height. The closing call is needed
        // because setExpanded ignores a request for the current state. Reopening also calls
        // hideMenus again.
        if (m_expanded) {
            setExpanded(false, false);
            setExpanded(true, true);
        }
    }
}
