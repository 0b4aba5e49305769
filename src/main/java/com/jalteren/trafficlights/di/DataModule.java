/*
 * Empty module object; DataFactory requires a non-null instance.
 */
package com.jalteren.trafficlights.di;

public final class DataModule {
}
