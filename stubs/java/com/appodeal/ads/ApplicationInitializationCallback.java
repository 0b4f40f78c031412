// A stand-in for Appodeal's initialization callback (the Appodeal SDK is not served).
package com.appodeal.ads;

import java.util.List;

public interface ApplicationInitializationCallback {
    /** Errors met while initializing; empty when there were none. */
    void onInitializationFinished(List<String> errors);
}
