/*
 * Reports when the app as a whole moves to or from the foreground by tracking started activities
 * once registered as lifecycle callbacks. A start on an empty set raises onAppForegrounded, and a
 * stop that empties it raises onAppBackgrounded. The listener may be null or replaced at any time,
 * and tracking continues either way.
 */
package com.jalteren.sdk.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class AppForegroundListener implements Application.ActivityLifecycleCallbacks
{
    /**
     * Weak keys let tracked activities be collected, and a repeated start of the same activity
     * adds nothing.
     */
    private final Set<Activity> activities = Collections.newSetFromMap( new WeakHashMap<Activity, Boolean>() );
    private IForegroundListener listener;

    public AppForegroundListener( IForegroundListener listener )
    {
        setListener( listener );
    }

    public AppForegroundListener() {
        this( null );
    }

    public void setListener( IForegroundListener listener ) {
        this.listener = listener;
    }

    @Override
    public void onActivityCreated( Activity activity, Bundle savedInstanceState ) {}

    @Override
    public void onActivityStarted( Activity activity ) {
        // This check runs before the add, so only the first started activity raises the event;
        // when the next activity starts before the previous one stops, neither callback fires.
        if( activities.isEmpty() && listener != null ) {
            listener.onAppForegrounded();
        }

        activities.add( activity );
    }

    @Override
    public void onActivityResumed( Activity activity ) {}

    @Override
    public void onActivityPaused( Activity activity ) {}

    @Override
    public void onActivityStopped( Activity activity ) {
        activities.remove( activity );
        if( activities.isEmpty() && listener != null ) {
            listener.onAppBackgrounded();
        }
    }

    @Override
    public void onActivitySaveInstanceState( Activity activity, Bundle outState ) {}

    @Override
    public void onActivityDestroyed( Activity activity ) {}

    public static interface IForegroundListener
    {
        void onAppForegrounded();
        void onAppBackgrounded();
    }
}
