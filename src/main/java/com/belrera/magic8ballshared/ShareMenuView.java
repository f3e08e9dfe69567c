/*
 * Runs a share menu in which the share button slides two buttons, image share and link share, in
 * and out by animating their translation. onFinishInflate wires the clicks, builds X and Y
 * animators for each button, reads the pro flag from resources and snaps the menu shut.
 * setExpanded picks a vertical slide when the view is taller than wide or the premium flag is set,
 * and a horizontal slide otherwise. In the vertical case, the pro flag decides whether hidden
 * buttons sit below or above their resting spots. Touches on the view, button choices and layout
 * changes all route through setExpanded.
 */
package com.belrera.magic8ballshared;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;

import androidx.constraintlayout.widget.ConstraintLayout;

public class ShareMenuView extends ConstraintLayout
        implements View.OnClickListener, View.OnLayoutChangeListener {

    /**
     * Offsets, margins and sizes go through Util.pxFromDp before use. BUTTON1_OFFSET and
     * BUTTON2_OFFSET serve both axes.
     */
    private static float BUTTON1_OFFSET = 90;
    private static float BUTTON2_OFFSET = 164;
    private static float BUTTONS_MARGIN_X = 16;
    private static float BUTTONS_MARGIN_Y = 16;
    private static float BUTTON_WIDTH = 50;
    private static float BUTTON_HEIGHT = 50;
    /**
     * Three milliseconds per unit of travel, shared by the X and Y animators: (90 + 50) * 3 = 420
     * ms for button 1 and (164 + 50) * 3 = 642 ms for button 2.
     */
    private static long BUTTON1_ANIMATION_DURATION = (long)((BUTTON1_OFFSET + BUTTON_WIDTH) * 3);
    private static long BUTTON2_ANIMATION_DURATION = (long)((BUTTON2_OFFSET + BUTTON_WIDTH) * 3);

    /**
     * Starts true so the initial setExpanded(false, false) is not skipped by the equal-state
     * check.
     */
    private boolean m_expanded = true;
    /**
     * Read once in onFinishInflate. It sets the sign of the vertical hide offset.
     */
    private boolean m_isProVersion = false;
    MainView m_mainView = null;
    View m_shareImageButton = null;
    View m_shareLinkButton = null;
    ObjectAnimator m_button1AnimationX = null;
    ObjectAnimator m_button2AnimationX = null;
    ObjectAnimator m_button1AnimationY = null;
    ObjectAnimator m_button2AnimationY = null;

    public ShareMenuView(Context context) {
        super(context);
    }

    public ShareMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShareMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMainView(MainView mainView)
    {
        m_mainView = mainView;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        findViewById(R.id.shareButton).setOnClickListener(this);

        m_shareImageButton = findViewById(R.id.shareImageButton);
        m_shareImageButton.setOnClickListener(this);
        // The target of 0 is replaced by setFloatValues before every start.
        m_button1AnimationX = ObjectAnimator.ofFloat(m_shareImageButton, "translationX", 0);
        m_button1AnimationX.setDuration(BUTTON1_ANIMATION_DURATION);
        m_button1AnimationX.setInterpolator(new AnticipateOvershootInterpolator());
        m_button1AnimationY = ObjectAnimator.ofFloat(m_shareImageButton, "translationY", 0);
        m_button1AnimationY.setDuration(BUTTON1_ANIMATION_DURATION);
        m_button1AnimationY.setInterpolator(new AnticipateOvershootInterpolator());

        m_shareLinkButton = findViewById(R.id.shareLinkButton);
        m_shareLinkButton.setOnClickListener(this);
        m_button2AnimationX = ObjectAnimator.ofFloat(m_shareLinkButton, "translationX", 0);
        m_button2AnimationX.setDuration(BUTTON2_ANIMATION_DURATION);
        m_button2AnimationX.setInterpolator(new AnticipateOvershootInterpolator());
        m_button2AnimationY = ObjectAnimator.ofFloat(m_shareLinkButton, "translationY", 0);
        m_button2AnimationY.setDuration(BUTTON2_ANIMATION_DURATION);
        m_button2AnimationY.setInterpolator(new AnticipateOvershootInterpolator());

        // Must be read before the initial collapse, because the hidden Y positions use the sign
        // derived from it.
        m_isProVersion = MainActivity.getInstance().getResources().getBoolean(R.bool.is_pro_version);
        setExpanded(false, false);

        addOnLayoutChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.shareButton) {
            setExpanded(!isExpanded(), true);
        } else if (id == R.id.shareImageButton) {
            // Both action buttons close the menu before starting their share action.
            setExpanded(false, true);
            MainActivity.getInstance().shareScreenshot();
        } else if (id == R.id.shareLinkButton) {
            setExpanded(false, true);
            MainActivity.shareGooglePlayStoreLink(null);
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
        // A call with the current state returns at once, so hideMenus and the animations run only
        // on a real change.
        if (m_expanded == newExpanded) {
            // Do nothing
        } else {
            if (newExpanded) {
                if (m_mainView != null) {
                    m_mainView.hideMenus();
                }
            }
            m_expanded = newExpanded;

            // Example: pro gives +1, so before conversion a hidden image button sits at Y = +(90 +
            // 50) = +140 and the link button at +214. Otherwise they sit at -140 and -214.
            float slideDirection = (m_isProVersion) ? +1.0f : -1.0f;

            if (!animate) {
                if (newExpanded) {
                    // Open positions set directly. Vertical rests at 0. Horizontal, before
                    // conversion, puts the image button at X = Y = 90 - 16 = 74 and the link
                    // button at X = Y = 148.
                    if ((getWidth() < getHeight()) || SettingsManager.getInstance().m_isPremiumVersion) {
                        //Vertical layout
                        m_shareImageButton.setTranslationX(0);
                        m_shareLinkButton.setTranslationX(0);
                        m_shareImageButton.setTranslationY(0);
                        m_shareLinkButton.setTranslationY(0);
                    }
                    else {
                        //Horizontal layout
                        m_shareImageButton.setTranslationX(Util.pxFromDp(BUTTON1_OFFSET - BUTTONS_MARGIN_X));
                        m_shareLinkButton.setTranslationX(Util.pxFromDp(BUTTON2_OFFSET - BUTTONS_MARGIN_X));
                        m_shareImageButton.setTranslationY(Util.pxFromDp(BUTTON1_OFFSET - BUTTONS_MARGIN_Y));
                        m_shareLinkButton.setTranslationY(Util.pxFromDp(BUTTON2_OFFSET - BUTTONS_MARGIN_Y));
                    }
                }
                else {
                    //Simple
                    m_shareImageButton.setTranslationX(0);
                    // Closed: X goes back to 0 and Y is pushed by slideDirection times offset plus
                    // height.
                    m_shareLinkButton.setTranslationX(0);
                    m_shareImageButton.setTranslationY(slideDirection * Util.pxFromDp(BUTTON1_OFFSET + BUTTON_HEIGHT));
                    m_shareLinkButton.setTranslationY(slideDirection * Util.pxFromDp(BUTTON2_OFFSET + BUTTON_HEIGHT));
                }
            }
            else {
                if (newExpanded) {
                    // The animated vertical open starts from the hidden Y and slides both buttons
                    // to 0.
                    if ((getWidth() < getHeight()) || SettingsManager.getInstance().m_isPremiumVersion) {
                        //Vertical layout
                        m_shareImageButton.setTranslationX(0);
                        m_shareLinkButton.setTranslationX(0);
                        m_shareImageButton.setTranslationY(slideDirection * Util.pxFromDp(BUTTON1_OFFSET + BUTTON_HEIGHT));
                        m_shareLinkButton.setTranslationY(slideDirection * Util.pxFromDp(BUTTON2_OFFSET + BUTTON_HEIGHT));
                        m_button1AnimationY.setFloatValues(0);
                        m_button2AnimationY.setFloatValues(0);
                        m_button1AnimationY.start();
                        m_button2AnimationY.start();
                    }
                    else {
                        //Horizontal layout
                        m_shareImageButton.setTranslationX(-Util.pxFromDp(BUTTONS_MARGIN_X + BUTTON_WIDTH));
                        // The animated horizontal open fixes Y on the open row and starts X at
                        // -(16 + 50) = -66, then slides it to 74 or 148.
                        m_shareLinkButton.setTranslationX(-Util.pxFromDp(BUTTONS_MARGIN_X + BUTTON_WIDTH));
                        m_shareImageButton.setTranslationY(Util.pxFromDp(BUTTON1_OFFSET - BUTTONS_MARGIN_Y));
                        m_shareLinkButton.setTranslationY(Util.pxFromDp(BUTTON2_OFFSET - BUTTONS_MARGIN_Y));

                        m_button1AnimationX.setFloatValues(Util.pxFromDp(BUTTON1_OFFSET - BUTTONS_MARGIN_X));
                        m_button2AnimationX.setFloatValues(Util.pxFromDp(BUTTON2_OFFSET - BUTTONS_MARGIN_X));
                        m_button1AnimationX.start();
                        m_button2AnimationX.start();
                    }
                }
                else {
                    // Closing re-tests the axis and animates from the current positions:
                    // vertically along the slideDirection sign, horizontally back to X = -66.
                    if ((getWidth() < getHeight()) || SettingsManager.getInstance().m_isPremiumVersion) {
                        //Vertical layout
                        m_button1AnimationY.setFloatValues(slideDirection * Util.pxFromDp(BUTTON1_OFFSET + BUTTON_HEIGHT));
                        m_button2AnimationY.setFloatValues(slideDirection * Util.pxFromDp(BUTTON2_OFFSET + BUTTON_HEIGHT));
                        m_button1AnimationY.start();
                        m_button2AnimationY.start();
                    }
                    else {
                        //Horizontal layout
                        m_button1AnimationX.setFloatValues(-Util.pxFromDp(BUTTONS_MARGIN_X + BUTTON_WIDTH));
                        m_button2AnimationX.setFloatValues(-Util.pxFromDp(BUTTONS_MARGIN_X + BUTTON_WIDTH));
                        m_button1AnimationX.start();
                        m_button2AnimationX.start();
                    }
                }
            }
        }
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // A new size can change the vertical or horizontal choice, so an open menu is snapped shut
        // and re-opened with animation for the new bounds. A closed menu is left as it is.
        if (m_expanded) {
            setExpanded(false, false);
            setExpanded(true, true);
        }
    }
}
