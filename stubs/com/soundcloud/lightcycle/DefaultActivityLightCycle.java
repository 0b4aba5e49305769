// Stand-in for SoundCloud LightCycle's DefaultActivityLightCycle (not served): a light cycle that
// does nothing in each callback, for subclasses to override the ones they need.
package com.soundcloud.lightcycle;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;

public class DefaultActivityLightCycle<T extends Activity> implements ActivityLightCycle<T> {

    @Override
    public void onCreate(T activity, Bundle bundle) {
    }

    @Override
    public void onStart(T activity) {
    }

    @Override
    public void onResume(T activity) {
    }

    @Override
    public void onStop(T activity) {
    }

    @Override
    public void onDestroy(T activity) {
    }

    @Override
    public boolean onOptionsItemSelected(T activity, MenuItem item) {
        return false;
    }
}
