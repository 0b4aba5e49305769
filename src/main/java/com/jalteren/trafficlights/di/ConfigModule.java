/*
 * Empty module object; ConfigFactory requires a non-null instance.
 */
package com.jalteren.trafficlights.di;

public final class ConfigModule {

}
