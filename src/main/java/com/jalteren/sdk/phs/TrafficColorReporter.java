/*
 * Accepts a wrong-traffic-color report identified by userReportId.
 */
package com.jalteren.sdk.phs;

public interface TrafficColorReporter {
    public void reportWrongTrafficColor(String userReportId);
}
