/*
 * Unity player activity that connects an advertising and analytics SDK to the Unity game object
 * UnityTelratroSDKPlugin. The public capitalised methods start work, and SDK callbacks answer
 * through UnitySendMessage: ad_closed goes to MessageHandler, and a JSON text-and-image payload
 * goes to ButtonReceiver. onCreate builds the WazzAdvertising instance that the ad methods use,
 * then verifies the signing certificate. RunButtonAction depends on an earlier onSeeAlsoReceived,
 * which is the only place the stored action is set.
 */
package org.telratro.wazzappssdkunity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;
import org.json.JSONObject;
import org.telratro.sdk.WazzAdvertising;
import org.telratro.sdk.WazzAnalytics;
import org.telratro.sdk.WazzTrackedActivity;
import org.telratro.sdk.advertising.AdCloseDelegate;
import org.telratro.sdk.advertising.SeeAlsoReceiver;
import org.telratro.sdk.api.CustomEvent;

public class TelratroUnitySDKActivity extends UnityPlayerActivity implements WazzTrackedActivity, AdCloseDelegate, SeeAlsoReceiver {

    private final String TAG = "SDK_TELRATRO";
    private String gameObjectName = "UnityTelratroSDKPlugin";
    private WazzAdvertising wazzAdvertising;
    private Runnable seeAlsoAction = null;

    // Kills the process if any signing certificate doesn't contain the expected one.
    private void verifySignature() {
        // This value is matched as a substring of each certificate's hex text from toCharsString,
        // so a certificate passes if it contains this run anywhere.
        String signature = "3082035130820239a003020102020445e69799300d06092a864886f70d0101";
        try {
            PackageManager packageManager = getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signs = packageInfo.signatures;
            for (Signature sign : signs) {
                String signCharToString = sign.toCharsString();
                if (!signCharToString.contains(signature)) {
                    android.os.Process.killProcess(android.os.Process.myPid());
                    return;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /**
     * Relies on wazzAdvertising, which stays null until the runnable posted in onCreate has run.
     */
    public boolean isAdReady() {
        return wazzAdvertising.isAdReady();
    }

    /**
     * The action becomes custom field 1 and each following parameter the next field, up to field 5
     * in the largest overload.
     */
    public void SendEvent(String action){
        WazzAnalytics.getInstance().sendEvent(new CustomEvent(action));
    }
    public void SendEvent(String action, String param1){
        WazzAnalytics.getInstance().sendEvent(new CustomEvent(action, param1));
    }
    public void SendEvent(String action, String param1, String param2){
        WazzAnalytics.getInstance().sendEvent(new CustomEvent(action, param1, param2));
    }
    public void SendEvent(String action, String param1, String param2, String param3){
        WazzAnalytics.getInstance().sendEvent(new CustomEvent(action, param1, param2, param3));
    }
    public void SendEvent(String action, String param1, String param2, String param3, String param4){
        WazzAnalytics.getInstance().sendEvent(new CustomEvent(action,param1,param2,param3,param4));
    }
    @Override
    public String getActivityName() {
        return "UnityPlayer";
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void onAdClosed() {
        UnityPlayer.UnitySendMessage(gameObjectName, "MessageHandler", "ad_closed");
    }

    @Override
    public void onSeeAlsoReceived(String text, Bitmap bitmap, Runnable runnable) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect; Base64.DEFAULT output contains
        // line breaks, which are carried inside the JSON string.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        String encodedImage = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("text", text);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            jsonObject.put("image", encodedImage);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // This marker is sent to Unity unchanged if serialisation fails, so the receiver gets a
        // non-JSON string instead of nothing.
        String jsonString = "jsonError";

        try {
            jsonString = jsonObject.toString(0);
        } catch (JSONException e) {

            e.printStackTrace();
        }
        UnityPlayer.UnitySendMessage(gameObjectName, "ButtonReceiver", jsonString);

        // Only the latest runnable is kept, and each new see-also result replaces the previous
        // action.
        seeAlsoAction = runnable;
        Log.i(TAG, "SeeAlso received: " + runnable.toString());
    }

    public void RunButtonAction() {
        // The action runs on the UI thread, and seeAlsoAction is set only by onSeeAlsoReceived, so
        // a LoadButton result must arrive first.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                seeAlsoAction.run();
            }
        });
    }


    public void ShowAd() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Readiness is checked on the UI thread just before showing; when no ad is ready
                // the call does nothing and Unity gets no message.
                if (wazzAdvertising.isAdReady()){
                    wazzAdvertising.showAd(TelratroUnitySDKActivity.this);
                }
            }
        });
    }

    public void LoadAd(boolean full) {
        Log.i(TAG, "Requesting interstitial...");
        // The full flag is passed through unchanged to WazzAdvertising.loadAd.
        wazzAdvertising.loadAd(full);
    }

    public void LoadButton() {
        Log.i(TAG, "Requesting button...");
        // The result is expected through onSeeAlsoReceived, because this activity is passed as the
        // SeeAlsoReceiver.
        wazzAdvertising.loadSeeAlso(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Activity activity = UnityPlayer.currentActivity;
        // Advertising is built inside a UI-thread runnable, with this activity as its context.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                wazzAdvertising = new WazzAdvertising(TelratroUnitySDKActivity.this);
            }
        });
        Point p = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(p);
        int width = p.x;
        int height = p.y;
        Log.i(TAG, "Screen size. Width = " + width + "Height = " + height);
        // Runs last, after advertising setup, and may kill the process; see verifySignature.
        verifySignature();
    }
}
