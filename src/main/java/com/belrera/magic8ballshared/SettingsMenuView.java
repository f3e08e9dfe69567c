/*
 * Runs a settings menu in which the settings button slides two child layouts, background and skin,
 * in and out by animating their translation. onFinishInflate wires the clicks, builds one X and
 * one Y animator per layout, snaps the menu shut and fills in the count labels. setExpanded then
 * picks a vertical slide when the view is taller than wide or the premium flag is set, and a
 * horizontal slide otherwise. Touches on the view, choosing either button and layout changes all
 * go back through setExpanded. setMainView must be called before the background or skin button is
 * clicked, because those handlers call into MainView.
 */
package com.belrera.magic8ballshared;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

public class SettingsMenuView extends ConstraintLayout
        implements View.OnClickListener, View.OnLayoutChangeListener {

    /**
     * Offsets, margins and sizes are passed through Util.pxFromDp before they become translations.
     * Each layout's travel is its own offset combined with a shared margin, width or height.
     */
    private static float BUTTON1_OFFSET_X = 90;
    private static float BUTTON2_OFFSET_X = 165;
    private static float BUTTON3_OFFSET_X = 240;
    private static float BUTTON1_OFFSET_Y = 80;
    private static float BUTTON2_OFFSET_Y = 154;
    private static float BUTTON3_OFFSET_Y = 228;
    private static float BUTTONS_MARGIN_X = 16;
    private static float BUTTONS_MARGIN_Y = 6;
    private static float BUTTON_WIDTH = 67;
    private static float BUTTON_HEIGHT = 60;
    /**
     * Durations are three milliseconds per unit of travel, so a farther layout moves for longer.
     * On X, button 1 takes (90 + 67) * 3 = 471 ms and button 2 takes (165 + 67) * 3 = 696 ms.
     */
    private static long BUTTON1_ANIMATION_DURATION_X = (long)((BUTTON1_OFFSET_X + BUTTON_WIDTH) * 3);
    private static long BUTTON2_ANIMATION_DURATION_X = (long)((BUTTON2_OFFSET_X + BUTTON_WIDTH) * 3);
    private static long BUTTON3_ANIMATION_DURATION_X = (long)((BUTTON3_OFFSET_X + BUTTON_WIDTH) * 3);
    /**
     * On Y, button 1 takes (80 + 60) * 3 = 420 ms and button 2 takes (154 + 60) * 3 = 642 ms.
     */
    private static long BUTTON1_ANIMATION_DURATION_Y = (long)((BUTTON1_OFFSET_Y + BUTTON_HEIGHT) * 3);
    private static long BUTTON2_ANIMATION_DURATION_Y = (long)((BUTTON2_OFFSET_Y + BUTTON_HEIGHT) * 3);
    private static long BUTTON3_ANIMATION_DURATION_Y = (long)((BUTTON3_OFFSET_Y + BUTTON_HEIGHT) * 3);

    /**
     * Starts true so that setExpanded(false, false) in onFinishInflate is not skipped by the
     * equal-state check and actually moves the layouts to their hidden positions.
     */
    private boolean m_expanded = true;
    MainView m_mainView = null;
    View m_backgroundButtonLayout = null;
    View m_skinButtonLayout = null;
    /**
     * Each animator is bound to one layout and one translation property. setExpanded only changes
     * its target value and restarts it.
     */
    ObjectAnimator m_button1AnimationX = null;
    ObjectAnimator m_button2AnimationX = null;
    ObjectAnimator m_button1AnimationY = null;
    ObjectAnimator m_button2AnimationY = null;

    public SettingsMenuView(Context context) {
        super(context);
    }

    public SettingsMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingsMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMainView(MainView mainView)
    {
        m_mainView = mainView;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        findViewById(R.id.settingsButton).setOnClickListener(this);
        findViewById(R.id.backgroundButton).setOnClickListener(this);
        findViewById(R.id.skinButton).setOnClickListener(this);

        m_backgroundButtonLayout = findViewById(R.id.backgroundButtonLayout);
        // The initial target of 0 is replaced by setFloatValues before every start.
        m_button1AnimationY = ObjectAnimator.ofFloat(m_backgroundButtonLayout, "translationY", 0);
        m_button1AnimationY.setDuration(BUTTON1_ANIMATION_DURATION_Y);
        m_button1AnimationY.setInterpolator(new AnticipateOvershootInterpolator());
        m_button1AnimationX = ObjectAnimator.ofFloat(m_backgroundButtonLayout, "translationX", 0);
        m_button1AnimationX.setDuration(BUTTON1_ANIMATION_DURATION_X);
        m_button1AnimationX.setInterpolator(new AnticipateOvershootInterpolator());

        m_skinButtonLayout = findViewById(R.id.skinButtonLayout);
        m_button2AnimationY = ObjectAnimator.ofFloat(m_skinButtonLayout, "translationY", 0);
        m_button2AnimationY.setDuration(BUTTON2_ANIMATION_DURATION_Y);
        m_button2AnimationY.setInterpolator(new AnticipateOvershootInterpolator());
        m_button2AnimationX = ObjectAnimator.ofFloat(m_skinButtonLayout, "translationX", 0);
        m_button2AnimationX.setDuration(BUTTON2_ANIMATION_DURATION_X);
        m_button2AnimationX.setInterpolator(new AnticipateOvershootInterpolator());

        // Must come after the layout lookups and animator setup, because the collapse writes to
        // both layout fields.
        setExpanded(false, false);

        // Registered after the initial collapse. From then on, each layout change while the menu
        // is expanded re-runs the expand through onLayoutChange.
        addOnLayoutChangeListener(this);

        updateButtons();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.settingsButton) {
            setExpanded(!isExpanded(), true);
        } else if (id == R.id.backgroundButton) {
            // Both action buttons close the menu before handing off to MainView. m_mainView must
            // already be set, or these calls throw NullPointerException.
            setExpanded(false, true);
            m_mainView.startBackgroundsCarousel();
        } else if (id == R.id.skinButton) {
            setExpanded(false, true);
            m_mainView.startSkinsCarousel();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Returning false leaves the touch unconsumed, so this view
        // receives no further events of that gesture.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            // Only an expanded menu reacts, and it closes with animation.
            if (m_expanded) {
                setExpanded(false, true);
            }
        }
        return false;
    }

    public boolean isExpanded() {
        return m_expanded;
    }

    public void setExpanded(boolean newExpanded, boolean animate) {
        // A call with the current state returns at once, so no animation restarts and hideMenus is
        // not called again.
        if (m_expanded == newExpanded) {
            // Do nothing
        } else {
            // Opening this menu first asks MainView to hide menus. Closing never does.
            if (newExpanded) {
                if (m_mainView != null) {
                    m_mainView.hideMenus();
                }
            }
            m_expanded = newExpanded;
            if (!animate) {
                if (newExpanded) {
                    // Vertical when the view is taller than wide or premium is set. When open in
                    // that layout, both layouts sit untranslated.
                    if ((getWidth() < getHeight()) || SettingsManager.getInstance().m_isPremiumVersion) {
                        //Vertical layout
                        m_backgroundButtonLayout.setTranslationX(0);
                        m_skinButtonLayout.setTranslationX(0);
                        m_backgroundButtonLayout.setTranslationY(0);
                        m_skinButtonLayout.setTranslationY(0);
                    }
                    else {
                        //Horizontal layout
                        m_backgroundButtonLayout.setTranslationX(Util.pxFromDp(BUTTON1_OFFSET_X - BUTTONS_MARGIN_X));
                        // Horizontal open position before conversion: button 1 gets X = 90 - 16 =
                        // 74 and Y = -(80 - 6) = -74, and button 2 gets X = 149 and Y = -148.
                        m_skinButtonLayout.setTranslationX(Util.pxFromDp(BUTTON2_OFFSET_X - BUTTONS_MARGIN_X));
                        m_backgroundButtonLayout.setTranslationY(-Util.pxFromDp(BUTTON1_OFFSET_Y - BUTTONS_MARGIN_Y));
                        m_skinButtonLayout.setTranslationY(-Util.pxFromDp(BUTTON2_OFFSET_Y - BUTTONS_MARGIN_Y));
                    }
                }
                else {
                    //Simple
                    m_backgroundButtonLayout.setTranslationY(-Util.pxFromDp(BUTTON1_OFFSET_Y + BUTTON_HEIGHT));
                    // Closed position before conversion pushes Y up by offset plus height: -(80 +
                    // 60) = -140 for button 1 and -214 for button 2.
                    m_skinButtonLayout.setTranslationY(-Util.pxFromDp(BUTTON2_OFFSET_Y + BUTTON_HEIGHT));
                }
            }
            else {
                if (newExpanded) {
                    // The animated vertical open first snaps both layouts to the closed Y, so the
                    // slide always starts from hidden, then animates them to 0.
                    if ((getWidth() < getHeight()) || SettingsManager.getInstance().m_isPremiumVersion) {
                        //Vertical layout
                        m_backgroundButtonLayout.setTranslationX(0);
                        m_skinButtonLayout.setTranslationX(0);
                        m_backgroundButtonLayout.setTranslationY(-Util.pxFromDp(BUTTON1_OFFSET_Y + BUTTON_HEIGHT));
                        m_skinButtonLayout.setTranslationY(-Util.pxFromDp(BUTTON2_OFFSET_Y + BUTTON_HEIGHT));
                        m_button1AnimationY.setFloatValues(0);
                        m_button1AnimationY.start();
                        m_button2AnimationY.setFloatValues(0);
                        m_button2AnimationY.start();
                    }
                    else {
                        //Horizontal layout
                        m_backgroundButtonLayout.setTranslationX(-Util.pxFromDp(BUTTONS_MARGIN_X + BUTTON_WIDTH));
                        // The animated horizontal open sets Y to the open row at once. X starts at
                        // -(16 + 67) = -83 and slides to 74 for button 1 or 149 for button 2.
                        m_skinButtonLayout.setTranslationX(-Util.pxFromDp(BUTTONS_MARGIN_X + BUTTON_WIDTH));
                        m_backgroundButtonLayout.setTranslationY(-Util.pxFromDp(BUTTON1_OFFSET_Y - BUTTONS_MARGIN_Y));
                        m_skinButtonLayout.setTranslationY(-Util.pxFromDp(BUTTON2_OFFSET_Y - BUTTONS_MARGIN_Y));

                        m_button1AnimationX.setFloatValues(Util.pxFromDp(BUTTON1_OFFSET_X - BUTTONS_MARGIN_X));
                        m_button1AnimationX.start();
                        m_button2AnimationX.setFloatValues(Util.pxFromDp(BUTTON2_OFFSET_X - BUTTONS_MARGIN_X));
                        m_button2AnimationX.start();
                    }
                }
                else {
                    // Closing animates from the current positions. The layout test is evaluated
                    // again here, so a size change since opening can select the other axis.
                    if ((getWidth() < getHeight()) || SettingsManager.getInstance().m_isPremiumVersion) {
                        //Vertical layout
                        m_button1AnimationY.setFloatValues(-Util.pxFromDp(BUTTON1_OFFSET_Y + BUTTON_HEIGHT));
                        m_button1AnimationY.start();
                        m_button2AnimationY.setFloatValues(-Util.pxFromDp(BUTTON2_OFFSET_Y + BUTTON_HEIGHT));
                        m_button2AnimationY.start();
                    }
                    else {
                        //Horizontal layout
                        m_button1AnimationX.setFloatValues(-Util.pxFromDp(BUTTONS_MARGIN_X + BUTTON_WIDTH));
                        m_button1AnimationX.start();
                        m_button2AnimationX.setFloatValues(-Util.pxFromDp(BUTTONS_MARGIN_X + BUTTON_WIDTH));
                        m_button2AnimationX.start();
                    }
                }
            }
        }
    }

    public void updateButtons() {
        // Writes the current background and skin counts from MainActivity's options into the two
        // count labels as plain numbers.
        int backgroundsCount = MainActivity.getOptions().getBackgroundsCount();
        ((TextView)findViewById(R.id.background_count_textView)).setText(String.valueOf(backgroundsCount));
        int skinsCount = MainActivity.getOptions().getSkinsCount();
        ((TextView)findViewById(R.id.skin_count_textView)).setText(String.valueOf(skinsCount));
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // A new size can flip the vertical or horizontal choice, so an open menu is snapped shut
        // and re-opened with animation to land on positions for the new bounds. A closed menu is
        // left alone.
        if (m_expanded) {
            setExpanded(false, false);
            setExpanded(true, true);
        }
    }
}
