/*
 * Holds the App and hands it out as the Context for every binding that needs one.
 */
package com.jalteren.trafficlights.di;

import android.content.Context;

import com.jalteren.trafficlights.App;

public final class AppModule {
    protected final App app;

    public AppModule(App app){
        this.app = app;
    }

    public final Context provideContext(){
        return app;
    }
}
