/*
 * Stand-in for the ad service, which is not rebuilt here: a loaded ad is logged when shown and closes
 * at once; the see-also button is a word, a solid blue placeholder image and an action that logs that
 * it ran. Everything is logged under the tag "WazzAdvertising".
 */
package org.telratro.sdk;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import org.telratro.sdk.advertising.AdCloseDelegate;
import org.telratro.sdk.advertising.SeeAlsoReceiver;

public class WazzAdvertising {
    private static final String TAG = "WazzAdvertising";
    private final WazzTrackedActivity activity;
    private boolean adReady = false;
    private boolean adFull = false;

    public WazzAdvertising(WazzTrackedActivity activity) {
        this.activity = activity;
    }

    public void loadAd(boolean full) {
        adFull = full;
        adReady = true;
        Log.i(TAG, "Ad loaded, full screen: " + full);
    }

    public boolean isAdReady() {
        return adReady;
    }

    public void showAd(AdCloseDelegate delegate) {
        Log.i(TAG, "Showing ad in " + activity.getActivityName() + ", full screen: " + adFull);
        adReady = false;
        delegate.onAdClosed();
    }

    public void loadSeeAlso(SeeAlsoReceiver receiver) {
        Bitmap image = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.BLUE);
        receiver.onSeeAlsoReceived("More games", image, new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "See-also action ran");
            }
        });
    }
}
