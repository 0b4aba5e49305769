/*
 * Checks on each resume whether Google Play Services can be used and, on a real device where it
 * cannot, shows a blocking dialog: Google's own error dialog when the problem is user-resolvable,
 * otherwise a dialog whose OK button finishes the activity. The static isPlayServicesAvailable
 * treats any emulator as available and gates LocationLightCycle's location work. Google's dialog
 * is opened with request code 1171, and handleResolution reacts to that same code, so the two
 * numbers must stay equal.
 */
package com.jalteren.trafficlights.ui.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.jalteren.trafficlights.R;
import com.jalteren.trafficlights.util.EmulatorDetector;
import com.soundcloud.lightcycle.DefaultActivityLightCycle;

import javax.inject.Inject;

public final class PlayServicesLightCycle extends DefaultActivityLightCycle<MainActivity> {

    private static final GoogleApiAvailability availability = GoogleApiAvailability.getInstance();

    @Inject
    public PlayServicesLightCycle(){
    }

    @Override
    public void onResume(final MainActivity activity) {
        super.onResume(activity);

        Dialog dialog = null;

        // Emulators skip the whole check, matching isPlayServicesAvailable, which reports them as
        // available.
        if(!EmulatorDetector.isEmulator() && !isPlayServicesAvailable(activity)){
            int result = availability.isGooglePlayServicesAvailable(activity);
            if (result != ConnectionResult.SUCCESS) {
                if(availability.isUserResolvableError(result)){
                    if(!EmulatorDetector.isEmulator() || result != ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED){
                        dialog = availability.getErrorDialog(activity, result, 1171, null);
                        // Not cancelable, so a back press cannot dismiss it and leave the screen
                        // running without Play Services.
                        dialog.setCancelable(false);
                    }
                } else {
                    // For errors the user cannot fix, the only way out is OK, which dismisses the
                    // dialog and finishes the activity.
                    dialog = new MaterialDialog.Builder(activity)
                            .canceledOnTouchOutside(false)
                            .cancelable(false)
                            .title(R.string.app_name)
                            .positiveText(android.R.string.ok)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    dialog.dismiss();
                                    activity.finish();
                                }
                            })
                            .build();
                }
            }
            dialog.show();
        }
    }

    public static boolean isPlayServicesAvailable(Activity activity){
        return EmulatorDetector.isEmulator() ||
               availability.isGooglePlayServicesAvailable(activity) == ConnectionResult.SUCCESS;
    }

    // Handles the result of the Play Services error dialog; restarts the activity when it was cancelled
    public static boolean handleResolution(Activity activity, int requestCode, int resultCode){
        // Any other request code returns false so the caller can route the result elsewhere; for
        // 1171 the result counts as handled whatever the result code.
        boolean resultHandled = false;
        if(requestCode == 1171){
            resultHandled = true;
            if(resultCode == Activity.RESULT_CANCELED){
                activity.finish();
                // The restart uses the same activity class with NEW_TASK and CLEAR_TASK, replacing
                // the task with a fresh instance whose resume runs the Play Services check again.
                Intent intent = new Intent(activity, activity.getClass());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(intent);
            }
        }
        return resultHandled;
    }
}
