// A stand-in for Rudderstack's event properties (the Rudderstack SDK is not served).
package com.rudderstack.android.sdk.core;

import java.util.LinkedHashMap;
import java.util.Map;

public class RudderProperty {
    private final Map<String, Object> map = new LinkedHashMap<>();

    public RudderProperty putValue(Map<String, ?> values) {
        map.putAll(values);
        return this;
    }

    public Map<String, Object> getMap() {
        return map;
    }

    @Override
    public String toString() {
        return map.toString();
    }
}
