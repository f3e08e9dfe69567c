package com.belrera.magic8ballshared;

/**
 * JNI bridge to the native renderer, libmagic8ball. MainActivity.onCreate loads the library before
 * any of these is called. The renderer calls back the static methods of MainActivity.
 */
public class GLESProxy {
    public static native void onSurfaceCreated(int cameraTextureId, boolean isTablet);
    public static native void onSurfaceChanged(int width, int height);
    public static native double onDrawFrame(boolean renderCamera);

    public static native void beginDrag(float x, float y);
    public static native void drag(float x, float y);
    public static native void endDrag(float x, float y);

    public static native void setCameraTextureSizeAndRotation(int width, int height, int rotation);
    public static native void setDisplayOrientation(int rotation);

    /**
     * answer -1 lets the renderer pick one of the twenty answers; any other value is that kind.
     */
    public static native void startAnswer(int answer, boolean doShake);
    public static native void setAnswer(int answer);
    public static native void startProgress(boolean start);
    public static native void setUseBackgroundTexture(boolean use);

    /**
     * The image path is an asset path for a shipped skin or background, or an absolute file path
     * for the user's own background.
     */
    public static native void setSkin(String name, String imagePath);
    public static native void setBackground(String name, String imagePath);
}
