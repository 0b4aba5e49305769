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
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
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
     * Set when a permission report has a permanently denied entry. It is cleared only by the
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
                MultiplePermissionsListener permissionlistener = permissionListener;
                // Runs only when Dexter still holds permissions from an earlier request. A
                // fresh request is left to onResume. The listener is replaced so that results go
                // to this instance's permissionListener, which refers to the current activity.
                Dexter.continuePendingRequestsIfPossible(permissionlistener);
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
                // While a request is ongoing, onResume does nothing more, so returning mid-request
                // neither shows the dialog nor starts a second request.
                if(!Dexter.isRequestOngoing()){
                    if(permissionPermanentlyDenied){
                        new MaterialDialog.Builder(this.activity)
                                .cancelable(false)
                                .title(this.activity.getString(R.string.permission_rationale_title, this.activity.getString(R.string.app_name)))
                                .content(this.activity.getString(R.string.permission_rationale_all_denied, this.activity.getString(R.string.app_name)))
                                .positiveText(R.string.permission_rationale_settings)
                                .negativeText(android.R.string.cancel)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction which) {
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
                                .onNegative(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                        dialog.dismiss();
                                        // Declining the settings route ends MainActivity; without
                                        // both permissions there is nothing further to run.
                                        LocationLightCycle.this.activity.finish();
                                    }
                                })
                                .show();
                    } else {
                        // start a new Dexter request for the location permissions
                        MultiplePermissionsListener permissionlistener = permissionListener;
                        // The order here is the order the permissions are requested in.
                        String[] as = new String[] {android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION};
                        List<String> list = Arrays.asList(as);
                        // No request was ongoing just above, so this normally starts one; if one
                        // is, Dexter throws instead of overlapping. Dexter empties the report of an
                        // earlier request and starts DexterActivity from the application context.
                        Dexter.checkPermissions(permissionlistener, list);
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

    private final MultiplePermissionsListener permissionListener = new MultiplePermissionsListener() {
        @Override
        public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, final PermissionToken token) {
            // Reads the activity field, so it uses whichever activity onCreate stored last.
            // token.continuePermissionRequest() runs only after OK is pressed.
            new MaterialDialog.Builder(activity)
                    .cancelable(false)
                    .title(activity.getString(R.string.permission_rationale_title, activity.getString(R.string.app_name)))
                    .content(activity.getString(R.string.permission_rationale_message, activity.getString(R.string.app_name)))
                    .positiveText(android.R.string.ok)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            dialog.dismiss();
                            token.continuePermissionRequest();
                        }
                    })
                    .show();
        }

        @Override
        public void onPermissionsChecked(MultiplePermissionsReport report) {
            boolean foundDenied = false;
            // One permanently denied entry is enough, so the loop stops at the first match.
            for(PermissionDeniedResponse resp : report.getDeniedPermissionResponses()) {
                if (resp.isPermanentlyDenied()) {
                    foundDenied = true;
                    break;
                }
            }
            if(foundDenied){
                permissionPermanentlyDenied = true;
            }
            // The lists are checked for null and for being empty, so no holder is sent with an
            // empty list.
            if (report.getGrantedPermissionResponses() != null && !report.getGrantedPermissionResponses().isEmpty()) {
                eventBus.post(new PermissionListenersHolder(report.getGrantedPermissionResponses()));
            }
            if (report.getDeniedPermissionResponses() != null && !report.getDeniedPermissionResponses().isEmpty()) {
                eventBus.post(new PermissionsHolder(report.getDeniedPermissionResponses()));
            }
        }
    };

    @com.squareup.otto.Subscribe
    public void onSdkInitialized(UpdateMarker marker) {
        eventBus.post(new LocationMarker());
    }
}
