package com.jalteren.sdk.ui.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

/**
 * Helpers for creating Intents.
 */
public final class Intents {

    /**
     * Helpers for the communications category of Intents.
     */
    public final static class Call {

        /**
         * Opens the default phone dialer with a pre-filled phone number.
         * @param context The current context.
         * @param number Pre-filled phone number.
         */
        public static void openDialer(Context context, String number) {
            // startActivity throws ActivityNotFoundException when no app handles the intent.
            // canOpenDialer checks this first.
            context.startActivity(dialIntent(number));
        }

        private static Intent dialIntent(String number) {
            // The number is appended as is after the tel: scheme.
            Uri phoneNumberUri = Uri.parse("tel:" + number);
            return new Intent(Intent.ACTION_DIAL, phoneNumberUri);
        }

        /**
         * Tests if the device can open a dialer. Some devices may not have this ability (due to lack of telephony features).
         * @param context The current context.
         * @return true if the device has an app that can handle the request.
         */
        public static boolean canOpenDialer(Context context) {
            // Any number works here. Only the action and tel: scheme decide which apps match.
            return hasAppForIntent(context, dialIntent("5554443322"));
        }
    }


    /**
     * Tests if an Intent can be resolved to an application on the user's device.
     * @param context Current application context.
     * @param intent The target intent.
     * @return true if an app exists to handle the target intent.
     */
    public static boolean hasAppForIntent(Context context, Intent intent) {
        PackageManager manager = context.getPackageManager();
        List<ResolveInfo> infos = manager.queryIntentActivities(intent, 0);
        // Returns false for both a null and an empty result list.
        return infos != null && infos.size() > 0;
    }
}
