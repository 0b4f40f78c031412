/*
 * Appends a segment to the caller's builder, then logs all text accumulated so far verbosely.
 */
package com.ironsource.adapters.admob;

import com.ironsource.mediationsdk.logger.IronLog;

public final class AdMobLogBuilderHelper {
    public static void appendAndLog(StringBuilder sb, String messageSegment, IronLog logger) {
        sb.append(messageSegment);
        logger.verbose(sb.toString());
    }
}
