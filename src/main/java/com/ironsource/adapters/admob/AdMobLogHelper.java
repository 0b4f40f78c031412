/*
 * Joins four message parts in the given order and writes them as one verbose log entry.
 */
package com.ironsource.adapters.admob;

import com.ironsource.mediationsdk.logger.IronLog;

public final class AdMobLogHelper {
    public static void logVerbose(String message1, String message2, String message3, String message4, IronLog logger) {
        StringBuilder logMessage = new StringBuilder(message1)
                .append(message2)
                .append(message3)
                .append(message4);

        logger.verbose(logMessage.toString());
    }
}
