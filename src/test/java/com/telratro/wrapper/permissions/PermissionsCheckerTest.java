/*
 * Tests PermissionsChecker's static calls against a running TelratroUnitySDKActivity under
 * Robolectric. The calls take no activity, so each test first starts one. askForPermission starts
 * the system permission dialog for a result. The tests feed that dialog's answer back through
 * receiveResult. The outcome reaches Unity as a message logged under "Unity", read back with
 * TelratroUnitySDKActivityTest.logs. The word and the permission name are joined with no
 * separator, so a granted camera request logs "Permissions.OnPermission:
 * grantedandroid.permission.CAMERA".
 */
package com.telratro.wrapper.permissions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.telratro.wazzappssdkunity.TelratroUnitySDKActivityTest.logs;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.telratro.wazzappssdkunity.TelratroUnitySDKActivity;

@RunWith(RobolectricTestRunner.class)
public class PermissionsCheckerTest {
    private static final String CAMERA = Manifest.permission.CAMERA;

    /**
     * setup drives the activity through create, start and resume, so it is running before the
     * checker is called.
     */
    private Activity start() {
        return Robolectric.buildActivity(TelratroUnitySDKActivity.class).setup().get();
    }

    /**
     * Builds the data the permission dialog returns: a name array and a result array that match by
     * index, one entry here.
     */
    private static Intent answer(int result) {
        return new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{CAMERA})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result});
    }

    /** The third answer is an interrupted request: no data, so empty permission and result arrays. */
    @Test
    public void answerFromThePermissionDialogReachesUnity() {
        Intent[] answers = {answer(PackageManager.PERMISSION_GRANTED), answer(PackageManager.PERMISSION_DENIED), null};
        String[] expected = {"granted", "denied", "denied"};
        // Each round starts a fresh activity, but the "Unity" log keeps growing within the test,
        // so round i checks the i-th message.
        for (int i = 0; i < answers.length; i++) {
            Activity activity = start();
            PermissionsChecker.askForPermission(CAMERA, "Permissions", "OnPermission");
            // The request is started through the main looper, so it must run before the started
            // activity can be read.
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(32100, request.requestCode);

            shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, answers[i]);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Permissions.OnPermission: " + expected[i] + CAMERA, logs("Unity").get(i));
            // After the answer, the checker must leave no fragment attached to the activity.
            assertEquals(0, activity.getFragmentManager().getFragments().size());
        }
    }

    @Test
    public void pendingRequestOutlivesTheActivityBeingRecreated() {
        ActivityController<TelratroUnitySDKActivity> controller =
                Robolectric.buildActivity(TelratroUnitySDKActivity.class).setup();
        PermissionsChecker.askForPermission(CAMERA, "Permissions", "OnPermission");
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult request = shadowOf(controller.get()).getNextStartedActivityForResult();
        // recreate destroys this activity and builds a new instance, so the answer arrives at a
        // different activity than the one that asked. The test expects exactly one message: the
        // request is neither lost nor repeated.
        controller.recreate();

        shadowOf(controller.get()).receiveResult(request.intent, Activity.RESULT_OK, answer(PackageManager.PERMISSION_GRANTED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("Permissions.OnPermission: granted" + CAMERA), logs("Unity"));
    }

    @Test
    public void checksAnswerFromTheSystemState() {
        Activity activity = start();
        // A fresh Robolectric app holds no camera grant, and the rationale flag starts false.
        assertFalse(PermissionsChecker.checkPermission(CAMERA));
        assertFalse(PermissionsChecker.shouldShowPermissionRationale(CAMERA));
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        assertTrue(PermissionsChecker.checkPermission(CAMERA));
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        assertTrue(PermissionsChecker.shouldShowPermissionRationale(CAMERA));
    }

    @Test
    public void belowMarshmallowEverythingIsGrantedAtOnce() {
        start();
        // Setting SDK_INT to 22, below Marshmallow's 23, turns off runtime permissions. The looper
        // is not idled before the assert, so the "granted" message must be sent during
        // askForPermission itself.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        assertTrue(PermissionsChecker.checkPermission(CAMERA));
        PermissionsChecker.askForPermission(CAMERA, "Permissions", "OnPermission");
        assertEquals(List.of("Permissions.OnPermission: granted" + CAMERA), logs("Unity"));
    }
}
