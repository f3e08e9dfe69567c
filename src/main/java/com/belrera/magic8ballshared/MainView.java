/*
 * Builds the app's overlay interface on top of a carousel: three menus, paired sound and vibration
 * toggles, an unlock button, a rate prompt, a start tip, a loading panel and a premium offer.
 * onFinishInflate wires everything and must run before the other methods, because they use the
 * fields it fills. Settings are read from and saved through the SettingsManager singleton, and
 * actions go to MainActivity and GLESProxy. Each overlay fades with its own ObjectAnimator that
 * reports back to this view. onAnimationEnd sets a faded-out overlay to GONE. updateUnlockButtons
 * is the shared rule, and it runs again after every change to an overlay's visibility.
 */
package com.belrera.magic8ballshared;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

//--------------------------------------------------------------------------------------------------
public class MainView extends ConstraintLayout implements View.OnClickListener, Animator.AnimatorListener
{
//--------------------------------------------------------------------------------------------------
public static final boolean SHOW_INTERFACE = true;
public static final boolean SHOW_FPS_COUNTER = false;
/**
 * Gives the debug checkbox its initial checked state in onFinishInflate.
 */
public static final boolean DEBUG_CONTROLS = false;
public static final boolean SHOW_MENU_EXPANDED = false;
public static final boolean SCREENSHOT_MODE = false;
public static final float BUTTON_ANIMATION_DURATION = 3.0f;

//--------------------------------------------------------------------------------------------------
private boolean m_isProVersion = false;
private DebugView m_debugView = null;
/**
 * The three menus are inflated in onFinishInflate. Each one is inserted at child index 3, so the
 * layout must already hold at least three children, or addView throws IndexOutOfBoundsException.
 */
private SettingsMenuView m_settingsMenuView = null;
private ShareMenuView m_shareMenuView = null;
private VoiceMenuView m_voiceMenuView = null;
private Carousel m_carousel = null;
/**
 * Each overlay is created only on demand. The rate view exists only when the rate counter was 0 at
 * inflation, and the tip only when the start tooltip was still pending. The premium view is
 * created on its first showPremiumVersionView call.
 */
private View m_rateAppView = null;
private View m_loadingPanelView = null;
private View m_premiumVersionView = null;
private View m_tipView = null;

/**
 * One animator serves both fades of its overlay. The hide methods rewrite its values to run from
 * the current alpha down to 0, so onAnimationEnd tells a fade-out from a fade-in only by checking
 * for a final alpha of 0.
 */
private ObjectAnimator m_tipViewAnimator = null;
private ObjectAnimator m_rateAppViewAnimator = null;
private ObjectAnimator m_premiumVersionViewAnimator = null;
private ObjectAnimator m_loadingPanelViewAnimator = null;

//--------------------------------------------------------------------------------------------------
public MainView(Context context)
{
    super(context);
}

//--------------------------------------------------------------------------------------------------
public MainView(Context context, AttributeSet attrs)
{
    // Inflation from XML uses this constructor. All child setup is deferred to onFinishInflate,
    // when the children exist.
    super(context, attrs);
}

//--------------------------------------------------------------------------------------------------
public MainView(Context context, AttributeSet attrs, int defStyleAttr)
{
    super(context, attrs, defStyleAttr);
}

//--------------------------------------------------------------------------------------------------
@Override
protected void onFinishInflate()
{
    super.onFinishInflate();
    // This resource flag decides which pair of sound and vibration buttons is used: the _pro pair
    // or the plain pair.
    m_isProVersion = MainActivity.getInstance().getResources().getBoolean(R.bool.is_pro_version);

    m_carousel = findViewById(R.id.CarouselView);
    // The carousel stays hidden until a carousel start. updateUnlockButtons hides the unlock
    // button whenever the carousel is VISIBLE.
    m_carousel.setVisibility(View.INVISIBLE);

    // The inflater comes from the MainActivity singleton, so that instance must be set before this
    // view inflates.
    LayoutInflater layoutInflater = (LayoutInflater)MainActivity.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    CheckBox debugCheckBox = findViewById(R.id.debugCheckBox);
    debugCheckBox.setChecked(DEBUG_CONTROLS);
    debugCheckBox.setOnClickListener(this);
    debugCheckBox.setVisibility(View.INVISIBLE);

    if (layoutInflater != null)
        m_settingsMenuView = (SettingsMenuView)layoutInflater.inflate(R.layout.settings_menu_view, this, false);
    m_settingsMenuView.setMainView(this);
    // Because every menu goes in at index 3, later insertions push earlier ones up. The final
    // order is voice at 3, share at 4 and settings at 5, so by default settings draws above share,
    // and share above voice.
    this.addView(m_settingsMenuView, 3);

    if (layoutInflater != null)
        m_shareMenuView = (ShareMenuView)layoutInflater.inflate(R.layout.share_menu_view, this, false);
    m_shareMenuView.setMainView(this);
    this.addView(m_shareMenuView, 3);

    if (layoutInflater != null)
    {
        m_voiceMenuView = (VoiceMenuView)layoutInflater.inflate(R.layout.voice_menu_view, this, false);
        m_voiceMenuView.setMainView(this);
        this.addView(m_voiceMenuView, 3);
        // The voice menu stays hidden until onSpeakerInitialized finds more than one voice.
        m_voiceMenuView.setVisibility(View.INVISIBLE);
    }

    this.findViewById(R.id.soundOnButton).setOnClickListener(this);
    this.findViewById(R.id.soundOffButton).setOnClickListener(this);
    this.findViewById(R.id.soundOnButton_pro).setOnClickListener(this);
    this.findViewById(R.id.soundOffButton_pro).setOnClickListener(this);
    // All four sound buttons start hidden. The right one appears only when updateSoundButtons runs
    // after the speaker reports its voice count.
    this.findViewById(R.id.soundOnButton).setVisibility(View.INVISIBLE);
    this.findViewById(R.id.soundOffButton).setVisibility(View.INVISIBLE);
    this.findViewById(R.id.soundOnButton_pro).setVisibility(View.INVISIBLE);
    this.findViewById(R.id.soundOffButton_pro).setVisibility(View.INVISIBLE);

    this.findViewById(R.id.vibroOnButton).setOnClickListener(this);
    this.findViewById(R.id.vibroOffButton).setOnClickListener(this);
    this.findViewById(R.id.vibroOnButton_pro).setOnClickListener(this);
    this.findViewById(R.id.vibroOffButton_pro).setOnClickListener(this);
    // The vibration buttons start hidden too, but updateVibroButtons at the end of this method
    // shows the right one at once, because that choice does not depend on the speaker.
    this.findViewById(R.id.vibroOnButton).setVisibility(View.INVISIBLE);
    this.findViewById(R.id.vibroOffButton).setVisibility(View.INVISIBLE);
    this.findViewById(R.id.vibroOnButton_pro).setVisibility(View.INVISIBLE);
    this.findViewById(R.id.vibroOffButton_pro).setVisibility(View.INVISIBLE);

    this.findViewById(R.id.unlockButton).setOnClickListener(this);

    // A counter of 0 means the rate prompt is due. The rate handlers below set it to -1 for a
    // final choice, or to RATE_COUNTER_START for "later".
    if (SettingsManager.getInstance().m_rateCounter == 0)
    {
        if (layoutInflater != null)
            m_rateAppView = layoutInflater.inflate(R.layout.rate_app_view, this, false);

        this.addView(m_rateAppView);
        m_rateAppView.setVisibility(View.VISIBLE);
        m_rateAppView.setOnClickListener(this);

        m_rateAppView.findViewById(R.id.rate_now_button).setOnClickListener(this);
        m_rateAppView.findViewById(R.id.rate_later_button).setOnClickListener(this);
        m_rateAppView.findViewById(R.id.rate_dont_like_button).setOnClickListener(this);

        // The view is VISIBLE but fully transparent until its fade-in runs: 0 to 1 over 300 ms,
        // after a 1500 ms delay.
        m_rateAppView.setAlpha(0);

        m_rateAppViewAnimator = ObjectAnimator.ofFloat(m_rateAppView, "alpha", 0.0f, 1.0f);
        m_rateAppViewAnimator.addListener(this);
        m_rateAppViewAnimator.setDuration(300);
        m_rateAppViewAnimator.setInterpolator(new LinearInterpolator());
        m_rateAppViewAnimator.setStartDelay(1500);
        m_rateAppViewAnimator.start();

        // The rate dialog replaces the start tooltip
        SettingsManager.getInstance().m_needShowStartTooltip = false;
        SettingsManager.getInstance().saveSettings();

        // updateUnlockButtons at the end of this method would also hide the button, because the
        // rate view is now VISIBLE.
        hideUnlockButtons();
    }

    // The rate branch above has just cleared this flag, so a single inflation never creates both
    // the tip and the rate prompt.
    if (SettingsManager.getInstance().m_needShowStartTooltip && layoutInflater != null)
    {
        m_tipView = layoutInflater.inflate(R.layout.tip_view, this, false);

        this.addView(m_tipView);
        m_tipView.setVisibility(View.VISIBLE);
        m_tipView.setOnClickListener(this);

        m_tipView.setAlpha(0);

        m_tipViewAnimator = ObjectAnimator.ofFloat(m_tipView, "alpha", 0.0f, 1.0f);
        m_tipViewAnimator.setDuration(300);
        m_tipViewAnimator.setInterpolator(new LinearInterpolator());
        m_tipViewAnimator.setStartDelay(1500);
        m_tipViewAnimator.addListener(this);
        m_tipViewAnimator.start();
    }

    // Runs after the overlays are added, so their VISIBLE state keeps the unlock button hidden.
    updateUnlockButtons();

    if (layoutInflater != null)
    {
        m_loadingPanelView = layoutInflater.inflate(R.layout.loading_panel_view, this, false);
        this.addView(m_loadingPanelView);
        // The loading panel starts GONE. Its animator has no start delay and is not started here;
        // the show methods start it.
        m_loadingPanelView.setVisibility(View.GONE);

        m_loadingPanelViewAnimator = ObjectAnimator.ofFloat(m_loadingPanelView, "alpha", 0.0f, 1.0f);
        m_loadingPanelViewAnimator.setDuration(300);
        m_loadingPanelViewAnimator.setInterpolator(new LinearInterpolator());
        m_loadingPanelViewAnimator.addListener(this);
    }

    updateVibroButtons();
}

//--------------------------------------------------------------------------------------------------
public void onClick(View button)
{
    // Every registered control lands here and is told apart by id, except the tip view, which is
    // compared by reference.
    int buttonId = button.getId();
    {
        // The "on" button is shown while sound is enabled, so tapping it turns sound off
        if (buttonId == R.id.soundOnButton ||
            buttonId == R.id.soundOnButton_pro)
        {
            SettingsManager.getInstance().m_soundEnabled = false;
            SettingsManager.getInstance().saveSettings();

            updateSoundButtons();
        }
        else if (buttonId == R.id.soundOffButton ||
                 buttonId == R.id.soundOffButton_pro)
        {
            SettingsManager.getInstance().m_soundEnabled = true;
            SettingsManager.getInstance().saveSettings();

            updateSoundButtons();

            // Only enabling sound touches the speaker; disabling just saves the setting and swaps
            // the buttons.
            MainActivity.getInstance().getSpeaker().speakAgain();
        }
    }

    // A separate if chain begins here. No sound id matches any branch below, so a sound click does
    // nothing more after the block above.
    if (buttonId == R.id.vibroOnButton ||
        buttonId == R.id.vibroOnButton_pro)
    {
        SettingsManager.getInstance().m_vibroEnabled = false;
        SettingsManager.getInstance().saveSettings();

        updateVibroButtons();
    }
    else if (buttonId == R.id.vibroOffButton ||
             buttonId == R.id.vibroOffButton_pro)
    {
        SettingsManager.getInstance().m_vibroEnabled = true;
        SettingsManager.getInstance().saveSettings();

        updateVibroButtons();

        // Only enabling vibration shakes the device; disabling just saves the setting and swaps
        // the buttons.
        Shaker.shakeOnce();
    }
    else if (buttonId == R.id.backgroundCheckBox)
        GLESProxy.setUseBackgroundTexture(((CheckBox)button).isChecked());
    else if (buttonId == R.id.debugCheckBox)
        m_debugView.setVisibility(((CheckBox)button).isChecked() ? View.VISIBLE : View.INVISIBLE);
    else if (buttonId == R.id.rate_now_button)
        onRateNowButton();
    else if (buttonId == R.id.rate_later_button)
        onRateLaterButton(true);
    else if (buttonId == R.id.rate_dont_like_button)
        onRateDontLikeButton();
    else if (buttonId == R.id.unlockButton)
    {
        MainActivity.analyticsReportSkinUnlock("unlock_button_pressed");
        MainActivity.getFirestoreManager().unlockCurrentSkin();
    }
    else if (buttonId == R.id.premium_version_close_button)
    {
        // A close tap does nothing unless the premium view was created. Otherwise it fades the
        // view out and lets the activity react.
        if (m_premiumVersionView != null)
        {
            hidePremiumVersionView();
            MainActivity.getInstance().onPremiumVersionViewClosed();
        }
    }
    else if (buttonId == R.id.premium_version_buy_button)
    {
        MainActivity.analyticsReportBuyButtonPressed();
        MainActivity.getInstance().makePremiumPurchase();
    }
    else if (button == m_tipView)
    {
        hideTipView();
        GLESProxy.startAnswer(-1, true);
    }
}

//--------------------------------------------------------------------------------------------------
public void hideTipView()
{
    if (m_tipViewAnimator != null && m_tipView != null)
    {
        // The fade starts from the current alpha, so a tip that is still fading in fades out from
        // where it is. For example, from alpha 0.4 it reaches 0 over the 300 ms duration. The 1500
        // ms show delay is cleared so the hide starts at once.
        m_tipViewAnimator.setFloatValues(m_tipView.getAlpha(), 0.0f);
        m_tipViewAnimator.setStartDelay(0);
        m_tipViewAnimator.start();
    }
}

//--------------------------------------------------------------------------------------------------
public void hideRateAppView()
{
    // Only the animator is checked. It is created in the same branch as the rate view, so a
    // non-null animator means the view exists.
    if (m_rateAppViewAnimator != null)
    {
        m_rateAppViewAnimator.setFloatValues(m_rateAppView.getAlpha(), 0.0f);
        m_rateAppViewAnimator.setStartDelay(0);
        m_rateAppViewAnimator.start();
    }
}

//--------------------------------------------------------------------------------------------------
public void hideMenus()
{
    // Only menus that are currently expanded are collapsed.
    if (m_settingsMenuView != null && m_settingsMenuView.isExpanded())
        m_settingsMenuView.setExpanded(false, true);
    if (m_shareMenuView != null && m_shareMenuView.isExpanded())
        m_shareMenuView.setExpanded(false, true);
    if (m_voiceMenuView != null && m_voiceMenuView.isExpanded())
        m_voiceMenuView.setExpanded(false, true);
}

//--------------------------------------------------------------------------------------------------
public void startBackgroundsCarousel()
{
    // If the thumbnails are cached, the carousel starts right away. Otherwise the loading panel
    // shows and this view is handed to the loader. onThumbnailsDownloaded is the entry point that
    // hides the panel and starts the carousel.
    if (MainActivity.getOptions().isBackgroundsThumbnailsLoaded())
        onThumbnailsDownloaded(Carousel.Mode.BACKGROUNDS);
    else
    {
        showLoadingPanel();
        MainActivity.getOptions().loadBackgroundsThumbnailsAsync(this);
    }
}

//--------------------------------------------------------------------------------------------------
public void startSkinsCarousel()
{
    // Same flow as for backgrounds, but for skin thumbnails and SKINS mode.
    if (MainActivity.getOptions().isSkinsThumbnailsLoaded())
        onThumbnailsDownloaded(Carousel.Mode.SKINS);
    else
    {
        showLoadingPanel();
        MainActivity.getOptions().loadSkinsThumbnailsAsync(this);
    }
}

//--------------------------------------------------------------------------------------------------
public void onThumbnailsDownloaded(Carousel.Mode mode)
{
    // The panel only begins fading here and is still VISIBLE. updateUnlockButtons below therefore
    // keeps the button hidden, and the fade-end handler checks again.
    hideLoadingPanel();

    m_carousel.requestLayout();
    m_carousel.start(mode, true);

    updateUnlockButtons();
}

//--------------------------------------------------------------------------------------------------
public void showLoadingPanel()
{
    // Turns on progress in GLESProxy and shows the panel with the loading text. The panel being
    // VISIBLE keeps the unlock button hidden.
    GLESProxy.startProgress(true);

    ((TextView)m_loadingPanelView.findViewById(R.id.loadingPanelText)).setText(MainActivity.getInstance().getResources().getString(R.string.loading));

    m_loadingPanelView.setVisibility(View.VISIBLE);
    startLoadingPanelShowAnimation();

    updateUnlockButtons();
}

//--------------------------------------------------------------------------------------------------
public void showDownloadingPanel()
{
    // Identical to showLoadingPanel except for the downloading text.
    GLESProxy.startProgress(true);

    ((TextView)m_loadingPanelView.findViewById(R.id.loadingPanelText)).setText(MainActivity.getInstance().getResources().getString(R.string.downloading));

    m_loadingPanelView.setVisibility(View.VISIBLE);
    startLoadingPanelShowAnimation();

    updateUnlockButtons();
}

//--------------------------------------------------------------------------------------------------
private void startLoadingPanelShowAnimation()
{
    // Both the alpha and the values must be reset, because hideLoadingPanel last left the animator
    // running from some alpha to 0. Without the reset, a start would replay the fade-out.
    m_loadingPanelView.setAlpha(0.0f);
    m_loadingPanelViewAnimator.setFloatValues(0.0f, 1.0f);
    m_loadingPanelViewAnimator.start();
}

//--------------------------------------------------------------------------------------------------
public void hideLoadingPanel()
{
    GLESProxy.startProgress(false);

    // If the panel was never shown, its alpha is still the inflated 1. The animator then runs from
    // 1 to 0 on a GONE view, and the end handler sets it GONE again.
    m_loadingPanelViewAnimator.setFloatValues(m_loadingPanelView.getAlpha(), 0.0f);
    m_loadingPanelViewAnimator.start();
}

//--------------------------------------------------------------------------------------------------
public void updateSoundButtons()
{
    // With several voices the sound toggle lives in the voice menu instead
    if (MainActivity.getInstance().getSpeaker().voicesNumber() == 1)
    {
        // Exactly one of the four buttons ends up visible. It is from the pro or plain pair, and
        // it is "on" while sound is enabled. Tapping it flips the setting.
        if (m_isProVersion)
        {
            findViewById(R.id.soundOnButton).setVisibility(View.INVISIBLE);
            findViewById(R.id.soundOffButton).setVisibility(View.INVISIBLE);
            findViewById(R.id.soundOnButton_pro).setVisibility(SettingsManager.getInstance().m_soundEnabled ? View.VISIBLE : View.INVISIBLE);
            findViewById(R.id.soundOffButton_pro).setVisibility(SettingsManager.getInstance().m_soundEnabled ? View.INVISIBLE : View.VISIBLE);
        }
        else
        {
            findViewById(R.id.soundOnButton_pro).setVisibility(View.INVISIBLE);
            findViewById(R.id.soundOffButton_pro).setVisibility(View.INVISIBLE);
            findViewById(R.id.soundOnButton).setVisibility(SettingsManager.getInstance().m_soundEnabled ? View.VISIBLE : View.INVISIBLE);
            findViewById(R.id.soundOffButton).setVisibility(SettingsManager.getInstance().m_soundEnabled ? View.INVISIBLE : View.VISIBLE);
        }
    }

    // The voice menu refreshes its own buttons whatever the voice count.
    if (m_voiceMenuView != null)
        m_voiceMenuView.updateVoiceButtons();
}

//--------------------------------------------------------------------------------------------------
private void updateVibroButtons()
{
    // Same scheme as the sound toggle, but with no voice-count condition.
    if (m_isProVersion)
    {
        findViewById(R.id.vibroOnButton).setVisibility(View.INVISIBLE);
        findViewById(R.id.vibroOffButton).setVisibility(View.INVISIBLE);
        findViewById(R.id.vibroOnButton_pro).setVisibility(SettingsManager.getInstance().m_vibroEnabled ? View.VISIBLE : View.INVISIBLE);
        findViewById(R.id.vibroOffButton_pro).setVisibility(SettingsManager.getInstance().m_vibroEnabled ? View.INVISIBLE : View.VISIBLE);
    }
    else
    {
        findViewById(R.id.vibroOnButton_pro).setVisibility(View.INVISIBLE);
        findViewById(R.id.vibroOffButton_pro).setVisibility(View.INVISIBLE);
        findViewById(R.id.vibroOnButton).setVisibility(SettingsManager.getInstance().m_vibroEnabled ? View.VISIBLE : View.INVISIBLE);
        findViewById(R.id.vibroOffButton).setVisibility(SettingsManager.getInstance().m_vibroEnabled ? View.INVISIBLE : View.VISIBLE);
    }
}

//--------------------------------------------------------------------------------------------------
public void onAnimationStart(Animator animator)
{
}

//--------------------------------------------------------------------------------------------------
public void onAnimationEnd(Animator animator)
{
    // Fully faded-out views are removed from the layout
    if (animator == m_tipViewAnimator &&
        m_tipView.getAlpha() == 0.0f)
    {
        m_tipView.setVisibility(View.GONE);

        updateUnlockButtons();
    }
    else if (animator == m_rateAppViewAnimator &&
        m_rateAppView.getAlpha() == 0.0f)
    {
        m_rateAppView.setVisibility(View.GONE);

        updateUnlockButtons();
    }
    else if (animator == m_premiumVersionViewAnimator &&
             m_premiumVersionView.getAlpha() == 0.0f)
    {
        m_premiumVersionView.setVisibility(View.GONE);

        updateUnlockButtons();
    }
    else if (animator == m_loadingPanelViewAnimator &&
             m_loadingPanelView.getAlpha() == 0.0f)
    {
        m_loadingPanelView.setVisibility(View.GONE);

        updateUnlockButtons();
    }
}

//--------------------------------------------------------------------------------------------------
public void onAnimationCancel(Animator animator)
{
}

//--------------------------------------------------------------------------------------------------
public void onAnimationRepeat(Animator animator)
{
}

//--------------------------------------------------------------------------------------------------
public void onSpeakerInitialized()
{
    // A null speaker leaves the buttons as they are. With more than one voice, the voice menu
    // appears and takes over the sound toggle.
    Speaker speaker = MainActivity.getInstance().getSpeaker();
    if (speaker != null)
    {
        if (speaker.voicesNumber() > 1)
            m_voiceMenuView.setVisibility(View.VISIBLE);

        updateSoundButtons();
    }
}

//--------------------------------------------------------------------------------------------------
public void setSkin(String skinName)
{
    // A missing text view is tolerated, and the name is then dropped.
    TextView texturesTextView = this.findViewById(R.id.texturesTextView);
    if (texturesTextView != null)
        texturesTextView.setText(skinName);
}

//--------------------------------------------------------------------------------------------------
private void hideUnlockButtons()
{
    Button unlockButton = this.findViewById(R.id.unlockButton);
    if (unlockButton != null)
        unlockButton.setVisibility(View.INVISIBLE);
}

//--------------------------------------------------------------------------------------------------
public void updateUnlockButtons()
{
    // Overlays are checked by visibility, not alpha. A fading or still transparent overlay counts
    // as shown. For example, with a locked skin and a tip fading out, the button stays hidden
    // until the tip's fade ends and sets it GONE; then it shows.
    boolean unlockButtonNeedsToShow = !MainActivity.getOptions().isCurrentSkinUnlocked();

    Button unlockButton = this.findViewById(R.id.unlockButton);

    if (m_tipView != null && m_tipView.getVisibility() == View.VISIBLE)
        unlockButton.setVisibility(View.INVISIBLE);
    else if (m_loadingPanelView != null && m_loadingPanelView.getVisibility() == View.VISIBLE)
        unlockButton.setVisibility(View.INVISIBLE);
    else if (m_carousel != null && m_carousel.getVisibility() == View.VISIBLE)
        unlockButton.setVisibility(View.INVISIBLE);
    else if (m_rateAppView != null && m_rateAppView.getVisibility() == View.VISIBLE)
        unlockButton.setVisibility(View.INVISIBLE);
    else if (m_premiumVersionView != null && m_premiumVersionView.getVisibility() == View.VISIBLE)
        unlockButton.setVisibility(View.INVISIBLE);
    else
        unlockButton.setVisibility(unlockButtonNeedsToShow ? View.VISIBLE : View.INVISIBLE);
}

//--------------------------------------------------------------------------------------------------
public void updateSettingsMenu()
{
    if (m_settingsMenuView != null)
        m_settingsMenuView.updateButtons();
}

//--------------------------------------------------------------------------------------------------
public int getCarouselMaxSkinThumbnailSize()
{
    // Returns 0 when there is no carousel.
    int maxSize = 0;

    if (m_carousel != null)
        maxSize = m_carousel.getMaxSkinThumbnailSize();

    return maxSize;
}

//--------------------------------------------------------------------------------------------------
public void showPremiumVersionView()
{
    // The view is inflated once, on the first call, and reused afterwards. Its close and buy
    // buttons are wired only at that point.
    if (m_premiumVersionView == null)
    {
        LayoutInflater layoutInflater = (LayoutInflater)MainActivity.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (layoutInflater != null)
        {
            m_premiumVersionView = layoutInflater.inflate(R.layout.premium_version_view, this, false);
            this.addView(m_premiumVersionView);

            m_premiumVersionView.findViewById(R.id.premium_version_close_button).setOnClickListener(this);
            m_premiumVersionView.findViewById(R.id.premium_version_buy_button).setOnClickListener(this);
        }
    }

    if (m_premiumVersionView != null)
    {
        ((TextView)m_premiumVersionView.findViewById(R.id.premium_version_price_text_view)).setText(MainActivity.getInstance().getPremiumVersionPriceString());

        m_premiumVersionView.setVisibility(View.VISIBLE);

        m_premiumVersionView.setAlpha(0);

        // A new animator is built on every show and replaces the field. Later hides and fade-end
        // checks therefore use only the latest animator.
        m_premiumVersionViewAnimator = ObjectAnimator.ofFloat(m_premiumVersionView, "alpha", 0.0f, 1.0f);
        m_premiumVersionViewAnimator.setDuration(300);
        m_premiumVersionViewAnimator.setInterpolator(new LinearInterpolator());
        m_premiumVersionViewAnimator.setStartDelay(0);
        m_premiumVersionViewAnimator.addListener(this);
        m_premiumVersionViewAnimator.start();

        updateUnlockButtons();
    }
}

//--------------------------------------------------------------------------------------------------
public void hidePremiumVersionView()
{
    // Does nothing if the premium view was never shown.
    if (m_premiumVersionView != null && m_premiumVersionViewAnimator != null)
    {
        m_premiumVersionViewAnimator.setFloatValues(m_premiumVersionView.getAlpha(), 0.0f);
        m_premiumVersionViewAnimator.setStartDelay(0);
        m_premiumVersionViewAnimator.start();
    }
}

//--------------------------------------------------------------------------------------------------
public void onStartAnswer()
{
    // Every answer start dismisses the tip and collapses any open menu.
    hideTipView();
    hideMenus();

    // Starting an answer while the rate dialog is up counts as "later". The answer is already
    // under way, so no answer is set here. A dialog fading out after a choice (the counter is no
    // longer 0) is left alone.
    if (m_rateAppView != null && m_rateAppView.getVisibility() == View.VISIBLE &&
        SettingsManager.getInstance().m_rateCounter == 0)
        onRateLaterButton(false);
}

//--------------------------------------------------------------------------------------------------
private void onRateNowButton()
{
    // A counter of -1 marks the prompt as finished. onRateLaterButton keeps it, and
    // onStartAnswer's check no longer matches.
    SettingsManager.getInstance().m_rateCounter = -1;
    SettingsManager.getInstance().saveSettings();

    MainActivity.showApplicationPage();
    // Unlike the other two choices, this sets the answer directly instead of starting one, while
    // the application page is opened.
    GLESProxy.setAnswer(MainActivity.getSituationAnswer());
    hideRateAppView();

    updateUnlockButtons();

    // Each rate choice logs two events: one with the app language, and one naming the button
    // pressed.
    MainActivity.analyticsCustomEvent("rate_me_button_now", "language", MainActivity.getInstance().getResources().getString(R.string.language));
    MainActivity.analyticsCustomEvent("rate_me", "button", "rate_now");
}

//--------------------------------------------------------------------------------------------------
private void onRateLaterButton(boolean needToSetAnswer)
{
    // A finished choice (-1) is kept. Otherwise "later" resets the counter to RATE_COUNTER_START
    // and saves it.
    if (SettingsManager.getInstance().m_rateCounter != -1)
    {
        SettingsManager.getInstance().m_rateCounter = SettingsManager.RATE_COUNTER_START;
        SettingsManager.getInstance().saveSettings();
    }

    // The answer is skipped when called from onStartAnswer, because one is already running.
    if (needToSetAnswer)
        GLESProxy.startAnswer(MainActivity.getSituationAnswer(), false);
    hideRateAppView();

    updateUnlockButtons();

    MainActivity.analyticsCustomEvent("rate_me_button_later", "language", MainActivity.getInstance().getResources().getString(R.string.language));
    MainActivity.analyticsCustomEvent("rate_me", "button", "rate_later");
}

//--------------------------------------------------------------------------------------------------
private void onRateDontLikeButton()
{
    // Ends the prompt the same way as "rate now", but starts an answer instead of opening the
    // application page.
    SettingsManager.getInstance().m_rateCounter = -1;
    SettingsManager.getInstance().saveSettings();

    GLESProxy.startAnswer(MainActivity.getSituationAnswer(), false);
    hideRateAppView();

    updateUnlockButtons();

    MainActivity.analyticsCustomEvent("rate_me_button_dont_like", "language", MainActivity.getInstance().getResources().getString(R.string.language));
    MainActivity.analyticsCustomEvent("rate_me", "button", "rate_dont_like");
}
//--------------------------------------------------------------------------------------------------
}
