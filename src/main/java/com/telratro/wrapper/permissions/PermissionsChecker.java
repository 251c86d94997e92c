/*
 * Asks the Android runtime for one permission at a time and reports the answer back through
 * UnityPlayer.UnitySendMessage. askForPermission stores the callback names in static fields and
 * adds a headless PermissionRequestFragment to the current activity. The fragment's onStart issues
 * the system request, and its onRequestPermissionsResult sends the result string and then removes
 * the fragment. Below Android M the request path answers granted at once, and the two check
 * methods return fixed values.
 */
package com.telratro.wrapper.permissions;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class PermissionsChecker {
    private static final String PERMISSION_GRANTED = "granted";
    private static final String PERMISSION_DENIED = "denied";

    private static Fragment requestFragment;
    /**
     * Both names are shared by every pending request: askForPermission overwrites them, so a
     * result arriving after a second call goes to the newer callback.
     */
    private static String callbackGameObjectName = "";
    private static String callbackMethodName = "";
    private static final String TAG = "PermissionsChecker";
    private static final int REQUEST_PERMISSION_CODE = 32100;
    /**
     * Bundle key under which the requested permission name travels from askForPermission to the
     * fragment.
     */
    private static final String PERMISSION_NAME = "permissionName";

    /**
     * A headless fragment is used because only an activity or fragment receives
     * onRequestPermissionsResult; the request is made in onStart, once the fragment is attached.
     * The class is public and static, with the permission name in its arguments, so that the system
     * can recreate it with the activity while the request is pending.
     */
    public static class PermissionRequestFragment extends Fragment {
        @Override
        public void onStart() {
            super.onStart();
            String[] permissions = {getArguments().getString(PERMISSION_NAME)};
            Log.i(TAG, "fragment start " + permissions[0]);
            // requestPermissions exists only from Android M, and askForPermission adds the
            // fragment only on that path too.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(permissions, REQUEST_PERMISSION_CODE);
            }
        }

        @Override
        public void onRequestPermissionsResult(final int requestCode, final String[] permissions,
                                               final int[] grantResults) {
            Log.i(TAG, "onRequestPermissionsResult");
            if (requestCode == REQUEST_PERMISSION_CODE) {
                // An interrupted request delivers empty arrays: it counts as denied, and the name
                // is the one asked for, from the arguments.
                String permissionName = getArguments().getString(PERMISSION_NAME);
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.i(TAG, PERMISSION_GRANTED + permissionName);
                    // The payload is the prefix joined to the name with no separator, so granted
                    // plus android.permission.CAMERA gives grantedandroid.permission.CAMERA.
                    UnityPlayer.UnitySendMessage(callbackGameObjectName, callbackMethodName, PERMISSION_GRANTED + permissionName);
                } else {
                    Log.i(TAG, PERMISSION_DENIED + permissionName);
                    UnityPlayer.UnitySendMessage(callbackGameObjectName, callbackMethodName, PERMISSION_DENIED + permissionName);
                }
                // Removing the fragment ends the request; if it stayed attached, its next onStart
                // would ask again.
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.remove(this);
                fragmentTransaction.commit();
            }
        }
    }

    public static void askForPermission(final String permissionName, String _callbackGameObjectName, String _callbackMethodName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            callbackGameObjectName = _callbackGameObjectName;
            callbackMethodName = _callbackMethodName;
            try {
                final FragmentManager fm = UnityPlayer.currentActivity.getFragmentManager();
                requestFragment = new PermissionRequestFragment();
                Bundle arguments = new Bundle();
                arguments.putString(PERMISSION_NAME, permissionName);
                requestFragment.setArguments(arguments);
                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                // Container id 0 adds the fragment without a view; the commit is scheduled rather
                // than immediate, so the request starts when the fragment's onStart runs.
                fragmentTransaction.add(0, requestFragment);
                fragmentTransaction.commit();
            } catch (Exception e) {
                Log.e(TAG, "Unable to start request for permission");
            }
        } else {
            // Below M granted is reported before askForPermission returns, using the passed names
            // rather than the stored fields.
            Log.i(TAG, PERMISSION_GRANTED + permissionName);
            UnityPlayer.UnitySendMessage(_callbackGameObjectName, _callbackMethodName, PERMISSION_GRANTED + permissionName);
        }
    }

    /**
     * Below M this returns true without asking, because result keeps its PERMISSION_GRANTED
     * default; from M it reflects the activity's current grant state.
     */
    public static boolean checkPermission(String permissionName) {
        int result = PackageManager.PERMISSION_GRANTED;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            result = UnityPlayer.currentActivity.checkSelfPermission(permissionName);
        }

        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Below M this is always false; from M it is whatever the activity reports for explaining the
     * request.
     */
    public static boolean shouldShowPermissionRationale(String permissionName) {
        boolean result = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            result = UnityPlayer.currentActivity.shouldShowRequestPermissionRationale(permissionName);
        }
        return result;
    }
}
