/*
 * Checks the camera live view with two fake cameras registered on the shadow CameraManager: a back
 * lens with sensor orientation 90 and a front lens with 270. The single test walks through the
 * permission request, opening, switching lens, a display rotation, and a stop and restart of the
 * activity. It reads results from the stored lens preference and from log lines.
 */
package com.belrera.magic8ballshared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.view.Surface;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLog;

/**
 * The camera live view behind the ball.
 */
public class CameraTest extends AppHarness {

    /**
     * Only lens facing and sensor orientation are set, the two keys this test varies between
     * cameras.
     */
    private static void addCamera(String id, int lensFacing, int sensorOrientation) {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, lensFacing);
        shadowOf(characteristics).set(CameraCharacteristics.SENSOR_ORIENTATION, sensorOrientation);
        shadowOf((CameraManager)app().getSystemService(Context.CAMERA_SERVICE)).addCamera(id, characteristics);
    }

    @Test
    public void theLiveViewAsksPermissionOpensSwitchesFollowsRotationAndLetsGoOutOfSight() {
        addCamera("0", CameraCharacteristics.LENS_FACING_BACK, 90);
        addCamera("1", CameraCharacteristics.LENS_FACING_FRONT, 270);
        launch();

        m_activity.startCamera();
        ShadowActivity.PermissionsRequest request = shadowOf(m_activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        // The grant is recorded on the app before the result is delivered, so the app finds CAMERA
        // granted however it checks.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        m_activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            new int[] {PackageManager.PERMISSION_GRANTED});
        idleFor(100);
        // The open log begins with the content view's width. The back lens with sensor 90 logs
        // rotation 90 while the display is unrotated.
        assertTrue(logged("Camera.openCamera(" + view(android.R.id.content).getWidth()));
        assertTrue(logged(" rotation 90"));

        m_activity.switchCamera();
        idleFor(100);
        // Switching stores the front lens under cameraLensFacing and reopens the camera with its
        // 270.
        assertEquals(CameraCharacteristics.LENS_FACING_FRONT,
            preferences(SettingsManager.PREFERENCES_NAME).getInt("cameraLensFacing", -1));
        assertTrue(logged(" rotation 270"));

        // Turning the display to ROTATION_90 and reporting a landscape configuration changes the
        // front lens's logged rotation to 0.
        shadowOf(m_activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        RuntimeEnvironment.setQualifiers("+land");
        m_controller.configurationChange();
        assertTrue(logged(" rotation 0"));

        // out of sight the camera is let go, and back in sight it opens again
        ShadowLog.clear();
        // The log is cleared first so only these events count: stop closes the camera, and start
        // plus resume opens it again.
        m_controller.pause().stop();
        assertTrue(logged("Camera.closeCamera("));
        m_controller.start().resume();
        idleFor(100);
        assertTrue(logged("Camera.onOpened()"));
    }
}
