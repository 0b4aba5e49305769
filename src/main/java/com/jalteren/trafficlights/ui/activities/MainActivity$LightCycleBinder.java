/*
 * Lifts each injected light-cycle field of MainActivity into its lifecycle dispatcher, so every
 * one receives the activity's callbacks; all seven fields must be injected before bind runs.
 */
package com.jalteren.trafficlights.ui.activities;

import com.soundcloud.lightcycle.LightCycles;

public final class MainActivity$LightCycleBinder {
  public static void bind(MainActivity activity) {
    activity.bind(LightCycles.lift(activity.navigationController));
    activity.bind(LightCycles.lift(activity.mapController));
    activity.bind(LightCycles.lift(activity.stateController));
    activity.bind(LightCycles.lift(activity.mapAvailability));
    activity.bind(LightCycles.lift(activity.preferences));
    activity.bind(LightCycles.lift(activity.activityResultHandler));
    activity.bind(LightCycles.lift(activity.incidentsManager));
  }
}
