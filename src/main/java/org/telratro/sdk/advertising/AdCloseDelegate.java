/*
 * Callback that WazzAdvertising.showAd calls once the shown ad has closed.
 */
package org.telratro.sdk.advertising;

public interface AdCloseDelegate {
    void onAdClosed();
}
