/*
 * Drives the share flow end to end in a launched activity: the share button opens a choice of
 * image or link, and each choice starts a system chooser whose inner send intent the tests read
 * back. `pickTarget` then plays the user's pick by firing the app's own pending broadcast with a
 * chosen component, and the tests check the logged target. The screenshot test swaps in
 * `ShadowFramePixels` for GL pixel reads, so the saved JPEG can be checked for orientation and
 * colour. `assertNear` allows for JPEG loss.
 */
package com.belrera.magic8ballshared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.opengl.GLES20;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.IntBuffer;

import javax.imageio.ImageIO;

/**
 * Sharing a screenshot of the ball or the link, through the chooser.
 */
public class ShareTest extends AppHarness {

    /** The chooser's user picks a target; the chooser reports it through the app's sender. */
    private void pickTarget(Intent chooser, Class<?> receiverClass, int requestCode) throws Exception {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertNotNull(chooser.getParcelableExtra(Intent.EXTRA_CHOOSER_RESULT_INTENT_SENDER, IntentSender.class));
        // `FLAG_NO_CREATE` returns only a pending intent the app already made with this request
        // code and receiver, and null otherwise, so a wrong code fails here rather than faking a
        // sender.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(app(), requestCode,
            new Intent(app(), receiverClass), PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        deliverBroadcast(pendingIntent, new Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT,
            new ComponentName("com.example.chat", "com.example.chat.Share")));
    }

    @Test
    public void theImageShareSendsAScreenshotOfTheBall() throws Exception {
        launch();
        click(R.id.shareButton);
        click(R.id.shareImageButton);
        // The frame is drawn before the chooser is looked for, since the capture runs in the draw
        // call.
        MyGLRenderer.getInstance().onDrawFrame(null);

        Intent chooser = shadowOf(m_activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.belrera.magic8ball.fileprovider/images/Magic8Ball.jpg", image.toString());
        try (InputStream stream = m_activity.getContentResolver().openInputStream(image)) {
            // `read()` gives -1 on an empty stream, so this proves the shared file has at least
            // one byte.
            assertTrue(stream.read() >= 0);
        }
        pickTarget(chooser, ShareImageBroadcastReceiver.class, 79);
        assertTrue(logged("share_image target=com.example.chat"));
        // After a share, coming back to the app must not show the app-open ad.
        m_controller.pause().resume();
        assertTrue(logged("AdManager.showAppOpenAd() Will skip ad."));
    }

    @Test
    public void theLinkShareSendsTheLinkAlone() throws Exception {
        launch();
        click(R.id.shareButton);
        click(R.id.shareLinkButton);

        Intent chooser = shadowOf(m_activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertEquals("www.fortune-sphere.example", send.getStringExtra(Intent.EXTRA_TEXT));
        pickTarget(chooser, ShareLinkBroadcastReceiver.class, 78);
        assertTrue(logged("share_link target=com.example.chat"));
    }

    /** GL's rows run bottom-up with RGBA bytes: the lower half of the frame red, the upper green. */
    @Implements(GLES20.class)
    public static class ShadowFramePixels {
        @Implementation
        protected static void glReadPixels(int x, int y, int width, int height, int format, int type, Buffer pixels) {
            IntBuffer buffer = (IntBuffer)pixels;
            for (int i = 0; i < width * height; ++i) {
                // The first `width * (height / 2)` entries are the lowest rows; for width 4 and
                // height 5 that is 8 of 20 pixels, and the odd middle row falls to green.
                buffer.put(i, i < width * (height / 2) ? 0xFF0000FF : 0xFF00FF00);
            }
        }
    }

    @Test
    @Config(shadows = ShadowFramePixels.class)
    public void theScreenshotKeepsTheFramesColoursAndWayUp() throws Exception {
        launch();
        m_activity.shareScreenshot();
        MyGLRenderer.getInstance().onDrawFrame(null);

        BufferedImage image = ImageIO.read(new File(m_activity.getCacheDir(), "images/Magic8Ball.jpg"));
        // At an eighth from the top, the pixel reads green only if the capture turned GL's
        // bottom-up rows top-down.
        int top = image.getRGB(image.getWidth() / 2, image.getHeight() / 8);
        int bottom = image.getRGB(image.getWidth() / 2, image.getHeight() * 7 / 8);
        assertNear(0x00FF00, top);
        assertNear(0xFF0000, bottom);
    }

    /** JPEG keeps colours only nearly. */
    private static void assertNear(int expectedRgb, int actualRgb) {
        // Shifts 0, 8 and 16 pick the three 8-bit channels; each must differ by under 40, so an
        // expected 0xFF channel read as 0xE0 (a difference of 31) still passes.
        for (int shift = 0; shift < 24; shift += 8) {
            assertTrue(Math.abs(((expectedRgb >> shift) & 0xFF) - ((actualRgb >> shift) & 0xFF)) < 40);
        }
    }
}
