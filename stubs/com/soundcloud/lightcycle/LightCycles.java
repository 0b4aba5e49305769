// Stand-in for SoundCloud LightCycle's LightCycles (not served): lift turns a light cycle written
// for an activity type into one that a subtype of that activity can bind.
package com.soundcloud.lightcycle;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;

public final class LightCycles {

    private LightCycles() {
    }

    public static <S extends Activity, T extends S> ActivityLightCycle<T> lift(final ActivityLightCycle<S> lightCycle) {
        return new ActivityLightCycle<T>() {
            @Override
            public void onCreate(T activity, Bundle bundle) {
                lightCycle.onCreate(activity, bundle);
            }

            @Override
            public void onStart(T activity) {
                lightCycle.onStart(activity);
            }

            @Override
            public void onResume(T activity) {
                lightCycle.onResume(activity);
            }

            @Override
            public void onStop(T activity) {
                lightCycle.onStop(activity);
            }

            @Override
            public void onDestroy(T activity) {
                lightCycle.onDestroy(activity);
            }

            @Override
            public boolean onOptionsItemSelected(T activity, MenuItem item) {
                return lightCycle.onOptionsItemSelected(activity, item);
            }
        };
    }
}
