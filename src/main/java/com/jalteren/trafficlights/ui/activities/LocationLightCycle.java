package com.jalteren.trafficlights.ui.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.PermissionChecker;
import android.support.v7.app.AppCompatActivity;

import com.jalteren.sdk.JalterenCore;
import com.jalteren.trafficlights.R;
import com.jalteren.trafficlights.events.LocationMarker;
import com.jalteren.trafficlights.events.PermissionListenersHolder;
import com.jalteren.trafficlights.events.PermissionsHolder;
import com.jalteren.trafficlights.events.TrackingMarker;
import com.jalteren.trafficlights.events.UpdateMarker;
import com.karumi.dexter.DexterActivity;
import com.soundcloud.lightcycle.DefaultActivityLightCycle;

import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;

/**
 * Lifecycle hooks for MainActivity that gate location work on Play Services and on both location
 * permissions. Events go to eventBus only between onStart and onStop.
 */
public final class LocationLightCycle extends DefaultActivityLightCycle<MainActivity> {

    @Inject
    protected com.squareup.otto.Bus eventBus;

    @Inject
    protected PlayServicesLightCycle playServicesLightCycle;

    AppCompatActivity activity;

    /**
     * Set when a permission report has an entry whose a flag is true. It is cleared only by the
     * settings button of the dialog in onResume.
     */
    boolean permissionPermanentlyDenied;

    @Override
    public void onCreate(final MainActivity activity, final Bundle savedInstanceState) {
        super.onCreate(activity, savedInstanceState);

        this.activity = activity;

        // On an emulator this check always passes, so only the permission state decides what
        // happens next.
        if(PlayServicesLightCycle.isPlayServicesAvailable(activity)){
            if(hasLocationPermissions(activity)) {
                if (!JalterenCore.isInitialized()) {
                    // Sent only when JalterenCore is not yet initialized. onCreate never sends a
                    // LocationMarker itself.
                    eventBus.post(new TrackingMarker());
                }
            } else {
                // continue a pending Dexter request, if there is one
                com.karumi.dexter.a.a.b_2 permissionlistener = permissionListener;
                // Runs only when dexterInstance.b still holds names from an earlier request. A
                // fresh request is left to onResume.
                com.karumi.dexter.b_2.a();
                com.karumi.dexter.c_2 dexterInstance = com.karumi.dexter.b_2.a;
                com.karumi.dexter.e thread = new com.karumi.dexter.e();
                if (!dexterInstance.b.isEmpty()) {
                    // The listener is replaced so that results go to this instance's
                    // permissionListener, which refers to the current activity.
                    dexterInstance.g = new com.karumi.dexter.f(permissionlistener, thread);
                    if (!dexterInstance.e.get()) {
                        dexterInstance.a(dexterInstance.f);
                    }
                }
            }
        }
    }

