/*
 * Tests the settings menu and the backgrounds and skins carousels with real touches dispatched
 * through the activity's window. openCarousel opens the menu, presses a section button, waits
 * until the shared Carousel view is visible, and draws one frame into a bitmap so items have
 * positions before tapCarousel hits them. tapCarousel takes fractions of the carousel's size, so
 * the same taps work at any screen size. The tests check stored background and skin names,
 * renderer log lines, scroll offsets, and a picked image copied in as the user's own background.
 */
package com.belrera.magic8ballshared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;

/**
 * The settings menu and the backgrounds and skins carousels, with the user's own background.
 */
public class CarouselTest extends AppHarness {

    private Carousel carousel() {
        // Both sections use this one view id, so the helpers serve backgrounds and skins alike.
        return (Carousel)view(R.id.CarouselView);
    }

    private void openCarousel(int buttonId) throws InterruptedException {
        click(R.id.settingsButton);
        assertTrue(view(buttonId).performClick());
        // waitFor sleeps in real time as well as idling the looper, in case the carousel's loading
        // posts back from another thread.
        waitFor(() -> carousel().getVisibility() == View.VISIBLE);
        idleFor(1000);
        // a frame: the carousel lays its items out when it draws
        carousel().draw(new Canvas(Bitmap.createBitmap(carousel().getWidth(), carousel().getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** A tap at fractions of the carousel's size. */
    private void tapCarousel(float x, float y) {
        // The fractions scale to pixels here; for example, (0.8, 0.5) is four fifths across at mid
        // height.
        float w = carousel().getWidth();
        float h = carousel().getHeight();
        touch(MotionEvent.ACTION_DOWN, w * x, h * y);
        touch(MotionEvent.ACTION_UP, w * x, h * y);
        idleFor(1000);
    }

    @Test
    public void settingsMenuExpandsCollapsesAndShowsTheCounts() {
        launch();
        SettingsMenuView menu = (SettingsMenuView)view(R.id.settingsButton).getParent();
        // Four backgrounds and four skins at start. A copied own image raises the background count
        // to 5, as a later test shows.
        assertEquals("4", ((android.widget.TextView)view(R.id.background_count_textView)).getText().toString());
        assertEquals("4", ((android.widget.TextView)view(R.id.skin_count_textView)).getText().toString());

        click(R.id.settingsButton);
        assertTrue(menu.isExpanded());
        // Expanded, the skin button rests at translation 0; collapsed, it is pulled up to a
        // negative translation.
        assertEquals(0f, view(R.id.skinButtonLayout).getTranslationY(), 0.01f);
        click(R.id.settingsButton);
        assertFalse(menu.isExpanded());
        assertTrue(view(R.id.skinButtonLayout).getTranslationY() < 0);
    }

    @Test
    public void aTapInTheBackgroundsCarouselPicksTheBackground() throws Exception {
        launch();
        click(R.id.settingsButton);
        assertTrue(view(R.id.backgroundButton).performClick());
        // The loading panel shows right after the press and is gone once the carousel has opened.
        assertTrue(visible(R.id.loadingPanelText));
        openCarousel(R.id.backgroundButton);
        assertFalse(visible(R.id.loadingPanelText));
        assertFalse(visible(R.id.unlockButton));

        // With the default night background centred, a tap at 0.8 width picks sunset. The pick is
        // stored, sent to the renderer, and closes the carousel.
        tapCarousel(0.8f, 0.5f);
        assertEquals("sunset", preferences(SettingsManager.PREFERENCES_NAME).getString("backgroundName", ""));
        assertTrue(logged("renderer: background sunset"));
        assertEquals(View.INVISIBLE, carousel().getVisibility());
    }

    @Test
    public void carouselScrollSpringsBackFromPastTheEndAndAPressOutsideClosesIt() throws Exception {
        launch();
        openCarousel(R.id.backgroundButton);
        float w = carousel().getWidth();
        float y = carousel().getHeight() * 0.5f;
        // The offset of the last item is four item steps of 0.35 × width × 1.05 each. For a 1080
        // px wide carousel that is -4 × 396.9 = -1587.6 px.
        float maxOffset = -4 * (0.35f * w * 1.05f);

        // Ten moves of 0.3 width drag three widths left, far past the end. The offset stops 100 dp
        // beyond maxOffset and springs back to it after release.
        touch(MotionEvent.ACTION_DOWN, w * 0.9f, y);
        for (int i = 1; i <= 10; ++i) {
            // The 16 ms between moves spreads them in time, about one per frame, rather than all
            // at one instant.
            idleFor(16);
            touch(MotionEvent.ACTION_MOVE, w * 0.9f - i * w * 0.3f, y);
        }
        assertEquals(maxOffset - Util.pxFromDp(100), carousel().getScrollOffset(), 1f);
        touch(MotionEvent.ACTION_UP, w * 0.9f - 10 * w * 0.3f, y);
        idleFor(1000);
        assertEquals(maxOffset, carousel().getScrollOffset(), 1f);
        assertEquals(View.VISIBLE, carousel().getVisibility());

        // A press near the top edge, off the items, closes the carousel and leaves the background
        // at night.
        tapCarousel(0.5f, 0.02f);
        assertEquals(View.INVISIBLE, carousel().getVisibility());
        assertEquals("night", SettingsManager.getInstance().m_backgroundName);
    }

    private void pickOwnImage(InputStream image) throws Exception {
        // With desert stored, the carousel opens on it. The tap at 0.8 width then hits the
        // trailing item, which requests READ_MEDIA_IMAGES before starting an ACTION_GET_CONTENT
        // picker.
        preferences(SettingsManager.PREFERENCES_NAME).edit().putString("backgroundName", "desert").commit();
        launch();
        openCarousel(R.id.backgroundButton);
        tapCarousel(0.8f, 0.5f);

        ShadowActivity.PermissionsRequest request = shadowOf(m_activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_MEDIA_IMAGES, request.requestedPermissions[0]);
        shadowOf(app()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        m_activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            new int[] {PackageManager.PERMISSION_GRANTED});

        ShadowActivity.IntentForResult picker = shadowOf(m_activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        Uri uri = Uri.parse("content://media/external/images/media/7");
        // The shadow resolver returns this stream when the app opens the URI, and the picker's
        // result then carries that URI.
        shadowOf(m_activity.getContentResolver()).registerInputStream(uri, image);
        shadowOf(m_activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
        assertTrue(visible(R.id.loadingPanelText));
        // The copy runs behind the loading panel, and waitFor polls until the panel hides.
        waitFor(() -> !visible(R.id.loadingPanelText));
    }

    @Test
    public void theTrailingItemCopiesAPickedImageAsTheBackground() throws Exception {
        // A real PNG from the app's assets serves as the picked image.
        pickOwnImage(app().getAssets().open("skins/ruby.png"));

        assertEquals(Options.USER_BACKGROUND_NAME, SettingsManager.getInstance().m_backgroundName);
        File copy = Options.getUserBackgroundFile();
        assertTrue(copy.length() > 0);
        // The copy is stored as user_background, the renderer loads it from the file's path, and
        // the background count becomes 5.
        assertTrue(logged("renderer: background user_background from " + copy.getPath()));
        assertEquals(5, MainActivity.getOptions().getBackgroundsCount());
        assertEquals("5", ((android.widget.TextView)view(R.id.background_count_textView)).getText().toString());
    }

    @Test
    public void anUnreadableImageShowsTheErrorAndKeepsTheBackground() throws Exception {
        // a real device's decoder finds no image in these bytes; the host's is told to do the same
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        pickOwnImage(new ByteArrayInputStream("not an image".getBytes()));

        // With invalid data refused, decoding fails: a toast shows the error, desert stays
        // selected, and no copy file is left behind.
        assertEquals(m_activity.getString(R.string.error_loading_image_file), ShadowToast.getTextOfLatestToast());
        assertEquals("desert", SettingsManager.getInstance().m_backgroundName);
        assertFalse(Options.getUserBackgroundFile().exists());
    }

    @Test
    public void aLockedSkinPickedInTheSkinsCarouselShowsTheUnlockButton() throws Exception {
        // needShowStartTooltip false keeps the start tooltip from showing on this launch.
        preferences(SettingsManager.PREFERENCES_NAME).edit().putBoolean("needShowStartTooltip", false).commit();
        launch();
        // A saved scroll position of -0.35 width shifts the skins carousel, so the tap at (0.8,
        // 0.65) lands on ruby.
        SettingsManager.getInstance().m_skinsCarouselScrollPos = -0.35f * view(R.id.CarouselView).getWidth();
        openCarousel(R.id.skinButton);

        tapCarousel(0.8f, 0.65f);
        assertEquals("ruby", preferences(SettingsManager.PREFERENCES_NAME).getString("skinName", ""));
        assertTrue(logged("renderer: skin ruby"));
        // Ruby is a locked skin: picking it sets situation 22 on the ball and shows the unlock
        // button.
        assertTrue(logged("renderer: answer set to 22"));
        assertTrue(visible(R.id.unlockButton));
    }
}
