// A stand-in for Rudderstack's Android client (the Rudderstack SDK is not served): it keeps the
// tracked events in memory, in order, instead of sending them to a data plane.
package com.rudderstack.android.sdk.core;

import android.content.Context;
import java.util.AbstractMap.SimpleImmutableEntry;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RudderClient {
    private static RudderClient instance;

    private final List<Map.Entry<String, RudderProperty>> tracked = new ArrayList<>();

    /** The one client, made by the first call. */
    public static synchronized RudderClient getInstance(Context context, String writeKey) {
        if (instance == null) {
            instance = new RudderClient();
        }
        return instance;
    }

    public static RudderClient getInstance() {
        return instance;
    }

    public synchronized void track(String event, RudderProperty properties) {
        tracked.add(new SimpleImmutableEntry<>(event, properties));
    }

    /** Stand-in only: the events tracked so far, as (name, properties). */
    public synchronized List<Map.Entry<String, RudderProperty>> getTracked() {
        return tracked;
    }
}
