/*
 * Runs the camera2 pipeline in stages linked by callbacks. openCamera picks a camera and preview
 * size and requests the device. onOpened stores the device and calls startPreview, which wraps the
 * renderer's SurfaceTexture in a Surface and opens a capture session. onConfigured then starts the
 * repeating request and sends the renderer the frame size and rotation. The device and session
 * fields tell later calls what is open; closeCamera and the disconnect and error callbacks clear
 * them.
 */
package com.belrera.magic8ballshared;

import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.view.Surface;

import androidx.annotation.NonNull;

import java.util.Collections;

/**
 * The camera live view: the camera's preview streams into the renderer's SurfaceTexture, which the
 * renderer draws as the ball's background.
 */
public class Camera {

    /**
     * Opens the first camera facing lensFacing, with the preview size nearest width x height.
     */
    public void openCamera(int width, int height, int lensFacing) {
        MainActivity.logMessage("Camera.openCamera(" + width + ", " + height + ", " + lensFacing + ")");
        CameraManager cameraManager = MainActivity.getInstance().getSystemService(CameraManager.class);
        try {
            // Cameras are tried in the order the system lists them; the first with the wanted
            // facing wins.
            for (String cameraId : cameraManager.getCameraIdList()) {
                CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraId);
                Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                // LENS_FACING can be null, so it is checked before unboxing.
                if (facing != null && facing == lensFacing) {
                    Integer sensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
                    m_sensorOrientation = sensorOrientation != null ? sensorOrientation : 0;
                    m_lensFacing = lensFacing;
                    // The size is chosen before opening because startPreview sizes the texture
                    // buffer with it.
                    m_previewSize = choosePreviewSize(
                        characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP), width, height);
                    // Opening is asynchronous: this returns at once, and onOpened or onError
                    // follows on m_handler.
                    cameraManager.openCamera(cameraId, m_stateCallback, m_handler);
                    return;
                }
            }
            // Reached only when no camera matched; nothing is opened and the fields keep their
            // values.
            MainActivity.logError("Camera.openCamera() no camera with lens facing " + lensFacing);
        }
        catch (CameraAccessException | SecurityException exception) {
            MainActivity.logException(exception);
        }
    }

    /**
     * stopRendering false keeps the renderer on the camera texture, as when another camera opens
     * right after.
     */
    public void closeCamera(boolean stopRendering) {
        MainActivity.logMessage("Camera.closeCamera(" + stopRendering + ")");
        // The session is closed before the device it runs on.
        if (m_captureSession != null) {
            m_captureSession.close();
            m_captureSession = null;
        }
        if (m_cameraDevice != null) {
            m_cameraDevice.close();
            m_cameraDevice = null;
        }
        if (stopRendering) {
            MyGLRenderer.getInstance().stopCameraTextureRendering();
        }
    }

    /**
     * The texture's rotation from the sensor's orientation and the display's rotation.
     */
    public void setCameraTextureRotation() {
        if (m_cameraDevice == null) {
            return;
        }
        // getRotation gives 0 to 3 quarter turns; for example ROTATION_270 becomes 270 degrees.
        int displayDegrees = 90 * MainActivity.getInstance().getWindowManager().getDefaultDisplay().getRotation();
        int rotation;
        if (m_lensFacing == CameraCharacteristics.LENS_FACING_FRONT) {
            // Front camera, sensor 270 and display 90: (270 + 90) % 360 = 0.
            rotation = (m_sensorOrientation + displayDegrees) % 360;
        }
        else {
            // Back camera, sensor 90: display 0 gives 90, and display 270 gives (90 - 270 + 360) %
            // 360 = 180; adding 360 keeps the value from going negative.
            rotation = (m_sensorOrientation - displayDegrees + 360) % 360;
        }
        MyGLRenderer.getInstance().setCameraTextureSizeAndRotation(
            m_previewSize.getWidth(), m_previewSize.getHeight(), rotation);
    }

    /**
     * Picks the output size whose pixel area is closest to the requested one, regardless of aspect
     * ratio; the strict comparison keeps the earlier size on a tie. Example: for 1080 x 1920 the
     * size 1920 x 1080 has the same area, difference 0, and beats 1280 x 720, difference
     * 1,152,000. Without a map, or without sizes, the requested size itself is returned.
     */
    private static Size choosePreviewSize(StreamConfigurationMap map, int width, int height) {
        Size best = new Size(width, height);
        if (map != null) {
            long bestDifference = Long.MAX_VALUE;
            for (Size size : map.getOutputSizes(SurfaceTexture.class)) {
                // Areas are multiplied as long so large sizes cannot overflow int.
                long difference = Math.abs((long)size.getWidth() * size.getHeight() - (long)width * height);
                if (difference < bestDifference) {
                    bestDifference = difference;
                    best = size;
                }
            }
        }
        return best;
    }

    private void startPreview() throws CameraAccessException {
        SurfaceTexture surfaceTexture = MyGLRenderer.getSurfaceTexture();
        // The buffer size is set before the Surface is made so the camera's frames have the chosen
        // preview size.
        surfaceTexture.setDefaultBufferSize(m_previewSize.getWidth(), m_previewSize.getHeight());
        Surface surface = new Surface(surfaceTexture);

        CaptureRequest.Builder requestBuilder = m_cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
        requestBuilder.addTarget(surface);

        // The session's output list must contain the request's target surface.
        m_cameraDevice.createCaptureSession(Collections.singletonList(surface),
            new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(@NonNull CameraCaptureSession session) {
                    m_captureSession = session;
                    try {
                        // The repeating request keeps frames flowing until the session closes; no
                        // capture callback is used.
                        session.setRepeatingRequest(requestBuilder.build(), null, null);
                        // The rotation is sent only once streaming has started, which is the first
                        // time the renderer learns the frame size.
                        setCameraTextureRotation();
                    }
                    catch (CameraAccessException exception) {
                        MainActivity.logException(exception);
                    }
                }

                @Override
                public void onConfigureFailed(@NonNull CameraCaptureSession session) {
                    MainActivity.logError("Camera.onConfigureFailed()");
                }
            }, m_handler);
    }

    private final CameraDevice.StateCallback m_stateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(@NonNull CameraDevice camera) {
            MainActivity.logMessage("Camera.onOpened()");
            m_cameraDevice = camera;
            try {
                startPreview();
            }
            catch (CameraAccessException exception) {
                MainActivity.logException(exception);
            }
        }

        @Override
        public void onDisconnected(@NonNull CameraDevice camera) {
            // Clearing the field makes setCameraTextureRotation and closeCamera skip the lost
            // device.
            camera.close();
            m_cameraDevice = null;
        }

        @Override
        public void onError(@NonNull CameraDevice camera, int error) {
            MainActivity.logError("Camera.onError() error = " + error);
            camera.close();
            m_cameraDevice = null;
        }
    };

    /** The camera's callbacks arrive on the UI thread. */
    private final Handler m_handler = new Handler(Looper.getMainLooper());
    private CameraDevice m_cameraDevice = null;
    private CameraCaptureSession m_captureSession = null;
    /**
     * Set by openCamera before the device opens, so it is ready whenever m_cameraDevice is set.
     */
    private Size m_previewSize = null;
    private int m_sensorOrientation = 0;
    private int m_lensFacing = CameraCharacteristics.LENS_FACING_BACK;
}
