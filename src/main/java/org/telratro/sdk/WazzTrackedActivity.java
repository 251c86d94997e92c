/*
 * Exposes a tracked activity's name and Android context to the SDK.
 */
package org.telratro.sdk;

import android.content.Context;

public interface WazzTrackedActivity {
    String getActivityName();

    Context getContext();
}
