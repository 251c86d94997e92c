/*
 * Takes a see-also button's text, image and tap action from loadSeeAlso.
 */
package org.telratro.sdk.advertising;

import android.graphics.Bitmap;

public interface SeeAlsoReceiver {
    void onSeeAlsoReceived(String text, Bitmap image, Runnable action);
}
