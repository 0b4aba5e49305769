/*
 * Empty module object; ReportFactory requires a non-null instance.
 */
package com.jalteren.trafficlights.di;

public final class ReportModule {

}
