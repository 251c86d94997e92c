/*
 * Eagerly created singleton whose sendEvent passes each event directly to
 * Service.getInstance().addEvent.
 */
package org.telratro.sdk;

import org.telratro.sdk.api.Event;
import org.telratro.sdk.api.Service;

public class WazzAnalytics {
    private static WazzAnalytics ourInstance = new WazzAnalytics();

    public static WazzAnalytics getInstance() {
        return ourInstance;
    }

    private WazzAnalytics() {
    }

    public void sendEvent(final Event event) {
        Service.getInstance().addEvent(event);
    }
}
