// Stand-in for SoundCloud LightCycle's LightCycleAppCompatActivity (not served): an AppCompatActivity
// that, in onCreate, sets its content view, binds its light cycles through the generated
// <Activity>$LightCycleBinder.bind, and then hands each lifecycle call on to them in bind order.
package com.soundcloud.lightcycle;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

/**
 * The light cycles here get no onPause, onNewIntent, onSaveInstanceState or onRestoreInstanceState
 * calls in this stub, unlike LightCycle's activity, which hands those on as well.
 */
public abstract class LightCycleAppCompatActivity<T extends LightCycleAppCompatActivity<T>> extends AppCompatActivity {

    private final List<ActivityLightCycle<T>> lightCycles = new ArrayList<>();

    protected abstract void setActivityContentView();

    public void bind(ActivityLightCycle<T> lightCycle) {
        lightCycles.add(lightCycle);
    }

    @SuppressWarnings("unchecked")
    private T host() {
        return (T) this;
    }

    private void bindLightCycles() {
        for (Class<?> type = getClass(); type != LightCycleAppCompatActivity.class; type = type.getSuperclass()) {
            final Class<?> binder;
            try {
                binder = Class.forName(type.getName() + "$LightCycleBinder", true, type.getClassLoader());
            } catch (ClassNotFoundException e) {
                continue;
            }
            try {
                binder.getMethod("bind", type).invoke(null, this);
            } catch (InvocationTargetException e) {
                if (e.getCause() instanceof RuntimeException) {
                    throw (RuntimeException) e.getCause();
                }
                throw new IllegalStateException(e.getCause());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot bind light cycles with " + binder.getName(), e);
            }
            return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActivityContentView();
        bindLightCycles();
        for (ActivityLightCycle<T> lightCycle : lightCycles) {
            lightCycle.onCreate(host(), savedInstanceState);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        for (ActivityLightCycle<T> lightCycle : lightCycles) {
            lightCycle.onStart(host());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (ActivityLightCycle<T> lightCycle : lightCycles) {
            lightCycle.onResume(host());
        }
    }

    @Override
    protected void onStop() {
        for (ActivityLightCycle<T> lightCycle : lightCycles) {
            lightCycle.onStop(host());
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        for (ActivityLightCycle<T> lightCycle : lightCycles) {
            lightCycle.onDestroy(host());
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        for (ActivityLightCycle<T> lightCycle : lightCycles) {
            if (lightCycle.onOptionsItemSelected(host(), item)) {
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