    @Override
    public void onResume(final MainActivity activity) {
        super.onResume(activity);

        if(PlayServicesLightCycle.isPlayServicesAvailable(activity)) {
            // Both permissions are needed to take this branch; onResume repeats the check on every
            // return, including from the settings screen.
            if(hasLocationPermissions(activity)) {
                if (!JalterenCore.isInitialized()) {
                    eventBus.post(new TrackingMarker());
                } else {
                    eventBus.post(new LocationMarker());
                }
            } else {
                com.karumi.dexter.b_2.a();
                // While d is set, onResume does nothing more, so returning mid-request neither
                // shows the dialog nor starts a second request.
                if(!com.karumi.dexter.b_2.a.d.get()){
                    if(permissionPermanentlyDenied){
                        new com.afollestad.materialdialogs.f.a_2(this.activity)
                                .a(false)
                                .a(this.activity.getString(R.string.permission_rationale_title, this.activity.getString(R.string.app_name)))
                                .b(this.activity.getString(R.string.permission_rationale_all_denied, this.activity.getString(R.string.app_name)))
                                .b(R.string.permission_rationale_settings)
                                .d()
                                .a(new com.afollestad.materialdialogs.f.i() {
                                    @Override
                                    public void a(com.afollestad.materialdialogs.f dialog) {
                                        // Cleared before leaving so that, on return, onResume
                                        // starts a normal request instead of showing this dialog
                                        // again.
                                        permissionPermanentlyDenied = false;
                                        dialog.dismiss();

                                        Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                                Uri.parse("package:" + LocationLightCycle.this.activity.getPackageName()));
                                        i.addCategory(Intent.CATEGORY_DEFAULT);
                                        // FLAG_ACTIVITY_NEW_TASK puts the settings screen in its
                                        // own task. The "package:" URI opens this app's details
                                        // page.
                                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        LocationLightCycle.this.activity.startActivity(i);
                                    }
                                })
                                .b(new com.afollestad.materialdialogs.f.i() {
                                    @Override
                                    public void a(com.afollestad.materialdialogs.f dialog) {
                                        dialog.dismiss();
                                        // Declining the settings route ends MainActivity; without
                                        // both permissions there is nothing further to run.
                                        LocationLightCycle.this.activity.finish();
                                    }
                                })
                                .h();
                    } else {
                        // start a new Dexter request for the location permissions
                        com.karumi.dexter.a.a.b_2 permissionlistener = permissionListener;
                        // The order here is the order the permissions are listed in
                        // dexterInstance.b.
                        String[] as = new String[] {android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION};
                        com.karumi.dexter.b_2.a();
                        com.karumi.dexter.c_2 dexterInstance = com.karumi.dexter.b_2.a;
                        List<String> list = Arrays.asList(as);
                        com.karumi.dexter.e thread = new com.karumi.dexter.e();
                        // d was read as false just above, so this claim normally succeeds; if d is
                        // already set, a second request throws instead of overlapping.
                        if (dexterInstance.d.getAndSet(true)) {
                            throw new IllegalStateException("Only one Dexter request at a time is allowed");
                        }
                        com.karumi.dexter.c_2.d(list);
                        dexterInstance.b.clear();
                        dexterInstance.b.addAll(list);
                        com.karumi.dexter.g report = dexterInstance.c;
                        // Both report lists are emptied so entries from an earlier request do not
                        // carry into this one.
                        report.a.clear();
                        report.b.clear();
                        dexterInstance.g = new com.karumi.dexter.f(permissionlistener, thread);
                        Intent intent = new Intent(dexterInstance.a, DexterActivity.class);
                        // dexterInstance.a is a Context, not necessarily an Activity, so NEW_TASK
                        // is needed to start DexterActivity from it.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        dexterInstance.a.startActivity(intent);
                    }
                }
            }
        }
    }

    @Override
    public void onStart(MainActivity activity) {
        super.onStart(activity);
        // Paired with the eventBus call in onStop, so onSdkInitialized only runs while the
        // activity is started.
        eventBus.register(this);
    }

    @Override
    public void onStop(MainActivity activity) {
        eventBus.unregister(this);
        super.onStop(activity);
    }

    @Inject
    public LocationLightCycle(){}

    /**
     * Returns false if either fine or coarse location is missing, so a grant of only coarse
     * location still counts as no permission.
     */
    static boolean hasLocationPermissions(Context context) {
        return PermissionChecker.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                PermissionChecker.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private final com.karumi.dexter.a.a.b_2 permissionListener = new com.karumi.dexter.a.a.b_2() {
        @Override
        public void a(List<com.karumi.dexter.a.c_2> list, final com.karumi.dexter.i token) {
            // Reads the activity field, so it uses whichever activity onCreate stored last.
            // token.a() runs only after OK is pressed.
            new com.afollestad.materialdialogs.f.a_2(activity)
                    .a(false)
                    .a(activity.getString(R.string.permission_rationale_title, activity.getString(R.string.app_name)))
                    .b(activity.getString(R.string.permission_rationale_message, activity.getString(R.string.app_name)))
                    .b(android.R.string.ok)
                    .a(new com.afollestad.materialdialogs.f.i() {
                        @Override
                        public void a(com.afollestad.materialdialogs.f dialog) {
                            dialog.dismiss();
                            token.a();
                        }
                    })
                    .h();
        }

        @Override
        public void a(com.karumi.dexter.g report) {
            boolean foundDenied = false;
            // One entry with a true a flag is enough, so the loop stops at the first match.
            for(com.karumi.dexter.a.a_2 resp : report.b) {
                if (resp.a) {
                    foundDenied = true;
                    break;
                }
            }
            if(foundDenied){
                permissionPermanentlyDenied = true;
            }
            // The lists are checked for null and for being empty, so no holder is sent with an
            // empty list.
            if (report.a != null && !report.a.isEmpty()) {
                eventBus.post(new PermissionListenersHolder(report.a));
            }
            if (report.b != null && !report.b.isEmpty()) {
                eventBus.post(new PermissionsHolder(report.b));
            }
        }
    };

    @com.squareup.otto.Subscribe
    public void onSdkInitialized(UpdateMarker marker) {
        eventBus.post(new LocationMarker());
    }
}
