/*
 * Stand-in for the analytics service that events go to, which can't be had here: it only logs each
 * event it receives, with its type and fields, under the tag "Service".
 */
package org.telratro.sdk.api;

import android.util.Log;

public class Service {
    private static final Service instance = new Service();

    public static Service getInstance() {
        return instance;
    }

    private Service() {
    }

    public void addEvent(Event event) {
        Log.i("Service", event.toString());
    }
}
