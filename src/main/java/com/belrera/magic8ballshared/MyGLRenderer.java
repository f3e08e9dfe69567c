/*
 * Draws the scene on the GL thread. It feeds an external texture through a SurfaceTexture and
 * hands drawing, input, orientation and answer updates to GLESProxy. onSurfaceCreated must run
 * first: it creates the texture, applies skin, background, orientation and answer, then tells the
 * activity that setup is done. Other threads only raise flags under this object's monitor (new
 * frame, camera on or off, screenshot wanted), and onDrawFrame acts on them at the next frame. A
 * screenshot reads the framebuffer back, converts it to a Bitmap and passes it to the activity.
 */
package com.belrera.magic8ballshared;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.view.View;

import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MyGLRenderer implements GLSurfaceView.Renderer, SurfaceTexture.OnFrameAvailableListener {
    /**
     * Set by the constructor, so the static accessors reach the most recently built renderer;
     * getSurfaceTexture returns null until onSurfaceCreated has run.
     */
    private static MyGLRenderer m_instance;
    /**
     * Counts drawn frames so that the FPS is pushed to the activity only every tenth frame.
     */
    static int m_frameCounter;

    private SurfaceTexture m_surfaceTexture = null;
    /**
     * Raised by onFrameAvailable and cleared by onDrawFrame after updateTexImage, always under
     * this object's lock.
     */
    private boolean m_needUpdateSurfaceTexture = false;

    /**
     * Passed to GLESProxy.onDrawFrame each frame; turned on once a camera texture size arrives and
     * off by stopCameraTextureRendering.
     */
    private boolean m_needRenderCamera = false;
    private boolean m_needMakeScreenshot = false;

    private View m_parentView = null;
    private int[] m_textures;

    // constructor
    MyGLRenderer(View parentView) {
        MainActivity.logMessage("MyGLRenderer.MyGLRenderer()");

        m_instance = this;
        m_parentView = parentView;
    }

    static MyGLRenderer getInstance() {
        return m_instance;
    }

    static SurfaceTexture getSurfaceTexture() {
        return getInstance().m_surfaceTexture;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        MainActivity.logMessage("MyGLRenderer.onSurfaceCreated()");

        m_textures = new int[1];
        GLES20.glGenTextures(1, m_textures, 0);

        // The texture is bound as GL_TEXTURE_EXTERNAL_OES before the SurfaceTexture is attached,
        // because a SurfaceTexture can only stream into an external texture.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, m_textures[0]);
        m_surfaceTexture = new SurfaceTexture(m_textures[0]);
        m_surfaceTexture.setOnFrameAvailableListener(this);

        GLESProxy.onSurfaceCreated(m_textures[0], MainActivity.isTablet());
        GLESProxy.setUseBackgroundTexture(true);

        Options options = MainActivity.getOptions();

        Options.SkinDescription skinDescription = options.getCurrentSkinDescription();
        // A missing skin or background is logged and skipped, so setup goes on with whatever
        // GLESProxy already holds.
        if (skinDescription == null)
            MainActivity.logError("MyGLRenderer::onSurfaceCreated() skinDescription = null");
        if (skinDescription != null)
            FirebaseStorageManager.getInstance().setSkin(skinDescription);

        Options.BackgroundDescription backgroundDescription = options.getCurrentBackgroundDescription();
        if (backgroundDescription == null)
            MainActivity.logError("MyGLRenderer::onSurfaceCreated() backgroundDescription = null");
        if (backgroundDescription != null)
            FirebaseStorageManager.getInstance().setBackground(backgroundDescription);

        setDisplayOrientation();
        setAnswer(MainActivity.getSituationAnswer());

        // Runs last, so the activity is told only after texture, skin, background, orientation and
        // answer are all in place.
        MainActivity.getInstance().onGameLogicsInitialized();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        MainActivity.logMessage("MyGLRenderer.onSurfaceChanged() width = " + width + " height = " + height);
        GLESProxy.onSurfaceChanged(width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // updateTexImage needs the GL context, so it runs here rather than in onFrameAvailable;
        // checking and clearing under the lock means a frame that arrives later raises the flag
        // again and is picked up next time.
        synchronized (this) {
            if (m_needUpdateSurfaceTexture) {
                m_surfaceTexture.updateTexImage();
                m_needUpdateSurfaceTexture = false;
            }
        }

        synchronized (this) {
            // The screenshot is taken before GLESProxy draws this frame, on the GL thread where
            // glReadPixels has a current context.
            if (m_needMakeScreenshot) {
                makeScreenshot();
                m_needMakeScreenshot = false;
            }
        }

        double fps = GLESProxy.onDrawFrame(m_needRenderCamera);
        ++m_frameCounter;
        // Frames 10, 20, 30 and so on push the rate; a rate of 59.8 is cast down to 59.
        if ((m_frameCounter % 10) == 0)
            MainActivity.setFPS((int)fps);
    }

    @Override
    public synchronized void onFrameAvailable(SurfaceTexture surfaceTexture) {
        m_needUpdateSurfaceTexture = true;
    }

    public void beginDrag(float x, float y) {
        GLESProxy.beginDrag(x, y);
    }

    public void drag(float x, float y) {
        GLESProxy.drag(x, y);
    }

    public void endDrag(float x, float y) {
        GLESProxy.endDrag(x, y);
    }

    public void setCameraTextureSizeAndRotation(int width, int height, int rotation) {
        GLESProxy.setCameraTextureSizeAndRotation(width, height, rotation);

        synchronized (this) {
            m_needRenderCamera = true;
        }
    }

    public void stopCameraTextureRendering() {
        synchronized (this) {
            m_needRenderCamera = false;
        }
    }

    public void setDisplayOrientation() {
        int deviceOrientation = MainActivity.getInstance().getWindowManager().getDefaultDisplay().getRotation();
        GLESProxy.setDisplayOrientation(deviceOrientation);
    }

    public void setAnswer(int answer) {
        GLESProxy.setAnswer(answer);
    }

    /**
     * Only records the request; the capture happens in the next onDrawFrame.
     */
    public void setNeedMakeScreenshot() {
        synchronized (this) {
            m_needMakeScreenshot = true;
        }
    }

    private void makeScreenshot() {
        // Without a view there is no size to read, so the activity still gets a call, with a null
        // bitmap.
        if ( m_parentView == null ) {
            MainActivity.shareScreenshot(null);
            return;
        }

        int surfaceWidth = m_parentView.getWidth();
        int surfaceHeight = m_parentView.getHeight();
        // Two arrays of width times height ints: a 1080 by 1920 view needs 2,073,600 ints, about 8
        // MB each.
        int[] intBuffer = new int[surfaceWidth * surfaceHeight];
        int[] bitmapBuffer = new int[surfaceWidth * surfaceHeight];

        IntBuffer intSequentialBuffer = IntBuffer.wrap(intBuffer);
        intSequentialBuffer.position(0);

        GLES20.glReadPixels(0, 0, surfaceWidth, surfaceHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, intSequentialBuffer);

        // flip rows vertically and swap red/blue channels (GL RGBA -> Bitmap ARGB)
        int offset1, offset2;
        for (int i = 0; i < surfaceHeight; i++) {
            offset1 = i * surfaceWidth;
            // GL rows start at the bottom, so row i moves to row height minus 1 minus i; with
            // height 1920, row 0 becomes row 1919.
            offset2 = (surfaceHeight - i - 1) * surfaceWidth;
            for (int j = 0; j < surfaceWidth; j++) {
                int texturePixel = intBuffer[offset1 + j];
                // Read as an int, a pixel 0xFF332211 has blue 0x33 and red 0x11; swapping them
                // gives 0xFF112233, which is ARGB with red 0x11, green 0x22 and blue 0x33.
                int blue = (texturePixel >> 16) & 0xff;
                int red = (texturePixel << 16) & 0x00ff0000;
                int pixel = (texturePixel & 0xff00ff00) | red | blue;
                bitmapBuffer[offset2 + j] = pixel;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(bitmapBuffer, surfaceWidth, surfaceHeight, Bitmap.Config.ARGB_8888);

        MainActivity.shareScreenshot(bitmap);
    }
}
