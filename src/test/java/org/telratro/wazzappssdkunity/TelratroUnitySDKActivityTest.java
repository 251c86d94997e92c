/*
 * Tests TelratroUnitySDKActivity under Robolectric by reading what it logs. Messages to
 * UnityPlayer.UnitySendMessage are logged under "Unity", analytics events under "Service", and
 * ad-service work under "WazzAdvertising". logs is public and static so PermissionsCheckerTest can
 * read the same "Unity" messages.
 */
package org.telratro.wazzappssdkunity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.os.Process;
import android.util.Base64;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class TelratroUnitySDKActivityTest {

    /**
     * Returns only the message text for one tag, in the order it was logged.
     */
    public static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    private TelratroUnitySDKActivity start() {
        return Robolectric.buildActivity(TelratroUnitySDKActivity.class).setup().get();
    }

    @Test
    public void startsAsUnityCurrentActivityWithItsAdClient() {
        TelratroUnitySDKActivity activity = start();
        assertSame(activity, UnityPlayer.currentActivity);
        assertFalse(activity.isAdReady());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
    }

    /**
     * The signature is placed on the package info before setup runs onCreate. The activity's
     * startup check then sees a signature it does not expect and kills the process.
     */
    @Test
    public void foreignSignatureKillsTheProcess() {
        ActivityController<TelratroUnitySDKActivity> controller = Robolectric.buildActivity(TelratroUnitySDKActivity.class);
        TelratroUnitySDKActivity activity = controller.get();
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).signatures =
                new Signature[]{new Signature("0102030405")};
        controller.setup();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void sendEventFillsFieldsInOrderSkippingEmptyParams() {
        TelratroUnitySDKActivity activity = start();
        activity.SendEvent("level_done", "3", "hard");
        // The first argument becomes field 1, and null or empty params are skipped so the numbers
        // stay contiguous. For "purchase", null, "coins", "", "100" the result is {1=purchase,
        // 2=coins, 3=100}. Skipping is needed because Event.setCustomField throws on null or empty
        // values.
        activity.SendEvent("purchase", null, "coins", "", "100");
        assertEquals(List.of("CUSTOM_EVENT {1=level_done, 2=3, 3=hard}", "CUSTOM_EVENT {1=purchase, 2=coins, 3=100}"),
                logs("Service"));
    }

    @Test
    public void shownAdClosesBackToUnityAndIsUsedUp() {
        TelratroUnitySDKActivity activity = start();
        // With no ad loaded, ShowAd sends nothing to Unity, even after the looper runs.
        activity.ShowAd();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(), logs("Unity"));

        activity.LoadAd(true);
        assertTrue(activity.isAdReady());
        // The ad service closes the ad at once. After the posted work runs, Unity gets "ad_closed"
        // and the ad is no longer ready.
        activity.ShowAd();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("UnityTelratroSDKPlugin.MessageHandler: ad_closed"), logs("Unity"));
        assertFalse(activity.isAdReady());
    }

    @Test
    public void seeAlsoButtonReachesUnityAndItsActionRuns() throws Exception {
        TelratroUnitySDKActivity activity = start();
        // LoadButton sends Unity a JSON object holding the button text and its image as a Base64
        // PNG.
        activity.LoadButton();
        String message = logs("Unity").get(0);
        String prefix = "UnityTelratroSDKPlugin.ButtonReceiver: ";
        assertTrue(message.startsWith(prefix));
        JSONObject button = new JSONObject(message.substring(prefix.length()));
        assertEquals("More games", button.getString("text"));
        byte[] png = Base64.decode(button.getString("image"), Base64.DEFAULT);
        // Bytes 1 to 3 of any PNG file's signature spell "PNG".
        assertEquals("PNG", new String(png, 1, 3));
        Bitmap image = BitmapFactory.decodeByteArray(png, 0, png.length);
        // The ad service supplies a 16 by 16 bitmap, so the encoding must keep its size.
        assertEquals(16, image.getWidth());
        assertEquals(16, image.getHeight());

        // Runs the action stored by LoadButton; the ad service's runnable logs once the main
        // looper runs it.
        activity.RunButtonAction();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logs("WazzAdvertising").contains("See-also action ran"));
    }
}
