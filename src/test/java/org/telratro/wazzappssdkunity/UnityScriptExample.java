/*
 * Runs the plugin's public calls in the order a Unity script would: an event, an ad, the see-also
 * button, then a camera permission request. It ends by answering the permission dialog as granted.
 */
package org.telratro.wazzappssdkunity;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.telratro.wrapper.permissions.PermissionsChecker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/**
 * Does Unity's part: Android starts the activity, then the calls a Unity script makes; what Unity
 * receives shows as "I/Unity" lines. Run it with: mvn -B -q test -Dtest=UnityScriptExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityScriptExample {
    @Test
    public void run() {
        // Sends every Robolectric log line to standard output, so the "I/Unity" lines appear in
        // the run.
        ShadowLog.stream = System.out;
        TelratroUnitySDKActivity activity = Robolectric.buildActivity(TelratroUnitySDKActivity.class).setup().get();
        activity.SendEvent("level_done", "3", "hard");
        activity.LoadAd(true);
        System.out.println("isAdReady: " + activity.isAdReady());
        // LoadAd just before makes the ad ready, so this show logs an "ad_closed" message to
        // Unity.
        activity.ShowAd();
        activity.LoadButton();
        activity.RunButtonAction();
        // One idle runs the work posted by ShowAd and RunButtonAction.
        shadowOf(Looper.getMainLooper()).idle();

        String camera = Manifest.permission.CAMERA;
        System.out.println("checkPermission: " + PermissionsChecker.checkPermission(camera));
        System.out.println("shouldShowPermissionRationale: " + PermissionsChecker.shouldShowPermissionRationale(camera));
        // The reply goes to this object and method, so it prints as
        // "UnityTelratroSDKPlugin.PermissionHandler: grantedandroid.permission.CAMERA".
        PermissionsChecker.askForPermission(camera, "UnityTelratroSDKPlugin", "PermissionHandler");
        shadowOf(Looper.getMainLooper()).idle();
        // The user taps "Allow" in the system's permission dialog.
        ShadowActivity.IntentForResult dialog = shadowOf(activity).getNextStartedActivityForResult();
        // The dialog's answer has matching name and result arrays for the one permission asked.
        Intent answer = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{camera})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(activity).receiveResult(dialog.intent, Activity.RESULT_OK, answer);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
