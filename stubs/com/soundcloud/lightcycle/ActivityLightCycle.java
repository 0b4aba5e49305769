// Stand-in for SoundCloud LightCycle's ActivityLightCycle (not served): the activity lifecycle
// callbacks that a LightCycleAppCompatActivity hands on to each bound light cycle.
package com.soundcloud.lightcycle;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;

public interface ActivityLightCycle<T extends Activity> {

    void onCreate(T activity, Bundle bundle);

    void onStart(T activity);

    void onResume(T activity);

    void onStop(T activity);

    void onDestroy(T activity);

    boolean onOptionsItemSelected(T activity, MenuItem item);
}
